package uk.ac.evmerel.dcs.automed.qproc.iql;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * IQL text that QLexer or QParser cannot read.
 */
public class ParseException extends AutoMedException
{
	/**
	 * The message is the only detail this exception carries; no cause is attached.
	 */
	public ParseException(String msg)
	{
		super(msg);
	}
}
