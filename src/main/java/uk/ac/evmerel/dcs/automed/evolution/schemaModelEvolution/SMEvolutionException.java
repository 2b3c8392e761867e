package uk.ac.evmerel.dcs.automed.evolution.schemaModelEvolution;

import uk.ac.evmerel.dcs.automed.evolution.EvolutionException;

/**
 * Evolution failure raised for the evolution of a schema model; it carries only a message.
 */
public class SMEvolutionException extends EvolutionException 
{

	/**
	 * There is no constructor taking a cause, so failures are wrapped by message only.
	 */
	public SMEvolutionException(String message) 
	{
		super(message);
	}

}
