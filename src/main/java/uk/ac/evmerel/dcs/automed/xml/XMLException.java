package uk.ac.evmerel.dcs.automed.xml;

/**
 * An error in reading, restructuring or materialising XML. It is the toolkit's XML exception
 * (uk.ac.ic.doc.automed.xml.XMLException) with the exception that caused it kept.
 */
public class XMLException extends uk.ac.ic.doc.automed.xml.XMLException {

	public XMLException(String message) {
		super(message);
	}

	public XMLException(String message, Throwable cause) {
		// The parent constructor used here takes only the message, so the cause is attached
		// afterwards through initCause.
		super(message);
		initCause(cause);
	}
}
