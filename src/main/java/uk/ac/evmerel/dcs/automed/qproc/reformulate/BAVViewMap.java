package uk.ac.evmerel.dcs.automed.qproc.reformulate;

import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Composite view map that combines the atomic views of all six actions.
 */
public class BAVViewMap extends CompositeViewMap {

    /**
     * The constructor is protected, since it should only be invoked from the
     * parent class {@link CompositeViewMap#getInstance}.
     *
     * @param sourceSchema the source schema
     * @param targetSchema the target schema
     * @param qpc the QueryProcessorConfiguration
     * @throws BuildViewException if an error occurs
     */
    protected BAVViewMap(Schema sourceSchema, Schema targetSchema, 
                         QueryProcessorConfiguration qpc)
        throws BuildViewException
    {
        super(sourceSchema, targetSchema, qpc);
    }

    /**
     * Builds the view map for the {@link CompositeViewMap#_viewMap} from the 
     * inverted atomic view maps of actions 1 and 4 and the atomic view maps
     * of actions 2, 5, 3 and 6.
     */
    protected void buildViews()
        throws BuildViewException
    {
        // Actions 1 and 4 key their atomic views by objects of the later schema, unlike actions 2,
        // 5, 3 and 6. Their maps are passed through invertRule before being combined with the
        // others.
        Map lavAddMap = InverseRulesAlgorithm.invertRule(
        		         AtomicViewMap.getInstance(_sourceSchema,
                        		                   _targetSchema,
                                		           _qpc,
                                        		   1).getViewMap(),
                                                       _qpc.getRangeSemantics());

        Map lavExtendMap = InverseRulesAlgorithm.invertRule(
        			 	     AtomicViewMap.getInstance(_sourceSchema,
                                					       _targetSchema,
                                        				   _qpc,
                                                           4).getViewMap(),
                                                           _qpc.getRangeSemantics());

        // Each getInstance call reuses a cached atomic map when one exists for the same schemas,
        // range semantics and action.
        Map gavAddMap = AtomicViewMap.getInstance(_sourceSchema,
        								          _targetSchema,
                                                  _qpc,
                                                  2).getViewMap();

        Map gavExtendMap = AtomicViewMap.getInstance(_sourceSchema,
        											 _targetSchema,
                                        			 _qpc,
                                                     5).getViewMap();
        Map identMap = AtomicViewMap.getInstance(_sourceSchema,
        									     _targetSchema,
                                                 _qpc,
                                                 3).getViewMap();
        Map delRestMap = AtomicViewMap.getInstance(_sourceSchema,
        									     _targetSchema,
                                                 _qpc,
                                                 6).getViewMap();
        

        // the order of the maps is the order in which views are merged
        Map[] composeOrderedMaps = { lavAddMap, lavExtendMap, gavAddMap, gavExtendMap,
									 identMap, delRestMap };

        // composeView merges matches in this array order, so an earlier map's view is always the
        // first argument to mergeViews.
        buildViews(composeOrderedMaps);
    }

}
