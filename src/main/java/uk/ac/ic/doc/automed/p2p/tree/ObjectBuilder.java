/*
 * Converts a parsed tree of AutoMedObject nodes into live repository objects (schemas, models,
 * access methods and pathways) and records each schema and model it makes under its tree name.
 * createAutoMedObjectsFromTree walks the tree's main classes and sends each child of their
 * collections to the matching create method. Each tree node caches the object built for it with
 * setRealObject, so later lookups through getRealSchema, initSchema, initModel and getRealObject
 * reuse that object instead of making a second one. A pathway is built in two stages: each
 * transformation is first replayed against its source schema, which produces the target schemas,
 * and the replayed transformations are then chained into a sequence of schemas.
 */
package uk.ac.ic.doc.automed.p2p.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.STR;
import uk.ac.ic.doc.automed.reps.AccessMethod;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.ConstructScheme;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Pathway;
import uk.ac.ic.doc.automed.reps.Protocol;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.Transformation;
import uk.ac.ic.doc.automed.reps.TypeHierarchy;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.belvirix.reps.AttributeDomain;

/**
 * One builder holds one tree and fills two name-keyed maps as it works, so after a create call the
 * caller can read the maps to find every schema and model made along the way, including those made
 * only as side effects.
 */
public class ObjectBuilder {

    /**
     * Source of every Reference-to-node lookup; the nodes in it also carry the cached real
     * objects.
     */
    protected Root tree;

    /**
     * Keys are the schema's name field as read from the tree. A later put under the same name
     * replaces the earlier schema.
     */
    protected Map schemaMap;

    /**
     * Filled only by initModel, keyed by the model's name field.
     */
    protected Map modelMap;

    /**
     * Both maps start empty, and nothing is built until a create method runs.
     */
    public ObjectBuilder(Root t) {
        tree = t;
        schemaMap = new HashMap();
        modelMap = new HashMap();
    }

    /**
     * Returns the map itself rather than a snapshot, so the caller sees later additions.
     */
    public Map getSchemaMap() {
        return schemaMap;
    }

    public Map getModelMap() {
        return modelMap;
    }

    /**
     * Results are in main-class order, then child order. A main class with no collection is logged
     * and skipped. An unsupported class throws only when it has at least one child, and objects
     * already built for earlier classes stay in place.
     */
    public List createAutoMedObjectsFromTree() throws AutoMedTreeException {
        List autoMedObjects = new ArrayList();
        List mainClasses = tree.getMainClasses();
        for (int i = 0; i < mainClasses.size(); i++) {
            Class mainClass = (Class) mainClasses.get(i);
            Logger.debug("main class is: " + mainClass);
            ObjectCollection collection = tree.getCollectionForClass(mainClass);
            if (collection == null) {
                uk.ac.ic.doc.automed.util.Logger.error("There is no collection for the main class: " + mainClass);
                continue;
            }
            List children = collection.getChildren();
            for (int j = 0; j < children.size(); j++) {
                AutoMedObject child = (AutoMedObject) children.get(j);
                // Each class is loaded by name on first use and cached in a static field. Later
                // iterations then compare against the cached Class.
                if (mainClass.equals(schemaClass == null ? schemaClass = loadClass("uk.ac.ic.doc.automed.reps.Schema")
                        : schemaClass)) {
                    autoMedObjects.add(createSchema(child));
                } else if (mainClass.equals(pathwayClass == null ? pathwayClass = loadClass("uk.ac.ic.doc.automed.reps.Pathway")
                        : pathwayClass)) {
                    autoMedObjects.add(createPathway(child));
                } else if (mainClass
                        .equals(accessMethodClass == null ? accessMethodClass = loadClass("uk.ac.ic.doc.automed.reps.AccessMethod")
                                : accessMethodClass)) {
                    autoMedObjects.add(createAccessMethod(child));
                } else if (mainClass.equals(modelClass == null ? modelClass = loadClass("uk.ac.ic.doc.automed.reps.Model")
                        : modelClass)) {
                    autoMedObjects.add(createModel(child));
                } else {
                    throw new AutoMedTreeException("Cannot handle class: " + mainClass.getName() + ".");
                }
            }
        }
        return autoMedObjects;
    }

