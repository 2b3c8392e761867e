package uk.ac.ic.doc.belvirix.p2p.protocol;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.p2p.AutoMedMessagingHelper;
import uk.ac.ic.doc.automed.p2p.AutoMedPeer;
import uk.ac.ic.doc.automed.p2p.Constants;
import uk.ac.ic.doc.automed.p2p.PathwayDescription;
import uk.ac.ic.doc.automed.p2p.UnsuccessfulReplyException;
import uk.ac.ic.doc.automed.p2p.communication.AbstractRequestListener;
import uk.ac.ic.doc.automed.p2p.communication.CommunicationException;
import uk.ac.ic.doc.automed.p2p.communication.ResponseHandler;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.MalformedMessageException;
import uk.ac.ic.doc.automed.p2p.tree.ASGObjectBuilder;
import uk.ac.ic.doc.automed.p2p.tree.AutoMedTreeException;
import uk.ac.ic.doc.automed.p2p.tree.Root;
import uk.ac.ic.doc.automed.p2p.tree.TransformationAbstractionBuilder;
import uk.ac.ic.doc.automed.p2p.tree.TreeNode;
import uk.ac.ic.doc.automed.p2p.util.Util;
import uk.ac.ic.doc.automed.reps.TransformationAbstraction;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.wrappers.DataSourceException;
import uk.ac.ic.doc.belvirix.p2p.Peer;
import uk.ac.ic.doc.belvirix.qproc.QueryDescription;
import uk.ac.ic.doc.belvirix.qproc.QueryMediator;
import uk.ac.ic.doc.belvirix.qproc.QuerySubGoal;

/**
 * Single per-process gateway that sends queries and schema object definition requests to other
 * peers and answers those that arrive from them.
 */
public class QEP {

	private static QEP _qep;
	private AutoMedPeer _mainPeer;
	private AutoMedMessagingHelper _mesgHelper;
	private AbstractRequestListener _responder;

	/**
	 * Registering the handler here means it is added once, when the single instance is created.
	 */
	private QEP(AutoMedPeer peer) {
		_mainPeer = peer;
		_mesgHelper = _mainPeer.getMessagingHelper();
		registerPeerHandlers();
	}

	/**
	 * Returns an instance of the QEP.
	 * 
	 * @return an instance of the QEP.
	 */
	public static QEP getQEPInstance(AutoMedPeer peer) {
		// The peer argument is used only on the first call; later calls return the existing
		// instance and ignore it.
		if (_qep == null)
			_qep = new QEP(peer);
		return _qep;
	}

	/**
	 * This method is responsible for sending the query to the destinationPeer
	 * and returning the ASG/XML result received. The query is sent in XML
	 * format extracted from the given queryDescription.
	 * 
	 * @param queryDescription the query to send.
	 * @param destinationPeer the destination peer.
	 * @return an AbstractMessage response.
	 */
	public AbstractMessage sendQuery(QueryDescription queryDescription,
			AutoMedPeer.PeerProcessDescription destinationPeer)
			throws CommunicationException, AutoMedException {

		Map content = queryDescription.getPersistentAttributes();
		ASG queryAsASG = (ASG) content.get("query");
		Root queryXML = serialiseASG(queryAsASG);
		// The "query" entry is overwritten in the map returned by getPersistentAttributes, so the
		// ASG travels as its tree form.
		content.put("query", queryXML);

		AbstractMessage sendQueryRequest = Util.getAskRequest(_mainPeer
				.getName(), destinationPeer.getName(), "query",
				content);

		if (Debugger.atSectionDebugLevel(20, 5))
			Logger.debug("QEP", "sendQuery()", 
				"sending query "
				+ " to peer " + destinationPeer.getName()
				+ (Debugger.atSectionDebugLevel(20, 9)? 
						": \n" + new String(sendQueryRequest.getBytes()) + "\n": ""));

		AbstractMessage msgBack = _mesgHelper.doSimpleAnonymousRequest(
				sendQueryRequest, destinationPeer);

		if (Debugger.atSectionDebugLevel(20, 9))
			Logger.debug("QEP", "sendQuery()", 
					"received ASG/XML result:\n" 
					+ new String(msgBack.getBytes()));

		return msgBack;
	}

	/**
	 * Serialises an ASG into an XML representation and returns the root Node of
	 * the tree.
	 * 
	 * @param query an ASG.
	 * @return a Node representing the root node of the tree representing the
	 *         ASG.
	 * @throws AutoMedTreeException
	 */
	public static Root serialiseASG(ASG query) throws AutoMedTreeException {
		return TreeNode.createTree(query);
	}

