package uk.ac.evmerel.dcs.automed.qproc.functions.collections;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.ModifiedArray;
import uk.ac.evmerel.dcs.automed.qproc.functions.comparison.Comparisons;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * The Union function for Collections. Union is a polymorphic function whose
 * types are shown in the type constructor. The duplicates based on the kind of
 * collection are removed.
 * 
 **/

public class Union extends SortDistinct {

	public Union() throws ParseException {

		arity = 2;

		typeList.add(new ASG("(List a) -> (List a) -> (List a)"));
		typeList.add(new ASG("(Bag a) -> (Bag a) -> (Bag a)"));
		typeList.add(new ASG("(Set a) -> (Set a) -> (Set a)"));
	}

	@Override
	/**
	 * Union takes two collections and joins them in order; for sets duplicates are eliminated.
	 */
	public Cell perform(Cell[] args, Evaluator eve) throws TypeException,
			QProcException {

		eve.evaluate(args[0]);
		eve.evaluate(args[1]);

		// When either side is a Range, a plain operand c becomes Range c c. Union is then applied
		// to the lower parts and to the upper parts separately, so Range a b with c gives Range (a
		// union c) (b union c).
		if (args[0].representsConstructor("Range") || args[1].representsConstructor("Range")) {
		    // Copies keep the new cells from sharing the argument graphs.
		    Cell gArg0 = args[0].copyOfGraph();
		    Cell gArg1 = args[1].copyOfGraph();
		    
		    if (!gArg0.representsConstructor("Range")) {
			gArg0 = new Cell(new Cell(new Cell("Range"), gArg0.copyOfGraph()), gArg0.copyOfGraph());
		    }
		    if (!gArg1.representsConstructor("Range")) {
			gArg1 = new Cell(new Cell(new Cell("Range"), gArg1.copyOfGraph()), gArg1.copyOfGraph());
		    }
		    
		    Cell unionFstOperands = new Cell(new Cell(new Cell("union"), gArg0.l().r().copyOfGraph()), gArg1.l().r().copyOfGraph());
		    Cell unionSndOperands = new Cell(new Cell(new Cell("union"), gArg0.r().copyOfGraph()), gArg1.r().copyOfGraph());
		    eve.evaluate(unionFstOperands);
		    eve.evaluate(unionSndOperands);
		    
		    return new Cell(new Cell(new Cell("Range"), unionFstOperands), unionSndOperands);
		}
		
		// Other cases: Any, Void, Null
		if (args[0].isConstructor("Null") || args[1].isConstructor("Null"))
			return new Cell("Null");

		
		// Null is tested before Any, so Null with Any gives Null. Void on either side returns the
		// other argument.
		if (args[0].isConstructor("Any") || args[1].isConstructor("Any"))
			return new Cell("Any");

		if (args[0].isConstructor("Void"))
			return args[1];

		if (args[1].isConstructor("Void"))
			return args[0];


		String baseType = ASG.getColType(args[0]);
		Cell resultGraph;

		Cell cp1;
		Cell cp2;

		ModifiedArray array1 = new ModifiedArray(args[0]);
		ModifiedArray array2 = new ModifiedArray(args[1]);

		// Get rid of these old references to save memory.
		args[0] = null;
		// The arguments are not read after the arrays are built.
		args[1] = null;

		// Both sides are sorted and then merged, so the result is ordered small to large whatever
		// the input order.
		array1.sort();
		array2.sort();

		ModifiedArray arrayUnion = new ModifiedArray();

		// indices point to UNREMOVED elements in the respective lists.
		int i = 1;
		// Indices run from 1 to size.
		int j = 1;

		while (i <= array1.size() && j <= array2.size()) {
			cp1 = array1.at(i);
			cp2 = array2.at(j);

			int comp = Comparisons.compareNodes(cp1, cp2);

			// A matching pair adds one copy and advances both indices, so [1,1,2] with [1,3] gives
			// [1,1,2,3]. Only sets drop the remaining duplicates.
			if (comp == 0) {
				// cp1 = cp2

				arrayUnion.add(cp1);

				i++;
				j++;
			}
			if (comp > 0) {
				// cp1 > cp2

				arrayUnion.add(cp2);

				j++;
			}
			if (comp < 0) {
				// cp1 < cp2

				arrayUnion.add(cp1);

				i++;
			}
		}

		// empty out the ones that are left.
		while (i <= array1.size()) {
			cp2 = array1.at(i);

			arrayUnion.add(cp2);
			i++;
		}

		while (j <= array2.size()) {
			cp2 = array2.at(j);

			arrayUnion.add(cp2);
			j++;
		}

		// If the result collection is a set, get rid of duplicates:
		if (baseType.equals("Set"))
			arrayUnion = arrayUnion.removeDuplicates();

		resultGraph = arrayUnion.returnGraph(baseType);

		return resultGraph;
	}
}
