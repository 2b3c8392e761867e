package uk.ac.evmerel.dcs.automed.qproc.functions.comparison;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.ModifiedArray;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * Extends the original group such that the given function is applied
 * to the collection of values of each group
 * <p/>
 */
public class GroupCompute extends Group {
    /**
     * Group's constructor runs first, so typeList also holds its three one-argument signatures.
     * arity is then raised from 1 to 2: the function comes first and the collection second.
     */
    public GroupCompute() throws ParseException {
        arity = 2;
        typeList.add(new ASG("((List b) -> c) -> (List (Product2 a b)) -> (List (Product2 a c))"));
        typeList.add(new ASG("((Bag b) -> c) -> (Bag (Product2 a b)) -> (Bag (Product2 a c))"));
        typeList.add(new ASG("((Set b) -> c) -> (Set (Product2 a b)) -> (Set (Product2 a c))"));

    }

    public Cell perform(Cell[] args, Evaluator evaluator) throws TypeException, QProcException {
        // Only args[1], the collection, is evaluated here. The function in args[0] is left as
        // given.
        evaluator.evaluate(args[1]);

        if (args[1].isConstructor("Void") || args[1].isConstructor("Null") || args[1].isConstructor("Any"))
            return args[1];
        else {
            ModifiedArray marray;
            String colType = ASG.getColType(args[1]);

            // Any constructor cell is returned unchanged here, and that includes an empty
            // collection.
            if (args[1].isConstructor())
                return args[1];

            marray = new ModifiedArray(args[1]);
            marray.sort();

            marray = marray.grouplist(colType);

            // ModifiedArray positions run from 1 to size() inclusive.
            for (int i = 1; i <= marray.size(); i++) {
                // Each group's value collection is paired in place with args[0], so the grouping
                // and key order are kept.
                Cell node = marray.at(i);
                // creates a new node with arg0 as left node and node.r as the right
                node.set_r(new Cell(args[0], node.r()));
            }

            // sets are sorted again after grouping
            if (colType.equals("Set"))
                marray.sort();

            return marray.returnGraph(colType);
        }
    }
}
