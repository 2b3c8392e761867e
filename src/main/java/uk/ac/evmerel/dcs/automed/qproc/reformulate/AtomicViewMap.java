package uk.ac.evmerel.dcs.automed.qproc.reformulate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import uk.ac.evmerel.dcs.automed.qproc.QProcLogger;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.IQLUtility;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.SchemeInfo;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.Scheme;
import uk.ac.ic.doc.automed.reps.Transformation;

/**
 * Holds the atomic views for one reformulation action along the shortest transformation path
 * between two schemas. Instances are cached by name, so each combination of action, range
 * semantics, source name and target name is built at most once per run.
 */
public class AtomicViewMap {

    /**
     * The AutoMed query processor logger
     */
    protected static Logger _logger = QProcLogger.getLogger();


    /**
     * The static cache of AtomicViewMap instances
     */
    protected static Map _instanceCache = new HashMap();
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
     * The Query Processor Configuration
     */
    protected QueryProcessorConfiguration _qpc;

    /**
     * The reformulation action on which this atomic view map is built
     */
    private int _action;

    /**
     * Static method for obtaining an AtomicViewMap.  It either returns an
     * AtomicViewMap from the {@link #_instanceCache} or it creates an
     * AtomicViewMap by calling the protected constructor and adds it to 
     * the cache.
     *
     * @param sourceSchema the reformulation source schema
     * @param targetSchema the reformulation target schema
     * @param qpc the Query Processor Configuration
     * @param action the reformulation action for which a view map will be built
     * @return the AtomicViewMap
     * @throws BuildViewException if an exception occurs
     */
    public static AtomicViewMap getInstance(Schema sourceSchema,
                                            Schema targetSchema,
                                            QueryProcessorConfiguration qpc,
                                            int action) throws BuildViewException
    {
        AtomicViewMap avm = null;
        String avmName =
            AtomicViewMap.computeName(sourceSchema, targetSchema, qpc, action);
        // The cache key is the computed name, so schemas with equal getName() values share an
        // entry whatever their object identity. On a hit nothing is rebuilt; the cached map is
        // only logged.
        if (_instanceCache.containsKey(avmName)) {
            avm = (AtomicViewMap)_instanceCache.get(avmName);
            avm.showViewMap();
        }  else {
            avm =
                    new AtomicViewMap(sourceSchema, targetSchema, qpc, action);
            // The instance is cached only after the constructor returns. A BuildViewException from
            // buildViews leaves no entry, so a later call tries the build again.
            _instanceCache.put(avmName, avm);
        }
        return avm;
    }

    /**
     * Static method to compute the name of this AtomicViewMap.
     *
     * @param sourceSchema the reformulation source schema
     * @param targetSchema the reformulation target schema
     * @param qpc the Query Processor Configuration
     * @param action the reformulation action for which a view map will be built
     * @return the word "Atomic_" + the action + "_" + the reformulation
     * range semantics + "_" + the source schema + "_" + the target
     * schema (i.e. {@link Schema#getName()})
     */
    public static String computeName(Schema sourceSchema, Schema targetSchema,
                                     QueryProcessorConfiguration qpc,
                                      int action)
    {
        // For source "s1" and target "s2" this gives "Atomic_" + action string + "_" + range
        // semantics string + "_s1_s2".
        StringBuffer name = new StringBuffer();
        name.append("Atomic_").
             append(Transformation.getActionString(action)).append("_").
             append(qpc.getRangeSemanticsString()).append("_").
             append(sourceSchema.getName()).append("_").
             append(targetSchema.getName());
        return name.toString();
    }

    protected AtomicViewMap(Schema sourceSchema, Schema targetSchema,
                            QueryProcessorConfiguration qpc, int action) 
        throws BuildViewException
    {
        _viewMap = new HashMap();
        _sourceSchema = sourceSchema;
        _targetSchema = targetSchema;
        _qpc = qpc;
        _action = action;
        // Built from the same inputs as getInstance, so getName() equals this instance's cache
        // key.
        _name = AtomicViewMap.computeName(_sourceSchema, _targetSchema, _qpc,
                                          _action);
        // The map is fully built before the instance is returned or cached. Any failure propagates
        // out of the constructor.
        buildViews();
    }

    /**
     * Returns the view map for this AtomicViewMap.
     *
     * @return the view map for this AtomicViewMap. The keys are
     * {@link ViewKey} and the values are {@link Cell}.
     */
    public Map getViewMap()
    {
        // This is the live map held by the cached instance. Changes made through it are seen by
        // every later getInstance caller.
        return _viewMap;
    }

