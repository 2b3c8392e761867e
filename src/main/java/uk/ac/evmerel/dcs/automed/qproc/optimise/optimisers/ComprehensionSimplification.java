/*
 * Simplifies a comprehension subtree through IQLUtility: the qualifier-based pass always runs, and
 * the equijoin-based pass runs only when the constructor flag was set.
 */
package uk.ac.evmerel.dcs.automed.qproc.optimise.optimisers;

import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.IQLException;
import uk.ac.evmerel.dcs.automed.qproc.iql.IQLUtility;
import uk.ac.ic.doc.automed.qproc.opti.QueryOptimisationException;

/** Simplifies comprehensions using {@link IQLUtility}.
 *  */
public class ComprehensionSimplification extends Optimiser{
	
	private boolean _disjointIDs;
	
	/**
	 * @param disjointIDs whether simplification based on equijoins is also applied
	 */
	public ComprehensionSimplification(boolean disjointIDs){
		_disjointIDs = disjointIDs;
	}


	public boolean optimise(Cell cell) throws QueryOptimisationException{
		boolean effect = false;
	
		if(IQLUtility.simplifyBasedOnQualifiers(cell)){
			effect = true;
		}
		
		// Both passes run even when the first one changed the cell, and the result is true if
		// either pass did.
		if(_disjointIDs){
			try {
				if(IQLUtility.simplifyBasedOnEquijoins(cell)){
					effect = true;
				}
			} catch (IQLException e) {
				// An IQLException from the equijoin pass is rethrown as the optimiser's checked
				// exception.
				throw new QueryOptimisationException(
					"Error during simplification based on equijoins.", e);
			}
		}
		return effect;
	}

}
