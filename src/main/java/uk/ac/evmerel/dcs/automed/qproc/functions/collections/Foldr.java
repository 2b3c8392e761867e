package uk.ac.evmerel.dcs.automed.qproc.functions.collections;

import java.util.ArrayList;
import java.util.List;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * <code>foldr f z c</code>: f applied from the right, <code>f a1 (f a2 (... (f an z)))</code> for the elements a1...an of c. Void gives z; Null and Any stay as they are.
 */
public class Foldr extends BuiltInFunction {

	public Foldr() throws ParseException {
		arity = 3;
		typeList.add(new ASG("(a -> b -> b) -> b -> (List a) -> b"));
	}

	public Cell perform(Cell[] args, Evaluator e) throws TypeException, QProcException {
		// Void is tested before special, which would otherwise return Void itself.
		e.weakHeadNF(args[2]);
		if (args[2].isConstructor("Void"))
			return args[1];
		if (CollectionArgs.special(args[2]))
			return args[2];
		CollectionArgs.spine(args[2], "foldr", e);
		// The spine only links forward, so the elements are collected first and then walked
		// backward.
		List elements = new ArrayList();
		for (Cell c = args[2]; c.isApply(); c = c.r())
			elements.add(c.l().r());
		Cell acc = args[1];
		for (int i = elements.size() - 1; i >= 0; i--)
			acc = new Cell(new Cell(args[0], (Cell) elements.get(i)), acc);
		return acc;
	}
}
