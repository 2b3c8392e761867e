/*
 * Rewrites a schema built from a high-level model as HDM nodes, edges and constraints, and checks
 * HDM constraints against data. TransformToHDM sorts the source objects of the named model by
 * construct class. It then adds HDM objects in the order nodal, link-nodal, link and constraint,
 * and deletes the originals in reverse order. Each add step records, in hdmNodes or hdmEdges, the
 * HDM object made for a source object, so later steps find their endpoints there. The extents
 * table supplies the query used to delete each source object. validateConstraints runs separately
 * on an HDM schema, evaluating queries through ASG and comparing their string forms.
 */
package uk.ac.ic.doc.automed.reps;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.wrappers.AutoMedString;
import uk.ac.ic.doc.automed.wrappers.HDMWrapperFactory;

/**
 * <p/>
 * Class Contents
 * 1. TransformToHDM (modelName, prefixLength)
 * 2. validateConstraints (schema)
 * <p/>
 * <p/>
 * Title: 	This class has the methods to migrate the constructs of a schema in a high-level
 * Model to nodes, edges and constraints in the HDM.
 * <p/>
 * Description:
 * <p/>
 * The input to this translation process to the HDM is as follows.
 * 1. The name of the high-level model whose constructs are to be migrated.
 * <p/>
 * 2. The prefix length of each construct name, this will be the same for all the constructs
 * to be migrated.
 * <p/>
 * <p/>
 * The assumptions made on the schema are as follows.
 * 1. The Schema must have at least 1 nodal construct of the high-level model.
 * <p/>
 * 2. Only the constructs of the given high-level model are migrated.
 * <p/>
 * 3. Schema can have any number of Links, of the following 3 kinds.
 * <p/>
 * a. LinkNodal. These are Links whose constituents can be other links.
 * b. LinkObjects, These are Links whose constituents are Nodal constructs.
 * c. Constraints. There can be many constraints, on an object.
 */


public class HighLevelToHDM {
    /**
     * Stays 0 until TransformToHDM sets it; specificModelConstraints reads it to find the
     * high-level model.
     */
    private int highLevelMID = 0;
    /**
     * Looked up once in the constructor, together with its node, edge and constraint constructs,
     * which are the construct argument of every add transformation here.
     */
    private Model hdm;
    private Construct node, edge, constraint;
    private static String multiParentID = "_parent";
    private Schema sourceSchema;
    private Model highLevelModel;
    /**
     * Number of leading characters cut from each nodal or link-nodal scheme name; a name shorter
     * than this makes substring throw.
     */
    private int prefixLength;
    /**
     * Placed between the parent node name and the short name of a link-nodal; TransformToHDM sets
     * it to "", so the two names join directly.
     */
    private String separator;
    /**
     * Filled by TransformToHDM, one list per construct class 1 to 4. They are created only in the
     * constructor and are never cleared.
     */
    private ArrayList allSchemaObjects, allNodalObjects, allLinkNodalObjects,
            allLinkObjects, allConstraintObjects;
    /**
     * Codes tried in this order against each construct's getConstraintDefinition; the matching
     * code becomes the first scheme element of the HDM constraint. validateConstraints checks only
     * "22B3" (mandatory), "22B2" (unique) and "2286" (inclusion).
     */
    private String[] constraints = {"2192", "2286", "22B2", "22B3", "Undef"};
    /**
     * extents maps a source object to the query string used when deleting it; hdmNodes and
     * hdmEdges map a source object to the HDM node or edge created for it.
     */
    private Hashtable extents, hdmNodes, hdmEdges;

    /**
     * The constructor of the class.
     */

    public HighLevelToHDM(Schema source) throws NotFoundException {
        sourceSchema = source;
        new HDMWrapperFactory();
        hdm = Model.getModel("hdm");
        this.node = hdm.getConstruct("node");
        edge = hdm.getConstruct("edge");
        this.constraint = hdm.getConstruct("constraint");
        allSchemaObjects = new ArrayList();
        allConstraintObjects = new ArrayList();
        allLinkObjects = new ArrayList();
        allLinkNodalObjects = new ArrayList();
        allNodalObjects = new ArrayList();
        extents = new Hashtable();
        hdmNodes = new Hashtable();
        hdmEdges = new Hashtable();
    }

