/*
 * Static helpers for the peer-to-peer messaging layer. Most of them build an AbstractMessage from
 * a performative, request id, receiver, sender, context and content map, and then either write it
 * to an OutputStream with serialise or hand it to a ResponseHandler. In most of them a
 * MalformedMessageException is caught and logged, so the builder returns null or nothing is sent.
 * The other helpers read messages back from streams or bytes through XmlHandler and the shared
 * MessageFactory, check required content fields, join packet byte arrays and resolve host
 * addresses.
 */
package uk.ac.ic.doc.automed.p2p.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import uk.ac.ic.doc.automed.STR;
import uk.ac.ic.doc.automed.p2p.communication.CommunicationException;
import uk.ac.ic.doc.automed.p2p.communication.ResponseHandler;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.MalformedMessageException;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.MessageFactory;
import uk.ac.ic.doc.automed.util.Logger;

public class Util {
	
	/**
	 * One factory, shared by getMessageFromInput and getMessageFromBytes, turns parsed DOM
	 * documents into messages.
	 */
	static MessageFactory factory = MessageFactory.newInstance();
	
	public static void outputErrorMessage(AbstractMessage message, OutputStream os) throws IOException{
		// The null description is replaced by the default text in getUnsuccessfulMessage.
		outputErrorMessage( message, null, os);
	}
	
	
	public static void outputErrorMessage(AbstractMessage message,ResponseHandler respHandler) throws CommunicationException{
		outputErrorMessage( message, null, respHandler);
	}
	
	/**
	 * Writes the message into an xml file named after the current time in milliseconds.
	 * @return the written file, or null on failure
	 */
	public static File writeInFile(AbstractMessage message) {
		try {
			
			// The file goes into the process working directory; two calls in the same millisecond
			// get the same name, and the second overwrites the first.
			long now = new Date().getTime() ;
			File fileHandle = new File(now + ".xml");
			OutputStream out = new FileOutputStream(fileHandle);
			message.serialise(out);
			out.close();
			return fileHandle;				  
		} catch (Exception e) {
			Logger.error( e);
			e.printStackTrace();
			return null;
		}
	}
	
	
	public static void outputErrorMessage(AbstractMessage message, String description, OutputStream os) throws IOException{
		
		// Error and fail replies share one builder and differ only in the performative string,
		// "error" or "fail".
		outputUnsuccessfulMessage(message, description, "error", os);
	}
	
	public static void outputErrorMessage(AbstractMessage message, String description,ResponseHandler respHandler) throws CommunicationException{
		
		outputUnsuccessfulMessage(message, description, "error", respHandler);
	}
	
	
	public static void outputFailMessage(AbstractMessage message, String description, OutputStream os) throws IOException{
		
		outputUnsuccessfulMessage(message, description, "fail", os);
	}

	public static void outputFailMessage(AbstractMessage message, OutputStream os) throws IOException{
		
		// With no description given, fail replies carry this fixed text instead of the generic
		// default.
		outputUnsuccessfulMessage(message, "Failed to implement the operation", "fail", os);
	}


	public static void outputFailMessage(AbstractMessage message, String description,ResponseHandler respHandler) throws CommunicationException{
		
		outputUnsuccessfulMessage(message, description, "fail", respHandler);
	}

	public static void outputFailMessage(AbstractMessage message,ResponseHandler respHandler) throws CommunicationException{
		
		outputUnsuccessfulMessage(message, "Failed to implement the operation", "fail", respHandler);
	}

	
	
	public static void outputUnsuccessfulMessage(AbstractMessage message, String description, String performative, OutputStream os) throws IOException{
		
		AbstractMessage unsuccessful = getUnsuccessfulMessage(message, description, performative);

		unsuccessful.serialise(os);
	}

	public static void outputUnsuccessfulMessage(AbstractMessage message, String description, String performative, ResponseHandler respHandler) throws CommunicationException{
		
		AbstractMessage unsuccessful = getUnsuccessfulMessage(message, description, performative);

		respHandler.serialiseOutput(unsuccessful);
	}

