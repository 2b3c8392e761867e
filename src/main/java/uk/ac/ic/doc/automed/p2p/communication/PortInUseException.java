package uk.ac.ic.doc.automed.p2p.communication;

public class PortInUseException extends CommunicationException {

public PortInUseException() {
}

public PortInUseException(String arg0) {
	super(arg0);
}

public PortInUseException(Throwable arg0) {
	super("", arg0);
}

public PortInUseException(String arg0, Throwable arg1) {
	super(arg0, arg1);
}

}
