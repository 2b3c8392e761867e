package uk.ac.evmerel.dcs.automed.qproc.optimise;

import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;

/**
 * Rewrites a fold of the table applied to an empty collection (Nil, SNil or BNil) to the fold's
 * value on it, e.g. <code>count []</code> to 0.
 */
public class FoldNilRule {

	private final StandardFoldFunctionTable table;

	public FoldNilRule(StandardFoldFunctionTable t) {
		table = t;
	}

	/**
	 * @return whether c was such a fold and was rewritten in place.
	 */
	public boolean apply(Cell c) throws Exception {
		// The only match is a plain name applied to exactly one argument that is an empty
		// collection, e.g. count [].
		if (!c.isApply() || c.l().isApply() || !c.r().isCollectionNilConstructor())
			return false;
		Cell unit = table.unit(c.l().text());
		if (unit == null)
			return false;
		// unit() makes a new cell on each call, so the rewritten cell shares nothing with the
		// table.
		c.mimicThisCell(unit);
		return true;
	}
}
