package uk.ac.evmerel.dcs.automed.qproc.optimise;

import java.util.HashMap;
import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;

/**
 * A rewrite rule from a pattern to a replacement, both written in IQL, in which $x, $y, $z, $m,
 * $p (any $-name) stand for any sub-query, e.g. <code>"$x ++ Void"</code> to <code>"$x"</code>.
 * A name written between two operands, as in <code>"$x union $y"</code>, is taken as an infix
 * operator: <code>union $x $y</code>.
 */
public class PatternRule {

	private final Cell pattern;
	private final Cell replacement;

	/**
	 * @throws IllegalArgumentException if pattern or replacement is not IQL.
	 */
	public PatternRule(String pattern, String replacement) {
		this.pattern = parse(pattern);
		this.replacement = parse(replacement);
	}

	private static Cell parse(String iql) {
		try {
			// Patterns are put into prefix order once, here, so that apply() compares prefix forms
			// only.
			return infix(new ASG(iql).root());
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a rule: " + iql, e);
		}
	}

	/**
	 * Turns each <code>((a f) b)</code>, where f is a named function and a is not, into
	 * <code>((f a) b)</code>.
	 */
	private static Cell infix(Cell c) {
		if (!c.isApply())
			return c;
		Cell l = infix(c.l()), r = infix(c.r());
		// Names written as "(++)" are left alone. "$x union $y" is read as ((x union) y), and this
		// turns it into ((union x) y).
		if (l.isApply() && l.r().isFunction() && !l.l().isFunction() && !l.r().text().startsWith("("))
			l = new Cell(l.r(), l.l());
		return new Cell(l, r);
	}

	/**
	 * If c matches the pattern, rewrites c in place to the replacement, whose $-names stand for
	 * the sub-queries they matched (shared, not copied).
	 *
	 * @return whether c matched and was rewritten.
	 */
	public boolean apply(Cell c) throws Exception {
		// The map goes from each $-name's text to the cell it matched.
		Map bindings = new HashMap();
		if (!match(pattern, c, bindings))
			return false;
		// The replacement is built from the matched sub-cells before c itself is overwritten.
		c.mimicThisCell(build(replacement, bindings));
		return true;
	}

	private static boolean match(Cell p, Cell c, Map bindings) {
		if (p.isSysVariable()) {
			// The first occurrence of a $-name binds it. Each later occurrence must be a sub-query
			// equal to it, compared as ASGs.
			Cell bound = (Cell) bindings.get(p.text());
			if (bound == null) {
				bindings.put(p.text(), c);
				return true;
			}
			return new ASG(bound).equals(new ASG(c));
		}
		if (p.isApply())
			return c.isApply() && match(p.l(), c.l(), bindings) && match(p.r(), c.r(), bindings);
		// A pattern leaf never matches an application or a lambda, only an equal leaf.
		return !c.isApply() && !c.isLambda() && p.equals(c);
	}

	private static Cell build(Cell r, Map bindings) {
		// Bound names reuse the matched cells. Unbound $-names and all other leaves are fresh
		// copies.
		if (r.isSysVariable() && bindings.containsKey(r.text()))
			return (Cell) bindings.get(r.text());
		if (r.isApply())
			return new Cell(build(r.l(), bindings), build(r.r(), bindings));
		return r.copyOfGraph();
	}
}
