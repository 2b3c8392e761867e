package uk.ac.ic.doc.automed.p2p.communication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;

/**
 * TCP client for sending data to server and for handling server's response
 * <P>
 * Server response will be handled by handler object set using constructor of
 * the class (or passed to the setDataToSend() method). An <code>InetAddress</code>
 * of host on that the server runs, an instance of <code>PrintStream</code> associated
 * with client's socket, and an instance of an object implementing <code>ResponseHandler
 * Interface</code>
 * 
 *
 */
public class TCPClient extends AbstractClient 
{
/**
 * Upper bound on the response size. Bytes past it are not read.
 */
private int _readBufferSize;

/**
 * Create a client instance, specifying client handler,
 * and buffer size that the socket created by the client
 * will use
 * 
 * @param _handler
 * @param _bufferSize
 */
public TCPClient(
		RequestListener _handler,
		int _bufferSize) {

	this(null, 0, _handler, _bufferSize);
	
}

public TCPClient(
		String _hostName,
		int _port,
		RequestListener _handler,
		int _bufferSize) {

	super(_hostName, _port, _handler);
	_readBufferSize= _bufferSize;
}

public void runAction() throws AutoMedException
{
	try {
		
		if (dataToSend != null) {
	
			// A new connection is opened on every call. Nothing is reused between runs.
			Socket s = new Socket(serverHostName, serverPort);
			s.setSoTimeout(10000); // this socket will timeout in 10 seconds 
			// i.e. when server does not respond within that time
		
			InetAddress remoteHost = InetAddress.getByName(serverHostName);
			
			PrintStream destination = new PrintStream(s.getOutputStream());
			if (Debugger.atSectionDebugLevel(3, 9)) {
				Logger.debug(
					this.getClass(),
					"runAction()",
					"sending TCP packet (size = " + dataToSend.length + ") to " + 
					serverHostName + ":" + serverPort + " \n\n" +
					new String(dataToSend) + "\n\n");
			}
			
		
			destination.write(dataToSend);
			// Half-closes the connection so the server reaches end of stream on the request while
			// the reply can still be read.
			s.shutdownOutput();
		
			if (ackExpected) {
			
				// read server's response
				BufferedInputStream inStr = new BufferedInputStream(s.getInputStream());
				// Reads until the server closes or the buffer fills. For example, a 6000-byte
				// reply with a 4096 buffer yields only the first 4096 bytes.
				byte[] buf = readBytes(inStr, _readBufferSize);
			
				if (Debugger.atSectionDebugLevel(3, 9)) {
					Logger.debug(
						this.getClass(),
						"runAction()",
						"received TCP packet (size = " + buf.length + "): \n\n" +
						new String(buf) + "\n\n");
				}
			
				Map elements = new HashMap();
				// The handler can answer on the same connection through OUTPUT_STREAM.
				elements.put(ResponseHandler.OUTPUT_STREAM, destination);
				elements.put(ResponseHandler.REMOTE_ADDRESS, remoteHost);
				elements.put(ResponseHandler.SRC_ADDRESS, s.getLocalAddress());
			
				ResponseHandler rh = 
					new ResponseHandler("tcp", elements);
				
			
				// The handler runs before the socket is closed, so it can still write to the
				// stream.
				handler.handleRequest(buf, rh);
			
			}
		
			s.close();
		
		} else {
			
			if (Debugger.atSectionDebugLevel(3, 9)) {
				Logger.debug(
					this.getClass(),
					"runAction()",
					"No data to send");
			}
			
		}
	} catch (SocketException se) {
		
		throw new CommunicationException("Error creating TCP socket on client", se);
		
	} catch (SocketTimeoutException ste) {
		
		// A timeout is an error only when a response was expected. Otherwise it is just logged.
		if (ackExpected) {
			throw new CommunicationException(
				"Timed out waiting for server's acknowledgement", ste);
		} else {
			Logger.debug(
				"TCPClient",
				"runAction()",
				"Timed out waiting for server's acknowledgement");
			
			ste.printStackTrace();
		}
		
	} catch (IOException ioe) {
		
		throw new CommunicationException("Error running TCP socket on client", ioe);
		
	}
}

/**
 * Only logs, at debug level 6 and above.
 */
public void handleAction()
{
	if (Debugger.atDebugLevel(6)) {
		Logger.debug(this.getClass(),
			"handleAction()",
			"Error in running thread " + this.getClass());
	}
}

protected static byte[] readBytes(InputStream _is, int _buffSize) throws IOException
{
	byte[] buff = new byte[_buffSize];
	int offset = 0, temp; 
	
	// A read of 0 bytes cannot happen while space remains. The loop ends at end of stream or when
	// the buffer is full.
	while((temp = _is.read(buff, offset, _buffSize - offset)) != -1) {
		offset += temp;
		if (offset >= _buffSize) break;
	}
	
	// Only the offset bytes read go through a String in the platform charset.
	return new String(buff, 0, offset).getBytes();
}


}
