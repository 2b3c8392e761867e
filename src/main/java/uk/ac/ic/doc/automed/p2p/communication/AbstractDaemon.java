package uk.ac.ic.doc.automed.p2p.communication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.p2p.util.Util;
import uk.ac.ic.doc.automed.util.Logger;

/**
 * Class <code>AbstractDaemon</code> implements functionality of
 * protocol-independent server daemon that creates a fixed-size 
 * threadpool of worker processes, and assigns incoming requests 
 * to the separate threads from the threadpool.<P> 
 *
 */
public abstract class AbstractDaemon implements Runnable {

private ServerSocket serverSocket;
private Set workers;
private RequestListener _handler;

private int _timeOut;
private int _serverPort;
private int _readBufferSize;
private int _numWorkers;


public AbstractDaemon(RequestListener _obj) {
	_handler = _obj;
}

public void init() throws IOException {
	// The socket is bound before the workers and the accept thread start, so a port clash fails
	// init() before any thread exists.
	serverSocket = new ServerSocket(getDesiredPort()); // initialize socket
	Logger.debug("Created Socket " + serverSocket);
	makeWorkers(); // create fixed-size threadpool
	new Thread(this).start(); // assign thread of this daemon to the server socket
}

/**
 * @return read timeout applied to the sockets handled by
 * the daemon's worker threads
 */
abstract public int getTimeOut();

/**
 * @return number of worker threads this deamon assigns
 * to itself
 */
abstract public int getWorkersNumber();

/**
 * @return port on that this daemon will be listening to
 * incoming requests
 */
abstract public int getDesiredPort();

/**
 * @return size of socket input buffer that this daemon
 * will use while listening to requests
 */
abstract public int getBufferSize();

/**
 * Create and send out a response (if any) to incoming message
 * @param _msg
 * @param _output
 * @throws IOException
 */
abstract public void replyToMessage(AbstractMessage _msg, OutputStream _output) throws IOException;

/**
 * 
 * @return port of the daemon's server socket
 */
public int getPort() {
	if (serverSocket == null) {
		return -1;
	}
	else {
		return serverSocket.getLocalPort();
	}
}

/**
 * Accepts forever. An accept failure is logged and the loop carries on with the next connection.
 */
public void run() {
	while(true) {
		operate();
	}
}

private void operate() {
	try {
		assignSocket(serverSocket.accept());
	} catch (IOException e) {
		Logger.error(e);
	}
}

private void assignSocket(Socket _socket) {
	Worker worker;
	// The pool is locked so that taking a worker and the workers returning themselves do not
	// interleave.
	synchronized (workers) {
		if (workers.isEmpty()) {   // all worker threads are busy handling other requests
			// With a null pool the worker handles this one socket and then leaves its run loop.
			// The pool size is a minimum, not a cap.
			worker = new Worker(null); // create a new worker that  will not wait for any other request
			worker.start();	           // and immediately destroy itself after finishing the job
		} else {
			worker = (Worker) workers.iterator().next();
			// The worker is removed before it gets its socket, so one worker is never handed two
			// connections.
			workers.remove(worker);
		}
	}
	worker.setSocket(_socket);
}

/**
 * Create a fixed-size threadpool of worker threads
 */
private void makeWorkers() {
	// The pool is the lock object shared by assignSocket() and every worker, so it must exist
	// before any worker starts.
	workers = new HashSet();
	synchronized(workers) {
		for(int i = 0; i < getWorkersNumber(); ++i) { // create specified number of worker threads
			Worker worker = new Worker(workers);
			worker.start();
			workers.add(worker);
		}
	}
}

private class Worker extends Thread {
	private Set pool;        // workers' pool
	private Socket socket;   // socket associated with the worker 
	                         // and that worker is currently processing

	public Worker(Set _pool) {
		pool = _pool;
		this.socket = null;	
	}
	
	/**
	 * Holding the monitor for the whole loop is what lets sleep() call wait(). wait() releases it,
	 * so setSocket() can still get in.
	 */
	public synchronized void run() {
		while (true) {
			sleep();
			try {
				work();
			} catch (IOException e) {
				Logger.error(e);
			}
			// Overflow workers have no pool and end their thread here.
			if(pool == null) break; // do not return the thread to the pool
			getInPool();            // return thread to pool to process new incoming requests
		}
	}

	/**
	 * Assign a socket to the worker and wake it up to process it
	 */
	public synchronized void setSocket(Socket _socket) {
		this.socket = _socket;
		notify();
	}

	/**
	 * Allow worker to sleep till another request comes 
	 */
	public void sleep() {
		try {
			// The loop also absorbs spurious wake-ups. A socket handed over before the wait is
			// picked up at once.
			while (socket == null) { // a socket may already have been assigned before waiting
				wait();
			}
		} catch (InterruptedException e) {
			Logger.error(e);
			// An interrupted worker stops the whole process.
			System.exit(-1);
		}
	}
	
	/**
	 * Listen to client's request, process it, and send the reply
	 * back to client on the same socket.<P>
	 * protected void replyToMessage(AbstractMessage _msg) determines how the
	 * request assigned to this worker should be processed
	 * 
	 */
	public void work() throws IOException {
		try {
			BufferedInputStream input = new BufferedInputStream(socket.getInputStream());
			PrintStream output = new PrintStream(socket.getOutputStream());
			// The read timeout is set before the blocking read so a silent client cannot hold a
			// worker forever.
			socket.setSoTimeout(getTimeOut());
			AbstractMessage msg = Util.getMessageFromInput(input); // this will block until complete
																//message gets to the server
			replyToMessage(msg, output); // eventually request complete 
		} finally {
			// The socket is closed even when reading or replying fails, so the worker can still
			// return to the pool.
			socket.close();
		}
	}

	/**
	 * Release the finished socket and return this thread to the
	 * worker thread pool so that it can process further requests
	 */
	public void getInPool() {
		// Clearing the socket first is required: sleep() waits only while it is null. Otherwise
		// the worker would reprocess a closed socket.
		socket = null;
		if(pool != null) {
			synchronized(pool) {
				pool.add(this);
			}
		}
	}
	
}

}
