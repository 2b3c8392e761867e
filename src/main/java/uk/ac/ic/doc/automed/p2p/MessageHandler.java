package uk.ac.ic.doc.automed.p2p;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.Util;
import uk.ac.ic.doc.automed.p2p.communication.CommunicationException;
import uk.ac.ic.doc.automed.p2p.directory.ModelDescription;
import uk.ac.ic.doc.automed.p2p.directory.PeerDescription;
import uk.ac.ic.doc.automed.p2p.directory.SchemaDescription;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.MalformedMessageException;
import uk.ac.ic.doc.automed.p2p.tree.AutoMedTreeException;
import uk.ac.ic.doc.automed.p2p.tree.TreeBuilder;
import uk.ac.ic.doc.automed.p2p.tree.TreeNode;
import uk.ac.ic.doc.automed.p2p.util.XmlHandler;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.util.DateUtil;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;

/**
 * This class deals with advertise/ask non-query message requests and responses. It strips them of 
 * a number of exceptions which need to be checked.
 */
public class MessageHandler
{
	AutoMedPeer myPeer;
	

	public static final int SCHEMA = 1;
	public static final int PEER = 2;
	public static final int MODEL = 3;
	
	
	public MessageHandler(AutoMedPeer myPeer) {
		this.myPeer = myPeer;
	}

	//--------------- Requests for list of directory objects in context -----------------------//
	
	/**
	 * Gets all the public schemas listed in the P2PDirectory.
	 * 
	 * @return  a list of SchemaDescriptions
	 * @throws AutoMedException 
	 */
	public List getAllPublicSchemas() throws UnsuccessfulReplyException, CommunicationException, AutoMedException {
		return getDirectoryObjects("schema_list", new HashMap(), SCHEMA);
	}
	
	/**
	 * Gets the names and addresses of all the peers that implement the given schema.
	 * 
	 * @return returns a list of PeerDescriptions of the peers 
	 * @throws AutoMedException 
	 */
	public List getPeersImplementing(String schema) throws UnsuccessfulReplyException, CommunicationException, AutoMedException {
		//create query map for query
		Map  content = new HashMap();
		content.put("schema",schema);
		
		List peers = getDirectoryObjects("peer_list", content, PEER);
		
		if(Debugger.atSectionDebugLevel(0, 1))
			Logger.debug("MessageHandler", "getPeersImplementing()", "received " +peers.size()+" peers");
		
		return peers;
	}
	
