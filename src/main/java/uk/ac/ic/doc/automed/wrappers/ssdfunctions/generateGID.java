package uk.ac.ic.doc.automed.wrappers.ssdfunctions;

import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;

/**
 * <code>generateGID x</code>: a global identifier for a node of semi-structured data, an integer
 * no other call in this program has given. The argument is not evaluated.
 */
public class generateGID extends BuiltInFunction {

    /**
     * Starts at 0, so the first identifier given in each run is 1.
     */
    private static int last = 0;

    public generateGID() throws ParseException {
        arity = 1;
        typeList.add(new ASG("a -> Integer"));
    }

    public Cell perform(Cell[] args, Evaluator e) {
        // The class is locked because every instance shares the static counter, so two threads
        // never get the same number.
        synchronized (generateGID.class) {
            return new Cell(Cell.INTEGER, ++last);
        }
    }
}