	/**
	 * Serialises an ASG (the first one in the given list) into an XML
	 * representation.
	 * 
	 * @param asgs the list which holds the ASGs.
	 * @return the Node representing the root node of the tree representing the
	 *         serialised ASG.
	 * @throws AutoMedTreeException
	 */
	public static Root serialiseASG(List asgs) throws AutoMedTreeException {
		// Only the first ASG is serialised; an empty list throws IndexOutOfBoundsException.
		ASG asg = (ASG) asgs.get(0);
		return serialiseASG(asg);
	}

	/**
	 * De-serialises the given root AutoMed Object Tree into an ASG.
	 * 
	 * @param treeRoot the root of the tree at the ASG level.
	 * @return the ASG.
	 * @throws AutoMedTreeException
	 */
	public static ASG deserialiseASG(Root treeRoot) throws AutoMedTreeException {
		ASGObjectBuilder fromXML = new ASGObjectBuilder(treeRoot);
		List g = fromXML.createAutoMedObjectsFromTree();
		// Only the first object built from the tree is returned; any others are ignored.
		return (ASG) g.get(0);
	}

	/**
	 * This method will process a received query of the form "ask|query" and
	 * forward it to the main query processing module (qproc) to get the
	 * result. The result (i.e. ASGs) will be serialised into XML and returned
	 * in a message for the requesting peer.
	 * 
	 * @param msg the request message.
	 * @return an AbstractMessage response.
	 */
	public AbstractMessage executeQuery(AbstractMessage msg) {
		AbstractMessage response = null;
		QueryDescription queryDescription = null;
		Root resultRoot = null;
		Map mContent = new HashMap();
		Map content = null;

		try {
			if (Debugger.atSectionDebugLevel(20, 5))
				Logger.debug("QEP", "executeQuery()",
						"received query "
						+ " from peer " + msg.getSender() 
						+ (Debugger.atSectionDebugLevel(20, 9)?
						": \n" + new String(msg.getBytes()) + "\n" : ""));

			content = msg.getContent();
			Root queryRoot = (Root) content.get("query");
			ASG deserialised = deserialiseASG(queryRoot);
			/* rebuild the ASG from its textual form */
			ASG query = new ASG(deserialised.toString());

			/* added query (ASG) in QueryDescription */
			content.put("query", query);
			queryDescription = QueryDescription.deserialise(content);

			if (Debugger.atSectionDebugLevel(20, 8)) {
				Logger.debug("QEP", "executeQuery()", 
						"query was deserialised into ASG:");
				query.explore();
			}

			String dataSourceName = queryDescription.getSchemaName();

			/* call qproc module */
			List result = QueryMediator.getMediatorInstance().performQuery(
					queryDescription, dataSourceName);

			// An empty result list is not guarded; get(0) then throws, and the generic catch below
			// turns it into a "fail" reply.
			if (result != null) {
				ASG resultASG = ((ASG) result.get(0));
				
				if (Debugger.atSectionDebugLevel(20, 8)) {
					Logger.debug("QEP", "executeQuery()", 
							"ASG result is:\n");
					resultASG.explore();
				}
				
				/* serialise result into XML */
				resultRoot = serialiseASG(new ASG(resultASG.toString()));

				/* put XML result representation in content table */
				mContent.put("result", resultRoot);
				
				if (Debugger.atSectionDebugLevel(20, 9))
					Logger.debug("QEP", "executeQuery()", 
							"ASG result was serialised into XML:\n" 
							+ resultRoot.getXMLString());
			} else {
			
				if (Debugger.atSectionDebugLevel(20, 9))
					Logger.debug("QEP", "executeQuery()", 
							"Result: NULL");
						
				// A missing result is sent as the string "null", so the requester must test for
				// that string rather than for an absent entry.
				mContent.put("result", "null");
			}
			
			response = Util.getQueryResultMessage(msg, mContent);
		} catch (AutoMedTreeException e) {
			Logger.error(e);
			response = Util.getUnsuccessfulMessage(msg, e.getMessage(), "fail");
		} catch (MalformedMessageException e) {
			Logger.error(e);
			response = Util.getUnsuccessfulMessage(msg, e.getMessage(), "fail");
		}

		catch (AutoMedException e) {
			Logger.error(e);
			response = Util.getUnsuccessfulMessage(msg, e.getMessage(), "fail");
		}

		catch (Exception e) {
			Logger.error(e);
			response = Util.getUnsuccessfulMessage(msg,
					"problem with query processing", "fail");
		}

		return response;
	}

