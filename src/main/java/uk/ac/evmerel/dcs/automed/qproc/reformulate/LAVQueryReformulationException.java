package uk.ac.evmerel.dcs.automed.qproc.reformulate;

import uk.ac.ic.doc.automed.qproc.refo.QueryReformulationException;

/**
 * Reformulation under LAV semantics (inverse rules) failed.
 */
public class LAVQueryReformulationException extends QueryReformulationException {
	/**
	 * Holds a message only, with no cause.
	 */
	public LAVQueryReformulationException(String msg) {
		super(msg);
	}
}
