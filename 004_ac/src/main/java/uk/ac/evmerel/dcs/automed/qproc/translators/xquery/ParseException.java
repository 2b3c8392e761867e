package uk.ac.evmerel.dcs.automed.qproc.translators.xquery;

/**
 * An XQuery that {@link XQuery2IQL} cannot read.
 */
public class ParseException extends Exception {
	public ParseException(String m) {
		super(m);
	}
}