    /**
     * Returns this AtomicViewMap's name (@see {@link #computeName}).
     *
     * @return this AtomicViewMap's name
     */
    public String getName()
    {
        return _name;
    }

    /**
     * The main method for building the atomic views for one reformulation
     * action. The source and target shortest path between is calculated.
     * Then this is iterated along and atomic views from the source to the
     * target are built according to the action.  These are put into the
     * view map.
     *
     * @throws BuildViewException if an error occurs
     */
    protected void buildViews() throws BuildViewException 
    {
        Schema[] schemaPath;
        try
        {
            // Consecutive entries are treated as the two ends of one transformation. A path of
            // fewer than two schemas processes nothing and leaves the map empty.
            schemaPath =
                    _sourceSchema.findShortestPath(_targetSchema);

            for(int i = 0; i < schemaPath.length - 1; i++)
                processTransformation(schemaPath[i], schemaPath[i+1]);
            
        }
        catch(uk.ac.ic.doc.automed.NotFoundException ex)
        {
            // A BuildViewException raised inside processTransformation also lands in the general
            // catch and is wrapped again.
            throw new BuildViewException("Exception while building Atomic views", ex);
        }
        catch(java.lang.Exception ex)
        {
            throw new BuildViewException("Exception while building Atomic views", ex);
        }
    }



