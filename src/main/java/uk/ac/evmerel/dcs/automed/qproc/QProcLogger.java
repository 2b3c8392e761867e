package uk.ac.evmerel.dcs.automed.qproc;

import java.util.logging.Logger;

/**
 * Gives the query processor's classes their shared <code>java.util.logging</code> logger.
 */
public class QProcLogger
{
	/** The name of the query processor's logger. */
	public static final String LOGGER_NAME = "uk.ac.evmerel.dcs.automed.qproc";

	public static Logger getLogger()
	{
		// Logger.getLogger returns the same named logger on each call, so levels set on it apply
		// to every class.
		return Logger.getLogger(LOGGER_NAME);
	}
}
