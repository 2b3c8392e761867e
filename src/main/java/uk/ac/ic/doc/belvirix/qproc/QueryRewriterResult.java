package uk.ac.ic.doc.belvirix.qproc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.wrappers.AutoMedType;

/**
 * The result of rewriting a query over views.
 * <p>
 * A rewriting is a list of view sets: each view set is a list of view
 * ASGs that together answer the part of the query the views cover (the
 * containment query). The part no view covers is the remainder query.
 * When the views are cached queries, their cached results can be
 * attached as result objects and as one result string.
 * <p>
 * The sub-query entries and range definitions belong to rewritings
 * over an extent, see {@link RangeBasedQueryRewriterResult}.
 */
public class QueryRewriterResult {

	/**
	 * Map attribute name to its sub-range definitions
	 */
	protected Map rangeDefs = new HashMap();

	private List _viewSets;
	private String _remainderQuery;
	private String _containmentQuery;
	private String _outputQuery;
	private List _resultObjects;
	private String _resultString;

	/**
	 * Constructs an empty result.
	 */
	public QueryRewriterResult() {
		// Starts with no view sets, so length() is 0 and createOutputQuery() gives null until a
		// set or a remainder is added.
		_viewSets = new ArrayList();
	}

	/**
	 * Adds a view set to the rewriting.
	 * @param viewSet a list of view ASGs
	 */
	public void addViewSet(List viewSet) {
		// The list itself is stored, so later changes by the caller show in this rewriting.
		_viewSets.add(viewSet);
	}

	/**
	 * Returns a view set of the rewriting.
	 * @param i the index of the view set
	 * @return a list of view ASGs
	 */
	public List getViewSet(int i) {
		return (List) _viewSets.get(i);
	}

	/**
	 * Returns the number of view sets in the rewriting.
	 * @return the number of view sets
	 */
	public int length() {
		return _viewSets.size();
	}

	/**
	 * Sets the query over the subgoals that no view covers.
	 * @param remainderQuery the IQL text of the query, or <code>null</code>
	 * if the views cover the whole query
	 */
	public void setRemainderQuery(String remainderQuery) {
		_remainderQuery = remainderQuery;
	}

	/**
	 * Returns the query over the subgoals that no view covers.
	 * @return the IQL text of the query, or <code>null</code> if the views
	 * cover the whole query
	 */
	public String getRemainderQuery() {
		return _remainderQuery;
	}

	/**
	 * Sets the query over the subgoals that the views cover.
	 * @param containmentQuery the IQL text of the query
	 */
	public void setContainmentQuery(String containmentQuery) {
		_containmentQuery = containmentQuery;
	}

	/**
	 * Returns the query over the subgoals that the views cover.
	 * @return the IQL text of the query
	 */
	public String getContainmentQuery() {
		return _containmentQuery;
	}

	/**
	 * Creates the output query of the rewriting: the views of all view
	 * sets, each once, appended with <code>++</code>, followed by the
	 * remainder query if there is one.
	 * @return the IQL text of the output query, or <code>null</code> if
	 * the rewriting is empty
	 */
	public String createOutputQuery() {
		// Views are deduplicated with equals across all view sets, in first-seen order. For
		// example, sets [a, b] and [b, c] with remainder r give "a ++ b ++ c ++ r".
		List parts = new ArrayList();
		for (Iterator it = _viewSets.iterator(); it.hasNext();) {
			for (Iterator vit = ((List) it.next()).iterator(); vit.hasNext();) {
				Object view = vit.next();
				if (!parts.contains(view))
					parts.add(view);
			}
		}
		// The remainder always comes last and is never deduplicated against the views.
		if (_remainderQuery != null)
			parts.add(_remainderQuery);
		// The result is also kept in _outputQuery. It is null only when there are no views and no
		// remainder.
		_outputQuery = parts.size() == 0 ? null : QueryRewriteProcessor.joinIQLResult(parts);
		return _outputQuery;
	}

	/**
	 * Creates the query that gives the cached answer: the result string if
	 * it is set, else the result objects appended with <code>++</code>.
	 * @return the IQL text of the result, or <code>null</code> if no
	 * result is attached
	 */
	public String createResultQuery() {
		// A set result string wins even when result objects are also attached.
		if (_resultString != null)
			return _resultString;
		// No objects, or an empty list, gives null rather than an empty string.
		if (_resultObjects == null || _resultObjects.size() == 0)
			return null;
		return QueryRewriteProcessor.joinIQLResult(_resultObjects);
	}

	/**
	 * Attaches the cached results of the views.
	 * @param resultObjects a list of result ASGs
	 */
	public void setResultObjects(List resultObjects) {
		_resultObjects = resultObjects;
	}

	/**
	 * Attaches the IQL text of the answer produced from the cached results.
	 * @param resultString the IQL text of the answer
	 */
	public void setResultString(String resultString) {
		_resultString = resultString;
	}

	/**
	 * Returns the IQL text of the answer produced from the cached results.
	 * @return the IQL text of the answer, or <code>null</code> if none was set
	 */
	public String getResultString() {
		return _resultString;
	}

	/**
	 * Returns the sub-query and entry pairs; a rewriting over views has none.
	 * @return an empty map
	 */
	public Map getEntries() {
		// Collections.EMPTY_MAP is immutable, so callers cannot add entries through it.
		return Collections.EMPTY_MAP;
	}

	/**
	 * Returns the entry of a sub-query; a rewriting over views has none.
	 * @param subQuery the sub-query
	 * @return <code>null</code>
	 */
	public ASG getEntry(ASG subQuery) {
		return null;
	}

	/**
	 * Returns the range of a sub-query; a rewriting over views has none.
	 * @param subQuery the sub-query
	 * @return <code>null</code>
	 */
	public AutoMedType[] getRange(ASG subQuery) {
		return null;
	}

	/**
	 * Only a rewriting over an extent holds sub-query entries.
	 * @throws UnsupportedOperationException always
	 */
	public void addEntry(ASG subQuery, ASG result, AutoMedType[] range) {
		// Always throws. RangeBasedQueryRewriter creates a RangeBasedQueryRewriterResult before it
		// adds any entries.
		throw new UnsupportedOperationException(
			"Sub-query entries belong to rewritings over an extent");
	}

	/**
	 * Records the sub-ranges an attribute's values are divided into.
	 * @param attribute the attribute (field) name
	 * @param ranges pairs of lower and upper bounds
	 */
	public void addRangeDef(String attribute, AutoMedType[][] ranges) {
		// A second call for the same attribute replaces the earlier ranges. The array is stored as
		// given.
		rangeDefs.put(attribute, ranges);
	}

	/**
	 * Returns the sub-ranges an attribute's values are divided into.
	 * @param attribute the attribute (field) name
	 * @return pairs of lower and upper bounds, or <code>null</code> if
	 * none were recorded for the attribute
	 */
	public AutoMedType[][] getRangeDef(String attribute) {
		return (AutoMedType[][]) rangeDefs.get(attribute);
	}
}
