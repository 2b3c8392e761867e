package uk.ac.evmerel.dcs.automed.qproc.iql;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;

/**
 * A function was applied to a value of a type it does not take.
 */
public class TypeException extends QProcException
{
	/**
	 * This carries only a message, which it passes unchanged to QProcException.
	 */
	public TypeException(String msg)
	{
		super(msg);
	}
}
