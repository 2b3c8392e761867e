package uk.ac.ic.doc.automed.wrappers.ssdfunctions;

import java.util.HashMap;
import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * <code>generateSID x</code>: the next number, from 1, of the sequence of x (a value, e.g. the
 * identifier of a parent node), numbering the nodes that share x in the order asked for.
 */
public class generateSID extends BuiltInFunction {

    /** the text of x -> the last number given for it */
    private static final Map sequences = new HashMap();

    public generateSID() throws ParseException {
        arity = 1;
        typeList.add(new ASG("a -> Integer"));
    }

    public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
        // Unlike generateGID, the argument is evaluated before its text becomes the key.
        e.evaluate(args[0]);
        String key = new ASG(args[0]).toString();
        // Lookup, increment and put happen under one lock, so two threads asking for the same key
        // never get the same number. The map is never cleared, so numbering carries on across
        // queries in one run.
        synchronized (sequences) {
            Integer n = (Integer) sequences.get(key);
            // The first request for a key gives 1: three calls under one parent give 1, 2, 3, and
            // another parent starts again at 1.
            n = Integer.valueOf(n == null ? 1 : n.intValue() + 1);
            sequences.put(key, n);
            return new Cell(Cell.INTEGER, n.intValue());
        }
    }
}
