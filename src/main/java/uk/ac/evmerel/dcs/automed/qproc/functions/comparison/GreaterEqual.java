package uk.ac.evmerel.dcs.automed.qproc.functions.comparison;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * Compares two values for their greater-than-or-equal relationship
 * <p/>
 */
public class GreaterEqual extends BuiltInFunction {
    public GreaterEqual() throws ParseException {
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

        // A zero result counts as well, so equal values give True.
        if (Comparisons.compareNodes(args[0], args[1]) >= 0)
            return new Cell(6, "True");
        else
            return new Cell(6, "False");
    }
}