	/**
	 * Sends a request to the specified peer for the definition of the specified
	 * SO. The retrieval tree which must be in xml is de-serialised into an 
	 * AutoMed Object Tree and then stored in the originating QuerySubGoal.
	 * 
	 * @param sobject the SO to which the definition must be attached once 
	 * 		 the definition is returned.  
	 * @param destinationPeer the node to which the request must be sent.
	 */
	public void requestSODefinition(QuerySubGoal sobject, 
							AutoMedPeer.PeerProcessDescription destinationPeer) 
			throws CommunicationException, UnsuccessfulReplyException {
		
		Map content = new HashMap();
		content.put("sobject", sobject.toExtendedString());
		
		AbstractMessage request = Util.getAskRequest(this._mainPeer.getName(), 
											 destinationPeer.getName(), 
											 "schema_object", 
											 content);
		
		Logger.debug("QEP", "requestSODefinition()", 
				"sending SO definition to peer "
					+ destinationPeer.getName(),
				6, 5);
		
		try {
			AbstractMessage msgBack =_mesgHelper.doSimpleAnonymousRequest(
					request, destinationPeer);
			
			Logger.debug("QEP", "requestSODefinition()", 
					"received SO definition:\n "
					+ new String(msgBack.getBytes()),
					6, 9);		
			
			Map response = msgBack.getContent();
			// A non-numeric "num_items" throws NumberFormatException, which is unchecked and not
			// wrapped by the catches below.
			int answers = Integer.parseInt(Util.getNotNullString(response,
														 "num_items"));
			/* this tree is an ASG Object tree representing a list of 
			 * TransformationAbstractionS in the ASG world */
			Root defTree = (Root)Util.getNotNullObject(response, "item_col");
			
			TransformationAbstractionBuilder abstractionBuilder = 
						new TransformationAbstractionBuilder(defTree);
			/* de-serialise the tree into TransformationAbstractionS */
			List defs = abstractionBuilder.createAutoMedObjectsFromTree();
			
			// Definitions are appended to the caller's subgoal in the order the tree yields them.
			for (Iterator dit = defs.iterator(); dit.hasNext(); ) {
				sobject.addDefQuery((TransformationAbstraction)dit.next());
			}
			
		} catch (MalformedMessageException e) {
			throw new UnsuccessfulReplyException(
					"Peer's response seems to be invalid", e);
		} catch (AutoMedException e) {
			// Any other AutoMed failure, including tree building, is reported as a communication
			// failure with the peer's name.
			throw new CommunicationException("Failed to get SO definition from peer "
										+ destinationPeer.getName());
		}
	}

	/**
	 * Returns the definition of a requested SO to the requesting peer
	 * by serialising TransformationAbstraction objects into an object tree
	 * and the tree inside a message.
	 * @param request the request message.
	 * @param responder the ResponseHandler.
	 * @throws CommunicationException
	 */
	public void replySODefinition(AbstractMessage request, 
								  ResponseHandler responder)
			throws CommunicationException {
		String errDesc = null;
		String schemaObject = null;
		Map output = new HashMap();
		QuerySubGoal sobject = null;
		try {
			Map content = request.getContent();
			schemaObject = Util.getNotNullString(content, "sobject");
			sobject = new QuerySubGoal(schemaObject);
			String schemaName = sobject.getSchemaName();
			QueryMediator mediator = QueryMediator.getMediatorInstance();
			// A missing schema name fails the request without consulting the mediator.
			if (schemaName == null)
				errDesc = "Schema name is required but NULL was received";
			else {
				mediator.getSODefinition(sobject);
			}
			
		} catch (MalformedMessageException e) {
			errDesc = "Failed to parse request message due to " + e.getMessage();
		} catch (IntegrityException e) {
			errDesc = "Failed to get query definitions for schema object "
							+ schemaObject + " due to " + e.getMessage();
		} catch (DataSourceException e) {
			errDesc = "Failed to get query definitions for schema object "
				+ schemaObject + " due to " + e.getMessage();
		}
		
		String msgType = null;
		// A reply is always sent under context "schema_object": "fail" with a description, or
		// "tell" with the count and tree. Runtime exceptions from the mediator are not caught, so
		// no reply is sent for them.
		if (errDesc != null) {
			msgType = "fail";
			output.put("description", errDesc);
		} else {
			msgType = "tell";
			/* serialise the generated TransformationAbstractionS into a tree */
			List definitions = sobject.getDefQueries();
			try {
				
				Root resultTree =  TransformationAbstractionBuilder.
						createTreeFromObjects((TransformationAbstraction[])definitions.
								toArray(new TransformationAbstraction[0]));
				
				// The count travels as a string, which requestSODefinition parses back with
				// Integer.parseInt.
				output.put("num_items", definitions.size() + "");
				output.put("item_col", resultTree);
				
			} catch (AutoMedTreeException e) {
				msgType = "fail";
				output.put("description", "Failed to produce output: " + e.getMessage());
			}
		}
		
		AbstractMessage msgBack = Util.getMessage(msgType,
									 this._mainPeer.getName(),
									 request.getSender(),
									 "schema_object", output);
		
		responder.serialiseOutput(msgBack);
	}
	