    public AccessMethod createAccessMethod(AutoMedObject accessMethod) throws AutoMedTreeException {
        Logger.debug("Creating Access Method");
        // The referenced schema is built through createSchema(Reference), or reused if its node
        // already caches one.
        Reference schemaRef = (Reference) accessMethod.getFieldValue("schema");
        Schema schema = createSchema(schemaRef);
        String url = (String) accessMethod.getFieldValue("url").getId();
        String protocol = (String) accessMethod.getFieldValue("protocolName").getId();
        String dbDriver = (String) accessMethod.getFieldValue("dbDriver").getId();
        String username = (String) accessMethod.getFieldValue("userName").getId();
        String password = (String) accessMethod.getFieldValue("password").getId();
        String wrapperName = (String) accessMethod.getFieldValue("wrapper").getId();
        String wfFeaturesStr = (String) accessMethod.getFieldValue("autoMedWrapperFactoryFeatures").getId();
        // A feature string that is not a decimal integer makes parseInt throw
        // NumberFormatException. That exception is not wrapped in AutoMedTreeException.
        int wfFeatures = Integer.parseInt(wfFeaturesStr);
        return AccessMethod.createAccessMethod(schema, url, Protocol.assertProtocol(protocol), dbDriver, username,
            password, wrapperName, wfFeatures);
    }

    /**
     * initSchema runs outside the try, so a failure there retracts nothing. Once the bare schema
     * exists, any failure while adding objects or domains retracts the whole schema and is
     * rethrown wrapped.
     */
    protected Schema createSchema(AutoMedObject schema) throws AutoMedTreeException {
        Schema s = initSchema(schema);
        Logger.debug("ObjectBuilder", "createSchema()", "Creating schema objects...");
        try {
            List schemaObjects = ((ValueList) schema.getFieldValue("schemaObjects")).getChildren();
            addObjectsToSchema(schemaObjects, s);
            Value domainSpecRef = schema.getFieldValue("domainSpec");
            // The domain spec is optional. The instanceof test also excludes null, so a missing or
            // non-list field simply skips this step.
            if (domainSpecRef != null && domainSpecRef instanceof ValueList) {
                List domainSpec = ((ValueList) domainSpecRef).getChildren();
                addDomainSpecToSchema(domainSpec, s);
            }
        }
        catch (Exception ex) {
            retractSchema(s);
            throw new AutoMedTreeException(ex);
        }

        return s;
    }

    /**
     * Each entry is resolved to its node and deserialised from the node's simple value map. The
     * schema's domains are replaced in one call after the loop, so an entry that fails leaves the
     * existing domains untouched. An empty list sets an empty domain list.
     */
    protected void addDomainSpecToSchema(List domainSpec, Schema s) throws IllegalArgumentException {
        List newDomains = new ArrayList();
        for (Iterator it = domainSpec.iterator(); it.hasNext();) {
            AutoMedObject ado = tree.getAutoMedObject((Reference) it.next());
            AttributeDomain ad = AttributeDomain.deserialise(ado.getSimpleValueMap());
            Logger.debug("SchemaObjectBuilder", "addDomainSpecToSchema()", "new attribute domain: " + ad.toString(),
                8, 8);
            newDomains.add(ad);
        }
        s.setAttributeDomains(newDomains);
    }

    /**
     * m stays null if initModel throws, so retraction is attempted only for a model that was
     * actually created.
     */
    public Model createModel(AutoMedObject model) throws AutoMedTreeException {
        Logger.debug("Creating Model");
        Model m = null;
        try {
            m = initModel(model);
            List modelObjects = ((ValueList) model.getFieldValue("constructs")).getChildren();
            addObjectsToModel(modelObjects, m);
        }
        catch (Exception ex) {
            if (m != null) retractModel(m);
            throw new AutoMedTreeException(ex);
        }
        return m;
    }

    /**
     * An IntegrityException is only logged. The caller's own wrapped exception still reaches its
     * caller.
     */
    public void retractSchema(Schema s) {
        try {
            Logger.info("Retracting schema " + s);
            s.retract();
        }
        catch (IntegrityException ex) {
            Logger.error(ex);
        }
    }

