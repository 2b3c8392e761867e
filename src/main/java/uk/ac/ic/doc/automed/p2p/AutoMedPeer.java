package uk.ac.ic.doc.automed.p2p;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessor;
import uk.ac.ic.doc.automed.qproc.P2PQueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.qproc.IQueryAggregator;
import uk.ac.ic.doc.automed.p2p.communication.AbstractRequestListener;
import uk.ac.ic.doc.automed.p2p.communication.AbstractServer;
import uk.ac.ic.doc.automed.p2p.communication.CommunicationException;
import uk.ac.ic.doc.automed.p2p.communication.RequestListener;
import uk.ac.ic.doc.automed.p2p.communication.ResponseHandler;
import uk.ac.ic.doc.automed.p2p.communication.ServerFactory;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.MalformedMessageException;
import uk.ac.ic.doc.automed.p2p.state.PeerStateHandler;
import uk.ac.ic.doc.automed.p2p.state.StateChangedException;
import uk.ac.ic.doc.automed.p2p.tree.TreeNode;
import uk.ac.ic.doc.automed.p2p.util.Util;
import uk.ac.ic.doc.automed.reps.Pathway;
import uk.ac.ic.doc.automed.reps.PersistentKey;
import uk.ac.ic.doc.automed.reps.PersistentObject;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.Transformation;
import uk.ac.ic.doc.automed.reps.Utility;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.thread.TimedThread;

/**
 * A peer of this process. It reads its settings from p2p_peer.cfg and, from its creation on, runs a
 * daemon on the daemon port that answers other peers: each request goes to the registered
 * RequestListeners in turn until one returns non-null (it has replied); a query (ask|query) that
 * none handles is answered by {@link #outputQuery(AbstractMessage, ResponseHandler)}, a request for
 * the pathways to source (ask|pathway) by {@link #outputPathToSource(AbstractMessage, ResponseHandler)},
 * any other request with an error.
 * <P>
 * A peer joins the network in steps that move its state: initRegistry (the registry of this
 * machine, unless another peer here runs it), a hello to the directory (subclasses, through HEP),
 * initAuthentication (state 10), authenticate (registers with the directory, states 20 and 40) and
 * initMessagingPeer (registers the daemon port with the registry, so that other peers find it).
 */
public class AutoMedPeer {

	/**
	 * The peer of this process.
	 */
	protected static AutoMedPeer thePeer;

	/**
	 * 1 for a peer, 2 for a Belvirix peer, 4 for a directory service peer.
	 */
	protected int role;

	protected AppToolKit.NodeConfig config;

	/**
	 * The address other peers reach this one at.
	 */
	protected InetAddress peerAddress;

	private String name;

	private PeerStateHandler stateHandler;

	private AbstractServer daemon;

	private TimedThread daemonThread;

	/**
	 * Volatile because close sets it while the daemon reads it in dispatch.
	 */
	private volatile boolean closed;

	/**
	 * Records whether a hello completed before initAuthentication. authenticate uses it to choose
	 * between updatePeer and registerPeer.
	 */
	private boolean helloed;

	/**
	 * Guarded by itself. dispatch works on a copy, so listeners can be added while a request is
	 * being handled.
	 */
	private List requestListeners = new ArrayList();

	private AutoMedMessagingHelper messagingHelper;

	private MessageHandler messageHandler;

	private PeerCache cache;

	/**
	 * Loads the settings and starts the daemon; the state moves to 1 (stand-alone).
	 */
	protected AutoMedPeer(String name, PeerStateHandler h) throws StateChangedException, AutoMedException {
		this.name = name;
		this.stateHandler = h;
		this.role = 1;
		// This call also makes p2p_peer.cfg the process default, so AppToolKit's static getters
		// read the same settings as this peer.
		config = AppToolKit.getConfig(AppToolKit.PEER_CONFIG);
		try {
			// Without peer_address the loopback address is given out, which only this machine can
			// reach.
			peerAddress = InetAddress.getByName(config.getProperty("peer_address", "localhost"));
		} catch (UnknownHostException e) {
			throw new AutoMedException("Failed to get the address of peer " + name, e);
		}
		messagingHelper = new AutoMedMessagingHelper(this);
		messageHandler = new MessageHandler(this);
		cache = new PeerCache(this);
		String protocol = config.getCommProtocol();
		daemon = ServerFactory.getServerInstance(new AbstractRequestListener() {
			public byte[] handleRequest(byte[] bytes, ResponseHandler rh) throws CommunicationException {
				dispatch(bytes, rh);
				return null;
			}
		}, config.getIntProperty("daemon_port", "0"), protocol, config.getCommProperties(protocol));
		daemonThread = new TimedThread(name + " daemon", 0, daemon, true);
		// The state moves to stand-alone only after the daemon is running. Any failure above
		// leaves the state unchanged.
		stateHandler.changePeerState(PeerStateHandler.STATE_STAND_ALONE);
	}

