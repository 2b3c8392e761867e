package uk.ac.evmerel.dcs.automed.qproc.iql;

import java.util.HashMap;
import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;

/**
 * Rewrites of IQL graphs, done in place, that the query processor runs between its phases.
 */
public class IQLUtility
{
	/**
	 * The extent a transformation without a query stands for: <code>Range Void Any</code> when the
	 * range semantics (11) keeps ranges whole, its lower bound <code>Void</code> under 12 and its
	 * upper bound <code>Any</code> under 13.
	 */
	public static Cell getDefaultQuery(int rangeSemantics)
	{
		// Any value other than 12 or 13, not only 11, gives the whole range.
		if(rangeSemantics == 12)
			return new Cell(Cell.CONSTRUCTOR, "Void");
		if(rangeSemantics == 13)
			return new Cell(Cell.CONSTRUCTOR, "Any");
		return range(new Cell(Cell.CONSTRUCTOR, "Void"), new Cell(Cell.CONSTRUCTOR, "Any"));
	}

	private static Cell range(Cell lo, Cell hi)
	{
		return new Cell(new Cell(new Cell(Cell.CONSTRUCTOR, "Range"), lo), hi);
	}

	/**
	 * Simplifies every <code>Range lo hi</code> of the graph: a range whose bound is itself a range
	 * takes that range's lower (upper) bound, and a range whose bounds are equal becomes that bound.
	 *
	 * @throws QProcException if Range is applied to other than two arguments.
	 */
	public static void simplifyRange(Cell c) throws QProcException
	{
		if(c == null)
			return;
		if(!c.representsConstructor("Range"))
		{
			simplifyRange(c.l());
			simplifyRange(c.r());
			return;
		}
		// The cell must be ((Range lo) hi), so c.l() is an application whose own left is the Range
		// leaf. Both Range lo alone and Range a b c fail here.
		if(!c.l().isApply() || c.l().l().isApply())
			throw new QProcException("Range takes two arguments: " + new ASG(c));
		// The bounds are simplified first, so a nested range is already collapsed and one step
		// suffices: Range (Range a b) c becomes Range a c.
		simplifyRange(c.l().r());
		simplifyRange(c.r());
		Cell lo = c.l().r();
		if(lo.representsConstructor("Range"))
			c.l().set_r(lo.l().r());
		if(c.r().representsConstructor("Range"))
			c.set_r(c.r().r());
		// ASG equality compares whole bound graphs, unlike Cell.equals. Mimicking lets every
		// reference to c see the bound, e.g. Range 5 5 becomes 5.
		if(new ASG(c.l().r()).equals(new ASG(c.r())))
			c.mimicThisCell(c.r());
	}

	/**
	 * @return the number of comprehension cells <code>((LComp q) rest)</code> of the graph, which
	 *         grows as comprehensions are distributed over appends.
	 */
	public static float getCompDistributionMetric(Cell c)
	{
		if(c == null)
			return 0;
		return (c.representsComprehension() ? 1 : 0) + getCompDistributionMetric(c.l())
				+ getCompDistributionMetric(c.r());
	}

	/**
	 * Drops the qualifiers <code>True</code> of the comprehensions of the graph
	 * (<code>[h | True]</code> becomes the one-element collection of h) and makes a comprehension
	 * with a qualifier <code>False</code> the empty collection of its kind.
	 *
	 * @return whether the graph changed.
	 */
	public static boolean simplifyBasedOnQualifiers(Cell c)
	{
		if(c == null)
			return false;
		if(!c.representsComprehension())
			return simplifyBasedOnQualifiers(c.l()) | simplifyBasedOnQualifiers(c.r());
		// The whole chain is searched for False before any True is dropped, because one False
		// empties the comprehension whatever else it holds.
		for(Cell q = c; continues(c, q); q = q.r())
			if(q.l().r().isConstructor("False"))
			{
				c.mimicThisCell(empty(c));
				return true;
			}
		boolean effect = false;
		Cell q = c;
		while(continues(c, q))
		{
			if(q.l().r().isConstructor("True"))
			{
				effect = true;
				// True is the only qualifier, so the comprehension becomes the singleton of its
				// head: [h | True] becomes [h].
				if(q == c && !continues(c, q.r()))
				{
					c.mimicThisCell(single(c, c.r()));
					return true;
				}
				// The qualifier cell takes its rest's content, and q is not advanced, so the new
				// content is checked again. Dropping the last qualifier leaves the head in q,
				// which ends the loop.
				q.mimicThisCell(q.r());
			}
			else
			{
				effect |= simplifyBasedOnQualifiers(q.l().r());
				q = q.r();
			}
		}
		// After the loop q is the head, which may hold comprehensions of its own.
		return simplifyBasedOnQualifiers(q) | effect;
	}

