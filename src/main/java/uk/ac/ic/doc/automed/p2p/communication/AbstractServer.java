package uk.ac.ic.doc.automed.p2p.communication;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.thread.Threadable;

/**
 * Base class for communication device - server host
 * 
 *
 */
public abstract class AbstractServer implements Threadable 
{
/**
 * Never assigned in this class.
 */
private String serverHostName; // name of the server host server of which is the 
				// instance of this class

protected int serverPort; // port of the server

private RequestListener handler; // handler object to process the server's request

protected boolean isReady;

/**
 * Tuning values for subclasses. This class never reads them.
 */
protected int readBufferSize, timeOut, numWorkers;

public AbstractServer(int _port, RequestListener _handler) {
	serverPort = _port;
	handler = _handler;
}

public int getServerPort() {
	return serverPort;
}

public RequestListener getHandler() {
	return handler;
}

public boolean getReadyState() {
	return isReady;
}

/**
 * The old and new values are logged before isReady is overwritten, so the log shows the
 * transition.
 */
protected void setReadyState(boolean _state) {
	if (Debugger.atSectionDebugLevel(3, 10)) {
		Logger.debug(
			"AbstractServer", 
			"setReadyState()",
			"Setting state from " + isReady + " to " + _state);
	}
	isReady = _state;
}


/**
 * Do the runAction some runAction using data that has been specified.
 * This method is supposed to be run inside an instance of Thread
 * 
 * @throws AutoMedException
 */
abstract public void runAction() throws AutoMedException;

abstract public void handleAction();

}
