package uk.ac.evmerel.dcs.automed.qproc;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * Checked exception of the query processor (parsing aside): unexpected input, type and
 * evaluation errors of the phases that rewrite and evaluate an ASG.
 */
public class QProcException extends AutoMedException
{
	public QProcException(String msg)
	{
		super(msg);
	}

	/**
	 * Keeps the lower-level exception as the cause. The phase wrappers in TempQueryProcessor use
	 * this form.
	 */
	public QProcException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
