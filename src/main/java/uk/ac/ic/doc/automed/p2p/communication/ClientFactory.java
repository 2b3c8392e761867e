/*
 * Builds a TCPClient or UDPClient from a protocol name and properties, so callers choose the
 * transport by configuration.
 */
package uk.ac.ic.doc.automed.p2p.communication;

import java.util.Properties;

public class ClientFactory 
{
public static AbstractClient getClientInstance(
		RequestListener _obj, 
		String _serverHostName,
		int _serverPort,
		String _protocol,
		Properties _pp) throws CommunicationException {
	
	
	AbstractClient client = null;
			
	// Only the exact lower-case names tcp and udp match; any other name returns null.
	if (_protocol.equals("tcp")) {
		
		int bufferSize = new Integer(_pp.getProperty("buffer_size")).intValue();
		client = new TCPClient(_serverHostName, _serverPort, _obj, bufferSize);
		
	} else if (_protocol.equals("udp")) {
		
		client = new UDPClient(_serverHostName, _serverPort, _obj);
	}
	
	return client;
}

public static AbstractClient getClientInstance(
		RequestListener _obj, 
		String _protocol,
		Properties _pp) throws CommunicationException {
	
	// A null host and port 0 mean the target is given later through setDataToSend.
	return getClientInstance(_obj, null, 0, _protocol, _pp);
}

}
