package uk.ac.ic.doc.automed.p2p.communication;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.queue.Job;
import uk.ac.ic.doc.automed.util.queue.JobHandler;
import uk.ac.ic.doc.automed.util.queue.Queue;
import uk.ac.ic.doc.automed.util.queue.QueueWorker;
import uk.ac.ic.doc.automed.util.thread.TimedThread;

/**
 * Receives UDP requests on a port, joining fragmented messages through UDPClient.receiveDatagram,
 * and queues each message as a job for worker threads. The anonymous JobHandler handles each job:
 * it opens a new outgoing socket and passes the message, that socket and the sender's address to
 * the request listener. The constructor builds the handler before calling init, because init binds
 * the socket, creates the queue and starts the workers that use the handler.
 */
public class UDPServer extends AbstractServer{

	protected DatagramSocket serverSocket;
	
	protected Queue msgQueue;
	protected JobHandler jHandler;
	
	
	public UDPServer(int serverPort, RequestListener handler, int timeOut, int numWorkers, int readBufferSize) throws CommunicationException{
		super(serverPort, handler);
		this.readBufferSize = readBufferSize;
		this.timeOut = timeOut;
		this.numWorkers = numWorkers;
		
		// Each job holds the received packet as its profile and the joined bytes as its details,
		// as runAction builds it.
		jHandler = new JobHandler() {
			 public void handleJob (Job job) throws AutoMedException
			 {
			 	
			 	DatagramPacket packet = (DatagramPacket) job.getProfile();
			 	byte[] msg = (byte[]) job.getDetails();
			 	
				String addr = packet.getAddress().getHostAddress();
	    		int port = packet.getPort();
	    		
	    		if (Debugger.atSectionDebugLevel(3,8)) Logger.debug("UDPServer job handler","handleJob()", 
						" from "+addr+":"+port+(Debugger.atSectionDebugLevel(3,8)?" job details -> \n "+new String(msg):""));
	    		
	    		Map additionalParams = new HashMap();
	    		try {
	    			// A new socket is opened for each job, so replies leave from a different local
	    			// port than the server's; the 32768-byte send buffer equals one fragment.
	    			DatagramSocket outSocket = new DatagramSocket();
	    			outSocket.setSendBufferSize(32768); 
					additionalParams.put("output_socket", outSocket);
					additionalParams.put("remote_address", packet.getAddress());
					additionalParams.put("remote_port", port+"");
					
					ResponseHandler response = new ResponseHandler("udp", additionalParams);
					getHandler().handleRequest(msg, response);
				}
				catch (IOException e) {
					throw new CommunicationException("Failed to initiate a datagram socket for output",e);
				}
				
			}
		};
		
		init();
		setReadyState(true);
		
	}
	
	protected void init() throws CommunicationException{
		try {
			serverSocket = new DatagramSocket(getServerPort());
			// readBufferSize sets the operating system's receive buffer for incoming datagrams.
			serverSocket.setReceiveBufferSize(readBufferSize); 
			int port = serverSocket.getLocalPort();
			if (getServerPort()!=port){
				serverPort = port;
			}
			if (Debugger.atSectionDebugLevel(3,1)) Logger.debug(this.getClass(), "init()",
					"Created server Socket "+port);
		}
		catch (BindException e) {
			throw new PortInUseException("Port "+getServerPort()+" is already in use", e);
		}
		catch (IOException e) {
			throw new CommunicationException("Failed to create server socket for port "+getServerPort(), e);
		}
		msgQueue = new Queue();
		initQueue();
	}
	
	protected void initQueue() {
		QueueWorker worker;
		Vector allWorkers = new Vector();
		// One QueueWorker instance is shared by all numWorkers threads, and each of them takes
		// jobs from msgQueue.
		worker = new QueueWorker(msgQueue, jHandler);
		if (allWorkers.size() == 0) {
			for (int i = 0; i < numWorkers; i++) {
				new TimedThread("worker " + i, 0, worker, true);
				allWorkers.add( worker );
			}
		}
	}
	
	public void runAction() throws AutoMedException{
	
		// Wait for a client to send a request...
		if (Debugger.atSectionDebugLevel(3,8)) Logger.debug(this.getClass(), "runAction()",
				"Waiting for requests on port "+getServerPort());			

		// No timeout is set on serverSocket here, so this blocks until a datagram arrives; a null
		// result from an unexpected error is skipped below.
		DatagramPacket packet = UDPClient.receiveDatagram(serverSocket);			
  
    	if (packet!=null && Debugger.atSectionDebugLevel(3,9)) Logger.debug(this.getClass(), "runAction()",
    			"--> Received UDP packet : \n\n"+new String(packet.getData())+"\n\n");
    		
    	if (packet!=null&&packet.getData()!=null){
			// Only queues the job, so the receive loop can return to the socket while workers run
			// the listener.
			msgQueue.addJob(new Job(packet, packet.getData(), QueueWorker.getHandlerType(jHandler)), jHandler);
    	}
	}
	
	public void handleAction() {
		if (Debugger.atDebugLevel(6)) Logger.debug(this.getClass(),
				"handleAction()", "Error in running thread");
	}
	
}
