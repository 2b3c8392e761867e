package uk.ac.evmerel.dcs.automed.qproc.functions.comparison;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * Compares two values for their greater-than relationship
 * <p/>
 */
public class Greater extends BuiltInFunction {
    public Greater() throws ParseException {
        arity = 2;
        typeList.add(new ASG("a -> a -> Boolean"));
    }

    /**
     * Each argument is evaluated in full before comparing. Incomparable kinds throw
     * QProcException instead of giving False.
     */
    public Cell perform(Cell[] args, Evaluator evaluator) throws TypeException, QProcException {
        evaluator.evaluate(args[0]);
        evaluator.evaluate(args[1]);

        // Only a strictly positive result counts, so equal values give False.
        if (Comparisons.compareNodes(args[0], args[1]) > 0)
            return new Cell(6, "True");
        else
            return new Cell(6, "False");
    }
}