	/** 
	 * This method will check whether or not the query pathway is of high quality i.e. 
	 * if there is a corresponding abstract pathway to the one needed, 
	 * by calling the SR protocol. If true, continue processing the query not discarding it.
	 * @param qd the query description.
	 * @return true if requested path is of high quality.
	 * @throws AutoMedException
	 */
	public boolean checkQualityIndicator(QueryDescription qd) 
			throws AutoMedException {
		// With no pathways returned (null list), the query is approved.
		boolean qualityIndicator = true;
		// The main peer must be a Peer; otherwise this cast throws ClassCastException.
		List abstractPaths = ((Peer)_mainPeer).requestAbstractPathToSource(qd.getSchemaName());
		StringBuffer text = new StringBuffer();
		if(abstractPaths != null) {
			for(int i=0; i<abstractPaths.size(); i++) {
				PathwayDescription pd = (PathwayDescription)abstractPaths.get(i);
				float pwQuality = pd.getQuality();
				float expected = qd.getQualityIndicator().getPwQuality();
				// The loop stops at the first pathway that meets the expected quality. If none
				// does, the value left is false from the last comparison. For example, with
				// expected 0.7 and pathways of quality 0.5 and 0.8, the second one approves the
				// query.
				qualityIndicator = (pwQuality >= expected);
				if(qualityIndicator == true) {
					text.append("found a pathway to " + pd.getDataSource().getName() + " with quality " 
							+ pwQuality + " better than expected " 
							+ expected);
					
					Logger.debug("QEP", "checkQualityIndicator()", text.toString(),
							20, 8);
					break;
				}
			}			
		}

		Logger.debug("QEP", "checkQualityIndicator()", 
				"approve pathway = " + qualityIndicator, 
				20, 8);
			
		return qualityIndicator;
	}

	/** 
	 * Register a RequestHandler for incoming schema object definition requests
	 * of the form "ask|schema_object" from other nodes.
	 */
	private void registerPeerHandlers() {
		try {
			_mainPeer.addRequestListener(new AbstractRequestListener() {
				public byte[] handleRequest(byte[] bytes, ResponseHandler responder)
						throws CommunicationException {
					boolean matchedMessage = false;
					try {
						AbstractMessage msg = Util.getMessageFromBytes(bytes);
						// Only "ask|schema_object" requests are handled; any other message gets
						// null back instead of the found-handler flag.
						if (msg.getPerformative().equals("ask")
								&& msg.getContext()
										.equals("schema_object")) {
							matchedMessage = true;
							if (Debugger.atSectionDebugLevel(6, 8))
								Logger.debug("QEP", "replySODefinition()", 
										"Looking up schema object definition: \n "
										+ (Debugger.atSectionDebugLevel(6, 9)? 
										 new String(bytes) : ""));	
							replySODefinition(msg, responder);
						}
					} catch (MalformedMessageException e) {
						// An unparsable message of any kind is rethrown as a
						// CommunicationException, even when it was not meant for this handler.
						throw new CommunicationException(
								"Failed to handle hello message due to "
										+ e.getMessage(), e);
					}
					return matchedMessage ? Constants.FOUND_NWK_HANDLER_FLAG
							: null;
				}
			});
		} catch (Throwable e) {
			// Rethrows whatever addRequestListener raises, checked or not, without wrapping it or
			// declaring it.
			throw sneakyThrow(e);
		}
	}

	/* rethrows any throwable without declaring it */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown unchanged. The
		// RuntimeException return type lets callers write "throw", but this method never returns
		// normally.
		throw (T) thrown;
	}
}
