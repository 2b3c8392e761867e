/*
 * Gives every RequestListener method a do-nothing body, returning null where a value is due, so a
 * concrete listener can extend it and override only the calls it handles.
 */
package uk.ac.ic.doc.automed.p2p.communication;

import java.io.OutputStream;
import java.net.InetAddress;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;

public abstract class AbstractRequestListener implements RequestListener {

public AbstractRequestListener() {
}



/**
 * TCPClient passes the server's reply here together with a tcp ResponseHandler; this default
 * ignores both and returns null.
 */
public byte[] handleRequest(byte[] _data, ResponseHandler _rh) throws CommunicationException {

	return null;
}



public byte[] getResponseData() {
	
	return null;
}

public AbstractMessage getRequestMessage() throws AutoMedException {
	
	return null;
}



public String getType() {

	return null;
}



public void handleRequest() {
	
}



public void handleRequest(byte[] _data) throws CommunicationException {
	
}

public void handleRequest(byte[] _data, OutputStream _os) throws CommunicationException {
	
}

/**
 * All three UDP variants likewise return null without looking at their arguments.
 */
public byte[] handleUDPRequest(byte[] _data) throws CommunicationException {
	
	return null;
}

public byte[] handleUDPRequest(String _hostName, int _port, byte[] _data)
	throws CommunicationException {
	
	return null;
}


public byte[] handleUDPRequest(InetAddress _ia, int _port, byte[] _data)
	throws CommunicationException {
	
	return null;
}
}
