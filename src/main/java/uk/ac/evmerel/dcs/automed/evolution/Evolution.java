package uk.ac.evmerel.dcs.automed.evolution;

import uk.ac.evmerel.dcs.automed.evolution.schemaModelEvolution.SMEvolutionException;

/* Encapsulates the contract for evolving a particular data source.
 * 
 */
public interface Evolution 
{

	/**This is a placeholder for all manners of changes to the specific data source, 
	 * such as  removal, addition and updation. It is left to the implementing 
	 * class to implement the evolution.
	 */
	public void processEvolution() throws SMEvolutionException;
	
	public int getEvolutionType();
	
	/**
	 * EVOLVE_SCHEMAMODEL and EVOLVE_DATA are the values getEvolutionType returns; the integrated
	 * and extensional pair below reuses 1 and 2, so compare values only within one pair.
	 */
	public static final int EVOLVE_SCHEMAMODEL = 1;
	public static final int EVOLVE_DATA = 2;
	
	public static final int EVOLVE_INTEGRATED_SCHEMA = 1;
	public static final int EVOLVE_EXTENTIONAL_SCHEMA = 2;
	
}
