package uk.ac.evmerel.dcs.automed.qproc.reformulate;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import uk.ac.evmerel.dcs.automed.qproc.QProcLogger;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.SchemeInfo;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;

/**
 * Base for view maps that express each source construct through repeated substitution of atomic
 * views until only target constructs remain. One static cache is shared by all subclasses.
 */
public abstract class CompositeViewMap {
    /**
     * The AutoMed query processor logger
     */
    protected static Logger _logger = QProcLogger.getLogger();

    /**
     * The source schema
     */
    protected Schema _sourceSchema;
    /**
     * The target schema
     */
    protected Schema _targetSchema;

    /**
     * The view map name
     */
    protected String _name;

    /**
     * The view map. Keys are {@link ViewKey}, and values are {@link Cell}.
     */
    protected Map _viewMap;

    /**
     * The view map instance cache
     */
    protected static Map _instanceCache = new HashMap();

    /**
     * The Query Processor Configuration
     */
    protected QueryProcessorConfiguration _qpc;


    /**
     * This static method returns a CompositeViewMap instance that represents
     * the source or target schemas. The {@link QueryProcessorConfiguration}
     * specifies what the actual map should be in the
     * {@link QueryProcessorConfiguration#getReformulationSemantics}
     * field, which decides whether a {@link GAVViewMap},
     * {@link LAVInvRulesViewMap} or {@link BAVViewMap} should be returned.
     * 
     * The CompositeViewMap name (see {@link #computeName})
     * is computed, and if it is in the instance cache, then the object is
     * retrieved from the cache. Otherwise, the CompositeViewMap is built and
     * put into the cache.
     *
     * @param sourceSchema the source schema
     * @param targetSchema the target schema
     * @param qpc the QueryProcessorConfiguration
     * @throws BuildViewException if an error occurs
     */
    public static CompositeViewMap getInstance(Schema sourceSchema,
                                               Schema targetSchema,
                                               QueryProcessorConfiguration qpc)
        throws BuildViewException
    {
        CompositeViewMap cvm = null;
        String cvmName =
            CompositeViewMap.computeName(sourceSchema, targetSchema, qpc);
        // On a hit the cached map is only logged, not rebuilt. Two configurations that give equal
        // names share one instance.
        if (_instanceCache.containsKey(cvmName)) {
            cvm = (CompositeViewMap)_instanceCache.get(cvmName);
            cvm.showViewMap();
        }  else {
            // Reformulation semantics 1, 2 and 3 select the BAV, GAV and LAV inverse-rules maps
            // respectively.
            if(qpc.getReformulationSemantics() == 1)
                        cvm = new BAVViewMap(sourceSchema, 
                                                      targetSchema, qpc);
            else if(qpc.getReformulationSemantics() == 2)
                        cvm =
                                new GAVViewMap(sourceSchema, targetSchema,
                                                        qpc);
            else if(qpc.getReformulationSemantics() == 3)
                        cvm =
                        new LAVInvRulesViewMap(sourceSchema, targetSchema,
                                                            qpc);
            // buildViews runs here, not in the constructor, so every subclass constructor has
            // finished first. The map is cached only after a successful build.
            cvm.buildViews();
            _instanceCache.put(cvmName, cvm);
        }
        return cvm;
    }

    /**
     * Returns a String representing the unique name of the CompositeViewMap,
     * given the reformulation semantics, the reformulation range semantics and
     * the source and target schemas. It is of the form:
     * <pre>
     *  Composite_ + the reformulation semantics + "_" + 
     * the reformulation range semantics +"_"+ the source schema +"_"+ the target
     * schema.
     * </pre>
     *
     * @param sourceSchema the source schema
     * @param targetSchema the target schema
     * @param qpc the QueryProcessorConfiguration
     * @return the name of the CompositeViewMap
     */
    public static String computeName(Schema sourceSchema,
                                     Schema targetSchema,
                                     QueryProcessorConfiguration qpc)
    {
        // For source "s1" and target "s2" this gives "Composite_" + reformulation semantics string
        // + "_" + range semantics string + "_s1_s2".
        StringBuffer name =new StringBuffer();
        name.append("Composite_");
        name.append(qpc.getReformulationSemanticsString()).append("_");
        name.append(qpc.getRangeSemanticsString()).append("_");
        name.append(sourceSchema.getName()).append("_").
             append(targetSchema.getName());
        return name.toString();
    }

