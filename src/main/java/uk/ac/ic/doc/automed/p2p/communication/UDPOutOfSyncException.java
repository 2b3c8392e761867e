/*
 * Signals that receiveDatagram got an end-of-fragment marker with no data fragments before it.
 */
package uk.ac.ic.doc.automed.p2p.communication;

public class UDPOutOfSyncException extends CommunicationException
{

	public UDPOutOfSyncException()
	{
		super();
	}

	public UDPOutOfSyncException(String message)
	{
		super(message);
	}

	public UDPOutOfSyncException(Throwable cause)
	{
		super("", cause);
	}

	public UDPOutOfSyncException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
