package uk.ac.evmerel.dcs.automed.evolution;

/**
 * Checked base exception for evolution failures, carrying only a message.
 */
public class EvolutionException extends Exception 
{
	/**Constructs a <tt>EvolutionException</tt> with the given detail message.
	 * @param message the detail message.
	 */
	public EvolutionException (String message)
	{
		super(message);
	}

}
