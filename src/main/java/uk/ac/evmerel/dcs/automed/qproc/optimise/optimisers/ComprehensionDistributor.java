package uk.ac.evmerel.dcs.automed.qproc.optimise.optimisers;

import java.util.ArrayList;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.IQLUtility;
import uk.ac.evmerel.dcs.automed.qproc.optimise.PatternRule;
import uk.ac.ic.doc.automed.qproc.opti.QueryOptimisationException;

/**This class distributes comprehensions over ++.
 * 
 *
 */
public class ComprehensionDistributor extends Optimiser{
	
	/**
	 * Splits a comprehension whose first generator ranges over an append into two comprehensions
	 * whose results are appended.
	 */
	private PatternRule[] splitCompRule = new PatternRule[]{
			new PatternRule("LComp (Gen $x ($y ++ $z)) $p", "(LComp (Gen $x $y) $p) ++ (LComp (Gen $x $z) $p)"),
			new PatternRule("BComp (Gen $x ($y ++ $z)) $p", "(BComp (Gen $x $y) $p) ++ (BComp (Gen $x $z) $p)"),
			new PatternRule("SComp (Gen $x ($y ++ $z)) $p", "(SComp (Gen $x $y) $p) ++ (SComp (Gen $x $z) $p)"),
	};
	
	
	/**
	 * Where the rest of a comprehension is an append, the outer qualifier is distributed over both
	 * sides.
	 */
	private PatternRule[] recreateCompRule = new PatternRule[]{
			new PatternRule("LComp $x ($y ++ $z)", "(LComp $x $y) ++ (LComp $x $z)"),
			new PatternRule("BComp $x ($y ++ $z)", "(BComp $x $y) ++ (BComp $x $z)"),
			new PatternRule("SComp $x ($y ++ $z)", "(SComp $x $y) ++ (SComp $x $z)"),
	};
	
	public ComprehensionDistributor(boolean disjointIDs){
		
	}

	/** Optimise recursively a comprehension into smaller nested ones 
	 * @throws QueryOptimisationException */
	public boolean optimise(Cell cell) throws QueryOptimisationException{

		float metric = IQLUtility.getCompDistributionMetric(cell);
		
		/* Don't distribute ++ in nested comps as the number of sub-comps
		 * reaches a threshold */
		if (!(metric < 10.0F)) {
			logger.fine("[ComprehensionDistributor] Aborted optimisation because of metric: " + metric);
			return false;
		}
		
		try {
			if (cell.representsComprehension()) {
				boolean effect1 = rewriteComp(cell);
				boolean effect2 = applyPatternRules(splitCompRule, cell);
				boolean effect3 = recreateComp(cell);
				// Any change triggers another full pass on the same cell. Each pass recomputes the
				// metric, which stops the repetition once it reaches 10.
				if(effect1||effect2||effect3){
					this.optimise(cell);
					return true;
				} else
					return false;

			} else if (cell.isApply()) {
				// Children go first, and a change below revisits the parent, since it may now
				// expose an append.
				boolean childEffect1 = this.optimise(cell.l());
				boolean childEffect2 = this.optimise(cell.r());
				if(childEffect1||childEffect2){
					this.optimise(cell);
					return true;
				}else
					return false;
			} else
				return false;

		} catch(Exception e){
			throw new QueryOptimisationException("Error during optimisation.", e);
		}
	}	
	
	/**
	 * Works bottom-up; the rules are tried at every apply cell.
	 */
	private boolean recreateComp(Cell cell) throws Exception{
		boolean recreate = false;
		boolean childEffect1=false, childEffect2=false;
		if(cell.isApply()){
			childEffect1 = recreateComp(cell.l());
			childEffect2 = recreateComp(cell.r());
			recreate = this.applyPatternRules(this.recreateCompRule, cell);
		}
		return( recreate || childEffect1 ||childEffect2);
	}
	
	/** Apply rewrite rules to the whole ASG of a query. */
	boolean applyPatternRules(PatternRule[] rules, Cell cell) throws Exception{
		boolean genRule = false;
		boolean foundInL=false,foundInR=false;
		if (cell.isApply()) {
			// Rules are tried only at comprehension cells, but the recursion visits the whole
			// subtree. An append standing as a comprehension's head is one element, over which
			// the qualifier is not distributed.
			if (cell.representsComprehension() && !(rules == recreateCompRule && cell.r().isCompHead()))
				genRule = applyRules(rules, cell);
			foundInL = applyPatternRules(rules, cell.l());
			foundInR = applyPatternRules(rules, cell.r());
		}
		return(genRule || foundInL || foundInR);
	}

	/** Apply a set of rewrite rules having cell as target */
	boolean applyRules(PatternRule[] rules, Cell cell) throws Exception {
		boolean found = false;
		int cost = 0;
		boolean currentFound;
		// Every rule is tried even after one matches, and later rules see the result of earlier
		// ones.
		for(int i = 0; i<rules.length; i++) {
			currentFound = rules[i].apply(cell);
			if (!found && currentFound)
				found = true;
		}
		return found;
	}
	
	private ArrayList getAllVariableFromCell(Cell x){
		ArrayList all = new ArrayList();
		if (x.isVarOrSysVar()){
			all.add(x.text());
			return all;
		}
		else if (x.isApply()){
			all.addAll(getAllVariableFromCell(x.l()));
			all.addAll(getAllVariableFromCell(x.r()));
		}
		return all;
	}
	
	/** If the head e of a comprehension contains a function, this replaces the head with
	 *  the tuple xs of the variables bound by its generators and wraps the result into
	 *  <code>map (lambda xs e) (comprehension)</code>.
	 */
	private boolean rewriteComp(Cell cell){
		// last ends at the head of the comprehension chain.
		Cell last = cell;
		while (last.continuesChainOf(cell))
			last=last.r();
		
		/* the head must contain a function */
		if (!containsFunction(last))
			return false;
		
		ArrayList allVar = new ArrayList();
		ArrayList uniqueVar = new ArrayList();
		
		// Only generator patterns contribute variables; predicates add none.
		for (Cell chain = cell; chain != last; chain=chain.r()){
			if (chain.l().r().representsGenerator())
				allVar.addAll(getAllVariableFromCell(chain.l().r().l().r()));
		}

		// Removes duplicates in first-seen order, e.g. [x, y, x] gives "{x,y}".
		for (int i=0; i<allVar.size(); i++){
			if (!uniqueVar.contains(allVar.get(i)))
				uniqueVar.add(allVar.get(i));
		}
		String x = "{";
		for(int i=0; i<uniqueVar.size(); i++){
			x += uniqueVar.get(i);
			if(i<uniqueVar.size()-1)
				x += ",";
		}
		x += "}";
		
		// The old head is copied before line 468 replaces it in place.
		Cell t1 = last.copyOfGraph();
		try {
			Cell t2 = new ASG(x).root();
			last.mimicThisCell(t2);
			// E.g. a head f x with generators binding x and y becomes map (lambda {x,y} (f x))
			// (comprehension with head {x,y}).
			Cell newCell = new ASG("map (lambda $x $y) $z").root();
			newCell.l().r().set_l(t2.copyOfGraph());
			newCell.l().r().set_r(t1);
			// Copied before line 473 overwrites cell with the map.
			newCell.set_r(cell.copyOfGraph());
			cell.mimicThisCell(newCell);
			return true;
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	private boolean containsFunction(Cell lens){
		if (lens.tag()==8)
			return true;
		else if (lens.isApply())
			return (containsFunction(lens.l()) || containsFunction(lens.r()));
		return false;
	}

}