	public static void outputConfirm(String request_id, OutputStream os) throws  IOException {

		// Confirmations use "any" for receiver, sender and context, so only request_id ties them
		// to the request. A construction failure is logged and nothing is written.
		String  receiver = "any";
		String  sender = "any";
		String  context = "any";
		Map map = new HashMap();

		try {
			AbstractMessage aMessage = new AbstractMessage("confirm", request_id, receiver, sender, context, map);
			aMessage.serialise(os);
		} catch (MalformedMessageException ex) {
			// just logging the already happened error
			Logger.error(ex);
		}
	}
	
	public static void outputConfirm(String request_id, ResponseHandler respHandler) throws CommunicationException{

		String  receiver = "any";
		String  sender = "any";
		String  context = "any";
		Map map = new HashMap();

		try 
		{
			AbstractMessage aMessage = new AbstractMessage("confirm", request_id, receiver, sender, context, map);
			respHandler.serialiseOutput(aMessage);		
		} catch (MalformedMessageException ex) {
			// just logging the already happened error
			Logger.error(ex);
		}
	}

	
	/**
	 * This variant carries caller-supplied content, such as results, instead of an empty map.
	 */
	public static void outputConfirm(String request_id, Map map, OutputStream os) throws IOException {

		String  receiver = "any";
		String  sender = "any";
		String  context = "any";

		try {
			AbstractMessage aMessage = new AbstractMessage("confirm", request_id, receiver, sender, context, map);
			aMessage.serialise(os);
		} catch (MalformedMessageException ex) {
			// just logging the already happened error
			Logger.error(ex);
		}
	}

	public static void outputConfirm(String request_id, Map map, ResponseHandler respHandler) throws CommunicationException {

		String  receiver = "any";
		String  sender = "any";
		String  context = "any";

		try 
		{
			AbstractMessage aMessage = new AbstractMessage("confirm", request_id, receiver, sender, context, map);
			respHandler.serialiseOutput(aMessage);		
		} catch (MalformedMessageException ex) {
			// just logging the already happened error
			Logger.error(ex);
		}
	}



	public static AbstractMessage getMessageFromInput( InputStream is) {

		// The stream is parsed as one XML document. A MalformedMessageException from the factory
		// is logged and null is returned.
		Document doc = XmlHandler.parseInputStream( is);
		AbstractMessage aMessage;
		try {
			// build the message into java objects
			aMessage = factory.buildMessage( doc);
			// log
			if (STR.atSectionDebugLevel( 3, 1)) {
				System.out.println( "Received");
				System.out.println( aMessage);
			}
			return aMessage;

		}
		catch( MalformedMessageException ex) {
			Logger.error( ex); 
		}
		return null;
	}

	/**
	 * 
	 * @param peerName
	 *            name of the peer asking the registration
	 * @param portNumber
	 *            port give by the peer to be contacted
	 * @return that message asking for registration to the registry.
	 */
	public static AbstractMessage getRegisterRequest(String peerName, int portNumber) {

		AbstractMessage aMessage;

		Map contentMap = new HashMap();

		contentMap.put( "name", peerName);
		// The port is stored as an Integer object, so getNotNullString would reject it on the
		// receiving side.
		contentMap.put( "port", new Integer( portNumber));

		try {
			aMessage = new AbstractMessage("advertise", newID(), peerName, "registry", "peer", contentMap);
		} catch (MalformedMessageException ex) {
			Logger.error( "Unexpected error", ex);
			return null;
		}
		return aMessage;
	}

	public static AbstractMessage getUnregisterRequest(String name) {
		AbstractMessage aMessage;
		Map contentMap = new HashMap();
		contentMap.put( "name", name);
		try {
			// Registration and unregistration both use the advertise performative to the registry
			// and differ only in context, peer versus unregister_peer.
			aMessage = new AbstractMessage("advertise", newID(), name, "registry", "unregister_peer", contentMap);
		} catch (MalformedMessageException ex) {
			Logger.error( "Unexpected error", ex);
			return null;
		}
		return aMessage;
	}