    /**
     * Unlike retractSchema, no exception is caught here.
     */
    public void retractModel(Model m) {
        Logger.info("Retracting model " + m);
        m.retract();
    }

    public Schema createSchema(Reference schemaRef) throws AutoMedTreeException {
        return createSchema(tree.getAutoMedObject(schemaRef));
    }

    /**
     * An empty transformation list gives a pathway with no schemas. Replay uses the groupings from
     * AbstractNetwork: every pathway list first, then the idents. This order means an ident's
     * target schema is usually the one a replayed transformation already produced, rather than one
     * built fresh from its tree node by getRealSchema.
     */
    public Pathway createPathway(AutoMedObject pathway) throws AutoMedTreeException {
        Value transformations = pathway.getFieldValue("transformations");
        List transChildren = transformations.getChildren();
        List transObjects = tree.getAutoMedObjects(transChildren);
        if (transObjects.size() == 0) { return Pathway.createPathway(new Schema[0]); }

        AbstractNetwork abstractNetwork = new AbstractNetwork(transObjects);
        Logger.debug(abstractNetwork.toString());

        List pathways = abstractNetwork.getPathways();
        for (int i = 0; i < pathways.size(); i++) {
            getRealTransformations((List) pathways.get(i));
        }

        List idents = abstractNetwork.getIdents();
        getRealTransformations(idents);

        // The pathway passes through the transformations in the tree's order. Each may be stored
        // either way round, so it starts at the end of the first that the second does not share.
        Schema[] schemas = new Schema[transObjects.size() + 1];
        Schema[] first = realTransformation(transObjects, 0).getSchemas();
        // Worked example: T0 joins A and B, and T1 joins B and C. If T0 reports {A,B}, A is not in
        // T1, so the chain starts at A and runs A, B, C. If T0 reports {B,A}, B is in T1, so it
        // starts at first[1] = A. With a single transformation, shared is false and first[0] is
        // used.
        boolean shared = schemas.length > 2
            && Arrays.asList(realTransformation(transObjects, 1).getSchemas()).contains(first[0]);
        schemas[0] = first[shared ? 1 : 0];
        // There is one more schema than transformations. Each step takes the far end of
        // transformation i-1 as seen from the schema just placed.
        for (int i = 1; i < schemas.length; i++) {
            schemas[i] = realTransformation(transObjects, i - 1).getOtherSchema(schemas[i - 1]);
        }
        return Pathway.createPathway(schemas);
    }

    /**
     * Reads the Transformation that getRealTranformation cached on the node. It is meaningful only
     * after the replay loops above have run.
     */
    private static Transformation realTransformation(List transObjects, int i) {
        return (Transformation) ((AutoMedObject) transObjects.get(i)).getRealObject();
    }

    /**
     * Replays in list order. Each source schema is either produced by an earlier step or built
     * from its tree node.
     */
    private void getRealTransformations(List list) throws AutoMedTreeException {
        for (int i = 0; i < list.size(); i++) {
            getRealTranformation((AutoMedObject) list.get(i));
        }
    }

