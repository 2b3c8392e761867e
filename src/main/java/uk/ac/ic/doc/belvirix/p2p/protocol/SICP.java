/*
 * Exchanges pathway abstractions between ordinary peers and a directory service using "ask" and
 * "tell" messages with context "pathway_abstract". One shared instance keeps its peers in static
 * fields. Given a DirectoryServicePeer, it answers such asks from its directory and, on schema
 * events, pulls pathway trees from the announcing peer into the directory repository. Given any
 * other peer, it answers asks with trees built from local pathways to attached schemas.
 * requestAbstractPathwayToSource is the peer's client call to the configured directory server.
 * Trees travel in message content under 1-based keys, alongside a num_automed_trees count sent as
 * a string.
 */
package uk.ac.ic.doc.belvirix.p2p.protocol;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.p2p.AutoMedPeer;
import uk.ac.ic.doc.automed.p2p.Constants;
import uk.ac.ic.doc.automed.p2p.PathwayDescription;
import uk.ac.ic.doc.automed.p2p.communication.AbstractRequestListener;
import uk.ac.ic.doc.automed.p2p.communication.CommunicationException;
import uk.ac.ic.doc.automed.p2p.communication.ResponseHandler;
import uk.ac.ic.doc.automed.p2p.directory.PeerDescription;
import uk.ac.ic.doc.automed.p2p.directory.SchemaEvent;
import uk.ac.ic.doc.automed.p2p.directory.SchemaEventListener;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.MalformedMessageException;
import uk.ac.ic.doc.automed.p2p.tree.AutoMedTreeException;
import uk.ac.ic.doc.automed.p2p.tree.PathwayAbstractObjectBuilder;
import uk.ac.ic.doc.automed.p2p.tree.PathwayDescriptionObjectBuilder;
import uk.ac.ic.doc.automed.p2p.tree.Root;
import uk.ac.ic.doc.automed.p2p.tree.TreeNode;
import uk.ac.ic.doc.automed.p2p.util.Util;
import uk.ac.ic.doc.automed.reps.PathwayAbstraction;
import uk.ac.ic.doc.automed.reps.PersistentObject;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.belvirix.p2p.DirectoryServicePeer;

public class SICP
{
	private static SICP _instance = null;
	/**
	 * Static, so every getInstance caller shares these, and one process can hold both a directory
	 * role and a peer role at once.
	 */
	private static AutoMedPeer _mainPeer;
	private static DirectoryServicePeer _dsp;
	
	private SICP(AutoMedPeer peer){
		setPeerInstance(peer);
	}

	/**
	 * Creates the instance on the first call and rebinds it on later calls; either way a non-null
	 * peer goes through setPeerInstance, so each such call adds another listener to that peer.
	 */
	public static SICP getInstance(AutoMedPeer peer){
		if(_instance == null){
			_instance = new SICP(peer);
		}else{
			_instance.setPeerInstance(peer);
		}
		return _instance;
	}
	
	/**
	 * The peer's type chooses its role. A DirectoryServicePeer fills _dsp and gets directory
	 * handlers; any other peer replaces _mainPeer and gets peer handlers; a null peer sets neither.
	 */
	private void setPeerInstance(AutoMedPeer peer){
		if(peer instanceof DirectoryServicePeer){
			_dsp = (DirectoryServicePeer) peer;
			this.registerDirectoryHandlers();	
		}else if(peer != null){
			_mainPeer = peer;
			this.registerPeerHandlers();
		}
	}
	
	/*----------------------------------------------------------------------------------*/
	/*-------------------------PATHWAY ADVERTISING METHODS------------------------------*/
	/*----------------------------------------------------------------------------------*/

	private void askPathwayToSourceAbstract(PeerDescription peerDescription, String schemaName) throws CommunicationException, AutoMedException{
		// This sends from the directory side, with the directory service peer as sender.
		if(_dsp==null){
			throw new CommunicationException("The SICP for directory service has not been initialised");
		}

		// The receiver is the announcing peer, whose listener answers through
		// advertisePathwayAbstract with trees that processPathwayAbstract then stores.
		AbstractMessage request = Util.getPathwayToSourceAbstractRequest(schemaName,_dsp.getName(), peerDescription.getName());
		// The port is held as a string and parsed here, so a non-numeric port raises
		// NumberFormatException before anything is sent.
		AbstractMessage response = _dsp.getMessagingHelper().doSimpleAnonymousRequest(request, _dsp.getPeerConfig().getCommProtocol(), peerDescription.getURL(),
											Integer.parseInt(peerDescription.getPort()));
		// No handler is needed because processPathwayAbstract never writes a reply; it only builds
		// the trees into the repository.
		processPathwayAbstract(response,null);
	}
	