    // The constructor is protected, since it should only be invoked from
    // the parent class {@link CompositeViewMap#getInstance}
    protected CompositeViewMap(Schema sourceSchema, Schema targetSchema,
                               QueryProcessorConfiguration qpc)
        throws BuildViewException
    {
        _sourceSchema = sourceSchema;
        _targetSchema = targetSchema;
        _qpc = qpc;
        _name = CompositeViewMap.computeName(_sourceSchema, _targetSchema, _qpc);
        _viewMap = new HashMap();
        if (_instanceCache == null)
            _instanceCache = new HashMap();
    }

    /**
     * Returns the view map for this CompositeViewMap.
     *
     * @return the view map for this CompositeViewMap. The keys are
     * {@link ViewKey} and the values are {@link Cell}.
     */
    public Map getViewMap()
    {
        return _viewMap;
    }

    /**
     * Returns this CompositeViewMap's target schema.
     *
     * @return this CompositeViewMap's target schema
     */
    public Schema getTargetSchema()
    {
        return _targetSchema;
    }

    /**
     * Returns this CompositeViewMap's source schema.
     *
     * @return this CompositeViewMap's source schema
     */
    public Schema getSourceSchema()
    {
        return _sourceSchema;
    }

    /**
     * Returns this CompositeViewMap's name (@see {@link #computeName}).
     *
     * @return this CompositeViewMap's name
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Builds the view map for this CompositeViewMap. 
     */
    protected abstract void buildViews() throws BuildViewException;

    /**
     * Builds the view map using the input Map array input.
     *
     * @param mapArray the Map array. The order implies precedence.
     * @throws BuildViewException if an error occurs
     */
    protected void buildViews(Map[] mapArray) throws BuildViewException
    {
        boolean viewModified = true;
        // The map starts as an identity map: each qualifying source construct maps to its own
        // scheme. Each view is then rewritten in place.
        populateViewMap(_sourceSchema);
        Set finalObjects = getFinalConstructs();
        // Views are changed through mimicThisCell rather than put back into the map. Iterating
        // values() while rewriting them therefore never alters the map's structure.
        Collection viewCol = _viewMap.values();
        Iterator itr = viewCol.iterator();
        Cell iql;
        while(itr.hasNext()) {
            iql =  (Cell)itr.next();
            viewModified = true;
            // substitute the atomic views into this view until nothing changes
            while(viewModified) {
                int count = 0;
                // A pass returns true whenever any scheme was replaced. The loop ends only when
                // every scheme left has no atomic view and is final. The atomic maps must not lead
                // a scheme back to itself, directly or through other schemes.
                viewModified = searchAndReplace(iql, mapArray, finalObjects);
            }
            // Schema references are moved to the target schema once no pass replaces anything:
            // until then each scheme names the schema its object was made in, as the keys do.
            updateSchemaRef(iql, _targetSchema);
        }
    }

    /**
     * Returns the final constructs of this CompositeViewMap. The final
     * constructs of a CompositeView map are the constructs in the target
     * schema.
     *
     * @return the final constructs of this CompositeViewMap. Each construct
     * is represented by a {@link ViewKey} object.
     */
    protected Set getFinalConstructs() {
        // Only construct classes 1, 2 and 3 count as final, the same classes that get atomic
        // views.
        SchemaObject[] finals = _targetSchema.getSchemaObjects();
        Set fM = new HashSet();
        int cnstr;
        _logger.finest("List of final objects");
        for(int i = 0; i < finals.length; i++) {
            cnstr = finals[i].getConstruct().getConstructClass();
            if(cnstr == 1 ||
                    cnstr == 3 ||
                    cnstr == 2) {
                fM.add(new ViewKey(new SchemeInfo(finals[i])));
                _logger.finest(finals[i].getSchemeNamesString());
            }
        }
        return fM;
    }


    /**
     * Searches for and replaces constructs in the given view with the
     * associated views from the given array of maps.
     *
     * @param iql the view
     * @param maps the array of maps
     * @param finals the set of final constructs
     * @return a boolean indicating whether a replacement was made or not
     * @throws BuildViewException if an error occurs
     */
    protected boolean searchAndReplace(Cell iql, Map[] maps, Set finals) 
        throws BuildViewException
    {
        if(iql == null)
            return false;
        if(iql.isScheme()) {
            try {
                // The scheme cell is overwritten in place, so its parent keeps the same reference.
                // Schemes introduced by the replacement are handled in the caller's next pass.
                iql.mimicThisCell(composeView(maps, 
                		new ViewKey((SchemeInfo)iql.data())).copyOfGraph());
                return true;
            } catch(uk.ac.ic.doc.automed.NotFoundException ex) {
                // a scheme without a view is allowed only if it is final
                if(finals.contains(new ViewKey((SchemeInfo)iql.data())))
                    return false;
                else
                    throw new BuildViewException("Construct not found and not final: "+
                    				                               ((SchemeInfo)iql.data()).getSchemeNamesString(true));
            }            
        }
        // recurse into both children
        boolean br = searchAndReplace(iql.l(), maps, finals);        
        // Evaluated as its own statement so the right subtree is always visited; putting both
        // calls inside "||" would skip it after a left-side replacement.
        boolean rr = searchAndReplace(iql.r(), maps, finals);

        return br || rr;

    }

