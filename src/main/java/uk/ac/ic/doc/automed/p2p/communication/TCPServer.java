/*
 * Accepts TCP connections on a port and gives each connection to a pooled worker thread, which
 * reads the whole request, passes it with a reply stream to the request listener, and then closes
 * the socket. The constructor binds the socket and starts numWorkers idle workers, each blocked
 * until it is given a socket. runAction accepts one connection per call and takes an idle worker
 * out of the shared set, or starts a one-off worker when the set is empty. A worker puts itself
 * back into the set after each request, and every add and remove locks on that set.
 */
package uk.ac.ic.doc.automed.p2p.communication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.p2p.util.Util;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;

public class TCPServer extends AbstractServer{

	private int _numWorkers;
	private Set _workers;
	private ServerSocket _serverSocket;
	
	/**
	 * The three fields are set before init() because makeWorkers reads numWorkers, and the worker
	 * threads later read timeOut and readBufferSize.
	 */
	public TCPServer(int serverPort, RequestListener handler, int timeOut, int numWorkers, int readBufferSize) throws CommunicationException{
		super(serverPort, handler);
		this.readBufferSize = readBufferSize;
		this.timeOut = timeOut;
		this.numWorkers = numWorkers;
		init();
		setReadyState(true);
		
	}

	/**
	 * Blocks in accept until a client connects, and returns once a worker holds the socket; an
	 * accept failure is logged and rethrown as AutoMedException.
	 */
	public void runAction() throws AutoMedException{
		try{
			Socket socket = _serverSocket.accept();
			assignSocket(socket);
		}
		catch(IOException e){
			Logger.error(e);
			throw new AutoMedException("Failed to accept remote requests", e);
		}
	}
	
	public void handleAction() {
		if (Debugger.atDebugLevel(6)) Logger.debug(
				this.getClass(), "handleAction()",
				"Error in running thread");
	}
	
	private void init() throws CommunicationException{
		try {
			_serverSocket = new ServerSocket(getServerPort());
		}
		catch (BindException e) {
			throw new PortInUseException("Port "+getServerPort()+" is already in use", e);
		}
		catch (IOException e) {
			throw new CommunicationException("Failed to create server socket for port "+getServerPort(), e);
		}
		int port = getCreatedPort();
		if (Debugger.atSectionDebugLevel(3,1)) Logger.debug(this.getClass(), "init()",
				"Created server Socket "+port);
		
		// When port 0 was requested the system picks a free port; copying the bound port into
		// serverPort lets getServerPort report the port clients must use.
		if (getServerPort()!=port){
			serverPort = port;
		}
		makeWorkers();
	}

	
	private void makeWorkers(){
		_workers = new HashSet();
		Worker worker = null;
		synchronized (_workers) {
			for (int i = 0; i < numWorkers; i++) {
				// Each worker is started before it joins the set, and it blocks in sleep() until
				// setSocket hands it a connection.
				worker = new Worker(_workers);
				worker.start();
				_workers.add(worker);
			}
		}
	}
	
	private int getCreatedPort() throws CommunicationException{
		if (_serverSocket==null) throw new CommunicationException("Server socket not yet created!");
		return _serverSocket.getLocalPort();	
	}
	
	private void assignSocket(Socket socket){
		Worker worker = null;
		synchronized( _workers ) {
			if ( _workers.isEmpty() ) {
				// no idle worker left: use a one-off worker outside the pool
				worker = new Worker( null );
				worker.start();
			} else {
				Iterator i = _workers.iterator();
				// HashSet has no order, so any idle worker may be chosen; removing it keeps it
				// from being handed a second socket while busy.
				worker = (Worker) i.next();
				i.remove();
			}
		}
		// Called outside the set's lock; setSocket synchronizes on the worker, so it waits until
		// the worker's run loop has released its monitor inside wait().
		worker.setSocket(socket);
	}
		
	/**
	 * A thread that serves one connection at a time and then returns to its pool; a worker built
	 * with a null pool serves a single connection and exits.
	 */
	private class Worker extends Thread{
		
		private Set pool;
		
		private Socket socket;
		
		public Worker(Set pool){
			this.pool=pool;
			this.socket=null;
		}
		
		/**
		 * run holds the worker's monitor for the whole loop, and only wait() in sleep() releases
		 * it for setSocket.
		 */
		public synchronized void run(){
			while(true){
				sleep();
				try{
					work();
				} catch(CommunicationException e){
					Logger.error(e);
				}
				if ( pool == null )
					break;
				getInPool();
			}
		}
		
		public synchronized void setSocket(Socket socket){
			this.socket=socket;
			notify();
		}
		
		/**
		 * The loop re-checks socket after each wake-up; an interrupt ends the whole process with
		 * status -1.
		 */
		public void sleep(){
			try{
				while(socket==null) wait();
			}
			catch(InterruptedException e){
				Logger.error(e);
				System.exit(-1);
			}
		}
		
		/**
		 * The socket is closed in finally, so the listener has to write its reply to output_stream
		 * before handleRequest returns.
		 */
		public void work() throws CommunicationException{
			try{
				BufferedInputStream in = new BufferedInputStream( socket.getInputStream());
				PrintStream out = new PrintStream( socket.getOutputStream());
				// The read timeout is in milliseconds and is set before reading, so a stalled
				// client makes the read throw instead of holding the worker.
				socket.setSoTimeout(timeOut);
				byte[] data = Util.getBytesFromInputStream(in,readBufferSize);
				if (Debugger.atSectionDebugLevel(3,9)) Logger.debug(this.getClass(), "work()",
						"received request:\n"+new String(data));
				
				Map additionalParams = new HashMap();
				additionalParams.put("output_stream", out);
				additionalParams.put("remote_address", socket.getInetAddress());
				additionalParams.put("remote_port", socket.getPort()+"");
				
				ResponseHandler response = new ResponseHandler("tcp", additionalParams);
				getHandler().handleRequest(data, response);
			}
			catch(IOException e){
				throw new CommunicationException("Worker failed to process client request",e);
			}
			finally{
				try{
					socket.close();
				}
				catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		
		public void getInPool(){
			// The socket is cleared before rejoining the pool so the next sleep() waits for a new
			// connection instead of reusing the closed one.
			this.socket=null;
			if ( pool != null ) {
				synchronized ( pool ) {
					pool.add( this );       
				}
			}
		}
	}
	
}