    /**
     * This method replicates any constraints a newly created HDM node has with its being incorporated from the highLevel Model
     */

    private Schema specificModelConstraints(Schema s, SchemaObject o, SchemaObject hdmNode, SchemaObject hdmEdge)
            throws TypeMismatchException, NotFoundException, IntegrityException {
        // Adds model-specific constraints between hdmNode and hdmEdge, chosen by the high-level
        // model name and by values inside the source object's scheme; other model names add
        // nothing.
        int i = 0;
        Object[] allSchemeNames;
        String extent = null;
        allSchemeNames = o.getSchemeNames();
        Model highModel = Model.getModel(highLevelMID);
        String hModelName = highModel.getName();
        // Keeps only the text before the first underscore, so "er_x" is treated as "er"; an
        // underscore at position 0 leaves the name whole.
        if (hModelName.indexOf('_') > 0)
            hModelName = hModelName.substring(0, hModelName.indexOf('_'));
        if (hModelName.equals("sql")) {
            // Throws if getAttachedSchemas(3) returns no schema or the first one has no access
            // method.
            AccessMethod am = s.getAttachedSchemas(3)[0].getAccessMethods()[0];
            int amFeatures = am.getAutoMedWrapperFactoryFeatures();
            int mask = 8;
            // The notnull rule applies only when bit value 8 is set in the wrapper features.
            if ((amFeatures & mask) == mask) {
                if (((String) ((Object[]) allSchemeNames[2])[0]).equals("notnull"))
                    s = s.applyAddTransformation(constraint, new Object[]{"22B3", hdmNode, hdmEdge}, extent, null);
            }
        } else if (hModelName.equals("er")) {
            // The third scheme element holds the column qualifier. "notnull" and "key" both add
            // "22B3", and "key" also adds "2192", so a key column gets two constraints.
            String constraintDefn = (String) ((Object[]) allSchemeNames[2])[0];
            if (constraintDefn.equals("notnull") || constraintDefn.equals("key"))
                s = s.applyAddTransformation(constraint, new Object[]{"22B3", hdmNode, hdmEdge}, extent, null);
            if (constraintDefn.equals("key"))
                s = s.applyAddTransformation(constraint, new Object[]{"2192", hdmNode, hdmEdge}, extent, null);
        }


        /**IF Else statements for other languages
         */
        else if (hModelName.equals("xmlschema")) {

            // These defaults mean an element that is neither simple nor complex still gets "22B3",
            // since 1 ≥ 1.
            String minOcc = "1";
            String maxOcc = "1";
            Construct complexElement = highModel.getConstruct("complexElement");
            Construct simpleElement = highModel.getConstruct("simpleElement");
            Construct attribute = highModel.getConstruct("attribute");
            if (o.getConstruct().equals(attribute)) {
                // For an attribute, a fourth scheme element of "true" adds "22B3".
                if (((String) ((Object[]) allSchemeNames[3])[0]).equals("true"))
                    s = s.applyAddTransformation(constraint, new Object[]{"22B3", hdmNode, hdmEdge}, null, null);
            } else {
                if (o.getConstruct().equals(simpleElement)) {
                    minOcc = (String) ((Object[]) allSchemeNames[3])[0];
                    maxOcc = (String) ((Object[]) allSchemeNames[4])[0];
                }
                if (o.getConstruct().equals(complexElement)) {
                    while (!allSchemeNames[i].getClass().equals(String.class)) i++;
                    minOcc = (String) ((Object[]) allSchemeNames[i + 1])[0];
                    maxOcc = (String) ((Object[]) allSchemeNames[i + 2])[0];
                }

                // A non-numeric minOcc throws NumberFormatException; "0" adds no constraint.
                if (Integer.parseInt(minOcc) >= 1) {
                    s = s.applyAddTransformation(constraint, new Object[]{"22B3", hdmNode, hdmEdge}, null, null);
                }
                // Only the literal "false" adds "22B2"; any other maxOcc adds nothing.
                if (maxOcc.equals("false")) {
                    s = s.applyAddTransformation(constraint, new Object[]{"22B2", hdmNode, hdmEdge}, null, null);
                }
            }

        }
        return s;
    }

    /**
     * This method is used to add a constraint to the HDM.
     */

