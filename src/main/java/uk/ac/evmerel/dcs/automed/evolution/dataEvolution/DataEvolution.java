package uk.ac.evmerel.dcs.automed.evolution.dataEvolution;

import uk.ac.evmerel.dcs.automed.evolution.Evolution;
import uk.ac.evmerel.dcs.automed.evolution.schemaModelEvolution.SMEvolutionException;

/**Abstract class for data evolution.
 * 
 */
public abstract class DataEvolution implements Evolution 
{
	/**
	 * Defaults to EVOLVE_DATA; subclasses can reassign this protected field.
	 */
	protected int evolutionType =EVOLVE_DATA; 
	
	public int getEvolutionType()
	{
		return this.evolutionType;
	}
	
	/**This is a placeholder for all manners of changes to the specific data source, 
	 * such as  removal, addition and updation. It is left to the implementing 
	 * class to implement the evolution.
	 */
	public void processEvolution() throws SMEvolutionException 
	{
		// This default only prints the class name; subclasses override it to do the actual
		// evolution.
		System.out.println(this.getClass().getName() +":processEvolution()");
	}
}
