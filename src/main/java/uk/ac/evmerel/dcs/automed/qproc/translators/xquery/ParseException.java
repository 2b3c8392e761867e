package uk.ac.evmerel.dcs.automed.qproc.translators.xquery;

/**
 * An XQuery that the translator cannot read, or that names elements the XMLDSS lacks.
 */
public class ParseException extends Exception {

	/**
	 * Only a message is kept; read failures pass their text, not their IOException.
	 */
	public ParseException(String message) {
		super(message);
	}
}