    /**
     * Dispatches on the action string. The add, extend, rename, delete and contract branches cache
     * the resulting target schema on the toSchema node and record it in schemaMap under that
     * node's name. The node t itself caches the transformation.
     */
    private Transformation getRealTranformation(AutoMedObject t) throws AutoMedTreeException {
        Logger.debug("Starting to create transformation " + t.getKey().getKeyId());
        Transformation transformation = null;

        String actionStr = t.getFieldValue("action").getId().toString();
        Reference fromSchemaRef = (Reference) t.getFieldValue("fromSchema");
        Reference toSchemaRef = (Reference) t.getFieldValue("toSchema");
        AutoMedObject fromSchema1 = tree.getAutoMedObject(fromSchemaRef);
        AutoMedObject toSchema1 = tree.getAutoMedObject(toSchemaRef);

        // The source schema is resolved first. It is built from the tree, with all its objects, if
        // no earlier transformation produced it.
        Schema fromSchema = getRealSchema(fromSchema1);
        String function = null;
        String constraint = null;
        // function and constraint are optional. Any exception while reading either field, such as
        // when the field is absent, leaves it null. The literal string "null" is also turned into
        // null below.
        try {
            function = t.getFieldValue("function").getId().toString();
        }
        catch (Exception ex) {
        }

        try {
            constraint = t.getFieldValue("constraint").getId().toString();
        }
        catch (Exception ex) {
        }

        if ("null".equals(function)) {
            function = null;
        }

        if ("null".equals(constraint)) {
            constraint = null;
        }

        try {
            // The new object's scheme is resolved against the source schema. Any referenced object
            // not yet built is created in that source schema.
            if (actionStr.equals("add") || actionStr.equals("extend")) {
                Reference toObjRef = (Reference) t.getFieldValue("toObject");
                AutoMedObject toObject = tree.getAutoMedObject(toObjRef);
                Object[] toScheme = getScheme(toObject, fromSchema);
                Construct toConstruct = getConstruct(toObject);
                if (actionStr.equals("add")) {
                    transformation = Transformation.createAddTransformation(fromSchema, toConstruct, toScheme,
                        function, constraint);
                }
                else {
                    transformation = Transformation.createExtendTransformation(fromSchema, toConstruct, toScheme,
                        function, constraint);
                }
                // The target node caches the schema, and the new object node caches the object as
                // it appears in that target schema.
                Schema schema = (Schema) transformation.getOtherSchema(fromSchema);
                toSchema1.setRealObject(schema);
                String toSchemaName = (String) toSchema1.getFieldValue("name").getId().toString();
                schemaMap.put(toSchemaName, schema);

                toObject.setRealObject(transformation.getSchemaObject(schema));
            }
            else if (actionStr.equals("contract") || actionStr.equals("delete") || actionStr.equals("rename")) {
                Reference fromObjectRef = (Reference) t.getFieldValue("fromObject");
                AutoMedObject fromObj = tree.getAutoMedObject(fromObjectRef);
                // The object being removed or renamed is looked up in the source schema, or
                // created there if its node has none.
                SchemaObject fromSchemaObj = getRealObject(fromObj, fromSchema);

                if (actionStr.equals("rename")) {
                    // The object actually renamed is the first element of fromSchemaObj's scheme
                    // definition.
                    SchemaObject schemaObject = (SchemaObject) fromSchemaObj.getSchemeDefinition()[0];

                    Reference toObjectRef = (Reference) t.getFieldValue("toObject");
                    AutoMedObject toObj = tree.getAutoMedObject(toObjectRef);

                    // The new names come from the first scheme-object node of toObj. Each String
                    // position in the old definition takes the id at the same index, and
                    // SchemaObject positions stay as they are. Example: ["person", obj] with ids
                    // ["employee", x] becomes ["employee", obj].
                    List toAmoSchemeObjs = toObj.getFieldValue("schemeObjects").getChildren();
                    List toAmoSchemeObjsDefs = tree.getAutoMedObjects(toAmoSchemeObjs);
                    List fromAmoSchemeObjs = ((AutoMedObject) toAmoSchemeObjsDefs.get(0)).getFieldValue(
                        "schemeObjects").getChildren();
                    Object[] schemeDef = schemaObject.getSchemeDefinition();
                    for (int i = 0; i < schemeDef.length; i++) {
                        if (schemeDef[i] instanceof String) {
                            schemeDef[i] = ((Value) fromAmoSchemeObjs.get(i)).getId();
                        }
                    }

                    transformation = Transformation.createRenameTransformation(fromSchema, schemaObject, schemeDef);
                    Schema realToSchema = (Schema) transformation.getOtherSchema(fromSchema);

                    toSchema1.setRealObject(realToSchema);
                    String newName = (String) toSchema1.getFieldValue("name").getId().toString();
                    schemaMap.put(newName, realToSchema);
                    SchemaObject toSchemaObject = transformation.getSchemaObject(realToSchema);
                    toObj.setRealObject(toSchemaObject);

                    // Elements of the renamed object's scheme are paired by index with toObj's
                    // scheme-object nodes. Each node then caches the matching SchemaObject. The
                    // node list needs at least as many entries as the scheme.
                    Object[] scheme = toSchemaObject.getSchemeDefinition();
                    for (int i = 0; i < scheme.length; i++) {
                        SchemaObject reference = (SchemaObject) scheme[i];
                        AutoMedObject amo = (AutoMedObject) toAmoSchemeObjsDefs.get(i);
                        amo.setRealObject(reference);
                    }

                    // delete old object
                    fromSchemaObj.retract();
                }
                else {
                    // For delete and contract, only the target schema is cached and named. No node
                    // receives the removed object.
                    if (actionStr.equals("delete")) {
                        transformation = Transformation.createDeleteTransformation(fromSchema, fromSchemaObj, function,
                            constraint);
                    }
                    else {
                        transformation = Transformation.createContractTransformation(fromSchema, fromSchemaObj,
                            function, constraint);
                    }

                    Schema toSchema = (Schema) transformation.getOtherSchema(fromSchema);
                    toSchema1.setRealObject(toSchema);
                    String newName = (String) toSchema1.getFieldValue("name").getId().toString();
                    schemaMap.put(newName, toSchema);
                }
            }
            else if (actionStr.equals("ident")) {
                // Both ends must already be real schemas. getRealSchema builds the target from the
                // tree if nothing produced it earlier.
                transformation = Transformation.createIdentTransformation(fromSchema, getRealSchema(toSchema1),
                    function, constraint);
            }
            else { throw new AutoMedTreeException("Cannot recognise action " + actionStr + " for transformation"); }
        }
        catch (AutoMedException ex) {
            // Only AutoMedException from the repository calls is rewrapped here.
            throw new AutoMedTreeException("Cannot create tranformation ", ex);
        }

        // Caching the transformation is what lets realTransformation and createPathway read it
        // after replay.
        t.setRealObject(transformation);
        return transformation;
    }

