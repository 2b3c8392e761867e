package uk.ac.evmerel.dcs.automed.qproc.reformulate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.SchemeInfo;

/**
 * Turns LAV views, which define a scheme T of the later schema by a query over the earlier one,
 * into GAV views of the earlier schemes over T (inverse rules):
 * <ul>
 * <li><code>T = S</code> gives <code>S = T</code>;</li>
 * <li><code>T = [h | p &lt;- S; filters]</code> gives <code>S &#8839; [p | h &lt;- T]</code>
 * when h is a variable or a tuple of variables, and every variable of p occurs in h (the filters
 * only make T smaller);</li>
 * <li>other views give no rule.</li>
 * </ul>
 * Several rules for one scheme S are merged (ReformulationUtility.mergeViews).
 */
public class InverseRulesAlgorithm {

	/**
	 * @param atomicViews ViewKey of T -&gt; the view (Cell) of T.
	 * @return ViewKey of S -&gt; the view (Cell) of S over the schemes T.
	 */
	public static Map invertRule(Map atomicViews, int rangeSemantics) throws BuildViewException {
		Map inverted = new HashMap();
		for (Iterator i = atomicViews.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			SchemeInfo t = ((ViewKey) e.getKey()).getKey();
			Cell view = (Cell) e.getValue();
			if (view.isScheme())
				AtomicViewMap.addToViewMap((SchemeInfo) view.data(), new Cell(Cell.SCHEME, t), inverted, rangeSemantics);
			else if (view.representsComprehension() && view.l().r().representsGenerator()
					&& view.l().r().r().isScheme()) {
				Cell gen = view.l().r();
				Cell head = view.r();
				// The head used for the rule is found under any nested comprehensions.
				while (head.representsComprehension())
					head = head.r();
				Set inHead = new HashSet();
				variables(head, inHead);
				Set inPattern = new HashSet();
				variables(gen.l().r(), inPattern);
				// No rule is made when the pattern binds a variable the head lacks, or when the
				// head is not a variable or a tuple of variables. Without a rule the view yields
				// nothing to invert for S.
				if (!inHead.containsAll(inPattern) || !pattern(head))
					continue;
				// With <code>T = [{x,y} | {x,y} &lt;- S]</code> this builds a comprehension of the
				// same kind whose generator reads the head from T, yielding the pattern p.
				Cell rule = new Cell(new Cell(new Cell(Cell.SPECIAL, view.l().l().text()),
						new Cell(new Cell(new Cell(Cell.SPECIAL, "Gen"), head.copyOfGraph()), new Cell(Cell.SCHEME, t))),
						gen.l().r().copyOfGraph());
				AtomicViewMap.addToViewMap((SchemeInfo) gen.r().data(), rule, inverted, rangeSemantics);
			}
		}
		return inverted;
	}

	/**
	 * True when c is a variable, or a tuple whose every component is a variable;
	 * <code>{x,y}</code> passes, <code>{x,1}</code> does not.
	 */
	private static boolean pattern(Cell c) {
		if (c.isVarOrSysVar())
			return true;
		// A negative result means c is not a tuple.
		if (c.representsTuple() < 0)
			return false;
		// Walks the chain of applications that builds the tuple, checking each argument.
		for (Cell a = c; a.isApply(); a = a.l())
			if (!a.r().isVarOrSysVar())
				return false;
		return true;
	}

	private static void variables(Cell c, Set names) {
		// Leaves have null children, which end the recursion.
		if (c == null)
			return;
		if (c.isVarOrSysVar())
			names.add(c.text());
		variables(c.l(), names);
		variables(c.r(), names);
	}
}
