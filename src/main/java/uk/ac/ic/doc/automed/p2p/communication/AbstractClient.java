package uk.ac.ic.doc.automed.p2p.communication;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.thread.Threadable;

/**
 * The base class for communication device whose goal is to
 * send some data to server, and track server's response to
 * the data it has sent.<P>
 * 
 * Data that a cleint sends should be set using setDataToSend()
 * method. After the data is set, the client should be started as
 * a thread, using an instance of Thread associated with this 
 * client object.<P>
 * 
 * Upon receiving server's response, code specified in 
 * handleRequest() method of object returned by <code>getHandlerObject()</code>
 * will be executed.<P>
 * 
 * handleAction() method will be invoked if an instance of Thread
 * encapsulating this client throws an <code>AutoMedException</code>. 
 * 
 */
public abstract class AbstractClient implements Threadable 
{
/**
 * The remaining fields stay null or 0 until a constructor or setDataToSend() fills them in.
 */
protected String serverHostName; // name of the server host to communicate to
protected int serverPort;        // port of the server host 
protected RequestListener handler; // handler to process server's response
protected byte[] dataToSend;       // data to send to the server host

// this field is set to true
// if server response is expected
protected boolean ackExpected; 

// readiness state of this object
protected boolean isReady;


/**
 * Leaves host, port and data unset (null, 0, null). setDataToSend() must be called before
 * runAction() has anything to send.
 */
public AbstractClient(RequestListener _handler) {
	this(null, 0, _handler, null);
}

public AbstractClient(String _hostName, int _port, RequestListener _handler) {
	this(_hostName, _port, _handler, null);
}

/**
 * Build an instance of client, specifying RequestListener
 * object (an object that should handle server's response),
 * name of host from that the client should expect ack from, its 
 * port, and data to send to
 * 
 * @param _hostName
 * @param _port
 * @param _handler
 * @param _data
 */
public AbstractClient(String _hostName, int _port, RequestListener _handler, byte[] _data) {
	serverHostName = _hostName;
	serverPort = _port;
	handler = _handler;
	dataToSend = _data;
	// A response is expected by default. Only setDataToSend() can switch this off.
	ackExpected = true;
}

/**
 * Replaces the whole target and payload in one synchronized step, then wakes a thread waiting on
 * this client's monitor so it sees the new values together.
 */
public synchronized void setDataToSend(String _hostName, int _port, byte[] _data, boolean _ack) {
	serverHostName = _hostName;
	serverPort = _port;
	dataToSend = _data;
	ackExpected = _ack;
	
	notify();
}

public boolean getReadyState() {
	return true;
}

/**
 * Only logs the requested change, from the current isReady value to _state.
 */
protected void setReadyState(boolean _state) {
	if (Debugger.atSectionDebugLevel(3, 10)) {
		Logger.debug(
			"AbstractClient", 
			"setReadyState()",
			"Setting state from " + isReady + " to " + _state);
	}
}

public RequestListener getHandlerObject() {
	return handler;
}
/**
 * Do the runAction some runAction using data that has been specified.
 * This method is supposed to be run inside an instance of Thread
 * 
 * @throws AutoMedException
 */
abstract public void runAction() throws AutoMedException;

/**
 * Called when the thread running this client fails with an AutoMedException.
 */
abstract public void handleAction();

}
