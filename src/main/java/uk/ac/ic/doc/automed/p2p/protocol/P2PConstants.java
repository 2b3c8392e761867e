package uk.ac.ic.doc.automed.p2p.protocol;

import java.net.InetAddress;

/**
 * P2P related constants
 *
 */
public class P2PConstants {

	/** Used for debugging purposes */
	final static public boolean debug = false;
	
	/**
	 * Default port values. They are private and are not changed within this class.
	 */
	private static int registryPort = 8282;
	private static int directoryPort = 8383;
	/**
	 * Left null, since nothing in this class assigns it.
	 */
	private static InetAddress directoryHost;
	
	/**
	 * String "//" in the configuration files is used to denote a comment
	 */
	public final static String COMMENT = "//";

	/**
	 * Filename for the public schema directory configuration file
	 */
	public final static String PUBLIC_SCHEMA_DIRECTORY_CFG = "p2p_directory.cfg";

	/**
	 * Filename for the p2p peer configuration file, which contains the list 
	 * of peers that this peer knows about and (optionally) a list of its own 
	 * schema
	 */
	public final static String PEER_CFG_FILE = "p2p_peer.cfg";


	/**
	 * Name of the config file for the centralised directory server
	 */
	public final static String DIRECTORY_SERVER_CFG_FILE = "p2p_directory_server.cfg";

	// Peer request names (performative communication)

	/** Peer advertises itself to the network */
	public final static String REQUEST_REGISTER_PEER = "register_peer";

	/** Peer removes itself from the network */
	public final static String REQUEST_REMOVE_PEER = "remove_peer";

	/** Get P2P port the peer listens to for data exchange for this peer */
	public final static String REQUEST_GET_PORT = "get_port";

	/** Request an XML schema to described the overall network datasource  */
	public final static String REQUEST_SCHEMA = "request_schema";

	/** Request an AutoMed pathway between two schemes for this peer */
	public final static String REQUEST_PATHWAY = "request_pathway";

	/** Request an AutoMed pathway between a peer and its data source */
	public final static String REQUEST_PATHWAY_TO_SOURCE = "request_pathway_to_source";

	/** Request a query for a particular schema of this peer */
	public final static String REQUEST_QUERY = "request_query";

	/**
	 * Reply values sent back to a peer. They are compared as plain strings.
	 */
	public final static String REPLY_OK = "ok";

	/**
	 * Same text as FAIL, so a receiver comparing by value cannot tell the two apart.
	 */
	public final static String REPLY_FAIL = "fail";

	public static final String REPLY_UNKNOWN = "unknown";

	public static final String REPLY_UNKNOWN_REQUEST = "unknown_request";


	// Message part delimiters

	public final static String TELL_BROKER             = "tell_broker";

	/** delimiter between message header (performative) and message body */
	public final static String MESSAGE_DELIMITER = ":::";

	/** delimiter between XML element name and any XML element value that follows */
	public final static String XML_VALUE_DELIMITER = ":";

	/** Can be used to delimit individual fields in the message body */
	public final static String MESSAGE_BODY_DELIMITER = "~~~";

	/** Suffix for schema names (local Id at a P2P peer) */
	public final static String SCHEMA_NAME_SUFFIX = "_nn";


	// XML Tags
	/** XML message 'performative' element */
	public final static String PERFORMATIVE = "performative";
	/**
	 * Further values for the performative element, alongside REFUSE, FAIL and CONFIRM below.
	 */
	public final static String TELL = "tell";
	public final static String ERROR = "error";
	/** Message response meaning the peer was not willing to comply the request with a correct response */
	public final static String REFUSE = "refuse";
	/** Message response meaning that the peer was willing but unable to comply with the request */
	public final static String FAIL = "fail";
	/** Message response confirming something, like a peer registration */
	public final static String CONFIRM = "confirm";
	/** Peer advertisement */
	public final static String ADVERTISE = "advertise";
	public final static String BROKER_ALL = "broker_all";
	public final static String ASK = "ask";
	public final static String RECOMMEND_ONE = "recommend_one";
	public final static String RECOMMEND_ALL = "recommend_all";
	public final static String END_OF_FRAG = "end_of_fragmentation";

	

	
	/**
	 * Element names used in exchanged messages. Changing a value breaks exchange with peers that
	 * still use the old text.
	 */
	public final static String SENDER = "sender";
	public final static String RECEIVER = "receiver";
	public final static String CONTENT = "content";
	public final static String LIST = "list";
	public final static String VALUE = "value";
	public final static String ANY = "any";
	public static final String QUERY = "query";
	public static final String PEER = "peer";
	public static final String EXISTING_PEER = "existing_peer";
	public static final String NEW_PEER = "new_peer";
	public static final String WRONG_FORMAT = "wrong_format";
	public static final String NO_SERVICE = "no_service";
	public static final String CONSTRAINTS = "constraints";
	public static final String REQUEST_ID = "request_id";
	public static final String CONTEXT = "context";
	public static final String SCHEMA = "schema";
	public static final String SCHEMA_REGISTRATION = "schema_reg";
	public static final String SCHEMA_LIST = "schema_list";
	public static final String PEER_LIST = "peer_list";
	public static final String PEER_LIST_SCHEMA = "peer_list_schema";
	public static final String PATHWAY = "pathway";
	public static final String PATHWAY_ABSTRACT = "pathway_abstract";
	public static final String SCHEMA_OBJECT = "schema_object";
	public static final String MODEL = "model";
	public static final String KEEP_ALIVE = "keep_alive";
	public static final String UNREGISTER_PEER = "unregister_peer";
	public static final String UPDATE_DATA = "update_data";
	public static final String HELLO = "hello";
	public static final String HELLO_ACK = "hello_ack";
	public static final String FROM_SCHEMA = "from_schema";
	public static final String TO_SCHEMA = "to_schema";
	public static final String AUTOMED_OBJECTS = "automed_objects";
	public static final String MODEL_OBJECTS = "model_objects";
	public static final String LOGGER = "logger";
	public static final String NUM_AUTOMED_TREES = "num_automed_trees";
	public static final String NUM_ITEMS = "num_items";
	public static final String ITEM = "item";
	public static final String ITEM_COLLECTION = "item_col";
	public static final String QUALITY = "quality";
	public static final String DESCRIPTION = "description";
	public static final String RESULT = "result";
	public static final String ADDRESS = "address";
	public static final String YOUR_ADDRESS = "your_address";
	public static final String NAME = "name";
	public static final String DOMAIN = "domain";
	public static final String AUTHENTICATION = "authentication";
	/**
	 * The wire names differ from the constant names, as with user_name and pwd, so match on the
	 * value, not the name.
	 */
	public static final String USERNAME = "user_name";
	public static final String PASSWORD = "pwd";
	public static final String ENCRYPTION = "encryption";
	public static final String PORT = "port";
	public static final String METADATA = "metadata";
	public static final String CAPABILITY = "capability";
	public static final String TYPE = "type";
	public static final String OPERATION = "operation";
	public static final String STATUS = "status";
	public static final String LAST_UPDATE = "last_update";
	/**
	 * The value is singular, unlike the constant name.
	 */
	public static final String MODELS_STRING = "model_string";
	public static final String SCHEMA_NAME = "schema_name";
	public static final String PEER_NAME = "peer_name";
	public static final String PEER_HOST = "peer_host";
	/**
	 * The four-letter text "null", not a Java null reference.
	 */
	public static final String NULL_STRING = "null";
}
