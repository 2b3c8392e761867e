package uk.ac.evmerel.dcs.automed.qproc.functions.collections;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.functions.comparison.Comparisons;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * The min function on collections. Min returns the minimum element in a collection. Min is a
 * polymorphic function with three types as shown in its constructor.
 * 
 **/

public class Min extends BuiltInFunction {

    /**
     * Running minimum shared by perform and findmin; perform sets it again on every call.
     */
    private Cell minCell;

    public Min() throws ParseException {

	arity = 1;

	typeList.add(new ASG("(List a) -> a"));
	typeList.add(new ASG("(Bag a) -> a"));
	typeList.add(new ASG("(Set a) -> a"));
    }

    /**
     * Finds the minimum element in the list.
     * 
     * @param c
     *            The cell containing the graph to indicate the next list element.
     * @throws QProcException
     */
    protected void findmin(Cell c) throws QProcException {
	// Any constructor ends the chain; each cell holds its element at l().r() and the rest at r().
	// Strict less-than keeps the first of equal minima.
	if (!c.isConstructor()) {
	    if (Comparisons.compareNodes(c.l().r(), minCell) < 0)
		minCell = c.l().r();
	    findmin(c.r());
	}
    }

    /**
     * Min returns the minimum element in a list.
     */
    @Override
    public Cell perform(Cell[] args, Evaluator eve) throws TypeException,
	    QProcException {

	// The elements are compared, so the whole collection is evaluated.
	eve.evaluate(args[0]);
	// Other cases: Any, Void, Null
	if (args[0].isConstructor("Void") || args[0].isCollectionNilConstructor()
		|| args[0].isConstructor("Null")
		|| args[0].isConstructor("Any"))
	    return new Cell("Null");

	// The first element seeds the minimum.
	minCell = args[0].l().r();
	if (minCell.isCollectionNilConstructor()) {
	    return new Cell("Null");
	}
	findmin(args[0].r());
	return minCell;
    }

}
