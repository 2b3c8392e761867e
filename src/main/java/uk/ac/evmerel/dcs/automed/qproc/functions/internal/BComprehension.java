package uk.ac.evmerel.dcs.automed.qproc.functions.internal;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;

/**
 * The bag comprehension <code>B[h | q1; ...; qn]</code>, held with the head BComp: as the list
 * comprehension, building a bag.
 */
public class BComprehension extends Comprehension {

	public BComprehension() throws ParseException {
		// The list type added by the Comprehension constructor is removed, leaving only the bag
		// type.
		typeList.clear();
		typeList.add(new ASG("Qualifier -> a -> (Bag a)"));
	}

	protected String kind() {
		return "BComp";
	}

	protected String colType() {
		return "Bag";
	}
}
