package uk.ac.evmerel.dcs.automed.qproc.functions.collections;

import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * Single returns a list with a single element.
 * Single is a polymorphic function with one type as shown in its
 * constructor.
 * 
 **/

public class Single extends BuiltInFunction {
	
	public Single () throws ParseException {
		
		arity = 1;
		
		typeList.add(new ASG("a -> (List a)"));
	}
	
	@Override
	public Cell perform(Cell[] args, Evaluator eve) throws TypeException {
		// The argument is wrapped as given, without evaluation, into a one-element list; the type
		// accepts any element.
		return args[0].singleton();
	}
}