    /**
     * Processes a single transformation.
     *
     * @param previousSchema the schema before the next transformation
     * @param nextSchema the schema after the next transformation
     * @throws BuildViewException if an error occurs
     */
    protected void processTransformation(Schema previousSchema, 
                                         Schema nextSchema) 
        throws BuildViewException
    {
        Transformation trans;
        try {                
            trans = Transformation.getTransformation(previousSchema, 
                                                     nextSchema);

            // Transformations whose action differs from _action are skipped, so this map collects
            // only views of its own action along the path.
            if(trans.getActionFrom(previousSchema) == _action)
            {
                // actions 2 and 5: the view is defined on the previous schema's object
                if(_action == 2 || 
                        _action == 5)
                {
                    // For actions 2 and 5 the key is the object in previousSchema. Only construct
                    // classes 1, 2 and 3 get a view; other objects are skipped.
                    SchemaObject schemaObject = 
                                        trans.getSchemaObject(previousSchema);
                    int constructClass = schemaObject.getConstruct().getConstructClass();
                    if(constructClass == 1 ||
                            constructClass == 3 ||
                            constructClass == 2)
                    {
                        SchemeInfo fromSI = new SchemeInfo(schemaObject);
    
                        Cell iql = 
                            getQueryBasedOnRangeSemantics(trans.getFunction());

                        // The query is resolved against nextSchema and the key against
                        // previousSchema. Swapping them would point the schemes at the wrong end
                        // of the transformation.
                        updateSchemeInfo(iql, nextSchema);
                        updateSchemeInfo(fromSI, previousSchema);
    
                        addToViewMap(fromSI, iql, _viewMap, _qpc.getRangeSemantics());
                    }
                }
                else if(_action == 1 || 
                                    _action == 4)
                {
                    // For actions 1 and 4 the key is the object in nextSchema and the query is
                    // resolved against previousSchema, the reverse of actions 2 and 5.
                    SchemaObject schemaObject = 
                                        trans.getSchemaObject(nextSchema);
                    int constructClass = schemaObject.getConstruct().getConstructClass();
                    SchemeInfo toSI = new SchemeInfo(schemaObject);
                    // Unlike the branch above, the query is parsed before the construct-class
                    // check. A parse failure therefore raises even for an object that would then
                    // be skipped.
                    Cell iql = 
                        getQueryBasedOnRangeSemantics(trans.getFunction());
                    if(constructClass == 1 ||
                            constructClass == 3 ||
                            constructClass == 2)
                    {
                        updateSchemeInfo(iql, previousSchema);
                        updateSchemeInfo(toSI, nextSchema);

                        addToViewMap(toSI, iql, _viewMap, _qpc.getRangeSemantics());
                    }
                }
                else if(_action == 3)
                {
                    // The scheme objects of both ends are paired by position: sos[i] maps to
                    // sns[i]. Both arrays must have the same length and order. Only the construct
                    // class on the previous side is checked; strings (as a column's name) and
                    // objects the rename leaves as they are (as a column's table) are skipped.
                    Scheme[] sos =
                            trans.getSchemaObject(previousSchema).getSchemeObjects();
                    Scheme[] sns = 
                            trans.getSchemaObject(nextSchema).getSchemeObjects();
                    int constructClass;
                    for(int i = 0; i < sos.length; i++) {
                        SchemaObject schemaObject = sos[i].getRefSchemaObject();
                        constructClass = sos[i].isString() || schemaObject == sns[i].getRefSchemaObject() ? 0 :
                            schemaObject.getConstruct().getConstructClass();
                        if(constructClass == 1 ||
                                constructClass == 3 ||
                                constructClass == 2)
                        {
                            SchemeInfo fromSI =
                                new SchemeInfo(sos[i].getRefSchemaObject());
                            SchemeInfo toSI = 
                                new SchemeInfo(sns[i].getRefSchemaObject());
                            updateSchemeInfo(toSI, nextSchema);
                            updateSchemeInfo(fromSI, previousSchema);
                            // The view is just the target scheme, so this mapping renames one
                            // scheme to another with no query.
                            addToViewMap(fromSI, new Cell(5, toSI), _viewMap,
                                         _qpc.getRangeSemantics());
                        }
                    }
                    // The renamed object (unless it is a nodal one, whose name refers to itself
                    // and is paired above) and the objects that refer to it are made anew in the
                    // other schema, each in the place of the one it stands for.
                    SchemaObject[] before = previousSchema.getSchemaObjects();
                    SchemaObject[] after = nextSchema.getSchemaObjects();
                    for(int i = 0; i < before.length; i++) {
                        constructClass = before[i].getConstruct().getConstructClass();
                        if(before[i] != after[i] && before[i] != sos[0].getRefSchemaObject() &&
                                (constructClass == 1 || constructClass == 3 || constructClass == 2))
                            addToViewMap(new SchemeInfo(before[i]), new Cell(5, new SchemeInfo(after[i])),
                                         _viewMap, _qpc.getRangeSemantics());
                    }
                }
                else if(_action == 6)
                {
                    // Every qualifying object of previousSchema maps to the object in nextSchema
                    // that has the same name, as the ident joined them (the rest of their schemes,
                    // as a column's nullability, may differ).
                    SchemaObject[] sos = previousSchema.getSchemaObjects();
                    int constructClass;
                    for(int i = 0; i < sos.length; i++) {
                        SchemaObject so = sos[i];
                        constructClass = so.getConstruct().getConstructClass();
                        if(constructClass == 1 ||
                                constructClass == 3 ||
                                constructClass == 2)
                        {
                            SchemeInfo fromSI = new SchemeInfo(so);
                            SchemeInfo toSI = new SchemeInfo(
                                nextSchema.getSchemaObject(so.getSchemeNamesString()));
                            addToViewMap(fromSI, new Cell(5, toSI), _viewMap,
                                         _qpc.getRangeSemantics());
                        }
                    }
                }
                else
                    throw new BuildViewException("Misprogrammed method.");
            }
        }
        catch(NotFoundException ex)
        {
            // A NotFoundException from any lookup above, including getTransformation, aborts the
            // whole build.
            String msg = "Exception while building views."; 
            throw new BuildViewException(msg, ex);
        }
    }

