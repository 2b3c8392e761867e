package uk.ac.evmerel.dcs.automed.xml;

/**
 * A transformation of an XML schema towards another failed while restructuring.
 */
public class XMLRestructuringException extends XMLException {

	public XMLRestructuringException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause, so its stack trace is reported along with this
	 * one.
	 */
	public XMLRestructuringException(String message, Throwable cause) {
		super(message, cause);
	}
}
