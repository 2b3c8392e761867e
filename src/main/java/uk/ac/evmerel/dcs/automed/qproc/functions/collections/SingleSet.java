/*
 * Defines a one-argument built-in function typed a -> (Set a) that passes its argument to
 * Cell.ssingleton and returns that call's result.
 */
package uk.ac.evmerel.dcs.automed.qproc.functions.collections;

import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.TypeException;

/**
 * SingleSet is a polymorphic function with only one type as in the type
 * constructor.
 * 
 **/

public class SingleSet extends BuiltInFunction {

    public SingleSet() throws ParseException {

	arity = 1;

	typeList.add(new ASG("a -> (Set a)"));
    }

    @Override
    public Cell perform(Cell[] args, Evaluator eve) throws TypeException {
	// The argument goes straight to ssingleton without a call to eve.evaluate first, unlike the
	// collection functions here that evaluate their input before inspecting it.
	return args[0].ssingleton();
    }
}
