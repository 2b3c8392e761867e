package uk.ac.evmerel.dcs.automed.qproc.reformulate;

import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.SchemeInfo;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.qproc.refo.QueryReformulationException;
import uk.ac.ic.doc.automed.qproc.refo.QueryReformulationProvider;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Reformulates a query on a schema into one on its data sources: every scheme of the query is
 * replaced by its view in the composite view map from the schema to each data source (BAV, GAV
 * or LAV, as the configuration says). The views of the data sources that define the scheme are
 * appended when the ASG type is "++", otherwise merged as the view maps merge views.
 */
public class QueryReformulator implements QueryReformulationProvider {

	/**
	 * QueryReformulationFactory creates providers through this no-argument constructor.
	 */
	public QueryReformulator() {
	}

	public String getName() {
		return getClass().getName();
	}

	public void reformulate(ASG q, Schema schema, Schema[] dataSources, String asgType, QueryProcessorConfiguration qpc)
			throws QueryReformulationException {
		// Every view map is built before any scheme is replaced, so a failed build leaves q
		// unchanged.
		Map[] views = new Map[dataSources.length];
		try {
			for (int i = 0; i < dataSources.length; i++)
				views[i] = CompositeViewMap.getInstance(schema, dataSources[i], qpc).getViewMap();
		} catch (BuildViewException e) {
			throw new QueryReformulationException("Cannot build the views of schema " + schema.getName(), e);
		}
		replaceSchemes(q.root(), schema, views, asgType, qpc.getRangeSemantics());
	}

	private static void replaceSchemes(Cell c, Schema schema, Map[] views, String asgType, int rs)
			throws QueryReformulationException {
		if (c == null)
			return;
		// Only scheme cells are replaced; the rest of the tree is walked left, then right.
		if (!c.isScheme()) {
			replaceSchemes(c.l(), schema, views, asgType, rs);
			replaceSchemes(c.r(), schema, views, asgType, rs);
			return;
		}
		SchemeInfo si = (SchemeInfo) c.data();
		String scheme = si.getScheme();
		// When the schema has no such object, the scheme is looked up as the query writes it.
		try {
			// the views are keyed by the object's name, which a query may give in another form
			// (in full, <<staff,sid,int4>>, or an XML nest list without its order)
			scheme = schema.getSchemaObject(scheme).getSchemeNamesString();
		} catch (NotFoundException e) {
		}
		ViewKey key = new ViewKey(new SchemeInfo(schema.getName(), scheme));
		Cell view = null;
		// Views are combined in data source order. Under "++" sources A and B give <code>(++) vA
		// vB</code>.
		for (int i = 0; i < views.length; i++) {
			Cell v = (Cell) views[i].get(key);
			if (v == null)
				continue;
			v = v.copyOfGraph();
			if (view == null)
				view = v;
			else if ("++".equals(asgType))
				view = new Cell(new Cell(new Cell(Cell.FUNCTION, "(++)"), view), v);
			else
				view = ReformulationUtility.mergeViews(view, v, rs);
		}
		// One undefined scheme fails the whole query, but the schemes met before it have already
		// been replaced in q.
		if (view == null)
			throw new QueryReformulationException("No data source defines " + key);
		c.mimicThisCell(view);
	}
}
