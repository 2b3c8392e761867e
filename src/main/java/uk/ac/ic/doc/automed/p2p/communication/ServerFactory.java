/*
 * Builds a TCPServer, UDPServer or MulticastServer from a port, a listener and properties. Each
 * method reads num_workers, buffer_size and time_out as integers before choosing a class, so those
 * three keys must be present and numeric.
 */
package uk.ac.ic.doc.automed.p2p.communication;

import java.util.Properties;

public class ServerFactory 
{
public static AbstractServer getServerInstance(
		RequestListener _obj, 
		int _port,
		String _protocol,
		Properties _pp) throws CommunicationException {
	
	AbstractServer server = null;
	
	// A missing key hands new Integer a null, which throws NumberFormatException here, outside the
	// try below.
	int numWorkers = new Integer(_pp.getProperty("num_workers")).intValue();
	int bufferSize = new Integer(_pp.getProperty("buffer_size")).intValue();
	int timeOut = new Integer(_pp.getProperty("time_out")).intValue();
			
	if (_protocol.equals("tcp")) {
		
		// Only the TCP constructor's ClassCastException and NullPointerException are turned into a
		// CommunicationException.
		try {
			server = new TCPServer(_port, _obj, timeOut, numWorkers, bufferSize);
		} catch (ClassCastException e) {

			throw new CommunicationException(
				"Failed to create TCP server because required properties are not found");
		} catch (NullPointerException e) {

			throw new CommunicationException(
				"Failed to create TCP server because required properties are not found");
		}
		
	} else if (_protocol.equals("udp")) {
		
		// Any protocol besides tcp and udp returns null.
		server = new UDPServer(_port, _obj, timeOut, numWorkers, bufferSize);
	}
	
	return server;
}

public static MulticastServer getMulticastHost(
		String _group,
		RequestListener _obj, 
		int _port,
		Properties _pp) throws CommunicationException {
			
	int numWorkers = new Integer(_pp.getProperty("num_workers")).intValue();
	int bufferSize = new Integer(_pp.getProperty("buffer_size")).intValue();
	int timeOut = new Integer(_pp.getProperty("time_out")).intValue();
			
	return new MulticastServer(_group, _port, _obj, timeOut, numWorkers, bufferSize);
	
}
}