	/**
	 * @return the peer of this process, made with this name if there is none yet, else renamed
	 */
	public static AutoMedPeer newAutoMedPeer(String name, PeerStateHandler h) throws StateChangedException,
			AutoMedException {
		// Later calls keep the first peer, with its handler and settings. Only the name changes,
		// and h is ignored.
		if (thePeer == null)
			thePeer = new AutoMedPeer(name, h);
		else
			thePeer.setName(name);
		return thePeer;
	}

	public static AutoMedPeer getAutoMedPeer() {
		return thePeer;
	}

	/**
	 * Drops and recreates the repositories of the data source settings (MDR and STR), with the
	 * HDM model: what they held is lost.
	 */
	public static void initRepository() throws AutoMedException {
		Utility.initRepository();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Starts the registry of this machine in this process.
	 * 
	 * @throws uk.ac.ic.doc.automed.p2p.communication.PortInUseException if another process runs it
	 */
	public P2PRegistry initRegistry() throws AutoMedException {
		return P2PRegistry.getRegistryInstance();
	}

	/**
	 * The peer has joined the local network: state 10.
	 */
	public void initAuthentication() throws AutoMedException {
		// Read before the state change below, which overwrites STATE_HELLO_COMPLETE.
		helloed = getPeerState() == PeerStateHandler.STATE_HELLO_COMPLETE;
		setPeerState(PeerStateHandler.STATE_JOINED_LOCAL);
	}

	/**
	 * Registers the peer with the directory service (states 20, then 40), or updates the entry the
	 * directory made at the peer's hello, and keeps telling the directory every hello time that the
	 * peer is alive.
	 */
	public void authenticate() throws AutoMedException {
		setPeerState(PeerStateHandler.STATE_REGISTER_GLOBAL);
		try {
			if (helloed)
				messageHandler.updatePeer(name, getPeerAddress());
			else
				messageHandler.registerPeer(name, getPeerAddress());
		} catch (AutoMedException e) {
			// Falls back to joined-local, so authenticate can be called again after a failure.
			setPeerState(PeerStateHandler.STATE_JOINED_LOCAL);
			throw e;
		}
		setPeerState(PeerStateHandler.STATE_JOINED_GLOBAL);
		KeepAliveMessageHandler keepAlive = new KeepAliveMessageHandler(this, true);
		// Keep-alives start only once the directory has accepted the peer. They repeat every
		// hello_time ms under keep_alive|dedicated, the key that close uses to stop them.
		messagingHelper.doRequest("keep_alive", "dedicated", keepAlive.getRequestMessage(), config.getCommProtocol(),
				config.getServerAddress(), config.getServerPort(), keepAlive, config.getHelloTime(), true, true, true);
	}

	/**
	 * Registers the daemon port with the registry of this machine.
	 */
	public void initMessagingPeer() throws AutoMedException {
		// The registry is reached at the peer's own address, so peer_address must name this
		// machine.
		AbstractMessage reply = messagingHelper.doSimpleAnonymousRequest(Util.getRegisterRequest(name,
				getDaemonPort()), getPeerAddress(), config.getRegistryPort());
		messageHandler.validateReply(reply, "confirm");
		if (Debugger.atSectionDebugLevel(3, 1))
			Logger.debug(getClass(), "initMessagingPeer()", "Peer " + name + " listens on port " + getDaemonPort());
	}

	/**
	 * Stops answering requests, stops the keep-alives and leaves the registry.
	 */
	public void close() {
		// Set first, so requests that arrive while the daemon is stopping are dropped without a
		// reply.
		closed = true;
		daemonThread.stopThread();
		// This is a no-op if authenticate never started the keep-alives.
		messagingHelper.terminateMsgProcess("keep_alive", "dedicated");
		try {
			messagingHelper.doSimpleAnonymousRequest(Util.getUnregisterRequest(name), getPeerAddress(),
					config.getRegistryPort());
		} catch (AutoMedException e) {
			// Leaving the registry is best effort: the failure is logged and close still
			// completes.
			Logger.error("Peer " + name + " could not leave the registry", e);
		}
	}

	public PeerStateHandler getStateHandler() {
		return stateHandler;
	}

	public int getPeerState() {
		return stateHandler.getPeerState();
	}

	public void setPeerState(int state) throws StateChangedException {
		stateHandler.changePeerState(state);
	}

	public String getPeerAddress() {
		return peerAddress.getHostAddress();
	}

	public void setPeerAddress(InetAddress address) {
		peerAddress = address;
	}

	public int getDaemonPort() {
		return daemon.getServerPort();
	}

	public AppToolKit.NodeConfig getPeerConfig() {
		return config;
	}

	public AutoMedMessagingHelper getMessagingHelper() {
		return messagingHelper;
	}

	public MessageHandler getMessageHandler() {
		return messageHandler;
	}

	/**
	 * @return what gathers the answers of this peer's queries from the peers that hold the data
	 */
	public IQueryAggregator getQueryAggregator() {
		// A new aggregator is made on each call.
		return new QueryGetter(this);
	}

	public PeerCache getCache() {
		return cache;
	}

	/**
	 * Adds a listener that the daemon offers each request to, after those added before.
	 */
	public void addRequestListener(RequestListener listener) {
		synchronized (requestListeners) {
			requestListeners.add(listener);
		}
	}

	private void dispatch(byte[] bytes, ResponseHandler rh) throws CommunicationException {
		// A closed peer sends no reply at all, not even an error.
		if (closed)
			return;
		AbstractMessage msg;
		try {
			msg = Util.getMessageFromBytes(bytes);
		} catch (MalformedMessageException e) {
			// There is no parsed message to refer to, so the error goes out with null.
			Util.outputErrorMessage(null, e.getMessage(), rh);
			return;
		}
		List listeners;
		synchronized (requestListeners) {
			// The listeners are copied under the lock and called outside it, so a slow listener
			// does not block addRequestListener.
			listeners = new ArrayList(requestListeners);
		}
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			// Listeners get the raw bytes, not the parsed message. The first non-null result ends
			// the chain, so the order of adding is the order of priority.
			if (((RequestListener) it.next()).handleRequest(bytes, rh) != null)
				return;
		}
		// Performative and context are matched exactly and case-sensitively.
		if (msg.getPerformative().equals("ask") && msg.getContext().equals("query"))
			outputQuery(msg, rh);
		else if (msg.getPerformative().equals("ask") && msg.getContext().equals("pathway"))
			outputPathToSource(msg, rh);
		else
			Util.outputErrorMessage(msg, "Peer " + name + " does not serve " + msg.getPerformative() + "|"
					+ msg.getContext(), rh);
	}

