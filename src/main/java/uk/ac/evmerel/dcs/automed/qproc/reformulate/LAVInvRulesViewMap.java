package uk.ac.evmerel.dcs.automed.qproc.reformulate;

import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Composite view map under LAV semantics: the views of add and extend steps are inverted
 * ({@link InverseRulesAlgorithm}); ident and the remaining steps map schemes to themselves.
 */
public class LAVInvRulesViewMap extends CompositeViewMap {

	protected LAVInvRulesViewMap(Schema sourceSchema, Schema targetSchema, QueryProcessorConfiguration qpc)
			throws BuildViewException {
		super(sourceSchema, targetSchema, qpc);
	}

	protected void buildViews() throws BuildViewException {
		int rs = _qpc.getRangeSemantics();
		// Step kinds 1 (add) and 4 (extend) are inverted; 3 (ident) and 6 (the rest) are used as
		// they are. All four take the same range semantics.
		Map add = InverseRulesAlgorithm.invertRule(AtomicViewMap.getInstance(_sourceSchema, _targetSchema, _qpc, 1).getViewMap(), rs);
		Map extend = InverseRulesAlgorithm.invertRule(AtomicViewMap.getInstance(_sourceSchema, _targetSchema, _qpc, 4).getViewMap(), rs);
		Map ident = AtomicViewMap.getInstance(_sourceSchema, _targetSchema, _qpc, 3).getViewMap();
		Map rest = AtomicViewMap.getInstance(_sourceSchema, _targetSchema, _qpc, 6).getViewMap();
		// The maps are passed in this order: add, extend, ident, rest.
		buildViews(new Map[] { add, extend, ident, rest });
	}
}