    private Schema addHDMConstraint(Schema s, SchemaObject o)
            throws TypeMismatchException, NotFoundException, IntegrityException {
        // Turns one high-level constraint object into HDM constraints using the construct's
        // definition for each code. This needs the nodes and edges of the referenced objects to be
        // in hdmNodes or hdmEdges already.
        String extent = null;
        Object[] allSchemeNames;
        SchemaObject[] referencedSchemaObjects = o.getReferencedSchemaObjects();
        allSchemeNames = o.getSchemeNames();


        SchemaObject topObjectHDM, referencedObjectHDM;
        String constraintHierarchy, leftNodeInfo, rightNodeInfo;
        StringTokenizer token;
        int leftNode, rightNode;
        SchemaObject leftHDMObject, rightHDMObject;
        for (int i = 0; i < constraints.length; i++) {
            constraintHierarchy = o.getConstruct().getConstraintDefinition(constraints[i]);
            if (constraintHierarchy != null) {
                // The definition has the form "left:kind:right:kind". For example, "0:n:1:e" takes
                // referenced object 0 from hdmNodes and object 1 from hdmEdges. Any kind other
                // than "n" uses the edge table, and a missing entry yields null.
                token = new StringTokenizer(constraintHierarchy, ":");
                leftNode = Integer.parseInt(token.nextToken());
                leftNodeInfo = token.nextToken();
                rightNode = Integer.parseInt(token.nextToken());
                rightNodeInfo = token.nextToken();
                topObjectHDM = referencedSchemaObjects[leftNode];
                if (leftNodeInfo.equals("n")) leftHDMObject = (SchemaObject) hdmNodes.get(topObjectHDM);
                else leftHDMObject = (SchemaObject) hdmEdges.get(topObjectHDM);

                // A right index of -1 pairs the left object with every referenced object from
                // index 1 upward, one constraint each. With three referenced objects this adds two
                // constraints, whatever the left index is.
                if (rightNode == -1) {
                    for (int j = 1; j < referencedSchemaObjects.length; j++) {
                        referencedObjectHDM = referencedSchemaObjects[j];
                        if (rightNodeInfo.equals("n")) rightHDMObject = (SchemaObject) hdmNodes.get(referencedObjectHDM);
                        else rightHDMObject = (SchemaObject) hdmEdges.get(referencedObjectHDM);
                        s = s.applyAddTransformation(constraint, new Object[]{constraints[i], leftHDMObject, rightHDMObject}, extent, null);
                    }
                } else {
                    topObjectHDM = referencedSchemaObjects[rightNode];
                    if (rightNodeInfo.equals("n")) rightHDMObject = (SchemaObject) hdmNodes.get(topObjectHDM);
                    else rightHDMObject = (SchemaObject) hdmEdges.get(topObjectHDM);
                    s = s.applyAddTransformation(constraint, new Object[]{constraints[i], leftHDMObject, rightHDMObject}, extent, null);
                }
            }
        }
        return s;
    }


    /**
     * This method is used to add a link object to the HDM. A link is added as an edge between the HDM nodes
     * of its two referenced objects.
     */

