package uk.ac.evmerel.dcs.automed.xml.xmldssGraph;

import uk.ac.evmerel.dcs.automed.xml.XMLException;

/**
 * An XMLDSS graph cannot be built or used as asked, e.g. it is not a tree.
 */
public class XMLDSSGraphException extends XMLException {

	public XMLDSSGraphException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause, so callers can inspect what made the graph step
	 * fail.
	 */
	public XMLDSSGraphException(String message, Throwable cause) {
		super(message, cause);
	}
}