	public static AbstractMessage getPortRequest(String peerName) {
		AbstractMessage aMessage;


		Map contentMap = new HashMap();
		contentMap.put( "name", peerName);

		try {
			// A port lookup is an ask to the registry with context port, keyed by peer name.
			aMessage = new AbstractMessage("ask", newID(), "any", "registry", "port", contentMap);
		} catch (MalformedMessageException ex) {
			Logger.error( "Unexpected error", ex);
			return null;
		}
		return aMessage;

	}

	public static AbstractMessage getAdvertiseRequest(String receiver, String sender, String context, Map contentMap) {
		return getMessage( "advertise", receiver, sender, context, contentMap);	
	}

	public static AbstractMessage getPathwayToSourceRequest(String schema, String receiver, String sender) {

		// The schema-based requests differ only in their context string: pathway,
		// pathway_abstract, query or schema.
		Map contentMap = new HashMap();
		contentMap.put( "schema", schema);

		return getAskRequest( receiver, sender, "pathway", contentMap);
	}

	public static AbstractMessage getPathwayToSourceAbstractRequest(String schema, String receiver, String sender) {

		Map contentMap = new HashMap();
		contentMap.put( "schema", schema);

		return getAskRequest( receiver, sender, "pathway_abstract", contentMap);
	}


	public static AbstractMessage getPathwayRequest(String fromSchema, String toSchema, String Receiver, String sender) {

		Map contentMap= new HashMap();
		contentMap.put( "from_schema", fromSchema);
		contentMap.put( "to_schema", toSchema);
		// A pathway between two schemas is asked for with recommend_one rather than ask.
		return getRecommendOneRequest( Receiver, sender, "pathway", contentMap);

	}
	
	public static AbstractMessage getQueryRequest(String schema, String query, String receiver, String sender) {

		Map contentMap= new HashMap();
		contentMap.put( "schema", schema);
		contentMap.put( "query", query);
		return getAskRequest( receiver, sender, "query", contentMap);

	}
	
	public static AbstractMessage getQueryResultMessage(AbstractMessage queryMessage, Map resultMessMap) {
		
		AbstractMessage resultMessage = null;
		try {
			// The result reuses the query's request id, receiver, sender and context in the same
			// argument positions, so the answer can be matched to its query. Only the
			// performative, now tell, and the content change; null is returned if construction
			// fails.
			resultMessage = new AbstractMessage( "tell", queryMessage.getRequestId(), queryMessage.getReceiver(), queryMessage.getSender(),
												queryMessage.getContext(), resultMessMap);
		} catch (MalformedMessageException e) {
			Logger.error("Failed to create query result message due to " + e.getMessage(), e);
		} 
		return resultMessage;

	}

	
	public static AbstractMessage getSchemaRequest(String schema, String receiver, String sender) {

		Map contentMap = new HashMap();
		contentMap.put( "schema", schema);

		return getAskRequest( receiver, sender, "schema", contentMap);
	}


	public static AbstractMessage getAskRequest(String receiver, String sender, String context, Map contentMap) {
		return getMessage( "ask", receiver, sender, context, contentMap);	
	}

	public static AbstractMessage getRecommendOneRequest(String receiver, String sender, String context, Map contentMap) {
		return getMessage( "recommend_one", receiver, sender, context, contentMap);	
	}


	public static AbstractMessage getMessage(String performative, String receiver, String sender, String context, Map contentMap) {
		AbstractMessage aMessage=null;

		try {
			// Each request built here gets a fresh id from newID. On failure the stack trace is
			// printed and null is returned, so wrappers such as getAskRequest return null too.
			aMessage = new AbstractMessage(performative, newID(), receiver, sender, context, contentMap);
		} catch (MalformedMessageException e) {
			e.printStackTrace();
			Logger.error( e);
		}
		return aMessage;	
	}