	public List requestAbstractPathwayToSource(String schemaName) throws CommunicationException, AutoMedException{

    	// Sent with receiver "any" to the server address and port in the peer config; on the
    	// directory side replyAbstractPathwayToSource builds the answer.
    	AbstractMessage request = Util.getPathwayToSourceAbstractRequest(schemaName,_mainPeer.getName(), "any");
		AbstractMessage response = _mainPeer.getMessagingHelper().doSimpleAnonymousRequest(request,
				_mainPeer.getPeerConfig().getServerAddress(), _mainPeer.getPeerConfig().getServerPort());
		// The reply is checked against the "tell" performative before its content is read.
		_mainPeer.getMessageHandler().validateReply(response,"tell");

		if(Debugger.atSectionDebugLevel(2,5))
			Logger.debug("SICP","requestAbstractPathwayToSource()","received pathway description" +
				((Debugger.atSectionDebugLevel(2,9))?("\n" + new String(response.getBytes())):""));

		Map content = response.getContent();
		// The count arrives as a string: a missing key makes parseInt throw NumberFormatException,
		// and "0" yields an empty list.
		int num_trees = Integer.parseInt((String)content.get("num_automed_trees"));
		
		List sourceObjects = new ArrayList();
		Root newRoot;
		// Keys carry an underscore and start at 1, matching replyAbstractPathwayToSource; a count
		// of "2" reads automed_objects_1 and automed_objects_2 and concatenates the objects built
		// from each.
		for(int i =1; i<=num_trees;i++){
			newRoot =(Root)content.get("automed_objects_" +i);
			sourceObjects.addAll(new PathwayDescriptionObjectBuilder(newRoot).createAutoMedObjectsFromTree());
		}
		
		return sourceObjects;
	}
	
	private void replyAbstractPathwayToSource(AbstractMessage inmessage, ResponseHandler handler) throws CommunicationException{
		if(_dsp==null){
			throw new CommunicationException("The SICP for directory service has not been initialised");
		}
		try{
			AbstractMessage outmessage;
			Map content, data_sources;
			Root newRoot;
			
			data_sources = inmessage.getContent();
			String source = Util.getNotNullString(data_sources,"schema");
			// Looks up the stored descriptions for the requested schema; an empty result still
			// produces a tell with num_automed_trees "0".
			List pathways = _dsp.getDirectory().getPathwayAbstractDescriptions(source);
			
			if(Debugger.atSectionDebugLevel(2,5))
				Logger.debug("SICP","replyAbstractPathwayToSource()","found "+pathways.size() + " pathways");
			
			PathwayDescription pwdObject;
			content = new HashMap();
			
			for(int i =0; i<pathways.size(); i++){
				pwdObject = (PathwayDescription) pathways.get(i);
				newRoot = TreeNode.createTree(pwdObject);
				if(Debugger.atSectionDebugLevel(2,9))
					Logger.debug("SICP","replyAbstractPathwayToSource()","pwd tree "+ i + ":\n " + newRoot.getXMLString());

				// The index is shifted by one so keys start at automed_objects_1; three
				// descriptions give keys _1 to _3 and a count of "3".
				content.put("automed_objects_" + (i+1),newRoot );
			}
			content.put("num_automed_trees",pathways.size()+"");
			// The reply reuses the request id and context and is addressed back to the sender of
			// the ask.
			outmessage = new AbstractMessage("tell",inmessage.getRequestId(),
											_dsp.getName(), inmessage.getSender(),
											inmessage.getContext(), content);
			
			if(Debugger.atSectionDebugLevel(2,1))
				Logger.debug("SICP","replyAbstractPathwayToSource()","replying to request \n" + new String(outmessage.getBytes()));

			handler.serialiseOutput(outmessage);
		}catch(MalformedMessageException e){
			throw new CommunicationException("Abstract request message seems to be invalid",e);
		}catch(AutoMedTreeException ex){
			throw new CommunicationException("Failed to create a reply document: " +ex.getMessage(), ex);
		}
	}