    private Schema addHDMLink(Schema s, SchemaObject obj)
            throws TypeMismatchException, NotFoundException, IntegrityException {
        // Requires both referenced objects to have HDM nodes already, which is why TransformToHDM
        // runs this after the nodal and link-nodal steps.
        SchemaObject[] referencedSchemaObjects = obj.getReferencedSchemaObjects();
        Object[] allSchemeNames = obj.getSchemeNames();
        String name = (String) allSchemeNames[0];
        String translationDefinition, extent;
        SchemaObject leftHDMNodeObject, rightHDMNodeObject;
        leftHDMNodeObject = referencedSchemaObjects[0];
        rightHDMNodeObject = referencedSchemaObjects[1];
        leftHDMNodeObject = (SchemaObject) hdmNodes.get(leftHDMNodeObject);
        rightHDMNodeObject = (SchemaObject) hdmNodes.get(rightHDMNodeObject);
        // The new edge uses the source object's own extent as its query, so it holds the same
        // data.
        extent = obj.getSchemeNamesString(true);
        translationDefinition = extent;
        Schema oldSchema = s;
        s = s.applyAddTransformation(this.edge, new Object[]{name, leftHDMNodeObject, rightHDMNodeObject}, translationDefinition, null);
        // Fetches the step just applied in order to obtain the edge object it created.
        Transformation t = Transformation.getTransformation(oldSchema, s);
        SchemaObject newEdge = t.getSchemaObject(s);
        // The new edge's scheme string is stored as the delete query for the source link, so that
        // later delete is defined over the edge.
        translationDefinition = newEdge.getSchemeNamesString();
        hdmEdges.put(obj, newEdge);
        extents.put(obj, translationDefinition);
        ///Now need to add the constraints from the original schema object to the new HDM object.
        int edgeNumber = 0;
        for (int i = 0; i < constraints.length; i++) {
            SchemaObject reference = null;
            String constraintHierarchy = obj.getConstruct().getConstraintDefinition(constraints[i]);
            if (constraintHierarchy != null) {
                // Here the definition is a single integer. 1 hangs the constraint on the left node
                // and any other value on the right one, so "2" selects the right node.
                edgeNumber = Integer.parseInt(constraintHierarchy);
                if (edgeNumber == 1) reference = leftHDMNodeObject;
                else reference = rightHDMNodeObject;
                s = s.applyAddTransformation(constraint, new Object[]{constraints[i], reference, newEdge}, null, null);

            }
        }
        return s;
    }

    /**
     * This method is used to add a link-nodal construct to the HDM. It is added as a new node, joined by an edge
     * to the HDM node of the object it references.
     */

    private Schema addHDMLinkNodal(Schema s, SchemaObject obj)
            throws AutoMedException {
        String type;
        boolean id = true;
        String translationDefinition = null, extent = null;
        obj.getSchemeNames(id);
        SchemaObject[] referencedSchemaObjects = obj.getReferencedSchemaObjects();
        SchemaObject referencedObjectHDM, newObject;

        // Only the first referenced object is used as the parent, and it must already be in
        // hdmNodes. A link-nodal that refers to another link-nodal therefore needs that one
        // earlier in the list, because hdmNodes is updated only at the end of this method.
        SchemaObject referencedObject = referencedSchemaObjects[0];
        referencedObject.getValue();
        String topName = obj.getValue();
        int constructClass = obj.getSchemaObjectType();

        // Class 0 maps to "HDManyHdmType"; other classes resolve through the type hierarchy merged
        // in TransformToHDM.
        if (constructClass == 0) type = "HDManyHdmType";
        else type = highLevelModel.getTypeHierarchy().highLevelToHDMTypeLookup(constructClass);
        AutoMedString typeConstructor = new AutoMedString(type);
        referencedObjectHDM = referencedObject;
        referencedObjectHDM = (SchemaObject) hdmNodes.get(referencedObjectHDM);
        String hdmName = referencedObjectHDM.getValue();
        String shortName = topName.substring(prefixLength);
        // With parent "HDMPerson", value "abcName", prefix 3 and an empty separator, the new node
        // is "HDMPersonName".
        String newName = hdmName + separator + shortName;
        extent = obj.getSchemeNamesString(true);
        // The source extent is a collection of pairs, and the new node takes the second component
        // of each pair.
        String newExtent = "[{y}|{x,y}<-" + extent + "]";
        Schema oldSchema = s;
        s = s.applyAddTransformation(node, typeConstructor, new Object[]{newName}, newExtent, null);
        Transformation t = Transformation.getTransformation(oldSchema, s);
        SchemaObject newNode = t.getSchemaObject(s);

        /////now need to add the link from the new node to the old HDM node
        oldSchema = s;
        // An edge named "_" joins the parent node to the new node and carries the full pair
        // extent.
        s = s.applyAddTransformation(edge, new Object[]{"_", referencedObjectHDM, newNode}, extent, null);
        t = Transformation.getTransformation(oldSchema, s);
        newObject = t.getSchemaObject(s);

        // This edge scheme is stored as the delete query for the source object, so
        // removeLinkNodals can define it from the new edge.
        translationDefinition = "<<_," + hdmName + "," + newName + ">>";
        extents.put(obj, translationDefinition);
        hdmEdges.put(obj, newObject);

        ///Now need to add the constraints from the original schema object to the new HDM object.
        int edgeNumber = 0;
        StringTokenizer token;
        SchemaObject reference;
        int tcount;
        for (int i = 0; i < constraints.length; i++) {
            String constraintHierarchy = obj.getConstruct().getConstraintDefinition(constraints[i]);
            if (constraintHierarchy == null) continue;
            // The definition is a colon-separated list with one constraint per token: 0 hangs it
            // on the parent node, any other number on the new node. For example, "0:1" adds two
            // constraints on the new edge.
            token = new StringTokenizer(constraintHierarchy, ":");
            tcount = token.countTokens();
            for (int j = 0; j < tcount; j++) {
                edgeNumber = Integer.parseInt(token.nextToken());
                if (edgeNumber == 0) reference = referencedObjectHDM;
                else reference = newNode;
                s = s.applyAddTransformation(constraint, new Object[]{constraints[i], reference, newObject}, null, null);

            }
        }
        // Registering the new node lets later link-nodals use this object as their parent.
        hdmNodes.put(obj, newNode);
        // Model-specific constraints are added last, between the parent node and the new edge.
        return specificModelConstraints(s, obj, referencedObjectHDM, newObject);
    }