	/**
	 * Sends the message to the directory service, or any server, at address:port and waits for the
	 * reply.
	 */
	public AbstractMessage getReplyForRequest(AbstractMessage msg, String address, int port) throws AutoMedException {
		return messagingHelper.doSimpleAnonymousRequest(msg, address, port);
	}

	/**
	 * Sends the message to the named peer on the host and waits for the reply.
	 */
	public AbstractMessage sendRequest(String address, String peerName, AbstractMessage msg) throws AutoMedException {
		try {
			return messagingHelper.doSimpleAnonymousRequest(msg, new PeerProcessDescription(address, peerName));
		} catch (IOException e) {
			throw new CommunicationException("Unknown host " + address, e);
		}
	}

	/**
	 * Asks the peer for the pathway between two of its schemas.
	 */
	public AbstractMessage requestPathway(String address, String peerName, String fromSchema, String toSchema)
			throws AutoMedException {
		return sendRequest(address, peerName, Util.getPathwayRequest(fromSchema, toSchema, name, peerName));
	}

	/**
	 * Asks the peer for the pathways from its schema to its data sources.
	 */
	public AbstractMessage requestPathToSource(String address, String peerName, String schema) throws AutoMedException {
		return sendRequest(address, peerName, Util.getPathwayToSourceRequest(schema, name, peerName));
	}

	/**
	 * Asks the peer to answer an IQL query over its schema.
	 */
	public AbstractMessage requestQuery(String address, String peerName, String schema, String query)
			throws AutoMedException {
		return sendRequest(address, peerName, Util.getQueryRequest(schema, query, name, peerName));
	}

	/**
	 * Answers a query (content: schema, query as IQL text): the query is processed at this peer over
	 * the schema's data sources (the schema itself if this peer wrapped it) if the repository holds
	 * the schema, else evaluated as it is, and the reply (tell) holds the result ASG as an object
	 * tree under "result"; a query that cannot be evaluated gets fail with the reason.
	 */
	public void outputQuery(AbstractMessage msg, ResponseHandler rh) throws CommunicationException {
		try {
			ASG query = new ASG(Util.getNotNullString(msg.getContent(), "query"));
			String schema = Util.getNotNullString(msg.getContent(), "schema");
			if (schema != null && Schema.exists(schema)) {
				Schema s = Schema.getSchema(schema);
				// A schema of type 3 is queried as its own source; any other schema is queried
				// over its attached schemas of type 3. The result is read from query itself
				// afterwards, not from a return value.
				new QueryProcessor().process(query, s, s.getType() == 3 ? new Schema[] {s} : s.getAttachedSchemas(3),
						"++", new P2PQueryProcessorConfiguration());
			} else
				new Evaluator().evaluate(query, null);
			Map result = new HashMap();
			result.put("result", TreeNode.createTree(query));
			rh.serialiseOutput(Util.getQueryResultMessage(msg, result));
		} catch (CommunicationException e) {
			// Communication failures propagate to the daemon. Any other failure is answered with
			// fail.
			throw e;
		} catch (Exception e) {
			Logger.error("Peer " + name + " failed to answer a query", e);
			Util.outputFailMessage(msg, "Failed to evaluate the query: " + e.getMessage(), rh);
		}
	}