	private void advertisePathwayAbstract(AbstractMessage inmessage, ResponseHandler handler)
				throws CommunicationException{
		AbstractMessage outmessage;
		Map content = new HashMap();
		Map data_sources;
		String source;
		Root newRoot;
		Object result=null;
		
		try{
			data_sources = inmessage.getContent();
			source = Util.getNotNullString(data_sources,"schema");
			Schema sourceSchema=Schema.getSchema(source);
			// The attached schemas are the pathway targets; with none, errorMsg is set and the
			// method throws instead of replying.
			Schema globalSchemas[] = sourceSchema.getAttachedSchemas(3);
			List schemaPathwaysList = new ArrayList();
			List intervalList = new ArrayList();
			Map attributes = new HashMap();
			String errorMsg = null;
			if(globalSchemas.length>0){
				for(int i =0; i<globalSchemas.length;i++){
					Schema target = (Schema) globalSchemas[i];
					if(Debugger.atSectionDebugLevel(2,1))
						Logger.debug(this.getClass(), "outputSourcePathways()", "Getting all pathways to source schema "+target.getName());
					result =PathwayAbstraction.findAllPathways(sourceSchema, target);
					List pathwayList = (List) result;
					if(Debugger.atSectionDebugLevel(2,1))
						Logger.debug(this.getClass(), "outputSourcePathways()",">>> found " +pathwayList.size() + " pathways");
					
					// each interval holds the pathways to one attached schema followed by its data source
					intervalList.addAll(pathwayList);
					// For example, target A with pathways p1 and p2 and target B with p3 give the
					// intervals [p1,p2,dsA] and [p3,dsB].
					intervalList.add(target.getDataSource());
					schemaPathwaysList.add(intervalList);
					// A fresh list is needed for the next target because schemaPathwaysList now
					// holds the previous one.
					intervalList = new ArrayList();
				}
			}
			else{
				errorMsg = "Did not find datasources attached to schema";
				if(Debugger.atSectionDebugLevel(2,8))
					Logger.debug(this.getClass(), "outputSourcePathways()", ">>> Error occured: "+errorMsg);
			}
			if(errorMsg!=null){
				throw new CommunicationException(errorMsg);
			}
				
			List pathwayObjects;
			PersistentObject[] objectsArray;
			// processPathwayAbstract reads this name and passes it to its builder with every tree.
			content.put("peer", _mainPeer.getName());
			content.put("num_automed_trees", schemaPathwaysList.size()+"");
			int j;
			for(int i=0; i<schemaPathwaysList.size();i++){
				pathwayObjects =(List) schemaPathwaysList.get(i);
				objectsArray = new PersistentObject[pathwayObjects.size()];
				j=0;
				// Every element, the data source included, must be a PersistentObject or this cast
				// fails.
				for(Iterator po = pathwayObjects.iterator(); po.hasNext(); j++)
					objectsArray[j]=(PersistentObject) (po.next());
				newRoot = TreeNode.createTree(objectsArray);
				// Keys have no underscore (automed_objects1, automed_objects2, ...), which is the
				// form processPathwayAbstract reads.
				content.put("automed_objects"+(i+1),newRoot);
			}
			outmessage = new AbstractMessage("tell",inmessage.getRequestId(),
					_mainPeer.getName(), inmessage.getSender(),
					inmessage.getContext(),
					content);
			handler.serialiseOutput(outmessage);
		}
		catch(MalformedMessageException e){
			Util.outputFailMessage(inmessage, e.getMessage(), handler);
		}
		catch(AutoMedTreeException ex){
			Util.outputFailMessage(inmessage, ex.getMessage(), handler);
		}
		catch(AutoMedException ex){
			Util.outputFailMessage(inmessage, ex.getMessage(), handler);
		}
	}

	private void processPathwayAbstract(AbstractMessage inmessage, ResponseHandler handler) throws CommunicationException{
		if(_dsp==null){
			throw new CommunicationException("The SICP for directory service has not been initialised");
		}

		Map sourceObjects = inmessage.getContent();
		Root newRoot;
		String peerName="";
		boolean failed=false;
		
		try{
			String num_trees_str = Util.getNotNullString(sourceObjects,"num_automed_trees");
			peerName = Util.getNotNullString(sourceObjects,"peer");
			// A non-numeric count makes the Integer constructor throw NumberFormatException, which
			// is not wrapped here.
			int num_trees = new Integer(num_trees_str).intValue();
			for(int i=0; i<num_trees; i++){
				newRoot = (Root) sourceObjects.get("automed_objects"+(i+1));
				// failed holds only the result of the current pass and is tested once after the
				// loop.
				failed = (newRoot==null);
				// Each tree is built into the directory repository under the sending peer's name;
				// the created objects are not kept here.
				PathwayAbstractObjectBuilder builder = new PathwayAbstractObjectBuilder(newRoot, peerName,
																				_dsp.getDirectory().getDirectoryRepository());
				builder.createAutoMedObjectsFromTree();
			}
		}catch(MalformedMessageException e){
			throw new CommunicationException("Pathway abstraction message seems to be invalid: " + e.getMessage(), e);
		}catch(AutoMedTreeException e){
			throw new CommunicationException("Failed to create pathway abstraction from tree: " + e.getMessage(), e);
		}
		if(failed)
			throw new CommunicationException("Fail to process pathway from peer " +peerName);
	}

	/*----------------------------------------------------------------------------------*/
	/*---------------------------NETWORK CHECK METHODS-----------------------------------*/
	/*----------------------------------------------------------------------------------*/	
	