    /**
     * This method is used to add a nodal construct to the HDM. Nodes are added in the HDM to represent the nodal constructs.
     */


    private Schema addHDMNodal(Schema s, SchemaObject obj)
            throws TypeMismatchException, NotFoundException, IntegrityException {
        boolean id = true;
        Object[] allSchemeNames = obj.getSchemeNames(id);
        String translationDefinition;
        String type;
        String name = (String) allSchemeNames[0];
        int constructClass = obj.getSchemaObjectType();
        if (constructClass == 0) type = "HDManyHdmType";
        else type = highLevelModel.getTypeHierarchy().highLevelToHDMTypeLookup(constructClass);
        AutoMedString typeConstructor = new AutoMedString(type);
        // With prefix 3, "abcPerson" becomes "Person" and the node is named "HDMPerson".
        String shortName = name.substring(prefixLength);
        String newName = "HDM" + shortName;
        String extent = obj.getSchemeNamesString(true);
        // The node's query is the source object's own extent, so both hold the same data.
        String newExtent = extent;
        s = s.applyAddTransformation(node, typeConstructor, new Object[]{newName}, newExtent, null);
        translationDefinition = "<<" + newName + ">>";
        // The new node is found again by its scheme string, and the same string is stored as the
        // delete query for the source object.
        SchemaObject newNode = s.getSchemaObject(translationDefinition);
        extents.put(obj, translationDefinition);
        hdmNodes.put(obj, newNode);
        return s;
    }

    /**
     * This method is used to remove, recursively, any LinkNodal objects from the original
     * high level schema, the extentName is converted to a HDM extent Name using the hashtable of extents.
     */

    private Schema removeLinkNodals(Schema s, SchemaObject obj)
            throws AutoMedException {
        // Deletes link-nodal dependents depth-first before the object itself, so no object is
        // removed while a link-nodal built on it remains.
        SchemaObject[] children = obj.getDependentSchemaObjects();
        String extent;
        if (children.length == 0) {
            extent = (String) extents.get(obj);
            // An object can be reached both through recursion and through its own entry in
            // allLinkNodalObjects; the contains check stops a second delete.
            if (s.contains(obj)) s = s.applyDeleteTransformation(obj, extent, null);
        } else {
            // Only class 2 dependents are followed, because TransformToHDM has already deleted
            // links and constraints before this runs.
            for (int i = 0; i < children.length; i++)
                if (children[i].getConstruct().getConstructClass() == 2)
                    s = removeLinkNodals(s, children[i]);
            // A missing extents entry passes null as the delete query.
            extent = (String) extents.get(obj);
            if (s.contains(obj)) s = s.applyDeleteTransformation(obj, extent, null);
        }
        return s;
    }

    /**
     * This method is used to validate the constraints in a HDM schema.
     */

