package uk.ac.ic.doc.automed.p2p;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.p2p.communication.AbstractClient;
import uk.ac.ic.doc.automed.p2p.communication.AbstractRequestListener;
import uk.ac.ic.doc.automed.p2p.communication.ClientFactory;
import uk.ac.ic.doc.automed.p2p.communication.CommunicationException;
import uk.ac.ic.doc.automed.p2p.communication.MulticastServer;
import uk.ac.ic.doc.automed.p2p.communication.RequestListener;
import uk.ac.ic.doc.automed.p2p.communication.ResponseHandler;
import uk.ac.ic.doc.automed.p2p.communication.ServerFactory;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.MalformedMessageException;
import uk.ac.ic.doc.automed.p2p.util.Util;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.thread.TimedThread;

/**
 * Sends a peer's requests with the transport of its settings: a request that waits for its reply,
 * and named request processes that repeat a request until they are terminated (e.g. the hello of
 * HEP). It also runs the multicast daemon that hears hellos sent to the group.
 */
public class AutoMedMessagingHelper {

	/**
	 * The multicast group and port that hellos on channel 2 are sent to.
	 */
	public static final String MULTICAST_GROUP = "226.4.5.6";

	public static final int MULTICAST_PORT = 56956;

	private AutoMedPeer peer;

	/**
	 * The running request processes, by name and type.
	 */
	private Map processes = new HashMap();

	public AutoMedMessagingHelper(AutoMedPeer peer) {
		this.peer = peer;
	}

	private Properties getCommProperties(String protocol) {
		return peer.getPeerConfig().getCommProperties(protocol);
	}

	/**
	 * Starts a request process: the message is sent to host:port, and each reply is given to
	 * replyHandler.
	 * 
	 * @param procName name of the process, with procType the key that terminates it
	 * @param period milliseconds between two sendings when repeated
	 * @param ackExpected whether a reply is awaited
	 * @param repeat whether the request is sent again every period until the process is terminated
	 * @param startNow whether the process starts at once
	 */
	public void doRequest(String procName, String procType, AbstractMessage msg, String protocol, String host, int port,
			RequestListener replyHandler, long period, boolean ackExpected, boolean repeat, boolean startNow)
			throws CommunicationException {
		// A new client is made for each call, and every reply it receives goes to replyHandler.
		final AbstractClient client = ClientFactory.getClientInstance(replyHandler, protocol, getCommProperties(protocol));
		client.setDataToSend(host, port, msg.getBytes(), ackExpected);
		if (Debugger.atSectionDebugLevel(3, 5))
			Logger.debug(getClass(), "doRequest()", "Starting process " + procName + "|" + procType + " to " + host + ":" + port);
		if (repeat) {
			// The map key is procName|procType. terminateMsgProcess finds the process only by this
			// exact key.
			TimedThread process = new TimedThread(procName + "|" + procType, (int) period, client, startNow);
			synchronized (processes) {
				processes.put(procName + "|" + procType, process);
			}
		} else {
			// A one-shot send is not kept in processes, so terminateMsgProcess cannot reach it. A
			// failure is only logged.
			Thread once = new Thread(procName + "|" + procType) {
				public void run() {
					try {
						client.runAction();
					} catch (AutoMedException e) {
						Logger.error(getName() + " failed", e);
					}
				}
			};
			// It is a daemon thread, so a pending one-shot send does not keep the JVM running.
			once.setDaemon(true);
			if (startNow)
				once.start();
		}
	}

	/**
	 * Stops the request process, after the round it is in.
	 */
	public void terminateMsgProcess(String procName, String procType) {
		TimedThread process;
		synchronized (processes) {
			// Removing under the lock makes a second terminate for the same key a no-op.
			process = (TimedThread) processes.remove(procName + "|" + procType);
		}
		if (process != null)
			process.stopThread();
	}

	/**
	 * Hears the messages sent to the multicast group with the listener.
	 */
	public void initMulticastDaemon(RequestListener listener) throws CommunicationException {
		String protocol = peer.getPeerConfig().getCommProtocol();
		MulticastServer server = ServerFactory.getMulticastHost(MULTICAST_GROUP, listener, MULTICAST_PORT,
				getCommProperties(protocol));
		new TimedThread("multicast daemon", 0, server, true);
	}

	/**
	 * Sends the message to the named peer on its host, at the port that the host's registry gives
	 * for it, and waits for the reply.
	 */
	public AbstractMessage doSimpleAnonymousRequest(AbstractMessage msg, AutoMedPeer.PeerProcessDescription process)
			throws CommunicationException {
		// This takes two round trips: first the host's registry maps the peer name to a port, then
		// the message goes to that port.
		AbstractMessage portReply = doSimpleAnonymousRequest(Util.getPortRequest(process.getName()), process.getHost(),
				getRegistryPort());
		String port = Util.getOptionalString(portReply.getContent(), "port");
		// Any performative other than tell, or a tell without a port, is taken to mean the
		// registry does not know the name.
		if (!portReply.getPerformative().equals("tell") || port == null)
			throw new CommunicationException("The registry on " + process.getHost() + " knows no peer "
					+ process.getName());
		return doSimpleAnonymousRequest(msg, process.getHost(), Integer.parseInt(port));
	}

	private int getRegistryPort() throws CommunicationException {
		try {
			return peer.getPeerConfig().getRegistryPort();
		} catch (AutoMedException e) {
			throw new CommunicationException("No registry port in the peer's settings", e);
		}
	}

	/**
	 * Sends the message to host:port with the peer's protocol and waits for the reply.
	 */
	public AbstractMessage doSimpleAnonymousRequest(AbstractMessage msg, String host, int port)
			throws CommunicationException {
		return doSimpleAnonymousRequest(msg, peer.getPeerConfig().getCommProtocol(), host, port);
	}

	/**
	 * Sends the message to host:port and waits for the reply.
	 * 
	 * @throws CommunicationException if the message cannot be sent, or no reply comes in time
	 */
	public AbstractMessage doSimpleAnonymousRequest(AbstractMessage msg, String protocol, String host, int port)
			throws CommunicationException {
		// A one-element array lets the anonymous listener, which can only capture final locals,
		// store the reply for use after runAction.
		final AbstractMessage[] reply = new AbstractMessage[1];
		AbstractClient client = ClientFactory.getClientInstance(new AbstractRequestListener() {
			public byte[] handleRequest(byte[] data, ResponseHandler rh) throws CommunicationException {
				try {
					reply[0] = Util.getMessageFromBytes(data);
				} catch (MalformedMessageException e) {
					throw new CommunicationException("The reply is not a message", e);
				}
				return null;
			}
		}, protocol, getCommProperties(protocol));
		client.setDataToSend(host, port, msg.getBytes(), true);
		try {
			client.runAction();
		} catch (CommunicationException e) {
			throw e;
		} catch (AutoMedException e) {
			throw new CommunicationException("Failed to send a request to " + host + ":" + port, e);
		}
		// If runAction returns without a parsed reply, that counts as a failure; this method never
		// returns null.
		if (reply[0] == null)
			throw new CommunicationException("No reply from " + host + ":" + port);
		return reply[0];
	}
}
