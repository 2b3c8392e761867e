/*
 * Runs the directory node of the peer network as a single shared object that answers byte-encoded
 * request messages and keeps peer, schema and model records in a repository. A static block loads
 * the node configuration before any instance exists. The constructor binds a network server to
 * this object, so every incoming request arrives in handleRequest. handleRequest parses the
 * message and offers the raw bytes to registered request listeners first; otherwise it dispatches
 * on performative ("ask" or "advertise") and context to private output methods that query or
 * update the repository and reply through the ResponseHandler. Peer registrations and updates, and
 * schema publications, are also passed to registered event listeners, and a name-to-peer map
 * caches peer descriptions next to the repository.
 */
package uk.ac.ic.doc.automed.p2p.directory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.p2p.AppToolKit;
import uk.ac.ic.doc.automed.p2p.PathwayDescription;
import uk.ac.ic.doc.automed.p2p.communication.AbstractRequestListener;
import uk.ac.ic.doc.automed.p2p.communication.AbstractServer;
import uk.ac.ic.doc.automed.p2p.communication.CommunicationException;
import uk.ac.ic.doc.automed.p2p.communication.RequestListener;
import uk.ac.ic.doc.automed.p2p.communication.ResponseHandler;
import uk.ac.ic.doc.automed.p2p.communication.ServerFactory;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.MalformedMessageException;
import uk.ac.ic.doc.automed.p2p.util.Util;
import uk.ac.ic.doc.automed.util.DateUtil;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.thread.TimedThread;

/**
 * Title: P2PDirectory.java <BR>
 * Description: This class represents P2P Directory object. <BR>
 *  
 */
public class P2PDirectory extends AbstractRequestListener {
	/**
	 * Obtained once in the constructor; every query and update in this class goes through it, and
	 * getDirectoryRepository exposes it to other code.
	 */
	protected P2PDirectoryRepository repository;
	/**
	 * Created by ServerFactory with this object as its request listener; getReadyState reports its
	 * state.
	 */
	private AbstractServer server;
	/**
	 * Shared by all instances and filled by the static block below, so instance code reads it
	 * without null checks.
	 */
	private static AppToolKit.NodeConfig config;
	static {
		try{
			config=AppToolKit.getConfig("p2p_directory_server.cfg",
				false);
		}catch(AutoMedException ex){
			Logger.error("Unable to initialise repository",ex);
			// A configuration failure ends the whole process with status -1 rather than leaving
			// config null.
			System.exit(-1);
		}
	}
	/**
	 * Filled lazily by getDirectoryInstance; the constructor is private, so that method is the way
	 * to obtain the directory.
	 */
	private static P2PDirectory directoryInstance;
	/**
	 * Consulted in registration order by notifyRequestListeners; the first listener that returns
	 * bytes takes over the request.
	 */
	private List requestListeners;
	/**
	 * Holds any EventListener; each notify method below picks out only the listener type it
	 * serves.
	 */
	private List eventListeners;
	/**
	 * Cache of PeerDescription keyed by peer name only, so two registrations with the same name
	 * keep the later one.
	 */
	private Map peers;
	
	public static final boolean SINGLE_HANDLER_PER_EVENT=true;
	
	/**
	 * Builds the repository, then the server bound to this listener, then hands the server to a
	 * TimedThread. Only an SQLException from the repository is turned into an AutoMedException
	 * here.
	 */
	private P2PDirectory() throws AutoMedException {
		try{
			// Protocol-specific settings from the node configuration, passed unchanged to the
			// server factory.
			Properties commProperties = config.getCommProperties(config.getCommProtocol());
			repository=P2PDirectoryRepository.getRepository();
			server=ServerFactory.getServerInstance(this,config.getServerPort(),config.getCommProtocol(),commProperties);
			new TimedThread(config.getCommProtocol()+"Server ",0,server,true);
			if(Debugger.atSectionDebugLevel(100,1))
				Logger.debug("P2PDirectory","<init>","Directory server is successfully created");
			new HelloTimeHelper(null,this);
			requestListeners=new ArrayList();
			eventListeners=new ArrayList();
			peers = new HashMap();
		}catch(SQLException ex){
			Logger.error("Unable to initialise repository",ex);
			throw new AutoMedException("Unable to initialise directory repository",ex);
		}
	}
	
