package uk.ac.evmerel.dcs.automed.qproc.iql;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * An IQL graph does not have the shape a rewrite of IQLUtility expects.
 */
public class IQLException extends AutoMedException
{
	/**
	 * Keeps only the message; the caller writes the offending graph into it.
	 */
	public IQLException(String msg)
	{
		super(msg);
	}
}
