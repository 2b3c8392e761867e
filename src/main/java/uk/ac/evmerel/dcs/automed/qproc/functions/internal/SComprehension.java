package uk.ac.evmerel.dcs.automed.qproc.functions.internal;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.ModifiedArray;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * The set comprehension <code>S[h | q1; ...; qn]</code>, held with the head SComp: as the list
 * comprehension, then sorted without duplicates, as sets are kept.
 */
public class SComprehension extends Comprehension {

	public SComprehension() throws ParseException {
		typeList.clear();
		typeList.add(new ASG("Qualifier -> a -> (Set a)"));
	}

	protected String kind() {
		return "SComp";
	}

	protected String colType() {
		return "Set";
	}

	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		Cell result = super.perform(args, e);
		// A Void, Null or Any result, or any other that is not an application, is returned without
		// sorting.
		if (!result.isApply())
			return result;
		// Elements are evaluated before sorting, so they are ordered by value.
		e.evaluate(result);
		ModifiedArray elements = new ModifiedArray(result);
		elements.sort();
		return elements.removeDuplicates().returnGraph("Set");
	}
}
