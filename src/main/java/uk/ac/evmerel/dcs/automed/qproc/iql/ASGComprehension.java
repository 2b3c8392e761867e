package uk.ac.evmerel.dcs.automed.qproc.iql;

import java.util.ArrayList;
import java.util.List;

/**
 * The analysis view of a comprehension <code>[h | q1; ...; qn]</code>.
 */
public class ASGComprehension
{
	/** The head expression h. */
	protected Cell head;

	protected ASGComprehension(Cell root)
	{
		Cell c = root;
		// Follows the right spine past every qualifier cell; the first non-comprehension cell is
		// the head.
		while(c.representsComprehension())
			c = c.r();
		head = c;
	}

	/**
	 * @return the comprehension whose top cell is root, null if root is no comprehension.
	 */
	public static ASGComprehension getInstance(Cell root)
	{
		return root.representsComprehension() ? new ASGComprehension(root) : null;
	}

	/**
	 * @return the names of the variables of the head, in head order.
	 */
	public List getHeadVars()
	{
		List vars = new ArrayList();
		addVars(head, vars);
		return vars;
	}

	private static void addVars(Cell c, List vars)
	{
		if(c == null)
			return;
		// Variables are listed left before right, and repeats are kept.
		if(c.isVarOrSysVar())
			vars.add(c.text());
		addVars(c.l(), vars);
		addVars(c.r(), vars);
	}
}