	public void addRequestListener(RequestListener listener){
		requestListeners.add(listener);
	}
	
	/**
	 * Returns the first non-null answer, or null when no listener answers or none are registered.
	 * handleRequest treats any non-null answer as the request being fully handled.
	 */
	private byte[] notifyRequestListeners(byte[] bytes,ResponseHandler rh)throws CommunicationException{
		if(Debugger.atSectionDebugLevel(100,8))
			Logger.debug(getClass(),"notifyRequestListeners()","Notifying listeners of new request...");
		Iterator iter=requestListeners.iterator();
		while(iter.hasNext()){
			RequestListener rl=(RequestListener)iter.next();
			byte[] output=rl.handleRequest(bytes,rh);
			if(output!=null)
				return output;
		}
		return null;
	}
	
	public void addEventListener(EventListener listener){
		eventListeners.add(listener);
	}
	
	/**
	 * Listeners that are not PeerEventListener are skipped. A CommunicationException from one
	 * listener stops the loop, so later listeners are not told.
	 */
	private void notifyPeerEventListeners(PeerEvent pe)throws CommunicationException{
		Iterator iter=eventListeners.iterator();
		while(iter.hasNext()){
			Object next=iter.next();
			if(next instanceof PeerEventListener){
				PeerEventListener pel=(PeerEventListener)next;
				pel.performAction(pe);
			}
		}
	}
	
	/**
	 * Same pattern as notifyPeerEventListeners, but only SchemaEventListener instances receive the
	 * event.
	 */
	private void notifySchemaEventListeners(SchemaEvent se)throws CommunicationException{
		Iterator iter=eventListeners.iterator();
		while(iter.hasNext()){
			Object next=iter.next();
			if(next instanceof SchemaEventListener){
				SchemaEventListener sel=(SchemaEventListener)next;
				sel.performAction(se);
			}
		}
	}
	
	public void close(){
		// TODO
	}
	
	public P2PDirectoryRepository getDirectoryRepository(){
		return repository;
	}
	
	public void initialiseRepository()throws AutoMedException{
		// Initialise only if repository is defined
		if(repository != null) repository.initialiseRepository();
	}
	
	/**
	 * Reports the server's ready state unchanged; the lookup is only logged at debug level.
	 */
	public boolean getReadyState(){
		boolean readyState=server.getReadyState();
		if(Debugger.atSectionDebugLevel(100,1))
			Logger.debug("P2PDirectory","getReadyState()","Directory is..."+(readyState?"ready":"not ready"));
		return readyState;
	}
	
	public AppToolKit.NodeConfig getConfig(){
		return config;
	}
	
	/**
	 * Returns null instead of throwing when the repository query fails.
	 */
	public List getAllPeers(){
		List peers=null;
		try{
			peers=PeerDescription.convertIntoObjects(repository.getAllPeers());
		}catch(SQLException ex){
			Logger.error("Unable to get all peers",ex);
		}
		return peers;
	}
	
	/**
	 * Registers in the toolkit's current domain, with empty port, user, password and encrypt
	 * fields.
	 */
	public boolean registerPeer(String name,String addr,String status,String lastUpdate){
		return registerPeer(AppToolKit.getDomain(), name, addr, "", "", "", "", status,
			lastUpdate);
	}
	
	/**
	 * A null name or address returns false without touching the repository. The record is stored
	 * as a nine-element array in the order domain, name, URL, port, user, pwd, encrypt, status,
	 * lastUpdate. Listeners are then told and the cache updated, whatever addPeer returned. If a
	 * listener throws, the result is false and the peer is not cached, although the repository
	 * write has already happened.
	 */
	public boolean registerPeer(String domain,String name,String addr,String port,String user,
			String pwd,String encrypt, String status,String lastUpdate){
		boolean result;
		try{
			if(name==null || addr==null){
				result = false;
			}else{
				// Missing optional fields are stored as empty strings, not nulls.
				if(port==null)port="";
				if(user==null)user="";
				if(pwd==null)pwd="";
				if(encrypt==null)encrypt="";
				PeerDescription pd=new PeerDescription(domain, name,addr,port,user,pwd,encrypt,status,lastUpdate);
				result = getDirectoryRepository().addPeer(new String[]{pd.getDomain(),pd.getName(),pd.getURL(),
					pd.getPort(),pd.getUser(),pd.getPwd(),pd.getEncrypt(),pd.getStatus(),pd.getLastUpdate()});
				// Event code 1 is used for registration; updatePeer uses code 2.
				notifyPeerEventListeners(new PeerEvent(1,pd,this));
				peers.put(name,pd);
			}
		}catch(SQLException ex){
			Logger.error("Unable to add peer",ex);
			result = false;
		}catch(CommunicationException ce){
			Logger.error("Unable to add peer",ce);
			result = false;
		}
		return result;
	}
	