    /**
     * Composes the view for the given key in the given maps.
     *
     * @param scm the LHS ViewKey
     * @param maps the array of maps
     * @return the view 
     * @throws NotFoundException if the given key is not in the maps
     */
    protected Cell composeView(Map[] maps, ViewKey scm)
        throws uk.ac.ic.doc.automed.NotFoundException
    {
        Cell view = null;
        for(int i = 0; i < maps.length; i++) {
            // Every map holding the key contributes, merged left to right. For example, hits in
            // maps 0 and 2 give mergeViews(view from map 0, view from map 2).
            if(maps[i].containsKey(scm)) {            
                if(view == null)
                    view = (Cell)maps[i].get(scm);
                else
                    view = 
                        ReformulationUtility.mergeViews(view, 
                                                        (Cell)maps[i].get(scm),
                                                        _qpc.getRangeSemantics());
            }
        }   
        // Thrown when no map holds the key. searchAndReplace accepts this only for final
        // constructs.
        if(view == null)
            throw
            new uk.ac.ic.doc.automed.NotFoundException(
                "Atomic view maps do not contain key "+scm+".");
        return view;
    }

    /**
     * Populates this CompositeViewMap's initial view map, which maps from the 
     * scheme names in the source schema to themselves.
     *
     * @param schema the source schema
     */
    protected void populateViewMap(Schema schema) {
        SchemaObject[] sos = schema.getSchemaObjects();
        SchemaObject so;
        SchemeInfo scm;
        int cnstr;
        for(int i = 0; i < sos.length; i++) {
            so = sos[i];
            cnstr = so.getConstruct().getConstructClass();
            scm = new SchemeInfo(so);
            // Only the key's SchemeInfo gets the schema name. The value is built from a separate
            // SchemeInfo without it.
            scm.setSchemaName(schema.getName());
            if(cnstr == 1 ||
                    cnstr == 3 ||
                    cnstr == 2) {                
                _viewMap.put(new ViewKey(scm), new Cell(5,
                                                                      new SchemeInfo(so)));
            }
        }
    }

    /**
     * Updates the schema number and version of the scheme information in
     * this CompositeViewMap to reflect the target schema.
     *
     * @param iql the view
     * @param schema the target schema
     */
    protected void updateSchemaRef(Cell iql, Schema schema) {

        ReformulationUtility.updateSchemaRef(iql, schema);
        
    }

    /**
     * Displays this CompositeViewMap in the log file at the finest level.
     */
    protected void showViewMap() {
        Cell iql;
        ViewKey vk;
        Iterator itr = _viewMap.keySet().iterator();
        _logger.finest("-------------------- "+getName()+" ---------------------");
        int counter = 1;
        while(itr.hasNext()) {
            vk = (ViewKey)itr.next();
            iql = (Cell)_viewMap.get(vk);
            _logger.finest(counter++ +
                                   " LHS: "+
                                   vk.getKey().getSchemeNamesStringWithOBID());
            _logger.finest("  RHS: "+(new ASG(iql)).toStringOBID());
        }
        _logger.finest("---------------------------------------------------------------------");
    }

    /**
     * Displays the CompositeViewMaps in the instance cache in the log file at 
     * the finest level.
     */
    public static void showInstanceCache() {
        String key;
        CompositeViewMap m;
        _logger.finest(" ");
        _logger.finest("-----------Composite View Map Static Functionality------------");
        _logger.finest("---------------------Instance Cache------------------------");
        Iterator i = _instanceCache.keySet().iterator();
        while(i.hasNext()) {
            key = (String)i.next();
            m = (CompositeViewMap)_instanceCache.get(key);
            m.showViewMap();
        }
        _logger.finest("-----------------End Instance Cache------------------------");
        _logger.finest("--------End Composite View Map Static Functionality-----------");
        _logger.finest(" ");
    }

}