	public boolean isLinkUp(){
		// Only resolves the name localhost; getByName throws rather than returning null, so the
		// result is true exactly when that lookup succeeds.
		boolean isUp = false;
		
		try {
			InetAddress addr = InetAddress.getByName("localhost");
			if (addr!=null)
				isUp = true;
		} catch (UnknownHostException e) {	}	
		return isUp;
	}
	
	public String getLinkAddress(){
		// Stays null when localhost cannot be resolved; otherwise holds the text form of the
		// address it resolves to.
		String ip = null;
		try {
			InetAddress addr = InetAddress.getByName("localhost");
			ip = addr.getHostAddress();
		} catch (UnknownHostException e) {	}
		return ip;
	}
	
	/*----------------------------------------------------------------------------------*/
	/*----------------------EVENT AND REQUEST HANDLER REGISTRATION----------------------*/
	/*----------------------------------------------------------------------------------*/
	
	private void registerDirectoryHandlers(){
		// Only events whose action is 1 trigger a pull from the announcing peer; an
		// AutoMedException from that pull is wrapped in CommunicationException.
		_dsp.addEventListener(new SchemaEventListener(){
            public void performAction(SchemaEvent event) throws CommunicationException{
            	
            	try{
	        		if(event.getAction()==1){
	        			if(Debugger.atSectionDebugLevel(2,1))
	        				Logger.debug("SICP", "askPathway()", "asking pathway from peer "+event.getPeerDescription().getName() +":"
							    +event.getPeerDescription().getPort() +
							    " to schema " + event.getSchemaName());
	        			askPathwayToSourceAbstract(event.getPeerDescription(),event.getSchemaName());
	            	}
            	}catch(AutoMedException ex){
            		throw new CommunicationException("Failed to ask pathway abstraction for schema "+event.getSchemaName(),ex);
            	}
            }
		});
		
		_dsp.addRequestListener(new AbstractRequestListener(){
			
			public byte[] handleRequest(byte[] request, ResponseHandler handler) throws CommunicationException{
				boolean done = false;
				try{
					AbstractMessage message = Util.getMessageFromBytes(request);
			        // Both roles match the same ask and pathway_abstract pair; the peer that
			        // registered the listener decides which method answers.
			        if(message.getPerformative().equals("ask") &&
		            		message.getContext().equals("pathway_abstract")){
		            	done = true;
		            	if(Debugger.atSectionDebugLevel(2,8))
		        			Logger.debug("SICP", "handlePathwayRequest()", "handling pathway request from peer "
		        								+ handler.getRemoteAddress() + " : \n" + new String(request));
		                	replyAbstractPathwayToSource(message,handler);
		            }
				}catch(MalformedMessageException e){
					throw new CommunicationException("Failed to handle hello message due to "+e.getMessage(),e);
				}
	        	// FOUND_NWK_HANDLER_FLAG signals that the reply was already written through
	        	// handler; null means the request was not handled here.
	        	return ((done)?Constants.FOUND_NWK_HANDLER_FLAG:null);
			}
		});
	}
	
	private void registerPeerHandlers(){
		_mainPeer.addRequestListener(new AbstractRequestListener(){
			
			/**
			* Handles a pathway abstract request.
			* Returns:
			* 	null - if the request was not handled here
			* 	FOUND_NWK_HANDLER_FLAG - if the handler processed the request and
			*							replied itself with the ResponseHandler object.
			*/			
			public byte[] handleRequest(byte[] request, ResponseHandler handler) throws CommunicationException{
				boolean done = false;
				try{
					AbstractMessage message = Util.getMessageFromBytes(request);
			        if(message.getPerformative().equals("ask") &&
			        		message.getContext().equals("pathway_abstract")){
			        	done = true;
				        if(Debugger.atSectionDebugLevel(2,8))
				        	Logger.debug("SICP","advertisePathway()","advertising pathway to directory service: \n "
				                        			+new String(request));
				        // Failures inside advertisePathwayAbstract are mostly sent back as fail
				        // messages, but a schema with no attached schemas still throws from here.
				        advertisePathwayAbstract(message,handler);
				    }
				}catch(MalformedMessageException e){
					throw new CommunicationException("Failed to handle hello message due to "+e.getMessage(),e);
				}
	        	return ((done)?Constants.FOUND_NWK_HANDLER_FLAG:null);
			}
		});
	}
	
	public static void main(String args[]){
		// Uses the private constructor directly, with no peer: only the link is checked.
		SICP sicp = new SICP(null);
		// Prints the address localhost resolves to and whether that lookup succeeds; a null peer
		// leaves both roles unset.
		System.out.println("Is primary link ["+sicp.getLinkAddress() +"] UP? "+sicp.isLinkUp());
	}

}