	public static String newID() {
		// Math.random gives a value in [0,1); times one billion and cast to int, that is 0 to
		// 999999999. For example, 0.1234 gives "123400000". Ids are not checked for repeats.
		return String.valueOf(  (int) (1000000000 * Math.random()));
	}


	public static Object getNotNullObject(Map map, String key) throws MalformedMessageException {

		Object value = map.get( key);

		// Only a null value counts as missing; an empty string passes.
		if (value == null)
			throw( new MalformedMessageException(
					"The content field " + key + " is compulsory and it's not present in the message"));
		else
			return value;

	}

	public static String getNotNullString(Map map, String key) throws MalformedMessageException {

		Object value = null;

		value = getNotNullObject( map, key);

		// A value that is present but not a String, such as an Integer port, is rejected with its
		// own message.
		if( value instanceof String) 
			return (String) value;
		else
			throw( new MalformedMessageException(
					"The content field " + key + " should be of type String and it's not"));

	}

	public static String getOptionalString(Map map, String key) {

		Object value = map.get( key);

		// A missing value, a non-String value and the literal text "null" all come back as null,
		// so callers cannot tell them apart.
		if ( (value == null) || (! (value instanceof String)) || value.equals("null")) 
			return null;
		else
			return (String) value;

	}


	public static AbstractMessage getUnsuccessfulMessage(AbstractMessage message, String description, String performative) {
		AbstractMessage aMessage = null;

		try {
			// With no original message, the id and both addresses fall back to "any" and the
			// context becomes wrong_format. Otherwise the request id is kept and the context is
			// no_service. The original's receiver ends up in the third constructor argument and
			// its sender in the fourth, as in getQueryResultMessage.
			String request_id = (message == null) ? "any" : message.getRequestId();
			String receiver   = (message == null) ? "any" : message.getSender();
			String sender     = (message == null) ? "any" : message.getReceiver();
			String context    = (message == null) ? "wrong_format" : "no_service";
			// A null description gets a generic default, so the content map always holds a
			// description.
			String description_use = (description == null) ? "Unable to handle message" : description; 

			Map contentMap = new HashMap();
			contentMap.put( "description", description_use);

			aMessage = new AbstractMessage(performative, request_id, sender, receiver, context, contentMap);
		} catch (MalformedMessageException e) {
			Logger.error( "Unexpeceted exception", e);
		}

		return aMessage;
	}

	public static AbstractMessage getLoggingMessage(String description, String receiver, String sender) {  

		String context = "logger";
		Map map = new HashMap();
		map.put( "description", description);
		// Log entries are advertise messages with context logger, and their text goes under the
		// description key.
		return getAdvertiseRequest( receiver, sender, context, map);

	}

	public static Object[] parseFile(final String filename) {

		try {

			// The file is looked up through the core AutoMed Util helper with this class's name.
			// Each line becomes one array element without its line terminator, and any failure is
			// logged and gives null.
			final InputStream is = uk.ac.ic.doc.automed.Util.getAutoMedFile( filename, Util.class.getName());
			final LineNumberReader lnr = new LineNumberReader( new InputStreamReader( is));
			final List l = new ArrayList();
			String s;
			while( (s = lnr.readLine()) != null) {
				l.add( s);
			}

			return l.toArray();			

		} 
		catch( Exception e) 
		{
			Logger.error( e);
			return null;
		}
	}

	public static String getXMLDocumentString(Document doc){
		
		// Lists only the document's direct children, each as name, numeric DOM node type and
		// value. DOM gives elements a null value, so elements show null.
		NodeList nodes = doc.getChildNodes();
		StringBuffer result = new StringBuffer("");
		
		try{
			for(int i = 0 ;  i<nodes.getLength() ; i++){
				Node node = nodes.item(i);
				result.append("Node (" + node.getNodeName() + "," + node.getNodeType() + ","+ node.getNodeValue() + ")");
			}
			
		}catch(DOMException ex){
			Logger.error(ex);
		}
		return result.toString();
	}



