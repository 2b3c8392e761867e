/*
 * Builds a composite view map between one source and one target schema by fetching four atomic
 * view maps for the same schemas and configuration, then handing them together to the inherited
 * array-taking buildViews.
 */
package uk.ac.evmerel.dcs.automed.qproc.reformulate;

import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.ic.doc.automed.reps.Schema;

public class GAVViewMap extends CompositeViewMap {
	protected GAVViewMap(Schema sourceSchema, Schema targetSchema, QueryProcessorConfiguration qpc) throws BuildViewException {
		super(sourceSchema,targetSchema, qpc);
	}

	protected void buildViews() throws BuildViewException  {
		// The four calls differ only in the kind argument; the maps go into the array in the order
		// 2, 5, 3, 6, not in numeric order.
		Map viewKind2 = AtomicViewMap.getInstance(_sourceSchema, _targetSchema, _qpc, 2).getViewMap();
		Map viewKind5 = AtomicViewMap.getInstance(_sourceSchema, _targetSchema, _qpc, 5).getViewMap();
		Map viewKind3 = AtomicViewMap.getInstance(_sourceSchema, _targetSchema, _qpc, 3).getViewMap();
		Map viewKind6 = AtomicViewMap.getInstance(_sourceSchema, _targetSchema, _qpc, 6).getViewMap();
		buildViews(new Map[] { viewKind2, viewKind5, viewKind3, viewKind6 });
	}
}
