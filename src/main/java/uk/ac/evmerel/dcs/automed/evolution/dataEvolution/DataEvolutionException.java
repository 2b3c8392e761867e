/*
 * Checked exception for data evolution failures, carrying only a detail message.
 */
package uk.ac.evmerel.dcs.automed.evolution.dataEvolution;

import uk.ac.evmerel.dcs.automed.evolution.EvolutionException;

public class DataEvolutionException extends EvolutionException 
{

	public DataEvolutionException(String message) 
	{
		super(message);

	}

}
