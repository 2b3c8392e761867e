package uk.ac.evmerel.dcs.automed.qproc.functions.collections;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * Checks shared by the collection functions.
 */
class CollectionArgs {

	/**
	 * @return whether c is Void, Null or Any, which the collection functions handle apart.
	 */
	static boolean special(Cell c) {
		return c.isConstructor("Void") || c.isConstructor("Null") || c.isConstructor("Any");
	}

	/**
	 * @return the kind of the collection c: "List", "Bag" or "Set".
	 * @throws TypeException if c is not a collection.
	 */
	static String kind(Cell c, String function) throws TypeException, QProcException {
		// The error names the calling function so that the message points at the right call.
		if (!c.representsCollection())
			throw new TypeException("Function " + function + " takes a collection, not " + new ASG(c));
		return ASG.getColType(c);
	}

	/**
	 * Reduces the spine of the collection c, so that its elements can be walked through r().
	 */
	static void spine(Cell c, String function, Evaluator e) throws TypeException, QProcException {
		// Only the spine is reduced, never the elements. Each tail is in head form before isApply
		// tests it.
		e.weakHeadNF(c);
		kind(c, function);
		// Each step reduces the next tail, which the following round then tests.
		for (; c.isApply(); c = c.r())
			e.weakHeadNF(c.r());
	}
}
