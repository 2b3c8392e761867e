package uk.ac.evmerel.dcs.automed.qproc.functions.comparison;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * Returns True if two values are equal.
 * <p/>
 */
public class Equals extends BuiltInFunction {
    public Equals() throws ParseException {
        arity = 2;
        typeList.add(new ASG("a -> a -> Boolean"));
    }

    /**
     * Each argument is evaluated in full, so tuples and collections are compared by their values.
     */
    public Cell perform(Cell[] args, Evaluator evaluator) throws TypeException, QProcException {
        evaluator.evaluate(args[0]);
        evaluator.evaluate(args[1]);

        // Comparisons.compareNodes throws exception if the two node types are incomparable
        if (Comparisons.compareNodes(args[0], args[1]) == 0)
            return new Cell(6, "True");
        else
            return new Cell(6, "False");
    }
}
