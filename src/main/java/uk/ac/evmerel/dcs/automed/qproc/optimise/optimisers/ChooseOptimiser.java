/*
 * Reduces each two-argument choose application to just one of its arguments, keeping the one whose
 * tree holds fewer function applications and comprehensions. apply walks the tree bottom-up and
 * calls applyRules at every application node. applyRules scores both arguments with
 * getNumOfFunctions and applies the PatternRule that keeps $x or the one that keeps $y. optimise
 * repeats passes until one changes nothing.
 */
package uk.ac.evmerel.dcs.automed.qproc.optimise.optimisers;

import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.optimise.PatternRule;
import uk.ac.ic.doc.automed.qproc.opti.QueryOptimisationException;

/**
 * Reorganises the choose operator if possible.
 */
public class ChooseOptimiser extends Optimiser {

	private PatternRule[] chooseRule = {new PatternRule("choose $x $y", "$x"), new PatternRule("choose $x $y", "$y")};

	
	/**
	 * Special constructors get negative codes (Range -1, Void -2, Any -3). Every other cell gets
	 * its count, which is never negative, so the sign separates the two kinds.
	 */
	public int getNumOfFunctions(Cell c) {
		if (c.representsConstructor("Range"))
			return -1;
		else if (c.isConstructor("Void"))
			return -2;
		else if (c.isConstructor("Any"))
			return -3;
		else
			return countNumOfFunctions(c);
	}
	
	/**
	 * For f a b, the loop walks the application spine and adds the counts of b and then a, so the
	 * result is 1 when neither argument contains functions. A comprehension or let also counts its
	 * two parts. Cells of any other kind count 0.
	 */
	private int countNumOfFunctions(Cell c) {
		
		int count = 0;
		
		if (c.representsFunction()) {
			count++;
			while(c.isApply()) {
				count += countNumOfFunctions(c.r());
				c = c.l();
			}
		} else if (c.representsComprehension()) {
			count++;
			count += countNumOfFunctions(c.r());
			count += countNumOfFunctions(c.l().r());
		} else if (c.representsGenerator()) {
			count += countNumOfFunctions(c.r());
		} else if (c.representsLet()) {
			count += countNumOfFunctions(c.r());
			count += countNumOfFunctions(c.l().r());
		}
		return count;
	}
	
	private boolean applyRules(Cell c) throws Exception {
		if (c.representsFunction("choose",2)) {
			int numOfLeftArg = getNumOfFunctions(c.l().r());
			int numOfRightArg = getNumOfFunctions(c.r());
			// Both scores ordinary: keep the cheaper argument, and the left one on a tie (2
			// against 3 keeps $x). If exactly one side is special, the other side is kept.
			if (numOfLeftArg >=0 && numOfRightArg >= 0) {
				if (numOfLeftArg <=  numOfRightArg) {
					// apply choose rule 1
					chooseRule[0].apply(c);
					return true;
				} else if (numOfLeftArg > numOfRightArg) {
					// apply choose rule 2
					chooseRule[1].apply(c);
					return true;
				}
			} else if (numOfLeftArg < 0 && numOfRightArg < 0) {
					// Both special: keep the larger code, so Any (-3) on the left against Range
					// (-1) on the right keeps Range. On a tie the right argument is kept.
					if (numOfLeftArg <= numOfRightArg) {
						// apply choose rule 2
						chooseRule[1].apply(c);
						return true;
					}
					else {
						// apply choose rule 1
						chooseRule[0].apply(c);
						return true;
					}
			} else if (numOfLeftArg < 0) {
				// apply rule choose rule 2
				chooseRule[1].apply(c);
				return true;
				
			} else {
				// numOfRightArg < 0
				// apply rule choose rule 1
				chooseRule[0].apply(c);
				return true;
				
			}
		}
		return false;
	}
	
	@Override
	public boolean apply(Cell c) throws Exception {
		// Children are rewritten before the node itself, and all three calls run even when an
		// earlier one made a change.
		boolean changedThis = false;
		boolean changedLeft = false;
		boolean changedRight = false;
		
		if(c.isApply()) {
			changedThis = apply(c.l());
			changedLeft = apply(c.r());
			changedRight = applyRules(c);
		}
		
		return changedThis || changedLeft || changedRight;
	}

	/**
	 * Returns true if any pass changed q. Any failure is wrapped in QueryOptimisationException.
	 */
	public boolean optimise(Cell q) throws QueryOptimisationException {
		try {
			boolean changedThis = false, changedCurrent = false;
			do {
				changedCurrent = this.apply(q);
				if (!changedThis && changedCurrent)
					changedThis = true;
			} while (changedCurrent);
			return changedThis;
		} catch (Exception exc) {
			throw new QueryOptimisationException("Error during optimisation.", exc);	
		}
	}
}