    /**
     * Returns the cached schema when the node has one. Otherwise it builds the full schema, with
     * objects and domains, through createSchema.
     */
    private Schema getRealSchema(AutoMedObject schemaObj) throws AutoMedTreeException {
        Schema s = (Schema) schemaObj.getRealObject();
        if (s == null) {
            s = createSchema(schemaObj);
            schemaObj.setRealObject(s);
            String name = schemaObj.getFieldValue("name").getId().toString();
            schemaMap.put(name, s);
        }
        return s;
    }

    /**
     * Builds only a bare schema with no objects. If Schema.checkSchemaName returns a schema, that
     * one is reused. Otherwise a new schema is created under whatever name buf holds after the
     * check.
     */
    protected Schema initSchema(AutoMedObject schemaObj) {
        Schema s = (Schema) schemaObj.getRealObject();
        if (s == null) {
            String name = schemaObj.getFieldValue("name").getId().toString();
            // schema type 3 marks a data source schema
            boolean isDataSource = Integer.parseInt(schemaObj.getFieldValue("type").getId().toString()) == 3;
            StringBuffer buf = new StringBuffer(name);
            s = Schema.checkSchemaName(buf);
            if (s == null) s = Schema.createSchema(buf.toString(), isDataSource);
            schemaObj.setRealObject(s);
            schemaMap.put(name, s);
            Logger.debug("Created Schema " + s + ". isDataSource: " + isDataSource);
        }
        return s;
    }

    /**
     * Creates a model only when the node caches none. Model.createModel may throw
     * IntegrityException, which reaches createModel.
     */
    private Model initModel(AutoMedObject modelObj) throws IntegrityException {
        Model m = (Model) modelObj.getRealObject();
        if (m == null) {
            String name = modelObj.getFieldValue("name").getId().toString();
            m = Model.createModel(name);

            modelObj.setRealObject(m);
            modelMap.put(name, m);
            Logger.debug("Created Model " + m);
        }
        return m;
    }

    /**
     * Each referenced node is built into s. A node that already caches an object returns it
     * unchanged.
     */
    protected void addObjectsToSchema(List aSchemaObjects, Schema s) throws AutoMedTreeException {
        for (int i = 0; i < aSchemaObjects.size(); i++) {
            Reference schemaObjectRef = (Reference) aSchemaObjects.get(i);
            AutoMedObject aSchObject = tree.getAutoMedObject(schemaObjectRef);
            getRealObject(aSchObject, s);
        }
    }

