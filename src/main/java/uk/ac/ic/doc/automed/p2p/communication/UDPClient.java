/*
 * Sends a request over UDP and can wait for a reply, and supplies the static send and receive
 * routines that split large messages into datagrams and join them again; UDPServer uses the same
 * receive routine. sendDatagram cuts data of 32768 bytes or more into 32768-byte datagrams and,
 * for any message of 31768 bytes or more, follows them with an end-of-fragment datagram.
 * receiveDatagram collects datagrams until it sees that marker or a fragment whose trimmed length
 * is under 31768. runAction uses both over a new socket and hands the reply, the socket and the
 * server address to the listener.
 */
package uk.ac.ic.doc.automed.p2p.communication;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.p2p.util.Util;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;

public class UDPClient extends AbstractClient{
	
		
	private DatagramSocket _clientSocket;
	private byte[] _dataReceived;

	/**
	 * One-fits-all constructor.
	 */
	public UDPClient(String serverHostName, int serverPort, RequestListener handler, byte[] dataToSend){
		super(serverHostName, serverPort, handler, dataToSend);
	}
	
	/**
	 * Supports asynchronous request requirements.
	 */
	public UDPClient(RequestListener handler){
		// With no host and no data, runAction only logs that there is nothing to send.
		this(null, 0, handler, null);
	}
	
	/**
	 * Supports synchronous request requirements.
	 */
	public UDPClient(String serverHostName, int serverPort, RequestListener handler){
		this(serverHostName, serverPort, handler, null);
	}
		
	public void runAction() throws AutoMedException{
		try{
			if (dataToSend!=null){
				
				_clientSocket = new DatagramSocket();
				// A receive on this socket throws SocketTimeoutException after 10 s, which
				// receiveDatagram turns into CommunicationException.
				_clientSocket.setSoTimeout(10000); // set to 10 seconds time out
				InetAddress serverAddress = InetAddress.getByName(serverHostName);
				if (Debugger.atDebugLevel(9)) Logger.debug(this.getClass(), "runAction()",
						"Sending UDP packet to "+serverHostName+":"+serverPort+" \n\n"+new String(dataToSend)+"\n\n");		
				
				sendDatagram(_clientSocket, dataToSend, serverAddress, serverPort);
				
				byte[] dataResponse = null;
				// When no acknowledgement is expected, the handler is called with null data.
				if (ackExpected)
					dataResponse = UDPClient.receiveDatagram(_clientSocket).getData();
				
				if (handler!=null){
					Map additionalParams = new HashMap();
					additionalParams.put("output_socket", _clientSocket);
					additionalParams.put("remote_address", serverAddress);
					additionalParams.put("remote_port", serverPort+"");
					additionalParams.put("src_address",_clientSocket.getLocalAddress());
					ResponseHandler response = new ResponseHandler("udp", additionalParams);
					handler.handleRequest(dataResponse, response);	
				}
				// The socket is closed as soon as handleRequest returns, so any reply through
				// output_socket must happen inside that call.
				_clientSocket.close();
			}
			else{
				if (Debugger.atSectionDebugLevel(3,9)) Logger.debug(this.getClass(), "runAction()", "No data to send");	
			}
		}
		catch(SocketException e){
		    throw new CommunicationException("Error creating UDP socket on client", e);
		}
		catch(IOException e){
		    throw new CommunicationException("Error executing UDP socket on client", e);
		}
	}
	
	/**
	 * Returns the packet of the last datagram read, carrying its sender address and the joined
	 * data, or null when an unexpected exception occurs.
	 */
	public static DatagramPacket receiveDatagram(DatagramSocket socket) throws CommunicationException {
		
		int DEBUG_LEVEL = 9;
		try{
			DatagramPacket packet=null;
			byte[] dataResponse = null;
			boolean endOfFragmentation=false;
			boolean isDataFragmented=false;
			int packetSize = 0;
			Vector packets = new Vector();
			while(!endOfFragmentation){
				
				// A new buffer is used for each datagram because buffers are kept in packets; a
				// shorter datagram leaves trailing zero bytes.
				dataResponse = new byte[32768];
				packet = new DatagramPacket(dataResponse, dataResponse.length);
				socket.receive(packet);
				if (Debugger.atDebugLevel(DEBUG_LEVEL)) Logger.debug("UDPClient", "receiveDatagram()",
						"received fragment size "+getFragmentSize(dataResponse)+" from "+packet.getAddress()+":"+packet.getPort()+
						(Debugger.atDebugLevel(10)?"\n"+new String(dataResponse):""));
	
				endOfFragmentation = Util.isEndFragment(dataResponse);
				
				
				if (!endOfFragmentation){
					packets.add(dataResponse);
					// packetSize counts the full 32768-byte buffer of each kept fragment, padding
					// included.
					packetSize+=32768;
				}
				
				// a fragment shorter than a full one is the last of its message
				if (endOfFragmentation||(!endOfFragmentation && getFragmentSize(dataResponse)<31768)){
					endOfFragmentation=true;
				}
				
				if (endOfFragmentation){
					if (Debugger.atDebugLevel(DEBUG_LEVEL)) Logger.debug("UDPClient", "receiveDatagram()",
							"END_OF_FRAGMENTATION");
				}
				else{
					isDataFragmented=true;
					try{
						// wait 50 milli-second					
						if (Debugger.atDebugLevel(DEBUG_LEVEL)) Logger.debug("UDPClient", "receiveDatagram()",
								"Waiting for next fragment");
						Thread.sleep(50);
					}
					catch(InterruptedException e){}
				}
			}
			// A single unfragmented datagram keeps its raw, zero-padded buffer.
			if (isDataFragmented){
				
				dataResponse = Util.assemblePackets(packets, packetSize);
				
				if (Debugger.atDebugLevel(DEBUG_LEVEL)){
					Logger.debug("UDPClient", "receiveDatagram()",
							"--> assemling "+packets.size()+" packets...");
					Logger.debug("UDPClient", "receiveDatagram()",
							" --> assembled packet (size = "+getFragmentSize(dataResponse)+
						"): \n "+(Debugger.atDebugLevel(10)?"\n"+new String(dataResponse):"")+"\n\n");
				}
			}
			if (Debugger.atDebugLevel(DEBUG_LEVEL)) Logger.debug("UDPClient", "receiveDatagram()",
					"--> Receiving UDP packet (size = "+getFragmentSize(dataResponse)+
					" of "+65536+
					" buffer) "+(Debugger.atDebugLevel(10)?"\n"+new String(dataResponse):"")+"\n\n");
			
			// This holds when the first datagram read was itself the marker, with no data
			// fragments before it.
			if (Util.isEndFragment(dataResponse)){
				Logger.error("A UDP out-of-sync detected for end-of-fragment packet!");
				throw new UDPOutOfSyncException("A UDP out-of-sync detected for end-of-fragment packet!");
			}
			// setData replaces both the buffer and the length, so getData returns the joined
			// bytes.
			packet.setData(dataResponse);
			return packet;
		}
		catch(SocketTimeoutException e){
			Logger.error("UDPClient","receiveDatagram()","Timed out waiting for server's acknowledgement", e);
		    throw new CommunicationException("Timed out waiting for server's acknowledgement", e);
		}
		catch(IOException e){
			Logger.error("UDPClient","receiveDatagram()","IOException occured "+e.getMessage(), e);
		    throw new CommunicationException("Error executing UDP socket on client", e);
		}
		catch(Exception e){
			Logger.error("UDPClient","receiveDatagram()","Exception occured "+e.getMessage(), e);
		    return null;
		}
	}
	
	
	public void handleAction() {
		if (Debugger.atDebugLevel(6)) Logger.debug(this.getClass(),
				"handleAction()", "Error in running thread "+this.getClass());
	}
	
	
	public synchronized byte[] getReceivedData(){
		return _dataReceived;
	}
	