	/**
	 * @return whether q continues the comprehension whose top cell is top: a comprehension cell
	 *         of the same kind, reached from top through the rests, and not a comprehension that
	 *         stands as the head.
	 */
	private static boolean continues(Cell top, Cell q)
	{
		// The kinds must match: an SComp in the rest of an LComp starts a new comprehension.
		return q.continuesChainOf(top) && q.l().l().text().equals(top.l().l().text());
	}

	private static Cell empty(Cell comp)
	{
		String kind = comp.l().l().text();
		return new Cell(Cell.CONSTRUCTOR, kind.equals("SComp") ? "SNil" : kind.equals("BComp") ? "BNil" : "Nil");
	}

	private static Cell single(Cell comp, Cell head)
	{
		String kind = comp.l().l().text();
		return kind.equals("SComp") ? head.ssingleton() : kind.equals("BComp") ? head.bsingleton() : head.singleton();
	}

	/**
	 * For data sources whose object identifiers are disjoint: makes a comprehension empty when
	 * one of its filters equates the keys (first components) of generators over schemes of two
	 * different schemas, as in
	 * <code>[x | {k,x} &lt;- s1:&lt;&lt;a,b&gt;&gt;; {j,y} &lt;- s2:&lt;&lt;c,d&gt;&gt;; (=) k j]</code>.
	 *
	 * @return whether the graph changed.
	 * @throws IQLException if a generator's pattern is not a variable, constant or tuple.
	 */
	public static boolean simplifyBasedOnEquijoins(Cell c) throws IQLException
	{
		if(c == null)
			return false;
		if(c.representsComprehension())
		{
			// schema of the scheme each key variable ranges over
			Map keys = new HashMap();
			// All generators are gathered before any filter is read, so a filter may come before
			// the generators it equates.
			for(Cell q = c; continues(c, q); q = q.r())
			{
				Cell qual = q.l().r();
				if(qual.representsGenerator() && qual.r().isScheme())
				{
					Cell key = key(qual.l().r());
					String schema = ((SchemeInfo) qual.r().data()).getSchemaName();
					// Only variable keys over schema-qualified schemes are recorded; a later
					// generator binding the same name overwrites the earlier schema.
					if(key.isVarOrSysVar() && schema != null && schema.length() > 0)
						keys.put(key.text(), schema);
				}
			}
			for(Cell q = c; continues(c, q); q = q.r())
			{
				Cell f = q.l().r();
				if(f.representsFunction("(=)", 2))
				{
					// f is (((=) a) b), so f.l().r() is a and f.r() is b.
					Object s1 = keys.get(f.l().r().text());
					Object s2 = keys.get(f.r().text());
					if(s1 != null && s2 != null && !s1.equals(s2))
					{
						c.mimicThisCell(empty(c));
						return true;
					}
				}
			}
		}
		// Also reached when nothing was emptied, so comprehensions nested in qualifiers and heads
		// are simplified too.
		return simplifyBasedOnEquijoins(c.l()) | simplifyBasedOnEquijoins(c.r());
	}

	/**
	 * @return the first component of a tuple pattern, or the pattern itself.
	 */
	private static Cell key(Cell pattern) throws IQLException
	{
		if(pattern.representsTuple() > 0)
		{
			// Walks the left spine of ((TupleN a1) ...) down to ((TupleN a1)), whose right is a1:
			// ((Tuple2 k) x) gives k.
			while(pattern.l().isApply())
				pattern = pattern.l();
			return pattern.r();
		}
		if(pattern.isApply() || pattern.isLambda())
			throw new IQLException("Generator pattern is not a variable, constant or tuple: " + new ASG(pattern));
		return pattern;
	}
}
