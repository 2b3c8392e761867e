/*
 * Exception that wraps transport failures for the client, server and response-handler code.
 */
package uk.ac.ic.doc.automed.p2p.communication;

import uk.ac.ic.doc.automed.AutoMedException;

public class CommunicationException extends AutoMedException 
{

public CommunicationException() {
	super();
}

public CommunicationException(String _s) {
	super(_s);
}

/**
 * An empty message is passed so that only the cause is kept.
 */
public CommunicationException(Throwable _th) {
	super("", _th);
}

public CommunicationException(String _s, Throwable _th) {
	super(_s, _th);
}
}
