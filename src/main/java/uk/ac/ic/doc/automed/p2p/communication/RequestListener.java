package uk.ac.ic.doc.automed.p2p.communication;

import java.io.OutputStream;
import java.net.InetAddress;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;

/**
 * Handles the bytes a server receives as a request, or a client receives as the reply to its
 * request. Servers and clients call {@link #handleRequest(byte[], ResponseHandler)}; a reply goes
 * back through the ResponseHandler. {@link AbstractRequestListener} gives no-op defaults.
 */
public interface RequestListener {

	/**
	 * Handles received bytes.
	 * 
	 * @param data the bytes received
	 * @param rh sends a reply to where the bytes came from
	 * @return null if the request was not handled here, so that the next listener may handle it
	 */
	public byte[] handleRequest(byte[] data, ResponseHandler rh) throws CommunicationException;

	public byte[] getResponseData();

	/**
	 * @return the message this listener sends as its request
	 */
	public AbstractMessage getRequestMessage() throws AutoMedException;

	public String getType();

	public void handleRequest();

	public void handleRequest(byte[] data) throws CommunicationException;

	public void handleRequest(byte[] data, OutputStream os) throws CommunicationException;

	/**
	 * The UDP variants take no ResponseHandler and return bytes instead.
	 */
	public byte[] handleUDPRequest(byte[] data) throws CommunicationException;

	public byte[] handleUDPRequest(String hostName, int port, byte[] data) throws CommunicationException;

	public byte[] handleUDPRequest(InetAddress ia, int port, byte[] data) throws CommunicationException;
}
