package uk.ac.evmerel.dcs.automed.xml.materialisation;

import uk.ac.evmerel.dcs.automed.xml.XMLException;

/**
 * The extent of a schema could not be materialised as an XML document.
 */
public class XMLMaterialisationException extends XMLException {

	/**
	 * For failures with no underlying exception, such as a schema that is not XMLDSS.
	 */
	public XMLMaterialisationException(String message) {
		super(message);
	}

	/**
	 * Keeps the cause, so the underlying parse or processing error stays reachable through
	 * getCause.
	 */
	public XMLMaterialisationException(String message, Throwable cause) {
		super(message, cause);
	}
}