	/**
	 * Example: 70000 bytes become two full 32768-byte chunks, then 4464 bytes in a zero-padded
	 * third buffer, then the marker, so four datagrams are sent. 32000 bytes are sent as they are
	 * plus the marker. 1000 bytes go as one datagram with no marker.
	 */
	public static void sendDatagram(DatagramSocket socket, byte[] data, InetAddress receiverAddress, int remotePort) throws CommunicationException{
		
		int DEBUG_LEVEL=9;
		try{
			
			if (Debugger.atDebugLevel(DEBUG_LEVEL)) Logger.debug("UDPClient","sendDataGram()",
					"Sending UDP packet (size "+data.length+")"+(Debugger.atDebugLevel(10)?"\n"+new String(data):"")+"\n\n");
			int packetLength = data.length;
			byte[] packet = new byte[32768];
			int i=0;
			Vector packets = new Vector();
			if (packetLength >= 32768){
				if (Debugger.atDebugLevel(DEBUG_LEVEL)) Logger.debug("UDPClient","sendDataGram()",
						"Packet length ("+packetLength+") is greater than channel capacity ("+32768+
						"). Fragmentation is needed");
				while(packetLength >= 32768){
					System.arraycopy(data, i*32768, packet, 0, 32768);
					packets.add(packet);
					i++;
					packetLength = packetLength-32768;
					packet = new byte[32768];
				}
				System.arraycopy(data, i*32768, packet, 0, packetLength);
				packets.add(packet);
				
			}
			else{
				if (packetLength >= 31768){
					// i only acts as a flag here, so that the marker is appended below.
					i++; // force it add the end-of-fragment tag to indicate no more fragments
					packets.add(data);
				}
				else{
					packets.add(data);
				}				
			}
			
			if (i>0){
				// add end-of-fragment message as the last packet...
				packets.add(Util.getEndFragmentMessage().getBytes());
				if (Debugger.atDebugLevel(DEBUG_LEVEL)) Logger.debug("UDPClient","sendDataGram()",
						"Adding end-of-fragment \n"+new String((byte[])packets.lastElement()));
			}
			for (int k=0; k<packets.size(); k++){
				packet = (byte[]) packets.get(k);
				if (Debugger.atDebugLevel(DEBUG_LEVEL)) Logger.debug("UDPClient","sendDataGram()",
						"Sending UDP fragment["+k+"] size "+getFragmentSize(packet)+" from "+socket.getLocalAddress()+
						":"+socket.getLocalPort()+" to "+receiverAddress.getHostAddress()+":"+remotePort);   
				DatagramPacket sendPacket = new DatagramPacket(packet, packet.length, receiverAddress, remotePort);
				socket.send(sendPacket);
				// Pauses 200 ms between datagrams but not after the last one; the receiver sleeps
				// 50 ms between reads.
				if (k<packets.size()-1){
					try{
				    	// wait 200 milli-second					
						Thread.sleep(200);
					}
					catch(InterruptedException ie){}
				}
			}
		}
		catch(IOException e){
			Logger.error(e);
		    throw new CommunicationException("Failed to send datagram packet due to: "+e.getMessage(), e);
		}
		catch(AutoMedException e){
			Logger.error(e);
		    throw new CommunicationException("Failed to send datagram packet due to: "+e.getMessage(), e);
		}
		
	}
	
	/**
	 * trim drops leading and trailing characters at or below a space, zero padding included, so a
	 * padded 4464-byte chunk measures 4464.
	 */
	private static int getFragmentSize(byte[] fragment){
		return (new String(fragment).trim().getBytes().length);
	}
}
