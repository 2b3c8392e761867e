package uk.ac.evmerel.dcs.automed.qproc.optimise.optimisers;

import java.util.logging.Logger;

import uk.ac.evmerel.dcs.automed.qproc.QProcLogger;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.ic.doc.automed.qproc.opti.QueryOptimisationException;

/** This abstract class defines 
 * the methods that a query optimiser must implement
 *
 */
abstract class Optimiser{
	
	/** The logger to be used by this Optimiser */
	protected Logger logger = QProcLogger.getLogger();
	
	
	/** Optimise the ASG with a certain technique */
	public boolean optimise(ASG asg){
		// Any failure ends the whole process with exit status -1, so callers of this overload
		// never see an exception.
		try{
			boolean effect = optimise(asg.root());
			if(effect){
				logger.finer("[Optimiser] Had effect.");
			}
			
			return effect;
		}catch(Exception e){
			System.err.println("Query processing stopped due to error in optimisation!");
			logger.info("Query processing stopped due to error in optimisation!");
			e.printStackTrace();
			System.exit(-1);
			
			// Needed only to compile; System.exit does not return normally.
			return false;
		}
	}

	/** Optimise the subtree starting from this node
	 * 
	 * @param cell the starting node
	 * @return has this Optimiser produced changes in the subtree
	 * @throws QueryOptimisationException 
	 */
	abstract boolean optimise(Cell cell) throws QueryOptimisationException;

	/** Apply this Optimiser's rules once to the subtree starting from this node; by default
	 * the same as optimising it.
	 *
	 * @param c the starting node
	 * @return has this Optimiser produced changes in the subtree
	 * @throws Exception if a rule fails
	 */
	public boolean apply(Cell c) throws Exception {
		return optimise(c);
	}
	

}
