package uk.ac.ic.doc.automed.p2p.protocol;

import uk.ac.ic.doc.automed.Util;

/**
 * This builds and parses messages that can be sent over the p2p network,
 * including the message format for asking queries to peers in the network.
 *
 */
public class P2PProtocol {

	/**
	 * Builds message from message body
	 * @param request
	 * @param msgBody
	 * @return the message 
	 */
	private static final String buildMessage(String request, String msgBody){
		
		// The format is request, then ":::", then body. For example, "get_port:::peerA".
		StringBuffer buf = new StringBuffer();
		buf.append(request);
		buf.append(P2PConstants.MESSAGE_DELIMITER);
		buf.append(msgBody);
		
		return buf.toString();
	}
	
	/**
	 * Builds message from an array of message body parts
	 * @param request
	 * @return
	 */
	protected static final String buildMessage(String request, String[] msgBodyElements){		
		return buildMessage(request, buildMessageBody(msgBodyElements));		
	}
	
	/**
	 * builds a message body (the part after the request) from an array of 
	 * message elements
	 * @param msgElements
	 * @return
	 */
	private static final String buildMessageBody(String[] msgElements){
		// An empty array gives an empty body, so the message ends with ":::". Elements are joined
		// with "~~~" without escaping, so they must not contain it.
		String msgBody = "";
		
		if(msgElements.length>0)
			msgBody = msgElements[0];
		for(int i=1; i<msgElements.length; i++){
			msgBody += P2PConstants.MESSAGE_BODY_DELIMITER + msgElements[i];
		}
		return msgBody;
	}
	
	/**
	 * Builds a request to register a peer at the p2p network.
	 * @param peerName
	 * @param p2pPort
	 * @return
	 */
	public static final String buildRegisterRequest(String peerName, int p2pPort){
		// The port is sent as decimal text and is parsed back with Integer.parseInt in
		// Request.newRequest.
		return new Request.Register(peerName, p2pPort).buildMessage();
	}
	
	/**
	 * Builds a request for a schema-object of a peer
	 * @param peerName
	 * @return
	 */
	public static final String buildSchemaRequest(String peerName){
		return new Request.Schema(peerName).buildMessage();
	}
	
	/**
	 * builds a request of a pathway from a schema to its data source
	 * @param schemaName
	 * @return
	 */
	public static final String buildPathwayToSourceRequest(String schemaName){
		return new Request.PathwayToSource(schemaName).buildMessage();
	}
		
	/**
	 * Builds a query request that should go to a peer
	 * @param schemaName
	 * @param iqlQuery
	 * @return
	 */
	public static final String buildQueryRequest(String schemaName, String iqlQuery){
		return new Request.Query(schemaName, iqlQuery).buildMessage();
	}
	
	public static final String buildPathwayRequest(String fromSchemaName, String toSchemaName){
		return new Request.Pathway(fromSchemaName, toSchemaName).buildMessage();
	}
	
	public static String buildPortRequest(String peerName){
		return new Request.Port(peerName).buildMessage();
	}
		
	public static Request parseRequest(String message){
		
		// split into message name and message body
		String[] msgSpit = parseMessage(message);
		
		// A message with no body gives zero body parts. No known request takes zero parts, so it
		// becomes Unknown.
		String requestName = msgSpit[0];
		String[] bodyParts = new String[0];
		if(msgSpit.length==2){
			String msgBody = msgSpit[1];
			bodyParts = parseMessageBody(msgBody);
		}		
		
		return Request.newRequest(requestName, bodyParts);
	}
	
	private static final String[] parseMessageBody(String messageBody){
		return Util.split(messageBody, P2PConstants.MESSAGE_BODY_DELIMITER);
	}
	
	/**
	 * parses message and returns an array with
	 * the first element being the name of the message
	 * and the second element being the message body
	 * @param message
	 * @return array of the type |message name|message body|
	 */
	private static final String[] parseMessage(String message){
		// Limited to two parts so that the body stays whole and is split later on "~~~".
		return Util.split(message, P2PConstants.MESSAGE_DELIMITER, 2);
	}
	
	/**
	 * checks if a peer name is allowed in the p2p network
	 * @param peerName
	 * @return
	 */
	public static boolean isLegalPeerName(String peerName){
		// Null is checked first so that the later calls never dereference it. Only spaces are
		// rejected, not other whitespace.
		return  peerName!=null
				&& peerName.indexOf(" ")==-1 
				&& peerName.length()>0; 
	}
	
	/**
	 * checks if the schema name is legal
	 * @param schemaName
	 * @return
	 */
	public static boolean isLegalSchemaName(String schemaName){		
		// The name must not be null, because trim() on null throws. Names made only of whitespace
		// are rejected.
		return schemaName.trim().length()>0;
	}
	
	/**
	 * Checks if a query is not blank
	 * @param query
	 * @return
	 */
	public static boolean isLegalQuery(String query){		
		// The query must not be null, because trim() on null throws.
		return query.trim().length()>0;
	}
}