    /**
     * Adds a mapping to the view map. If the given map already contains a
     * mapping for the same LHS key, then the view that this maps to is combined
     * with the view in the given mapping using the reformulation range
     * semantics (see {@link ReformulationUtility#mergeViews}, and the view
     * map then maps to the combined view.
     *
     * @param metaObject the LHS of this mapping
     * @param view the RHS of this mapping
     * @param viewMap the view map
     * @param rs the range semantics
     * @throws BuildViewException if an error occurs
     */
    public static void addToViewMap(SchemeInfo metaObject, Cell view,
                                    Map viewMap, int rs)
        throws BuildViewException
    {
        // Keys are wrapped in ViewKey, so matching depends on ViewKey's equals and hashCode. A
        // second view for an existing key is merged, not replaced. The call order therefore
        // decides which view is the first argument to mergeViews.
        ViewKey mo = new ViewKey(metaObject);
        if(viewMap.containsKey(mo)) {
            Cell existingView = (Cell)viewMap.get(mo);
            Cell combinedView = 
                ReformulationUtility.mergeViews(existingView, view, rs);
            viewMap.put(mo, combinedView);
        } else {
            viewMap.put(mo, view);
        }
    }

        
    /**
     * Returns the IQL for the given IQL query, based on the reformulation
     * range semantics. If <code>query</code> given is <code>null</code> 
     * then the default IQL for the reformulation range semantics is returned. 
     *
     * @param query the given IQL query
     * @return the IQL
     * @throws BuildViewException if an error occurs
     */
    protected Cell getQueryBasedOnRangeSemantics(String query) 
    throws BuildViewException {
        Cell iqlAST = null;
        if(query != null) {
            try {
                iqlAST = new ASG(query).root();
                // A Range query is cut down according to the range semantics. 12 keeps the right
                // child of the left child, 13 keeps the right child, and 11 keeps the whole Range.
                // Any other value is rejected. Queries without a Range root are kept unchanged.
                if (iqlAST.representsConstructor("Range")) {
                    if (_qpc.getRangeSemantics() == 12)
                        iqlAST = iqlAST.l().r();
                    else if (_qpc.getRangeSemantics() == 13)
                        iqlAST = iqlAST.r();
                    else if (_qpc.getRangeSemantics() != 11)
                        throw new BuildViewException(
                           "Unexpected range semantics: "
                           +_qpc.getRangeSemantics());
                }
            } catch (ParseException ex) {
                throw new BuildViewException(
                          "Parsing exception while building views.", ex);
            }
        } else {
            // A null query gets the default query for the current range semantics instead of a
            // parse.
            iqlAST = IQLUtility.getDefaultQuery(_qpc.getRangeSemantics());
        }
        return iqlAST;
    }

    /**
     * Updates a SchemeInfo object by
     * invoking {@link ReformulationUtility#updateSchemeInfo
     * (SchemeInfo, Schema)}.
     *
     * @param info the SchemeInfo 
     * @param schema the Schema that information is derived from
     * @throws BuildViewException if an error occurs
     */
    private void updateSchemeInfo(SchemeInfo info, Schema schema)
        throws BuildViewException
    {
        try
        {
            ReformulationUtility.updateSchemeInfo(info, schema);
        }
        catch(NotFoundException ex) {
	    // The message is null, so the details are carried only by the cause.
	    throw new BuildViewException(null, ex);
        }
    }

    /**
     * Updates a scheme query by invoking {@link ReformulationUtility#updateSchemeInfo
     * (Cell, Schema)}.
     *
     * @param query the query containing the scheme
     * @param schema the Schema that information is derived from
     * @throws BuildViewException if an error occurs
     */
    private void updateSchemeInfo(Cell query, Schema schema)
        throws BuildViewException
    {
        try
        {
            ReformulationUtility.updateSchemeInfo(query, schema);
        }
        catch(NotFoundException ex) {
	    throw new BuildViewException(null, ex);
        }
    }


    /**
     * Displays this AtomicViewMap in the log file at the finest level.
     */
    public void showViewMap() {
        Cell iql;
        ViewKey vk;
        // HashMap iteration order is unspecified, so the counters in the log do not identify the
        // same entry across runs.
        Iterator itr = _viewMap.keySet().iterator();
        _logger.finest("-------------------- "+getName()+" ---------------------");
        int counter = 1;
        while(itr.hasNext()) {
            vk = (ViewKey)itr.next();
            iql = (Cell)_viewMap.get(vk);
            _logger.finest(counter++ + " LHS: "+vk.getKey().getSchemeNamesStringWithOBID());
            _logger.finest("  RHS: "+(new ASG(iql)).toStringOBID());
        }
        _logger.finest("---------------------------------------------------------------------");
    }

    /**
     * Displays the AtomicViewMaps in the instance cache in the log file at 
     * the finest level.
     */
    public static void showInstanceCache() {
        String key;
        AtomicViewMap m;
        _logger.finest(" ");
        _logger.finest("-----------Atomic View Map Static Functionality------------");
        _logger.finest("---------------------Instance Cache------------------------");
        // Logs every cached atomic map, whichever schemas or action it was built for.
        Iterator i = _instanceCache.keySet().iterator();
        while(i.hasNext()) {
            key = (String)i.next();
            m = (AtomicViewMap)_instanceCache.get(key);
            m.showViewMap();
        }
        _logger.finest("-----------------End Instance Cache------------------------");
        _logger.finest("--------End Atomic View Map Static Functionality-----------");
        _logger.finest(" ");
    }

}
