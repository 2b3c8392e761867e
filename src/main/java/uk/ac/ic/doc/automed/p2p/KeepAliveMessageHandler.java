package uk.ac.ic.doc.automed.p2p;

import java.util.HashMap;
import java.util.Map;

import uk.ac.ic.doc.automed.p2p.communication.AbstractRequestListener;
import uk.ac.ic.doc.automed.p2p.communication.CommunicationException;
import uk.ac.ic.doc.automed.p2p.communication.ResponseHandler;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.MalformedMessageException;
import uk.ac.ic.doc.automed.p2p.util.Util;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;

/**
 * A keep-alive message asks a remote peer whether it is still alive.
 *
 */
public class KeepAliveMessageHandler extends AbstractRequestListener
{
	private AutoMedPeer _peer;
	
	/** the status of peer  */
	private boolean _remoteStatus=false;
	

	/**
	 * Constructs the handler.
	 * 
	 * @param peer peer that the handler represents 
	 * @param remoteStatus status of peer
	 */
	public KeepAliveMessageHandler(AutoMedPeer peer, boolean remoteStatus)
	{
		this._peer = peer;
		this._remoteStatus=remoteStatus;
	}
	
	/**
	 * Builds the keep-alive advertise request for this peer.
	 */
	public AbstractMessage getRequestMessage() throws MalformedMessageException {
		String myPeer = _peer.getPeerAddress();
		// The request goes to "any" receiver rather than a named peer.
		String receiver = "any";
		Map content = new HashMap();
		content.put("peer_name", _peer.getName());
		content.put("peer_host", myPeer);
		String messageId = Util.newID();
		return new AbstractMessage("advertise", messageId, myPeer, receiver, "keep_alive", content);
	}
	
	public byte[] handleRequest(byte[] requestBytes, ResponseHandler handler) throws CommunicationException 
	{
		try
		{
			// A null or empty request leaves the status unchanged and still returns null, so a
			// missing reply does not by itself mark the peer dead.
			if (requestBytes != null && requestBytes.length>0) {
				AbstractMessage reply = Util.getMessageFromBytes(requestBytes);
				
				// Only a reply with a non-null content map counts as a live peer; a reply without
				// content sets the status to false and wakes waiters just the same.
				if(reply.getContent()!=null)
				{
					if(Debugger.atSectionDebugLevel(3, 1))
						Logger.debug(getClass(),"handleUDPRequest()","Received keep-alive response from peer");
					setRemoteStatus(true);
				}
				else
				{
					if(Debugger.atSectionDebugLevel(3, 1))
						Logger.debug(getClass(),"handleUDPRequest()","Keep alive response is invalid --> set status to false");
					setRemoteStatus(false);
				}
			}
			// No bytes are ever sent back; the handler only records the remote status.
			return null;

		}
		catch(MalformedMessageException me)
		{
			// A reply that cannot be parsed throws, and the status is left as it was.
			throw new CommunicationException("Invalid response received from server", me);
		}
	}
		
	private synchronized void setRemoteStatus(boolean newRemoteStatus)
	{
		this._remoteStatus=newRemoteStatus;
		// notifyAll wakes any thread waiting on this handler's monitor, so a caller blocked for a
		// keep-alive reply sees the new status at once; it is only legal while holding the lock,
		// hence synchronized.
		this.notifyAll();
	}
	
	/**
	 * Get the current status of the peer this handler represents.
	 * 
	 * @return true if the peer is alive
	 */
	public synchronized boolean getRemoteStatus()
	{
		return this._remoteStatus;
	}

	/**
	 * Must match the "keep_alive" context used in getRequestMessage.
	 */
	public String getType() {
		return "keep_alive";
	}
}
