package uk.ac.evmerel.dcs.automed.qproc.functions.comparison;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.functions.ModifiedArray;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * Groups the values of a flat collection of pairs into a collection of pairs
 * where the left value of each pair output is a group key, and the right value
 * is the collection of corresponding values for that key.
 * <p/>
 */
public class Group extends BuiltInFunction {
    public Group() throws ParseException {
        arity = 1;

        // There is one signature per collection kind, and the inner group has the same kind as the
        // input. For example, a Bag of pairs yields Bag groups.
        typeList.add(new ASG("(List (Product2 a b)) -> (List (Product2 a (List b)))"));
        typeList.add(new ASG("(Bag (Product2 a b)) -> (Bag (Product2 a (Bag b)))"));
        typeList.add(new ASG("(Set (Product2 a b)) -> (Set (Product2 a (Set b)))"));
    }

    public Cell perform(Cell[] args, Evaluator evaluator) throws TypeException, QProcException {
        evaluator.evaluate(args[0]);
        // Void, Null and Any are returned unchanged before any collection type is looked up.
        if (args[0].isConstructor("Void") || args[0].isConstructor("Null") || args[0].isConstructor("Any"))
            return args[0];
        else {
            ModifiedArray marray;
            String colType = ASG.getColType(args[0]);

            // An empty collection is returned as is, so sorting and grouping never see zero
            // elements.
            if (args[0].isCollectionNilConstructor())
                return args[0];

            marray = new ModifiedArray(args[0]);
            // The pairs are sorted before grouplist is called.
            marray.sort();

            // colType is passed so the groups are built with the input's collection kind.
            marray = marray.grouplist(colType);

            // sets are sorted again after grouping
            if (colType.equals("Set"))
                marray.sort();

            return marray.returnGraph(colType);
        }
    }
}