	/**
	 * Gets all the public schemas that the named peer implements.
	 *
	 * @param peer	owner name of peer
	 * @return returns a list of SchemaDescriptors of the public schemas the peer has
	 * @throws AutoMedException 
	 */
	public List getSchemasImplementedBy(String peer) throws UnsuccessfulReplyException, CommunicationException,  AutoMedException {
		//create query map for query
		Map  content=new HashMap();
		content.put("peer",peer);
		
		return getDirectoryObjects("peer_list_schema", content, SCHEMA);
	}
	
	
	//----------------------------- ASK requests (single dir. ojects) ---------------------------//
	
	
	/**
	 * Gets a specific public schema object from the P2PDirectory
	 *  
	 * @param  schema - name of the public schema object
	 * @return the ASTs for the objects in the schema and as a String its modelName
	 * @throws UnsuccessfulReplyException
	 * @throws IOException 
	 */
	public Map getPublicSchema(String schema) throws UnsuccessfulReplyException,IOException {
		Map  content=new HashMap();
		content.put("name",schema);
		
		// Returns a map whose key "0" holds the list of SchemaDescriptions and key "1" the model
		// string from the reply.
		Map schemaProfile = getDirectoryObjectsSchemaProfile("schema", content, SCHEMA);
		
		Map result = new HashMap();
		
		// An empty profile map means no reply data at all; an empty schema list under "0" is not
		// caught here and fails in the parse block below as IllegalReplyException.
		if (schemaProfile.isEmpty())
			throw new FailReplyException("schema", "Did not return any results for public schema");
		
		try {
			// Only the first matching SchemaDescription is used; any further matches are ignored.
			Document structure = XmlHandler.parseString(((SchemaDescription)((List)schemaProfile.get("0")).get(0)).structure);
		
			Object ast = new TreeBuilder(structure).buildTree();
			
			// The result keeps the same "0"/"1" keys as the profile, with "0" replaced by the
			// built AST of the schema structure.
			result.put("0", ast);
			result.put("1",schemaProfile.get("1"));
			return result;
		}
		catch (Exception e) {
			Logger.error(e);
			throw new IllegalReplyException("schema", "Unable to parse the structure of the schema object returned");
		}
	}

	
	//---------------------------- ADVERTISE requests --------------------------------//

	
	/**
	 * publishes the peer that owns the given schema as an implementor of it.
	 * 
	 * @param peer name of the peer 
	 * @param schema name of the schema 
	 * @throws CommunicationException, UnsuccessfulReplyException
	 * @throws AutoMedException 
	 */
	public void implementSchema(String peer, String schema) throws CommunicationException, UnsuccessfulReplyException, AutoMedException {
		Map  content=new HashMap();
		content.put("peer",peer);
		content.put("schema",schema);
		requestAdvertise("pathway", content);
	}
	
	
	/**
	 * publishes a schema which is supported by the named owner peer, then publishes any
	 * of its models that the directory reports as missing.
	 *   
	 * @param peerName name of the peer owning the schema
	 * @param schema a schema object 
	 * @param desc a user-friendly description of the schema
	 * @throws CommunicationException, UnsuccessfulReplyException
	 * @throws AutoMedException 
	 */
	public void publishSchema(String peerName, Schema schema, String desc) throws UnsuccessfulReplyException, CommunicationException, AutoMedException {
		try {
			String schemaName = schema.getName();
			String treeAsXML = XmlHandler.asString(TreeNode.createTree(schema).getXMLDocument());
			
			HashMap content = new HashMap();
			content.put("name",schemaName);
			content.put("description",desc);
			content.put("model_string",schema.getModelsAsString());
			content.put("peer_name",peerName);
			content.put("automed_objects",treeAsXML);
			
			// make the request
			AbstractMessage reply = requestAdvertise("schema", content);
			// Already checked inside requestAdvertise; repeated here and harmless.
			validateReply(reply, "confirm");

			try  {
				String modelString = (String)reply.getContent().get("model_string");
				if(Debugger.atSectionDebugLevel(7, 5))
					Logger.debug("MessageHandler","publishSchema()","The missing models are: "+modelString);
				// The directory may send the literal text "null" when no models are missing, so
				// both null and "null" skip publishing.
				if(modelString!=null && !modelString.equals("null")) {
					// Missing model names arrive joined by "~~~", e.g. "m1~~~m2" gives two models
					// to publish.
					publishModels(schema,Util.split(modelString,"~~~"));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				throw new FailReplyException("model", "Unable to parse the reply from P2PDirectory into tree");
			}
		}
		catch (AutoMedTreeException e)
		{
			throw new FailReplyException("schema", "Unable to parse schema into a tree");
		}
	}

	/**
	 * Registers the peer with the P2P network.
	 * 
	 * @param name name of the peer
	 * @param address address of the peer
	 * @throws AutoMedException 
	 * @throws CommunicationException 
	 */
	public void registerPeer(String name, String address) throws CommunicationException, UnsuccessfulReplyException, AutoMedException {
		// Defaults status to the "psActive" property (falling back to "ac") and last update to the
		// current time in milliseconds.
		registerPeer(name, address, AppToolKit.getProperty("psActive","ac"), DateUtil.getDateAsMillisecs()+"");
	}
		
	/**
	 * Registers the peer with the P2P network.
	 * 
	 * @param name 			name of the peer
	 * @param address 		address of the peer
	 * @param status		status to set the peer at, can be an arbitrary string
	 * @param lastupdate	last update time of the peer as a sting given in milliseconds from midnight 1/1/70
	 * @throws AutoMedException 
	 * @throws CommunicationException
	 */
	public void registerPeer(String name, String address, String status, String lastupdate) throws CommunicationException, UnsuccessfulReplyException, AutoMedException {
		Map  content=new HashMap();
		content.put("name",name);
		content.put("address",address);
		content.put("status",status);
		content.put("last_update",lastupdate);
		requestAdvertise("new_peer", content);
	}
	
	/**
	 * Updates the registration information for the peer in the P2P network
	 * 
	 * @param name name of the peer to update
	 * @param address new address for the peer
	 * @throws UnsuccessfulReplyException
	 * @throws AutoMedException 
	 */
	public void updatePeer(String name, String address) throws UnsuccessfulReplyException, AutoMedException {
		Map  content=new HashMap();
		content.put("name",name);
		content.put("address",address);
		requestAdvertise("existing_peer", content);
	}
	
	/*
	 * ------------------------------- Helper methods -------------------------------------
	 */

	/**
	 * Helper method for the advertise-type requests
	 * @throws AutoMedException 
	 */
	protected AbstractMessage requestAdvertise(String context, Map content) throws CommunicationException, UnsuccessfulReplyException, AutoMedException {
		// Advertise requests always go to the configured directory server, not to a peer.
		AbstractMessage aAdvertise = uk.ac.ic.doc.automed.p2p.util.Util.getAdvertiseRequest(myPeer.getName(), "any", context, content);
		//send the advertise request to the lead server
		
		if(Debugger.atSectionDebugLevel(3, 8))
			Logger.debug("MessageHandler","requestAdvertise()","Advertise request in context= "+context
					+":\n"+uk.ac.ic.doc.automed.p2p.util.Util.getMessageBytes(aAdvertise));
		
		AbstractMessage reply;
		reply = getReplyFromDirectory(aAdvertise, AppToolKit.getServerAddress());
		
		// Any fail, error or non-"confirm" performative aborts the advertise with an
		// UnsuccessfulReplyException.
		validateReply(reply, "confirm");	
		if(Debugger.atDebugLevel(8))
			Logger.debug("MessageHandler","requestAdvertise()", "REPLY --> context = "+context
					+":\n"+uk.ac.ic.doc.automed.p2p.util.Util.getMessageBytes(reply));
		
		return reply;
	}

	/**
	 * Method to get all the objects of the given type from the directory
	 * @param context 
	 * @param content 
	 * @param type 
	 * 
	 * @return a list of description objects representing the objects returned from the query
	 * @throws UnsuccessfulReplyException
	 * @throws CommunicationException 
	 * @throws AutoMedException 
	 */
	private List getDirectoryObjects(String context, Map content, int type) throws UnsuccessfulReplyException, CommunicationException, AutoMedException {
		AbstractMessage aAsk = uk.ac.ic.doc.automed.p2p.util.Util.getAskRequest(myPeer.getName(), "any", context, content);
		
		if(Debugger.atDebugLevel(8))	
			Logger.debug("MessageHandler","getDirectoryObjects()","Getting directory objects for request: " +
					"\n "+uk.ac.ic.doc.automed.p2p.util.Util.getMessageBytes(aAsk));
			AbstractMessage reply = getReplyFromDirectory(aAsk, AppToolKit.getServerAddress());
			
				// Ask requests must be answered with "tell"; anything else throws before the
				// content is read.
				validateReply(reply, "tell");
	
				
				if(Debugger.atDebugLevel(10))	
					Logger.debug("MessageHandler","getDirectoryObjects()","REPLY --> received objects: " +
					"\n "+uk.ac.ic.doc.automed.p2p.util.Util.getMessageBytes(reply));
		
		// The reply content must carry "metadata" and "result" lists; see getAllResultObjects.
		return getAllResultObjects(reply.getContent(), type);
	}
	
	private Map getDirectoryObjectsSchemaProfile(String context, Map content, int type) throws UnsuccessfulReplyException,IOException {
		AbstractMessage message = uk.ac.ic.doc.automed.p2p.util.Util.getAskRequest(myPeer.getName(), "any", context, content);
		
		// These two locals are never read.
		List schemas  = null;
		String models = null;
		try {
			AbstractMessage reply = getReplyFromDirectory(message, AppToolKit.getServerAddress());
	
			validateReply(reply, "tell");
		
			Map result = new HashMap();

			result.put("0", getAllResultObjects(reply.getContent(),type));
			// The model string is taken from the reply via getNotNullString rather than read
			// directly.
			result.put("1",uk.ac.ic.doc.automed.p2p.util.Util.getNotNullString(reply.getContent(), "model_string"));
			return result;
		
		}
		catch (MalformedMessageException e) {
			throw new UnsuccessfulReplyException("get schema profile", "Failed to get associated models from directory for schema");
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new UnsuccessfulReplyException("get schema profile", "Failed to get associated models from directory for schema");
		}
	}
	
	/**
	 * Converts multi-field objects represented by two vectors (one for field names and one for field
	 * values) into a vector of objects, one for each element in the object.  
	 * 
	 * @param content	an hash map of field names and a list of values for them. This results in 
	 * 					multiple versions of the same object
	 * @param type		the type of object to parse. SCHEMA, PEER or MODEL
	 * @return a list of SchemaDescriptions/PeerDescriptions/ModelDescriptions
	 */
	public List getAllResultObjects(Map content, int type) throws IllegalReplyException {
		try
		{	
			List metadata=(List)content.get("metadata");
			List objects=(List)content.get("result");
			List result=new ArrayList();
			
			for(int i=0; i<objects.size(); i++) {
				// The row is passed first and metadata second, while createObject names its
				// parameters the other way round; SchemaDescription and friends receive (row,
				// metadata).
				result.add(createObject((List)objects.get(i),metadata,type));
			}	
			return result;
		}
		catch(Exception e)
		{
			throw new IllegalReplyException();
		}
	}
	
	private Object createObject(List metadata, List objects, int type) {
		if (type == SCHEMA) {
			return SchemaDescription.createFrom(metadata,objects);
		}
		else if (type == MODEL) {
			return ModelDescription.createFrom(metadata,objects);
		}
		else {
			return PeerDescription.createFrom(metadata,objects);
		}
	}
	
	/**
	 * Validates the performative of a specified reply, throwing the
	 * appropriate UnsuccessfulReplyException if it is a fail or error reply or
	 * does not have the expected performative.
	 * @throws UnsuccessfulReplyException
	 * @param expectedPerformative the expected performative of the reply
	 */
	public void validateReply(AbstractMessage message, String expectedPerformative) throws UnsuccessfulReplyException {
		// "fail" and "error" are checked before the expected performative, so they yield their
		// specific exceptions even if expectedPerformative were one of them.
		if(message.getPerformative().equals("fail"))
			throw new FailReplyException(message);
		else if (message.getPerformative().equals("error"))
			throw new ErrorReplyException(message);
		else if (!message.getPerformative().equals(expectedPerformative))
			throw new IllegalReplyException(message.getContext(), "The reply message did not have the expected preformative ("+expectedPerformative+").");
	}

	private AbstractMessage getReplyFromDirectory (AbstractMessage aAsk, String address) throws IllegalReplyException, AutoMedException {
		AbstractMessage reply = myPeer.getReplyForRequest(aAsk, address, AppToolKit.getServerPort());
		// A null reply from the peer layer is turned into IllegalReplyException so callers never
		// see null.
		if(reply==null) {
			throw new IllegalReplyException();
		}
		return reply;
	}

	public PathwayDescription requestPathway(String peerName, String peerAddress, String schemaSrc, String schemaDest) throws CommunicationException, UnsuccessfulReplyException, AutoMedException {
		if(Debugger.atDebugLevel(1))
			Logger.debug("MessageHandler","requestPathway()","Acquiring pathway from "+schemaSrc+" to "+schemaDest+" located at peer "+peerName);
		AbstractMessage message = myPeer.requestPathway(peerAddress, peerName, schemaSrc, schemaDest);
		validateReply(message, "tell");
		return new PathwayDescription(message);
	}
	
	public PathwayDescription requestPathToSource(String peerName, String peerAddress, String sourceName) throws CommunicationException, UnsuccessfulReplyException, AutoMedException {
		if(Debugger.atDebugLevel(1))
			Logger.debug("MessageHandler","requestPathToSource()","Acquiring pathway to data source "+sourceName+" located at peer "+peerName);
		AbstractMessage message = myPeer.requestPathToSource(peerAddress, peerName, sourceName);
		validateReply(message, "tell");
		return new PathwayDescription(message);
	}
	
	public QueryResultDescription requestQuery(String peerName, String peerAddress, String schemaStr, String query) throws UnsuccessfulReplyException, CommunicationException, AutoMedException {
		if(Debugger.atDebugLevel(1))
			Logger.debug("MessageHandler","requestQuery()","Sending following query on schema "+schemaStr+" to peer "+peerName+" for execution: \n"+query);
		AbstractMessage reply  = myPeer.requestQuery(peerAddress, peerName, schemaStr, query);
		validateReply(reply, "tell");
		return new QueryResultDescription(reply);
	}
	
	public AbstractMessage getReply(AbstractMessage aFirst, String peerName, String peerAddress, String performative) throws CommunicationException, UnsuccessfulReplyException, AutoMedException {
		//connect to peer
		AbstractMessage reply = myPeer.sendRequest(peerAddress,  peerName, aFirst);
		
		// validate the reply
		validateReply(reply, performative);
		
		if(Debugger.atDebugLevel(8))
			Logger.debug("MessageHandler","getReply()","Received broker query reply from peer "+peerName+" \n"+uk.ac.ic.doc.automed.p2p.util.Util.getMessageBytes(reply));
		
		return reply;
	}
	

	/**
	 * Publishes the named models of the given schema to the directory.
	 * 
	 * @param schema the schema the models belong to
	 * @param modelStrings names of the models to publish
	 */
	public void publishModels(Schema schema, String[] modelStrings) throws CommunicationException, UnsuccessfulReplyException, AutoMedException {
		String modelString = "";
		// Reads modelStrings[0] before the loop, so an empty array throws
		// ArrayIndexOutOfBoundsException.
		Logger.debug("MessageHandler","publishModels()","publishing model: "+modelStrings[0],7,5);
		try { 
			//For each model to publish
			for(int i=0; i<modelStrings.length; i++) {
				Map  content = new HashMap();
				// Kept outside the loop so the NotFoundException handler can name the model that
				// failed.
				modelString = modelStrings[i];
				Model model = Model.getModel(modelString);
				String modelName = model.getName();
				Logger.debug("MessageHandler","publishModels()","model "+modelString+" has name = "+modelName,7,5);
				String treeAsXML = XmlHandler.asString(TreeNode.createTree(model).getXMLDocument());
				content.put("name",modelName);
			    // The index i numbers models within this call, e.g. "model 0 for schema S".
			    content.put("description","model "+i+" for schema "+schema.getName());
				content.put("automed_objects",treeAsXML);
		    	content.put("schema_name",schema.getName());
		    	
		    	if(Debugger.atSectionDebugLevel(7, 5))
					Logger.debug("MessageHandler","publishModels()","publishing model: "+modelName+
							(Debugger.atSectionDebugLevel(7, 10)?" having structure \n<<<<<\n"+treeAsXML+"\n>>>>>\n":""));
		    				
				AbstractMessage reply = requestAdvertise("model", content);
				validateReply(reply, "confirm");
			}
		}
		catch (AutoMedTreeException e)
		{
			e.printStackTrace();
			throw new FailReplyException("schema", "Unable to parse model into a tree");
		}
		catch (NotFoundException e) {
			Logger.error("MessageHandler.publishModels() - Unable to find model ("+modelString+") for publishing",e);
			throw new AutoMedException("Unable to find model ("+modelString+") for publishing",e);
		}
	}
	
	public Map getModels(String modelNames) throws UnsuccessfulReplyException, CommunicationException, AutoMedException {
		List models;
		// Names are joined by "~~~"; the result maps each name to the AST of the first matching
		// model.
		String[] names = Util.split(modelNames,"~~~");
		Map content=new HashMap();
		Map publicModels = new HashMap();
		
		for (int i=0; i<names.length;i++) {
			String name = names[i];
	
			// The same content map is reused; each pass overwrites "name" before the request.
			content.put("name",name);
		
			models = getDirectoryObjects("model", content, MODEL);
			
			if (models.isEmpty())
				throw new FailReplyException("schema", "Did not return any results for public schema");
			
			try {
				Document structure = XmlHandler.parseString(((ModelDescription)models.get(0)).structure);
			
				Object ast = new TreeBuilder(structure).buildTree();
				
				publicModels.put(name, ast);
			}
			catch (Exception e) {
				Logger.error(e);
				throw new IllegalReplyException("schema", "Unable to parse the structure of the model object returned");
			}
		}
		return publicModels;
	}
}