	/**
	 * Updates the repository row by name, sends event code 2 carrying a new four-field
	 * description, then edits the cached object in place, so any holder of that object sees the
	 * new address. A peer that is not cached is not added to the cache here.
	 */
	public boolean updatePeer(String name,String addr,String status,String lastUpdate){
		boolean result;
		try{
			if(name==null || addr==null){
				result = false;
			}else{
				result = getDirectoryRepository().updatePeer(name,addr,status, lastUpdate);
				notifyPeerEventListeners(new PeerEvent(2,
					new PeerDescription(name, addr, status, lastUpdate),this));
				
				// add new address
				PeerDescription peerDescription = getPeerDescription(name);
				if(peerDescription != null) {
					peerDescription.setURL(addr);
					peerDescription.setStatus(status);
					peerDescription.setLastUpdate(lastUpdate);
				}
			}
		}catch(SQLException ex){
			Logger.error("Unable to add peer",ex);
			result = false;
		}catch(CommunicationException ce){
			Logger.error("Unable to add peer",ce);
			result = false;
		}
		return result;
	}
	
	/**
	 * Status is the "psActive" configuration property, or null if it is absent. The time is the
	 * current instant in milliseconds as a string.
	 */
	public boolean updatePeer(String name,String addr){
		boolean result;
		try {
			// Get peer status from configuration file when updatePeer happens
			String peerStatus = config.getProperty("psActive",null);
			result = updatePeer(name,addr,peerStatus,DateUtil.getDateAsMillisecs()+"");
		} catch (AutoMedException e) {
			Logger.error("Unable to update peer",e);
			result = false;
		}
		return result;
	}
	
	/**
	 * After the repository update, the whole peer cache is rebuilt from the repository whatever
	 * the update returned, so the cache matches the stored addresses.
	 */
	public boolean updatePeerAddress(String p2pDomain,String peer,String address){
		boolean result;
		try{
			result = repository.updatePeerAddress(p2pDomain,peer,address); // needs p2pDomain too.
			loadPeers(); // re-load all peers information and store it in class variable
			
		}catch(SQLException ex){
			Logger.error("Unable to update peer",ex);
			result = false;
		}
		return result;
	}
	