    /**
     * Works in two passes. The first creates every construct and records its scheme references and
     * its node key id. The second creates the construct schemes. The split is needed because
     * arg_ref_id can name a construct that appears later in the list. Constructs are visited in
     * HashMap order in the second pass, while each construct's schemes keep their list order.
     */
    private void addObjectsToModel(List modelObjectsRefs, Model m) throws AutoMedTreeException {
        Map cons2SchObjRefs = new HashMap();
        Map localIdToCs = new HashMap();
        // Append constructs (no scheme objects)
        for (int i = 0; i < modelObjectsRefs.size(); i++) {
            Reference modelObjectRef = (Reference) modelObjectsRefs.get(i);
            AutoMedObject aMObject = tree.getAutoMedObject(modelObjectRef);

            String name = (String) aMObject.getFieldValue("name").getId();
            String strClass = (String) aMObject.getFieldValue("class").getId();
            String strRoot = (String) aMObject.getFieldValue("is_root").getId();

            if (STR.atDebugLevel(3)) {
                uk.ac.ic.doc.automed.util.Logger.debug(this.getClass(), "addObjectsToModel()",
                    "Creating constructs for model " + m.getMID() + ": " + m.getName());
                uk.ac.ic.doc.automed.util.Logger.debug(this.getClass(), "addObjectsToModel()", "Construct " + i
                    + " name=" + name + ", class=" + strClass + ", isRoot=" + strRoot);
            }
            // class must be a decimal integer, or NumberFormatException is thrown. is_root counts
            // as true only for the text "true", ignoring case.
            Construct c = m.createConstruct(name, new Integer(strClass), new Boolean(strRoot));
            cons2SchObjRefs.put(c, ((ValueList) aMObject.getFieldValue("schemeObjects")).getChildren());
            if (STR.atDebugLevel(3)) System.out.println("Storing construct object " + c.getCID()
                + " using its real id " + aMObject.getKey().getKeyId());
            // Keyed by the node's key id, which is later matched against arg_id + "". For example,
            // an arg_ref_id of "07" parses to 7 and looks up "7", so it matches only a key id
            // equal to the string "7".
            localIdToCs.put(aMObject.getKey().getKeyId(), c);

        }

        // Append scheme objects (constructs already created)
        Iterator it = cons2SchObjRefs.keySet().iterator();
        while (it.hasNext()) {
            Construct c = (Construct) it.next();
            List schRefs = (List) cons2SchObjRefs.get(c);
            for (int i = 0; i < schRefs.size(); i++) {
                Reference modelObjectRef = (Reference) schRefs.get(i);
                AutoMedObject aMObject = tree.getAutoMedObject(modelObjectRef);

                Value oArg_id = aMObject.getFieldValue("arg_ref_id");
                // Without arg_ref_id, arg_id stays 0 and no argument construct is set.
                int arg_id = 0;
                if (oArg_id != null) arg_id = new Integer((String) oArg_id.getId()).intValue();
                int schemePos = new Integer((String) aMObject.getFieldValue("scheme_pos").getId()).intValue();
                int type = new Integer((String) aMObject.getFieldValue("type").getId()).intValue();
                int hdmType = new Integer((String) aMObject.getFieldValue("hdm_type").getId()).intValue();
                boolean isKey = new Boolean((String) aMObject.getFieldValue("is_key").getId()).booleanValue();
                int lb = new Integer((String) aMObject.getFieldValue("lower_bound").getId()).intValue();
                int ub = new Integer((String) aMObject.getFieldValue("upper_bound").getId()).intValue();

                try {
                    ConstructScheme cs = c.createConstructScheme(type, c, isKey, hdmType, lb, ub);
                    if (STR.atDebugLevel(3)) uk.ac.ic.doc.automed.util.Logger.debug(this.getClass(), "addObjectsToModel()",
                        "Created scheme object: " + cs.getCID());

                    if (oArg_id != null) {
                        Construct argCons = (Construct) localIdToCs.get(arg_id + "");
                        if (STR.atDebugLevel(3)) System.out.println("Setting arg_id for local scheme " + cs.getCID()
                            + " to its local construct " + argCons.getCID());
                        cs.setArgConstruct(argCons);
                    }
                }
                catch (Exception ex) {
                    throw new AutoMedTreeException("Unable to create ConstructScheme object ", ex);
                }

            }
        }
    }