	// ascii strings are always ok to convert
	
	public static byte[] getMessageBytes(String performative, String context, Map contentMap, String receiver, String sender){
		return getMessageBytes(getMessage(performative, receiver, sender, context, contentMap));
	}
	
	public static byte[] getMessageBytes(AbstractMessage message){
		
		// The message becomes a DOM document, XmlHandler serialises it, and getBytes encodes the
		// result with the platform default charset.
		Document doc = message.getXMLDocument();
		String xml = XmlHandler.asString(doc);
		return xml.getBytes();
		
		
	}
	
	// ascii strings are always ok to convert
	
	public static AbstractMessage getMessageFromBytes(byte[] bytes) throws MalformedMessageException{
		// trim also drops characters up to space, including zero bytes, so padding left by a
		// fixed-size buffer does not reach the parser.
		Document doc = XmlHandler.parseString(new String(bytes).trim());
		AbstractMessage aMessage = factory.buildMessage(doc);
		return aMessage;
	}
	
	
	// ascii strings are always ok to convert
	
	public static byte[] getBytesFromInputStream(InputStream is, int length) throws IOException{
		
		byte[] buffer = new byte[length];
		int offset = 0;
		int size = length;
		int read = 0;
		
		// Reads until length bytes have arrived or the stream ends. For example, with length 10,
		// reads of 4 and 6 stop when offset reaches 10, while the stream ending after 4 leaves
		// offset 4. Only the filled part is kept, then re-encoded through a String in the default
		// charset.
		while(((read = is.read(buffer, offset, size-offset)) != -1)  &&  ((offset+=read)<size)){}
		
		String substring = new String(buffer, 0, offset);
		byte[] result = substring.getBytes();
		return result;
		
	}
	
	public static AbstractMessage getEndFragmentMessage() throws MalformedMessageException{
		// Marks the end of a fragmented transfer; isEndFragment recognises it by performative
		// alone.
		return new AbstractMessage("end_of_fragmentation", newID(), "any", "any", "null", new HashMap());
			
	}
	
	public static boolean isEndFragment(byte[] bytes){
		// Any parse or build failure, such as an ordinary data packet, counts as not being the end
		// marker.
		try{
			AbstractMessage message = getMessageFromBytes(bytes);
			
			return message.getPerformative().equals("end_of_fragmentation");
		}catch(Exception e){
			return false;
		}
	}
	
	public static byte[] assemblePackets(Vector packets, int packetSize){
		
		// The result is always packetSize bytes long, and packets are copied back to back in
		// vector order. For example, packets of 3 and 2 bytes in a buffer of 8 fill bytes 0 to 4
		// and leave 5 to 7 zero. A total above packetSize makes arraycopy throw
		// IndexOutOfBoundsException.
		byte[] result = new byte[packetSize];
		int offset = 0;
		for(int i=0 ; i<packets.size() ; i++){
			byte[] packet = (byte[]) packets.get(i);
			System.arraycopy(packet, 0, result, offset, packet.length);
			offset+=packet.length;
		}
		return result;		
	}
	
	public static String toUnicodeString(String aString) {

		String result = aString;
		
		try {
			// The UTF-8 bytes are decoded again with the platform default charset. The input
			// string is returned unchanged only if UTF-8 is reported unsupported.
			result = new String(aString.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {  }
		
		return result;
	}	
	
	public static InetAddress getIPAddress(String host) throws CommunicationException {
		
		InetAddress address = null;
		try {
			
			// Accepts a host name or the text of an IP address; a failed lookup is rethrown as
			// CommunicationException naming the host.
			address = InetAddress.getByName(host);
		
		}catch (UnknownHostException e) {
			throw new CommunicationException("Error in resolving the IP address for host " + host, e);
		}
		
		return address;
	}
	
	
}
