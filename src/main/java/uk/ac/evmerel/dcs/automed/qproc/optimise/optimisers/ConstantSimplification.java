package uk.ac.evmerel.dcs.automed.qproc.optimise.optimisers;

import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.optimise.FoldNilRule;
import uk.ac.evmerel.dcs.automed.qproc.optimise.PatternRule;
import uk.ac.evmerel.dcs.automed.qproc.optimise.StandardFoldFunctionTable;
import uk.ac.ic.doc.automed.qproc.opti.QueryOptimisationException;

/** It is a class that simplifies the ASG in which it encounters constants like Nil, Void and Any.
 * It calls itself recursively on the subnodes of a cell and then applies its rules to the cell. 
 * These are the rules which help simplify some common constructs.
 * <ul>
 * <li>Null ++ e = Null</li>
 * <li>e ++ Null = Null</li>
 * <li>e ++ Any = Any</li>
 * <li>Any ++ e = Any</li>
 * <li>e ++ Void = e</li>
 * <li>Void ++ e = e</li>
 * <li>Null -- e = Null</li>
 * <li>e -- Null = Null</li>
 * <li>e -- Any = Any</li>
 * <li>Any -- e = Any</li>
 * <li>e ++ Nil = e</li>
 * <li>Nil ++ e = e</li>
 * <li>e ++ SNil = e</li>
 * <li>SNil ++ e = e</li>
 * <li>e ++ BNil = e</li>
 * <li>BNil ++ e = e</li>
 * <li>e -- Nil = e</li>
 * <li>Nil -- e = Nil</li>
 * <li>e -- SNil = e</li>
 * <li>SNil -- e = SNil</li>
 * <li>e -- BNil = e</li>
 * <li>BNil -- e = BNil</li>
 * <li>e intersect Null = Null</li>
 * <li>Null intersect e = Null</li>
 * <li>e intersect Any = Any</li>
 * <li>Any intersect e = Any</li>
 * <li>Null union e = Null</li>
 * <li>e union Null = Null</li>
 * <li>Any union e = Any</li>
 * <li>e union Any = Any</li>
 * <li>Gen x Nil = False</li>
 * <li>Gen x SNil = False</li>
 * <li>Gen x BNil = False</li>
 * <li>Gen x Void = False</li>
 * </ul>
 */
public class ConstantSimplification extends Optimiser{

	/** Releases the references to the rules
	 */
	public void finalize()
	{
		// After this call the rules are gone, and optimise can no longer be used.
		prList = null;
		fnr = null;
	}
	
	/** The pattern rules that this Optimiser class uses */
	private  PatternRule[] prList = new PatternRule[]{
			new PatternRule("Null ++ $x","Null"),
			new PatternRule("$x ++ Null","Null"),
			new PatternRule("$x ++ Any","Any"),
			new PatternRule("Any ++ $x","Any"),
			new PatternRule("$x ++ Void","$x"),
			new PatternRule("Void ++ $x","$x"),
			
			new PatternRule("Null -- $x","Null"),
			new PatternRule("$x -- Null","Null"),
			new PatternRule("$x -- Any","Any"),
			new PatternRule("Any -- $x","Any"),
			
			new PatternRule("$x ++ Nil","$x"),
			new PatternRule("Nil ++ $x","$x"),
			new PatternRule("$x ++ SNil","$x"),
			new PatternRule("SNil ++ $x","$x"),
			new PatternRule("$x ++ BNil","$x"),
			new PatternRule("BNil ++ $x","$x"),
			new PatternRule("$x -- Nil","$x"),
			new PatternRule("Nil -- $x","Nil"),
			new PatternRule("$x -- SNil","$x"),
			new PatternRule("SNil -- $x","SNil"),
			new PatternRule("$x -- BNil","$x"),
			new PatternRule("BNil -- $x","BNil"),
			new PatternRule("$x intersect Null","Null"),
			new PatternRule("Null intersect $x","Null"),
			new PatternRule("$x intersect Any","Any"),
			new PatternRule("Any intersect $x","Any"),
			new PatternRule("Null union $x","Null"),
			new PatternRule("$x union Null","Null"),
			new PatternRule("Any union $x","Any"),
			new PatternRule("$x union Any","Any"),
			new PatternRule("Gen $x Nil","False"),
			new PatternRule("Gen $x SNil","False"),
			new PatternRule("Gen $x BNil","False"),
			new PatternRule("Gen $x Void","False")
	};
	
	/** Fold rule using the standard fold function table */
	private FoldNilRule fnr = new FoldNilRule(new StandardFoldFunctionTable());

	/** Simplifies the subtree starting from cell.
	 * 
	 * @return after simplifying the ASG , if the simplification happened
	 * It uses a recursive approach
	 * @throws QueryOptimisationException 
	 */
	public boolean optimise(Cell cell) throws QueryOptimisationException {
		try{
			// Missing children end the recursion.
			if (cell == null) return false;
			// Children are simplified first so the parent sees their results. E.g. (Nil ++ Nil) ++
			// e: the inner part becomes Nil, then Nil ++ $x reduces the whole to e.
			boolean effect1 = optimise(cell.l());
			boolean effect2 = optimise(cell.r());
			boolean effect3 = applyrules(cell);
			return (effect1 || effect2 || effect3);
		}catch(Exception e){
			throw new QueryOptimisationException("Error during optimisation.", e);
		}
		
	}

	
	private boolean applyrules(Cell cell) throws Exception{
		boolean effect = false;
		// Each rule is tried once per visit, in list order, and sees rewrites by earlier rules. A
		// rewrite that would let an earlier rule match waits for the next call.
		for(int i=0;i<prList.length;i++){
			boolean effect1 = prList[i].apply(cell);
			if (!effect && effect1) effect = true;
		}
		// The fold rule runs after all pattern rules.
		boolean effect2 = fnr.apply(cell);
		return (effect || effect2);
	}
	
	
}
