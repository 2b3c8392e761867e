/*
 * Sends a reply back to the client that made a request, over the channel named by a protocol
 * string. The caller fills a map under the key constants with what the reply needs: an output
 * stream for tcp, or a datagram socket, remote address and remote port text for udp. TCPClient,
 * for example, stores OUTPUT_STREAM, REMOTE_ADDRESS and SRC_ADDRESS. serialiseOutput picks the
 * path by protocol, and the getters read the same map.
 */
package uk.ac.ic.doc.automed.p2p.communication;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;

import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;

public class ResponseHandler 
{
public static final String OUTPUT_STREAM = "output_stream";
public static final String OUTPUT_SOCKET = "output_socket";
public static final String REMOTE_ADDRESS = "remote_address";
public static final String REMOTE_PORT = "remote_port";
public static final String SRC_ADDRESS = "src_address";

/**
 * Values are looked up by the key constants above and cast to their expected types, so a value of
 * the wrong type fails with ClassCastException.
 */
private Map _handlerElements; // map containing one element, name of that element
							// depends on the implementation of a server using
	                        // request handlers
private String _protocol; // protocol to be used for propagating the response to the client

public ResponseHandler(String _protocol, Map _elements) {
	_handlerElements = _elements;
	this._protocol = _protocol;
}

public void serialiseOutput(AbstractMessage _msg) throws CommunicationException {
	
	// Any protocol other than exact tcp or udp sends nothing and raises no error.
	if (_protocol.equals("tcp")) {
		
		serialiseTCP(_msg);
		
	} else if (_protocol.equals("udp")) {
		
		serialiseUDP(_msg);
		
	}

	
}

public void serialiseUDPOutput(byte[] _data) throws CommunicationException {
	
	serialiseUDP(_data);

	
}

private void serialiseTCP(AbstractMessage _msg) throws CommunicationException {
	
	Object obj = _handlerElements.get(ResponseHandler.OUTPUT_STREAM);
	if (Debugger.atSectionDebugLevel(3, 9)) {
		Logger.debug(
			"ResponseHandler",
			"serialiseTCP()",
			"send TCP response:\n" + new String(_msg.getBytes()));
	}
		
	// When debugging is on, the log above reads the message before this check, so it runs even
	// when no stream is present.
	if (obj == null) {
		throw new CommunicationException(
			"No output stream is specified to send response");
	} else {
		
		try {
			_msg.serialise((OutputStream) obj);
		} catch (IOException e) {
			throw new CommunicationException(
				"Failed to serialise response for message", e);
		}
	}
	
}

private void serialiseUDP(AbstractMessage _msg) throws CommunicationException {
	
	Object datagramSocket = 
		_handlerElements.get(ResponseHandler.OUTPUT_SOCKET);
    InetAddress ia = (InetAddress) _handlerElements.get(ResponseHandler.REMOTE_ADDRESS);
    int port = new Integer((String) _handlerElements.get(ResponseHandler.REMOTE_PORT)).intValue();
		
    serialiseUDP(_msg.getBytes());
}

private void serialiseUDP(byte[] _data) throws CommunicationException {
	
	Object datagramSocket = 
		_handlerElements.get(ResponseHandler.OUTPUT_SOCKET);
    InetAddress ia = (InetAddress) _handlerElements.get(ResponseHandler.REMOTE_ADDRESS);
    // The port is kept as a String and parsed here, so "5000" gives 5000; a missing or non-numeric
    // value throws NumberFormatException before the socket check.
    int port = new Integer((String) _handlerElements.get(ResponseHandler.REMOTE_PORT)).intValue();
	
	if (datagramSocket == null) {
		throw new CommunicationException(
			"No datagram socket is specified to send response");
	} else {
		
		if (Debugger.atSectionDebugLevel(3, 9)) {
			Logger.debug(
				"ResponseHandler",
				"serialiseUDP()",
				"send UDP response to " + ia + ":" +
				port + "\n" + new String(_data));
		}
		
		UDPClient.sendDatagram((DatagramSocket) datagramSocket, _data, ia, port);
	}
	
}

public InetAddress getSourceAddress() {
	return (InetAddress) _handlerElements.get(ResponseHandler.SRC_ADDRESS);
}

public String getRemoteAddress() {
	InetAddress inad = (InetAddress) _handlerElements.get(ResponseHandler.REMOTE_ADDRESS);
	return inad.getHostAddress();
}

public int getRemotePort() {
	// Parses the same String entry that the udp path uses.
	return Integer.parseInt((String) _handlerElements.get(ResponseHandler.REMOTE_PORT));
}
}
