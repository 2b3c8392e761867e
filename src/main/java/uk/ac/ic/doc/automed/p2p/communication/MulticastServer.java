/*
 * Runs a UDP server on a MulticastSocket so that datagrams sent to a multicast group address reach
 * its port. The constructor hands port, handler, timeout, workers and buffer size to UDPServer,
 * resolves the group name, then joins the group. leaveGroup and joinGroup can drop or restore that
 * membership later.
 */
package uk.ac.ic.doc.automed.p2p.communication;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.queue.Queue;

public class MulticastServer extends UDPServer
{
private String _groupAddress; // name of multicast group host 
private InetAddress _multiCastGroup; // multicast group host

public MulticastServer(String _univGroupAddress,
		int _port, 
		RequestListener _handler,
		int _timeOut,
		int _numWorkers, 
		int _bufferSize) throws CommunicationException {
	
	super(_port, _handler, _timeOut, _numWorkers, _bufferSize);
	
	// A group name that cannot be resolved aborts construction before joinGroup is tried.
	try {
		_multiCastGroup = InetAddress.getByName(_univGroupAddress);
	} catch (UnknownHostException e) {
	
		throw new CommunicationException(
			"Failed to obtain host name for multicast group " + _univGroupAddress);
			
	}
	
	_groupAddress = _univGroupAddress;	
	// joinGroup throws if serverSocket is still null at this point, so the socket must already
	// exist when this line runs.
	joinGroup();
	
	if (Debugger.atSectionDebugLevel(3, 1)) {
		Logger.debug(
			this.getClass(),
			"<init>",
			"Created multicast host " + _multiCastGroup.getHostAddress() + " at port " + getServerPort());
	}
	
}

protected void init() throws CommunicationException {
	
	try {
		serverSocket = new MulticastSocket(getServerPort());	
		serverSocket.setReceiveBufferSize(readBufferSize);
		
		MulticastSocket ms = (MulticastSocket) serverSocket;
		// Sets the network interface for this socket's multicast traffic to the one for the
		// localhost address.
		ms.setInterface(InetAddress.getByName("localhost"));
		
		int localPort = serverSocket.getLocalPort();
		// Port 0 lets the system pick a free port, and serverPort then takes the bound value, e.g.
		// 0 becomes 49152, so getServerPort reports the real port.
		if (getServerPort() != localPort) {
			serverPort = localPort;
		}
		
		if (Debugger.atSectionDebugLevel(3, 1)) {
			Logger.debug(
				this.getClass(),
				"<init>",
				"Created multicast socket at " + getServerPort());
		}
		
	} catch (IOException e) {
		throw new CommunicationException(
			"Failed to create server socket for port " + getServerPort(), e);
	}

	// The queue is created only after the socket succeeds; a socket failure throws before this
	// point.
	msgQueue = new Queue();
	initQueue();
	
}

public void leaveGroup() throws CommunicationException {
	
	try {
		// With no socket yet, leaving does nothing and throws nothing.
		if (serverSocket != null) {
			MulticastSocket ms = (MulticastSocket) serverSocket;
			ms.leaveGroup(_multiCastGroup);	
		}
	} catch (IOException e) {
		throw new CommunicationException(
			"Failed to leave multicast group " + _groupAddress +
			" due to " + e.getMessage(), e);
	}
	
}

public void joinGroup() throws CommunicationException {
	
	try {
		if (serverSocket == null) {
			throw new CommunicationException(
				"Failed to join multicast group " + _groupAddress + " due to: " +
				"group socket is not initialised");
		}
		
		MulticastSocket ms = (MulticastSocket) serverSocket;
		ms.joinGroup(_multiCastGroup);
		InetAddress ia = ms.getInterface();
		
		if (Debugger.atSectionDebugLevel(3, 1)) {
			Logger.debug(
				"MulticastServer",
				"joinGroup()",
				"Joined to group " + _multiCastGroup.getHostAddress() + " using interface " +
				ia.getHostAddress());
		}
		
	} catch (IOException e) {
		throw new CommunicationException(
			"Failed to join multicast group " + _groupAddress +
			" due to " + e.getMessage(), e);
	}
	
}


}