    public String validateConstraints(Schema s)
            throws AutoMedException {
        SchemaObject[] schemaObjects = null;
        String decomposedSchemaExtent = "", totalProgress = "";
        String inputNodes = null, edgeNodes = null;
        ASG nConstruct = null, eConstruct;
        String questionNode, questionEdge;
        int tcount;
        s.getAttachedSchemas(3);
        schemaObjects = s.getSchemaObjects();
        // Only class 4 objects, the constraints, are checked; codes other than the three below are
        // passed over.
        for (int i = 0; i < schemaObjects.length; i++)
            if (schemaObjects[i].getConstruct().getConstructClass() == 4) {
                SchemaObject constraint = schemaObjects[i];
                SchemaObject[] referencedObjects = constraint.getReferencedSchemaObjects();

                // When the constraint's second object is an edge, the query takes the pair
                // component that belongs to the first object: x if that object is the edge's first
                // endpoint, y if it is the second. Any other endpoint throws.
                if (referencedObjects[1].getConstruct().equals(edge)) {
                    SchemaObject[] dual = referencedObjects[1].getReferencedSchemaObjects();
                    if (dual[0].equals(referencedObjects[0])) {
                        edgeNodes = "[{x}|{x,y}<-" + referencedObjects[1].getSchemeNamesString(true) + "]";
                    } else if (dual[1].equals(referencedObjects[0])) {
                        edgeNodes = "[{y}|{x,y}<-" + referencedObjects[1].getSchemeNamesString(true) + "]";
                    } else {
                        throw new InconsistentException("Problem validating constraints in the HDM");
                    }
                } else edgeNodes = referencedObjects[1].getSchemeNamesString(true);

                inputNodes = referencedObjects[0].getSchemeNamesString(true);
                if (schemaObjects[i].getValue().equals("22B3")) {
                    decomposedSchemaExtent += "Validating mandatory " + constraint.getSchemeNamesString() + " node result = ";
                    nConstruct = new ASG(inputNodes);
                    questionNode = nConstruct + "";
                    decomposedSchemaExtent += nConstruct;
                    eConstruct = new ASG(edgeNodes);
                    questionEdge = eConstruct + "";
                    decomposedSchemaExtent += " edge result = " + eConstruct + "\n";
                    // The string form of the node result loses its first character and its last
                    // two, and the rest is split on commas into single values.
                    questionNode = questionNode.substring(1, questionNode.length() - 2);
                    StringTokenizer token = new StringTokenizer(questionNode, ",");
                    tcount = token.countTokens();
                    // A value passes if it occurs anywhere in the edge result's text, as a
                    // substring.
                    for (int j = 0; j < tcount; j++)
                        if (questionEdge.indexOf(token.nextToken()) < 0)
                            throw new InconsistentException("Mandatory constraint " + constraint.getSchemeNamesString() + " failed.");


                } else if (schemaObjects[i].getValue().equals("22B2")) {
                    // Unique results go into totalProgress, while mandatory results go into
                    // decomposedSchemaExtent, so the returned report lists the mandatory lines
                    // first.
                    totalProgress += "Validating unique " + constraint.getSchemeNamesString() + " result = ";
                    nConstruct = new ASG(inputNodes);
                    questionNode = nConstruct + "";
                    totalProgress += nConstruct;
                    eConstruct = new ASG(edgeNodes);
                    questionEdge = eConstruct + "";
                    totalProgress += " edge result = " + eConstruct + "\n";
                    questionNode = questionNode.substring(1, questionNode.length() - 2);
                    StringTokenizer token = new StringTokenizer(questionNode, ",");
                    tcount = token.countTokens();
                    for (int j = 0; j < tcount; j++) {
                        String itemize = token.nextToken();
                        int loc = questionEdge.indexOf(itemize);
                        // Fails when a value is found at a position after 0 and then again further
                        // on in the edge text.
                        if (loc > 0 && questionEdge.indexOf(itemize, loc + 1) > 0)
                            throw new InconsistentException("Unique constraint " + constraint.getSchemeNamesString() + " failed.");
                    }

                } else if (schemaObjects[i].getValue().equals("2286")) {
                    totalProgress += "Validating inclusion " + constraint.getSchemeNamesString() + " result = ";
                    nConstruct = new ASG(inputNodes);
                    questionNode = nConstruct + "";
                    totalProgress += nConstruct;
                    eConstruct = new ASG(edgeNodes);
                    questionEdge = eConstruct + "";
                    totalProgress += " edge result = " + eConstruct + "";
                    questionNode = questionNode.substring(1, questionNode.length() - 2);
                    StringTokenizer token = new StringTokenizer(questionNode, ",");
                    tcount = token.countTokens();
                    // Inclusion uses the same substring test as the mandatory check.
                    for (int j = 0; j < tcount; j++)
                        if (questionEdge.indexOf(token.nextToken()) < 0)
                            throw new InconsistentException("Inclusion constraint " + constraint.getSchemeNamesString() + " failed.");

                }
            }
        return decomposedSchemaExtent + totalProgress;
    }

