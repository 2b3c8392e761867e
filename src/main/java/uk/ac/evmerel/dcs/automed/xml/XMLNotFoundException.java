package uk.ac.evmerel.dcs.automed.xml;

/**
 * An XML document that should be at hand is not there, e.g. the parsed instance document of a
 * DOM wrapper.
 */
public class XMLNotFoundException extends XMLException {

	/**
	 * Takes only a message; unlike XMLException, this class has no constructor that accepts a
	 * cause.
	 */
	public XMLNotFoundException(String message) {
		super(message);
	}
}