	public boolean peerImplementsSchema(String peer,String sp){
		boolean result;
		try{
			// The repository takes the schema name first and the peer second, the reverse of this
			// method's parameters.
			result = repository.addPeerSchema(sp,peer);
		}catch(SQLException ex){
			Logger.error("Unable to add that "+peer+" implements "+sp,ex);
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns the description only if persist reported success; a failed or throwing persist gives
	 * null, which handleRequest treats as failure.
	 */
	public SchemaDescription publishSchema(String name,String description,String sbs_str){
		SchemaDescription sd = null;
		boolean result;
		try{
			sd = new SchemaDescription(name,description,sbs_str);
			result = sd.persist();
		}catch(SQLException ex){
			Logger.error("Unable to add schema",ex);
			result = false;
		}
		return result ? sd : null;
	}
	
	public boolean publishModel(String name,String description,String structure){
		boolean result;
		try{
			result = new ModelDescription(name,description,structure).persist();
		}catch(SQLException ex){
			Logger.error("Unable to add model",ex);
			result = false;
		}
		return result;
	}
	
	/**
	 * Associates the new model with each of the given schema names; a failure is printed and
	 * logged, and false is returned.
	 */
	public boolean publishModel(String name,String description,String structure, String[] schemaNames){
		boolean result;
		try{
			result = new ModelDescription(name,description,structure, schemaNames).persist();
		}catch(SQLException ex){
			ex.printStackTrace();
			Logger.error("Unable to add model",ex);
			result = false;
		}
		return result;
	}
	
	/**
	 * Like the other list getters below, returns null rather than throwing on an SQLException;
	 * outputResult turns that null into a fail message for the requester.
	 */
	public List getPublicSchemas(){
		List schemaList=null;
		try{
			schemaList=SchemaDescription.convertIntoObjects(repository.getPublicSchemas());
		}catch(SQLException ex){
			Logger.error("Unable to get public schemas",ex);
		}
		return schemaList;
	}
	
	public List getPathwayAbstractDescriptions(String schemaName){
		List schemaList=null;
		try{
			schemaList=PathwayDescription.convertIntoObjects(repository.getPathwayAbstractDescriptions(schemaName));
		}catch(SQLException ex){
			Logger.error("Unable to get public pathways for schema "+schemaName,ex);
		}
		return schemaList;
	}
	
	public List getPublicSchema(String name){
		List l=null;
		try{
			l=SchemaDescription.convertIntoObjects(repository.getPublicSchema(name));
		}catch(SQLException ex){
			Logger.error("Unable to get public schema "+name,ex);
		}
		return l;
	}
	
	public List getPeersImplementing(String schema){
		List l=null;
		try{
			// Each returned peer is logged at debug level without any section-level check.
			l=PeerDescription.convertIntoObjects(repository.getPeersImplementing(schema));
			for(int i=0;i<l.size();i++){
				PeerDescription pd=(PeerDescription)l.get(i);
				Logger.debug("P2PDirectory","getPeersImplementing()","peer "+i+": name="+pd.getName()+" url="+pd.getURL());
			}
		}catch(SQLException ex){
			Logger.error("Unable to get peers implementing "+schema,ex);
		}
		return l;
	}
	
	public List getSchemasImplementedBy(String peer){
		List l=null;
		try{
			l=SchemaDescription.convertIntoObjects(repository.getSchemasImplementedBy(peer));
		}catch(SQLException ex){
			Logger.error("Unable to get schemas implemetned by "+peer,ex);
		}
		return l;
	}
	
	/**
	 * Always returns null or throws; replies are written through rh. Bytes that do not parse throw
	 * before any listener sees them.
	 */
	public byte[] handleRequest(byte[] bytes,ResponseHandler rh)throws CommunicationException{
		boolean success=true;
		String errorMsg=null;
		AbstractMessage msg=null;
		try{
			msg=Util.getMessageFromBytes(bytes);
			if(Debugger.atSectionDebugLevel(100,8))
				Logger.debug(getClass(),"handleRequest()","Received message:\n"+new String(bytes));
		}catch(MalformedMessageException ex){
			throw new CommunicationException("Bytes received do not form a valid message",ex);
		}
		// A listener that returns bytes ends processing here; those bytes are not passed back to
		// the caller.
		if(notifyRequestListeners(bytes,rh)!=null)
			return null;
		
		try{
			if(msg!=null){
				String context=msg.getContext();
				// Queries: "peer_list", "schema", "model", "schema_list" and "peer_list_schema"
				// are answered; any other context gets an error reply.
				if(msg.getPerformative().equals("ask")){
					if(context.equals("peer_list"))
						outputImplementingPeers(msg,rh);
					else if(context.equals("schema"))
						outputPublicSchema(msg,rh);
					else if(context.equals("model"))
						outputModel(msg,rh);
					else if(context.equals("schema_list"))
						outputSchemaList(msg,rh);
					else if(context.equals("peer_list_schema"))
						outputImplementedSchemas(msg,rh);
					else success=false;
				}else if(msg.getPerformative().equals("advertise")){
					// Advertisements change repository state; each branch sends its own confirm or
					// fail reply.
					if(context.equals("existing_peer"))
						outputUpdateExistingPeer(msg,rh);
					else if(context.equals("new_peer"))
						outputRegisterNewPeer(msg,rh);
					else if(context.equals("pathway"))
						outputPeerImplementsSchema(msg,rh);
					else if(context.equals("schema")){
						// Order matters: publish the schema, then record the peer association and
						// model profile, then send the confirm listing missing models, and only
						// then raise schema event 1. A failure at the first two steps sends a fail
						// message instead.
						SchemaDescription sd=outputNewPublicSchema(msg,rh);
						if(sd!=null){
							PeerDescription pd=outputPeerSchemaAssociation(msg,rh);
							if(pd!=null){
								checkSchemaModels(msg,rh);
								notifySchemaEventListeners(new SchemaEvent(1,sd,pd,this));
							}else notifySuccess(false,msg,rh);
						}else notifySuccess(false,msg,rh);
					}else if(context.equals("model"))
						outputNewModel(msg,rh);
					else if(context.equals("keep_alive")) {
						// get the status from configuration file
						String peerStatus = config.getProperty("psActive",null);
						// arguments are message, peer_status(from configuration file), response handler
						outputPeerStatus(msg,peerStatus,rh);
					}
					else if(context.equals("unregister_peer")){					// added for unregister peer message
						// Unregistering uses the same status update as keep_alive, but with the
						// "psInactive" status.
						String peerStatus = config.getProperty("psInactive",null);
						outputPeerStatus(msg,peerStatus,rh);
					}
					else success=false;
				}else success=false;
			}else success=false;
			// Unknown performatives or contexts and a null message all end here with an error
			// reply.
			if(!success)
				Util.outputErrorMessage(msg,errorMsg,rh);
		}catch(MalformedMessageException ex){
			// A content field failing to parse is logged here, and no reply is sent from this
			// path.
			Logger.error("Unable to parse expression properly",ex);
			errorMsg = ex.getMessage();
			success = false;
		}catch(AutoMedException ex){
			// Repository and configuration failures, such as those raised by outputPeerStatus,
			// reach the server as a CommunicationException.
			throw new CommunicationException("Failed to process peer request",ex);
		}
		return null;
	}
	
	/**
	 * Reads name, description and the serialised objects from the message content, then returns
	 * publishSchema's result, null on failure.
	 */
	private SchemaDescription outputNewPublicSchema(AbstractMessage msg,ResponseHandler rh)throws CommunicationException,MalformedMessageException{
		Map content=msg.getContent();
		String name=Util.getNotNullString(content,"name");
		String description=Util.getNotNullString(content,"description");
		String sbs_str=Util.getNotNullString(content,"automed_objects");
		return publishSchema(name,description,sbs_str);
	}
	
	private PeerDescription outputPeerSchemaAssociation(AbstractMessage msg,ResponseHandler rh)throws CommunicationException,MalformedMessageException{
		Map content=msg.getContent();
		String name=Util.getNotNullString(content,"name");
		String peer=Util.getNotNullString(content,"peer_name");
		// On a cache miss the whole cache is reloaded once from the repository and the lookup
		// retried. The peer may still be unknown, giving null.
		PeerDescription pd=getPeerDescription(peer);
		if(pd==null){
			loadPeers();
			pd=getPeerDescription(peer);
		}
		if(Debugger.atSectionDebugLevel(100,5))
			Logger.debug(getClass(),"outputPeerSchemaAssociation()","ouputing peer association "+peer+"-"+name);
		// Profile rows are stored before the association and are not removed if the association
		// then fails.
		outputSchemaProfile(peer,name,Util.getNotNullString(content,"model_string"));
		// Returns the peer description only when the association was stored; null tells the caller
		// to send a failure.
		return peerImplementsSchema(peer,name)?pd:null;
	}
	
	/**
	 * Splits on "~~~" and stores one profile row per model; for example "A~~~B" stores rows for A
	 * and B. A model whose insert fails is logged and the rest still run.
	 */
	private void outputSchemaProfile(String peer,String name,String model_string){
		String[] models=uk.ac.ic.doc.automed.Util.split(model_string,"~~~");
		for(int i=0;i<models.length;i++){
			String m=models[i];
			try{
				repository.addSchemeProfile(peer,name,m);
			}catch(SQLException ex){
				Logger.error("Unable to check model ("+m+") existence",ex);
			}
		}
	}
	
	/*
	 * check the models of the schema being published. The names of those
	 * models that do not exist are sent back in the confirmation
	 */
	private void checkSchemaModels(AbstractMessage msg,ResponseHandler rh)throws CommunicationException,MalformedMessageException{
		Map content=msg.getContent();
		String model_string=Util.getNotNullString(content,"model_string");
		if(Debugger.atSectionDebugLevel(100,5))
			Logger.debug(getClass(),"checkSchemaObjects()","checking associated models ("+model_string+") in the repository");
        
        // Replaced by the names of models the repository lacks. For example, "M1~~~M2" with only
        // M2 missing gives "M2"; none missing gives "null".
        model_string = isModelExist(model_string);
        if(model_string == null || model_string.equals(""))
			model_string = "null";
		if(Debugger.atSectionDebugLevel(100,5))
			Logger.debug(getClass(),"checkSchemaObjects()","models not exist: "+model_string);
		Map returnMap=new HashMap();
		returnMap.put("model_string",model_string);
		// The confirm always reports success and carries the missing-model list back to the
		// publisher.
		notifySuccess(true,msg,returnMap,rh);
	}
	
	// publishes a new model sent by a peer to the P2PDirectory
	private void outputNewModel(AbstractMessage msg,ResponseHandler rh)throws CommunicationException,MalformedMessageException{
		Map content=msg.getContent();
		String name=Util.getNotNullString(content,"name");
		String description=Util.getNotNullString(content,"description");
		String sbs_str=Util.getNotNullString(content,"automed_objects");
		String schemaName=Util.getNotNullString(content,"schema_name");
		if(Debugger.atSectionDebugLevel(7,8))
			Logger.debug(getClass(),"outputNewModel()","outputing model having: \n"+
				"name="+name+"\ndescription="+description+"\nstructure="+sbs_str);
		// The model is linked to exactly one schema, the one named in the message.
		boolean result=publishModel(name,description,sbs_str,new String[]{schemaName});
		if(Debugger.atSectionDebugLevel(7,5)){
			Logger.debug(getClass(),"outputNewModel()","model="+name+", schema="+schemaName+", success="+result);
		}
		notifySuccess(result,msg,rh);
	}
	
	private void outputPeerImplementsSchema(AbstractMessage msg,ResponseHandler rh)throws MalformedMessageException,CommunicationException{
		Map content=msg.getContent();
		// This context uses the keys "schema" and "peer", unlike schema publication, which uses
		// "name" and "peer_name".
		String schemaName=Util.getNotNullString(content,"schema");
		String peer=Util.getNotNullString(content,"peer");
		boolean result=peerImplementsSchema(peer,schemaName);
		notifySuccess(result,msg,rh);
	}
	
	private void outputRegisterNewPeer(AbstractMessage msg,ResponseHandler rh)throws CommunicationException,MalformedMessageException{
		Map content=msg.getContent();
		String name=Util.getNotNullString(content,"name");
		String addr=Util.getNotNullString(content,"address");
		// Unlike updatePeer, status and timestamp come from the message rather than from
		// configuration and the clock.
		String status=Util.getNotNullString(content,"status");
		String lastUpdate=Util.getNotNullString(content,"last_update");
		boolean result=registerPeer(name,addr,status,lastUpdate);
		notifySuccess(result,msg,rh);
	}
	
	private void outputUpdateExistingPeer(AbstractMessage msg,ResponseHandler rh)throws CommunicationException,MalformedMessageException{
		Map content=msg.getContent();
		String name=Util.getNotNullString(content,"name");
		String addr=Util.getNotNullString(content,"address");
		// Status is set to "psActive" and the timestamp to now by the two-argument updatePeer.
		boolean result=updatePeer(name,addr);
		notifySuccess(result,msg,rh);
	}
	
	private void notifySuccess(boolean result,AbstractMessage msg,ResponseHandler rh)throws CommunicationException{
		if(result)
			Util.outputConfirm(msg.getRequestId(),rh);
		else Util.outputFailMessage(msg,rh);
	}
	
	/**
	 * Same as the three-argument form, but the confirm also carries returnMap.
	 */
	private void notifySuccess(boolean result,AbstractMessage msg,Map returnMap,ResponseHandler rh)throws CommunicationException{
		if(result)
			Util.outputConfirm(msg.getRequestId(),returnMap,rh);
		else Util.outputFailMessage(msg,rh);
	}
	
	private void outputImplementingPeers(AbstractMessage msg,ResponseHandler rh)throws MalformedMessageException,CommunicationException{
		Map content=msg.getContent();
		String schemaName=Util.getNotNullString(content,"schema");
		List result=getPeersImplementing(schemaName);
		outputResult(result,msg,rh);
	}
	
	private void outputImplementedSchemas(AbstractMessage msg,ResponseHandler rh)throws MalformedMessageException,CommunicationException{
		Map content=msg.getContent();
		String peer=Util.getNotNullString(content,"peer");
		List result=getSchemasImplementedBy(peer);
		outputResult(result,msg,rh);
	}
	
	private void outputPublicSchema(AbstractMessage msg,ResponseHandler rh)throws MalformedMessageException,CommunicationException{
		Map content=msg.getContent();
		String name=Util.getNotNullString(content,"name");
		List publicSchema=getPublicSchema(name);
		try {
			String modelNames=getModelNames(name);
			outputSchemaProfileResult(publicSchema,modelNames,msg,rh);
		} catch (SQLException e) {
			Logger.error("Failed to output public schema",e);
		}
	}
	
	private void outputModel(AbstractMessage msg,ResponseHandler rh)throws MalformedMessageException,CommunicationException{
		Map content=msg.getContent();
		String name=Util.getNotNullString(content,"name");
		outputResult(getModel(name),msg,rh);
	}
	
	private void outputSchemaList(AbstractMessage msg,ResponseHandler rh)throws MalformedMessageException,CommunicationException{
		outputResult(getPublicSchemas(),msg,rh);
	}
	
	/**
	 * Replies with a "tell" from "directory" to the original sender, reusing the request id and
	 * context, with rows under "result" and column metadata under "metadata". A null result,
	 * meaning a failed query, becomes a fail message.
	 */
	private void outputResult(List result,AbstractMessage msg,ResponseHandler rh)throws MalformedMessageException,CommunicationException{
		if(result!=null){
			List[] dataAndMetadata=getDataAndMetadata(result);
			Map content=new HashMap();
			content.put("result",dataAndMetadata[0]);
			content.put("metadata",dataAndMetadata[1]);
			AbstractMessage tell=new AbstractMessage("tell",msg.getRequestId(),"directory",msg.getSender(),msg.getContext(),content);
			if(Debugger.atSectionDebugLevel(100,8))
				Logger.debug("P2PDirectory","outputResult()","Return response for context "+msg.getContext()+":\n"+new String(Util.getMessageBytes(tell)));
			rh.serialiseOutput(tell);
		}else{
			Util.outputFailMessage(msg,"Error in retirieving data",rh);
		}
	}
	
	/**
	 * Every element must be a P2PDirectoryObject. Each gives one data row, and metadata is taken
	 * from the first element only; an empty list yields an empty metadata Vector. For example, two
	 * schemas give two rows and the first schema's metadata.
	 */
	private List[] getDataAndMetadata(List l){
		List result=new Vector();
		List metadata=new Vector();
		Iterator iter=l.iterator();
		while(iter.hasNext())
			result.add(((P2PDirectoryObject)iter.next()).getAsList());
		if(l.size()>0)metadata=((P2PDirectoryObject)l.get(0)).getMetaData();
		return new List[]{result,metadata};
	}
	
	/**
	 * Returns the models the repository does not contain, joined by "~~~". For example,
	 * "A~~~B~~~C" with only B missing builds "B~~~" and returns "B". A model whose check throws is
	 * left out, as if it existed.
	 */
	private String isModelExist(String model_string){
		StringBuffer models = new StringBuffer("");
		String[] m_list=uk.ac.ic.doc.automed.Util.split(model_string,"~~~");
        for(int i=0;i<m_list.length;i++){
			String m=m_list[i];
			try{
                // if model does not exist, then add its name
				if(!repository.isModelExist(m)){
				  models.append(m).append("~~~");
				} // else, skip adding model name to string
			}catch(SQLException ex){
				Logger.error("Unable to check model ("+m+") existence",ex);
			}
        }
        // delete last ~~~
		if(models.length()>0){
			// Removes exactly the three characters of the final separator.
			models.delete(models.length()-"~~~".length(),models.length());
		}else{
			// "null" marks that no model is missing; the caller passes it on as is.
			models.append("null");
		}
        return models.toString();
    }
	
	/**
	 * Joins each row's "model_name" value with "~~~"; no rows give an empty string, not "null". An
	 * SQLException reaches outputPublicSchema, which logs it and sends no reply.
	 */
	private String getModelNames(String schemaName)throws SQLException{
		Vector model_names=repository.getModelNames(schemaName);
		// store only model names into this string
		StringBuffer names = new StringBuffer("");
		Iterator iter=model_names.iterator();
        
        // add models to string
		while(iter.hasNext()){
			Map model=(Map)iter.next();
			names.append((String)model.get("model_name")).append("~~~");
		}
        
        // delete last ~~~
		if(names.length()>0){
			names.delete(names.length()-"~~~".length(),names.length());
		}
        return names.toString();
    }
	
	/**
	 * Returns null on an SQLException, which outputResult turns into a fail message.
	 */
	private List getModel(String model_name){
		List l=null;
		try{
			l=ModelDescription.convertIntoObjects(repository.getModel(model_name));
		}catch(SQLException ex){
			Logger.error("Unable to get model "+model_name,ex);
		}
		return l;
	}
	
	private void outputSchemaProfileResult(List result, String modelNames,AbstractMessage msg,ResponseHandler rh)throws MalformedMessageException,CommunicationException{
		if(result!=null){
			List[] dataAndMetadata=getDataAndMetadata(result);
			Map content=new HashMap();
			content.put("result",dataAndMetadata[0]);
			content.put("metadata",dataAndMetadata[1]);
			content.put("model_string",modelNames);
			AbstractMessage tell=new AbstractMessage("tell",msg.getRequestId(),"directory",msg.getSender(),msg.getContext(),content);
			if(Debugger.atSectionDebugLevel(100,8))
				Logger.debug("P2PDirectory","outputSchemaProfileResult()","Returning schema profile objects\n "+(Debugger.atSectionDebugLevel(100,10)?new String(Util.getMessageBytes(tell)):""));
			rh.serialiseOutput(tell);
		}else{
			Util.outputFailMessage(msg,"Error in retirieving data",rh);
		}
	}
	
	// update the stored status of the peer named in the message
	private void outputPeerStatus(AbstractMessage msg,String peerStatus,ResponseHandler rh) throws AutoMedException{
		Map content=msg.getContent();
		String peerName = null;
		String peerHost = null;
		// information of the peer (name and host) will be there message
		try{
			peerName=Util.getNotNullString(content,"peer_name");
			peerHost=Util.getNotNullString(content,"peer_host");
			
			if(Debugger.atSectionDebugLevel(100,8))
				Logger.debug(getClass(),"outputPeerStatus()",
					"peer "+peerName+" @ host:"+peerHost+" having status="+peerStatus);
			
			// call updatePeer from repository. update peer configuration
			boolean result = repository.updatePeer(peerName,peerHost,peerStatus,
				DateUtil.getDateAsMillisecs()+"");
			if(result == true){
				Util.outputConfirm(msg.getRequestId(), rh);
			}
		}catch(SQLException ex){
			// Both failure kinds become an AutoMedException, which handleRequest rethrows as a
			// CommunicationException.
			throw new AutoMedException("Error updating status for peer (name="+peerName+",host="+peerHost+",status="+peerStatus+")",ex);
		}catch(MalformedMessageException me){
			throw new AutoMedException("Error updating status for peer (name="+peerName+",host="+peerHost+",status="+peerStatus+")",me);
		}
	}
	
	/**
	 * The first call runs the constructor, which opens the repository and starts the server; later
	 * calls reuse that object.
	 */
	public static P2PDirectory getDirectoryInstance()throws AutoMedException{
		if(directoryInstance==null)
			directoryInstance=new P2PDirectory();
		return directoryInstance;
	}
	
	/**
	 * Reads the cache only and returns null for peers not loaded or registered; it never queries
	 * the repository.
	 */
	public PeerDescription getPeerDescription(String peer) {
		return (PeerDescription)peers.get(peer);
	}
	
	/**
	 * Clears the cache and refills it from the repository keyed by name; when names repeat, the
	 * last row wins.
	 */
	public void loadPeers() {
		peers.clear();
		Iterator i = getAllPeers().iterator();
		while(i.hasNext()){
			PeerDescription peerDescription = (PeerDescription)i.next();
			peers.put(peerDescription.getName(), peerDescription);
		}	
	}
	
	public static void main(String[] args)throws AutoMedException{
        // Debug section levels are taken from the command-line arguments before the directory and
        // its server are created.
        Debugger.setSectionDebugLevel(args);
		getDirectoryInstance();
	}
}