    /**
     * Returns the node's cached object when present. Otherwise it builds the object in s, after
     * recursively building every object its scheme references. The type id is 0 when type_name is
     * the literal "null"; otherwise it is looked up in TypeHierarchy under the owning model's id.
     */
    private SchemaObject getRealObject(AutoMedObject aSchObject, Schema s) throws AutoMedTreeException {
        SchemaObject sObject = (SchemaObject) aSchObject.getRealObject();
        if (sObject == null) {
            try {
                String typeName = aSchObject.getFieldValue("type_name").getId().toString();

                int type = 0;
                if (!typeName.equals("null")) {
                    // Get the type ID.
                    String modelName = aSchObject.getFieldValue("model").getId().toString();
                    type = TypeHierarchy.getTypeID(Model.getModel(modelName).getMID(), typeName);
                }

                Construct c = getConstruct(aSchObject);
                Object[] scheme = getScheme(aSchObject, s);
                // a schema that checkSchemaName gave back holds its objects already
                String objectName = SchemaObject.nameOf(c, scheme);
                sObject = s.contains(objectName) ? s.getSchemaObject(objectName) : s.createSchemaObject(c, scheme, type);
            }
            catch (AutoMedException ex) {
                throw new AutoMedTreeException("Could not get scheme objects from tree", ex);
            }
            aSchObject.setRealObject(sObject);
        }
        return sObject;
    }

    /**
     * Keeps the order of the scheme list. References become SchemaObjects, built in s if needed,
     * and other values are kept as their raw id. Example: [ref to person, "name"] becomes [person
     * object, "name"].
     */
    private Object[] getScheme(AutoMedObject Aobj, Schema s) throws AutoMedTreeException {
        List schObj = new ArrayList();
        List schemaObjectRefs = ((ValueList) Aobj.getFieldValue("schemeObjects")).getChildren();

        for (int i = 0; i < schemaObjectRefs.size(); i++) {
            Value aValue = (Value) schemaObjectRefs.get(i);
            if (aValue instanceof Reference) {
                Reference r = (Reference) aValue;
                AutoMedObject amoDef = tree.getAutoMedObject(r);
                SchemaObject sObject = getRealObject(amoDef, s);
                schObj.add(sObject);
            }
            else {
                schObj.add(aValue.getId());
            }
        }
        return schObj.toArray();
    }

    /**
     * Without a model field, only a construct whose name matches Construct.ConstructArray is
     * accepted. Otherwise the construct is looked up by name in the named model, and a
     * NotFoundException from either lookup is rewrapped.
     */
    private Construct getConstruct(AutoMedObject Aobj) throws AutoMedTreeException {
        Value constructV = Aobj.getFieldValue("construct");
        String construct = constructV.getId().toString();
        Value modelV = Aobj.getFieldValue("model");
        if (modelV == null) {
            if (construct.equals(Construct.ConstructArray.getName())) return Construct.ConstructArray;
            else { throw new AutoMedTreeException("Model is not defined. for object " + Aobj.getId()); }
        }
        else {
            String model = modelV.getId().toString();
            Model m;
            try {
                m = Model.getModel(model);
                Construct c = (Construct) m.getConstruct(construct);
                return c;
            }
            catch (NotFoundException ex1) {
                throw new AutoMedTreeException("Cannot find construct " + ex1);
            }
        }
    }

    /**
     * These four fields start null and are set on first need by createAutoMedObjectsFromTree.
     * Being static, they are shared by every builder.
     */
    static Class schemaClass;

    static Class pathwayClass;

    static Class accessMethodClass;

    static Class modelClass;

    /**
     * A missing class is turned into an unchecked NoClassDefFoundError that carries the original
     * exception as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
