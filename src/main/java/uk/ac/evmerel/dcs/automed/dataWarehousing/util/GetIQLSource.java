package uk.ac.evmerel.dcs.automed.dataWarehousing.util;

import java.util.ArrayList;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.SchemeInfo;

/**
 * Lists the sources of an IQL query: the schemes it reads, as <<mac01,mark>>, the $Query
 * temporaries that stand for its sub queries, and the constant lists and tuples it takes as data,
 * such as [1,2,3]. Each source is listed once, in the order it first appears in the query text.
 */
public class GetIQLSource {

	/**
	 * @param iql the query; a step with no query (a rename) has no sources.
	 */
	public ArrayList getSourcesOfIQL(String iql) throws Exception {
		if (iql == null)
			return new ArrayList();
		return getSourcesOfIQL(new ASG(iql).root());
	}

	public ArrayList getSourcesOfIQL(Cell root) {
		ArrayList sources = new ArrayList();
		addSources(root, true, sources);
		return sources;
	}

	/**
	 * A constant list or tuple is a source where the query takes it as a whole, as an operand or
	 * the collection of a generator, but not as the part of a bigger list or tuple, nor as the head
	 * of a comprehension: [{'MA',k}|k<-<<mac01>>] reads <<mac01>> only. Generator and lambda
	 * patterns are skipped.
	 */
	private void addSources(Cell c, boolean whole, ArrayList sources) {
		if (c == null)
			return;
		String source = null;
		if (c.isScheme())
			source = ((SchemeInfo) c.data()).getScheme();
		else if (c.isSysVariable())
			source = c.text();
		else if (c.representsList() || c.representsTuple() != -1) {
			// A list or tuple with any scheme, variable or temporary inside is walked with its
			// parts marked not whole, so [<<a>>,1] gives <<a>> but not 1.
			if (!isData(c)) {
				addSources(c.l(), false, sources);
				addSources(c.r(), false, sources);
			} else if (whole)
				source = ASG.fromASG(c).trim();
		} else if (c.representsGenerator())
			addSources(c.r(), true, sources);
		else if (c.isLambda())
			addSources(c.r(), whole, sources);
		else if (c.representsComprehension()) {
			addSources(c.l().r(), true, sources);
			// The last comprehension cell's r() is the head, which gets whole false. A further
			// comprehension cell is another qualifier and keeps whole true.
			addSources(c.r(), c.r().representsComprehension(), sources);
		} else {
			addSources(c.l(), whole, sources);
			addSources(c.r(), whole, sources);
		}
		// Added after any children, but a cell that sets source is never walked into, so the order
		// still follows first appearance in the text.
		if (source != null && !sources.contains(source))
			sources.add(source);
	}

	/**
	 * @return whether c holds no scheme, variable or temporary.
	 */
	private static boolean isData(Cell c) {
		if (c == null)
			return true;
		if (c.isScheme() || c.isVarOrSysVar())
			return false;
		return isData(c.l()) && isData(c.r());
	}
}