	/**
	 * Answers a request for the pathways from the data sources of a schema to it (content: schema):
	 * the reply (tell) holds one object tree per data source schema, automed_objects1..N (a Pathway
	 * of the steps, with the schemas and objects they join), their number num_automed_trees, the
	 * schema, and the models of the objects, model_objects.
	 */
	public void outputPathToSource(AbstractMessage msg, ResponseHandler rh) throws CommunicationException {
		try {
			String schema = Util.getNotNullString(msg.getContent(), "schema");
			Schema s = Schema.getSchema(schema);
			// Each source gets one tree, numbered from 1. For example, three sources give
			// automed_objects1 to automed_objects3 and num_automed_trees "3".
			Schema[] sources = s.getAttachedSchemas(3);
			Map content = new HashMap();
			// Keeps each model once, in the order it is first seen across all pathways.
			Set models = new LinkedHashSet();
			for (int i = 0; i < sources.length; i++) {
				Pathway pathway = Pathway.findShortestPathway(sources[i], s);
				// Final so the anonymous PersistentObject below can capture it.
				final List steps = new ArrayList();
				Transformation[] ts = pathway.getTransformations();
				for (int j = 0; j < ts.length; j++)
					steps.add(new PathwayStep(ts[j]));
				Schema[] schemas = pathway.getSchemas();
				for (int j = 0; j < schemas.length; j++) {
					SchemaObject[] objects = schemas[j].getSchemaObjects();
					for (int k = 0; k < objects.length; k++)
						models.add(objects[k].getConstruct().getModel());
				}
				content.put("automed_objects" + (i + 1), TreeNode.createTree(new PersistentObject() {
					public PersistentKey getKey() {
						// The pathway is not stored, so it gets a new random key on every call.
						return new PersistentKey(PersistentKey.getRandomID(), Pathway.class);
					}

					public Map getPersistentAttributes() {
						return Collections.singletonMap("transformations", steps);
					}
				}));
			}
			content.put("num_automed_trees", String.valueOf(sources.length));
			content.put("model_objects", TreeNode.createTree((PersistentObject[]) models.toArray(new PersistentObject[0])));
			content.put("schema", schema);
			rh.serialiseOutput(Util.getQueryResultMessage(msg, content));
		} catch (CommunicationException e) {
			throw e;
		} catch (Exception e) {
			Logger.error("Peer " + name + " failed to give the pathways to source", e);
			Util.outputFailMessage(msg, "Failed to give the pathways to source: " + e.getMessage(), rh);
		}
	}

	/**
	 * A step of a pathway as an object tree carries it: action, fromSchema and toSchema (the
	 * schemas), fromObject and toObject (the objects, where there are such), function and
	 * constraint (where given).
	 */
	private static class PathwayStep implements PersistentObject {

		private Transformation t;

		PathwayStep(Transformation t) {
			this.t = t;
		}

		public PersistentKey getKey() {
			return new PersistentKey(t.getKey().getKeyId(), Transformation.class);
		}

		public Map getPersistentAttributes() {
			Map attributes = new HashMap();
			Schema[] ends = t.getSchemas();
			SchemaObject[] objects = t.getReferencedSchemaObjects();
			attributes.put("action", t.getActionName());
			// Element 0 is taken as the from side and element 1 as the to side, both for schemas
			// and for objects.
			attributes.put("fromSchema", ends[0]);
			attributes.put("toSchema", ends[1]);
			attributes.put("fromObject", objects[0]);
			attributes.put("toObject", objects[1]);
			attributes.put("function", t.getFunction());
			attributes.put("constraint", t.getConstraint());
			return attributes;
		}
	}

	/**
	 * A peer process: the host it runs on, and its name there.
	 */
	public static class PeerProcessDescription {

		private String host;

		private String peerName;

		/**
		 * @throws java.net.UnknownHostException if the host cannot be resolved
		 */
		public PeerProcessDescription(String host, String peerName) throws IOException {
			// The host is resolved once, here. The stored value is the numeric address, so later
			// requests go to that IP.
			this.host = InetAddress.getByName(host).getHostAddress();
			this.peerName = peerName;
		}

		public String getHost() {
			return host;
		}

		public String getName() {
			return peerName;
		}
	}
}