    /**
     * This method is used to translate a high level model into a HDM.
     */

    public Schema TransformToHDM(String modelName, int prefixStart)
            throws AutoMedException {
        highLevelModel = Model.getModel(modelName);
        // Must be set before any link-nodal is added, because specificModelConstraints looks the
        // model up by this id.
        highLevelMID = highLevelModel.getMID();
        separator = "";
        prefixLength = prefixStart;
        Schema generatedSchema = sourceSchema;

        // Merges the HDM type hierarchy into the high-level one so that highLevelToHDMTypeLookup
        // can resolve HDM types.
        highLevelModel.getTypeHierarchy().mergeTypeHierarchy(hdm.getTypeHierarchy());

        SchemaObject[] schemaObjects = sourceSchema.getSchemaObjects();
        for (int i = 0; i < schemaObjects.length; i++) {
            // Objects of other models, and classes outside 1 to 4, are left in the schema
            // untouched.
            if (schemaObjects[i].getConstruct().getModel().getName().equals(modelName))
                switch (schemaObjects[i].getConstruct().getConstructClass()) {
                    case 1:
                        allNodalObjects.add(schemaObjects[i]);
                        break;
                    case 2:
                        allLinkNodalObjects.add(schemaObjects[i]);
                        break;
                    case 3:
                        allLinkObjects.add(schemaObjects[i]);
                        break;
                    case 4:
                        allConstraintObjects.add(schemaObjects[i]);
                        break;
                }
        }
        // Fails before any transformation is applied, so a schema with no nodal object comes back
        // unchanged.
        if (allNodalObjects.size() == 0) {
            throw new NotFoundException("No Constructs from the model " + modelName + " were found")  ;
        }
        // Add order matters: each step reads hdmNodes or hdmEdges entries written by the steps
        // before it.
        for (int i = 0; i < allNodalObjects.size(); i++)
            generatedSchema = addHDMNodal(generatedSchema, (SchemaObject) allNodalObjects.get(i));

        for (int i = 0; i < allLinkNodalObjects.size(); i++)
            generatedSchema = addHDMLinkNodal(generatedSchema, (SchemaObject) allLinkNodalObjects.get(i));

        for (int i = 0; i < allLinkObjects.size(); i++)
            generatedSchema = addHDMLink(generatedSchema, (SchemaObject) allLinkObjects.get(i));

        for (int i = 0; i < allConstraintObjects.size(); i++)
            generatedSchema = addHDMConstraint(generatedSchema, (SchemaObject) allConstraintObjects.get(i));

        // Deletes run in reverse: constraints (with no query), then links, then link-nodals, then
        // nodals. Nothing is removed while an object depending on it remains, and each query comes
        // from extents.
        for (int i = 0; i < allConstraintObjects.size(); i++)
            generatedSchema = generatedSchema.applyDeleteTransformation((SchemaObject) allConstraintObjects.get(i), null, null);

        for (int i = 0; i < allLinkObjects.size(); i++) {
            SchemaObject obj = (SchemaObject) allLinkObjects.get(i);
            generatedSchema = generatedSchema.applyDeleteTransformation(obj, (String) extents.get(obj), null);
        }


        for (int i = 0; i < allLinkNodalObjects.size(); i++)
            generatedSchema = removeLinkNodals(generatedSchema, (SchemaObject) allLinkNodalObjects.get(i));


        for (int i = 0; i < allNodalObjects.size(); i++) {
            SchemaObject obj = (SchemaObject) allNodalObjects.get(i);
            generatedSchema = generatedSchema.applyDeleteTransformation(obj, (String) extents.get(obj), null);
        }

        // The resulting schema is coloured green before it is returned.
        generatedSchema.setBackgroundColor(Color.GREEN);


        return generatedSchema;
    }

}
