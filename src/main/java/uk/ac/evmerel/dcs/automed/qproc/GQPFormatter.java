package uk.ac.evmerel.dcs.automed.qproc;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats query processor log records for the console: the level and the message, one line each.
 */
public class GQPFormatter extends Formatter {
	public String format(LogRecord r) {
		// formatMessage fills in the record's parameters, e.g. "[FINE] Beginning query
		// evaluation."
		return "[" + r.getLevel() + "] " + formatMessage(r) + System.lineSeparator();
	}
}
