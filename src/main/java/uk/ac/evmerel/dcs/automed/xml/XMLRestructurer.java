/*
 * Grows two XML schemas toward each other with schema transformations until the source schema and
 * the target schema can be joined by an ident transformation. Each schema comes with a DOM whose
 * elements carry an AutoMedID attribute. populateNodeMaps indexes those elements by that ID, and
 * populateStructures records, for every parent-child edge of one DOM, the path that links the
 * matching nodes in the other DOM. Phase 1 inserts synthetic elements and edges along such paths.
 * Phase 2 then walks each DOM in document order and adds or extends the elements, attributes,
 * nestlists and text nestlists that the other schema lacks. Each transformation returns a new
 * Schema object that the code reassigns, and restructure fixes the call order because later steps
 * read the maps and synthetic sets that earlier steps fill.
 */
package uk.ac.evmerel.dcs.automed.xml;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

import uk.ac.evmerel.dcs.automed.qproc.QProcLogger;
import uk.ac.evmerel.dcs.automed.xml.utilities.UIDUtility;
import uk.ac.evmerel.dcs.automed.xml.utilities.XMLUtilities;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.SchemasNotIdenticalException;

/**
 * Holds all the state of one restructuring run: the two schemas, their DOMs, per-side lookup maps
 * and sets, the feature switches, and the timing and counting statistics. Most fields come in
 * source/target pairs. The phase methods take the pair members as parameters, so the same code
 * serves both directions. A call for the source side passes the target side's tag maps as the
 * OTHER arguments, and a call for the target side passes the source side's.
 */
public class XMLRestructurer {
    protected Logger logger = QProcLogger.getLogger();
    
    private int sourceSchemaSID;
    private int targetSchemaSID;
    private Schema finalSourceSchema;
    private Schema finalTargetSchema;
    private Document sourceUIDXMLDSS;                   // the DOM of the source schema
    private Document targetUIDXMLDSS;                   // the DOM of the target schema
    /**
     * Filled by populateNodeMaps with every element of the source DOM, in document order, so a
     * repeated AutoMedID keeps the later element. Phase 2 also stores null under each CID it has
     * just added or extended in the schema. containsKey then reports that CID as present while get
     * returns null, and the growing code treats such an entry as an element with no DOM node.
     */
    private HashMap sourceCIDNodeMap;                   // (key,value) = (cid,node)
    private HashMap targetCIDNodeMap;
    /**
     * The key is the CID of a source-DOM child element, and the item describes the path between
     * the matching parent and child in the target DOM. Only edges whose two ends both resolve in
     * the target DOM get an entry. A later child with the same CID replaces the earlier item.
     */
    private HashMap sourceElemTargetNLMap;              // (key,value) = (cid,NestListMappingItem)
    private HashMap targetElemSourceNLMap;
    /**
     * Records what phases 1 and 2 inserted synthetically into the source schema: element CIDs, and
     * nestlist scheme strings in the form built by getNestListScheme. Lookups mix both kinds in
     * one set, so entries must be added and tested in exactly those two string forms.
     */
    private HashSet insertedSourceSynthConstructs;
    private HashSet insertedTargetSynthConstructs;
    /**
     * Maps a CID to a SyntheticExtent; the phases only read and log its entries.
     */
    private HashMap sourceSyntheticStuff;
    private HashMap targetSyntheticStuff;
    
    /**
     * Tag maps loaded from the mappings document, each mapping a key tag to a list of tag strings.
     * Where a single counterpart is needed, the first list entry is used. The maps of one side are
     * consulted when the other side's schema is grown or skolemised.
     */
    private HashMap sourceClassSubClassTagMaps;
    private HashMap targetClassSubClassTagMaps;
    private HashMap sourceSubClassClassTagMaps;
    private HashMap targetSubClassClassTagMaps;
    /**
     * Maps an attribute name to the CID of the element that owns it. It is loaded one-to-one from
     * the mappings document and updated in phase 2 whenever an attribute is derived or extended,
     * so that attribute2ElementUsingSubClassesOrSuperClass can find each attribute tag's owner.
     */
    private HashMap sourceAttsOwnersMap;
    private HashMap targetAttsOwnersMap;
    
    /**
     * Pending order corrections for the source schema. The key is the existing nestlist object and
     * the value is its rename arguments. storeReordering fills it during the first walk of phase
     * 2, and reorderNestLists applies it once that walk has finished.
     */
    private HashMap reorderings = new HashMap();
    
    private Construct elemCons;
    private Construct attrCons;
    private Construct nestCons;
    
    /**
     * populateMaps turns this on whenever a mappings document is given; setClassSubClassSwitch can
     * override it after construction.
     */
    private boolean classSubClassSwitch = false;
    /**
     * These flags gate the element-to-attribute, attribute-to-element and skolemisation steps.
     * With skolemOn off, phase 1 is skipped entirely, and phase 2 makes no parent nestlist for an
     * element that matched no other rule. setSyntheticSwitch sets all three flags at once.
     */
    private boolean e2aOn = true;
    private boolean a2eOn = true;
    private boolean skolemOn = true;
    /**
     * Each timing field first holds a start timestamp from System.currentTimeMillis and is
     * replaced by the elapsed milliseconds when its phase ends. ioTime only accumulates the time
     * spent inside the transformation helpers and the ident call.
     */
    private long overallTime;
    private long ioTime;
    private long phase1Time;
    private long phase2Time;
    /**
     * Statistics counters. repositoryInteractions grows by 1 per node treated in phase 2, by 2 per
     * attribute, by 3 per nestlist and by 4 per reordering pass. numOfTransf grows by 1 per
     * transformation made through the helper methods and by 1 per reordering pass.
     */
    private int repositoryInteractions;
    private int numOfTransf;
    /**
     * Passed as the fourth argument of every nestlist and attribute transformation built in this
     * class.
     */
    private static String emptyConstraint = "";
    
    /**
     * Records both schemas with their SIDs, keeps the two DOMs, creates every map and set empty,
     * and fetches the element, attribute and nestlist constructs of the XML model. With a non-null
     * mappingsDocument, its sections are loaded into the tag and owner maps and the class/subclass
     * switch is turned on. With null, the maps stay empty and the switch stays off. No
     * transformation happens until restructure is called.
     */
    public XMLRestructurer(Schema sourceSchema, Document sourceUIDXMLDS, Schema targetSchema, Document targetUIDXMLDS, Document mappingsDocument) {
        finalSourceSchema = sourceSchema;
        finalTargetSchema = targetSchema;
        sourceSchemaSID = sourceSchema.getSID();
        targetSchemaSID = targetSchema.getSID();
        sourceUIDXMLDSS = sourceUIDXMLDS;
        targetUIDXMLDSS = targetUIDXMLDS;
        
        sourceSyntheticStuff = new HashMap();
        targetSyntheticStuff = new HashMap();
        sourceCIDNodeMap = new HashMap();
        targetCIDNodeMap = new HashMap();
        sourceElemTargetNLMap = new HashMap();
        targetElemSourceNLMap = new HashMap();
        insertedSourceSynthConstructs = new HashSet();
        insertedTargetSynthConstructs = new HashSet();
        overallTime = 0;
        ioTime = 0;
        repositoryInteractions = 0;
        numOfTransf = 0;
        
        
        Model xmlModel = XMLUtilities.getXMLModel();
        try {
            // The three constructs are looked up once and reused by every add, extend and contract
            // call in this class. If the XML model lacks any of them, construction fails with a
            // RuntimeException.
            elemCons = xmlModel.getConstruct("xmlElement");
            attrCons = xmlModel.getConstruct("xmlAttribute");
            nestCons = xmlModel.getConstruct("xmlNestList");
        } catch (Exception e) {
            throw new RuntimeException("Could not retrieve XML constructs.");
        }
        
        logger.fine("----------------- INFO --------------------------------------------------------------------------");
        sourceClassSubClassTagMaps = new HashMap();
        sourceSubClassClassTagMaps = new HashMap();
        targetClassSubClassTagMaps = new HashMap();
        targetSubClassClassTagMaps = new HashMap();
        sourceAttsOwnersMap = new HashMap();
        targetAttsOwnersMap = new HashMap();
        
        if(mappingsDocument != null) {
            logger.info("Mappings document provided.");
            populateMaps(mappingsDocument);
            // The source and target attributes of the mappings root are only logged; nothing else
            // reads them.
            logger.fine("Mappings source file name: "+mappingsDocument.getDocumentElement().getAttribute("source"));
            logger.fine("Mappings target file name: "+mappingsDocument.getDocumentElement().getAttribute("target"));
            
            logger.fine("Map: sourceClassSubClassTagMaps");
            showHashMap(sourceClassSubClassTagMaps);
            logger.fine("Map: sourceSubClassClassTagMaps");
            showHashMap(sourceSubClassClassTagMaps);
            logger.fine("Map: sourceAttsOwnersMap");
            showHashMap(sourceAttsOwnersMap);
            logger.fine("Map: targetClassSubClassTagMaps");
            showHashMap(targetClassSubClassTagMaps);
            logger.fine("Map: targetSubClassClassTagMaps");
            showHashMap(targetSubClassClassTagMaps);
            logger.fine("Map: targetAttsOwnersMap");
            showHashMap(targetAttsOwnersMap);
        } else {
            logger.info("Mappings: no mappings document provided.");
        }
        logger.fine("-------------------------------------------------------------------------------------------------");
    }
    
    /**
     * Sends each element child of the mappings root, by tag name, to the matching map loader. Text
     * and comment nodes between sections are skipped because only ELEMENT_NODE children are
     * tested. An unknown section name aborts with a RuntimeException, and maps loaded from earlier
     * sections are left filled. A section may be absent. A repeated section merges into the same
     * map, and its keys replace earlier ones.
     */
    private void populateMaps(Document mappingsDocument) {
        NodeList children = mappingsDocument.getDocumentElement().getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if(child.getNodeType() == Node.ELEMENT_NODE) {
                if(child.getNodeName().equals("sourceClassSubClassTagMaps")) {
                    populateOne2ManyMaps(child.getChildNodes(), sourceClassSubClassTagMaps);
                } else if (child.getNodeName().equals("sourceSubClassClassTagMaps")) {
                    populateOne2ManyMaps(child.getChildNodes(), sourceSubClassClassTagMaps);
                } else if (child.getNodeName().equals("targetClassSubClassTagMaps")) {
                    populateOne2ManyMaps(child.getChildNodes(), targetClassSubClassTagMaps);
                } else if (child.getNodeName().equals("targetSubClassClassTagMaps")) {
                    populateOne2ManyMaps(child.getChildNodes(), targetSubClassClassTagMaps);
                } else if (child.getNodeName().equals("sourceAttsOwnersMap")) {
                    populateOne2OneMaps(child.getChildNodes(), sourceAttsOwnersMap);
                } else if (child.getNodeName().equals("targetAttsOwnersMap")) {
                    populateOne2OneMaps(child.getChildNodes(), targetAttsOwnersMap);
                } else {
                    throw new RuntimeException("Unexpected element: "+child.getNodeName());
                }
            }
        }
        // Set even when the root has no sections, so supplying any mappings document enables the
        // class/subclass branches of phase 2.
        classSubClassSwitch = true;
    }
    
    /**
     * Each element child of the section is one set. Its first element child holds the key text,
     * and its remaining element children hold the value texts, in order. Example: a set whose
     * children hold a, b and c yields key a mapped to [b, c], and a set with only a key yields an
     * empty list. A set with no element children fails on get(0), and every key or value element
     * must start with a text node.
     */
    private void populateOne2ManyMaps(NodeList sets, HashMap map) {
        Element currentSet;
        Element key;
        for (int i = 0; i < sets.getLength(); i++) {
            Node currentChild = sets.item(i);
            if(currentChild.getNodeType() == Node.ELEMENT_NODE) {
                currentSet = (Element) currentChild;
                List elementChildren = XMLUtilities.getElementChildren(currentSet);
                key = (Element) elementChildren.get(0);
                List values = new LinkedList();
                for (int j = 1; j < elementChildren.size(); j++) {
                    values.add(((Element) elementChildren.get(j)).getFirstChild().getNodeValue());
                }
                // put replaces any list stored earlier under the same key.
                map.put(key.getFirstChild().getNodeValue(), values);
            }
        }
    }
    
    /**
     * Each set maps the text of its first element child to the text of its second. Further
     * children are ignored, and a set with fewer than two element children fails on get.
     */
    private void populateOne2OneMaps(NodeList sets, HashMap map) {
        Element currentSet;
        for (int i = 0; i < sets.getLength(); i++) {
            Node currentChild = sets.item(i);
            if(currentChild.getNodeType() == Node.ELEMENT_NODE) {
                currentSet = (Element) currentChild;
                List elementChildren = XMLUtilities.getElementChildren(currentSet);
                map.put(((Element) elementChildren.get(0)).getFirstChild().getNodeValue(), ((Element) elementChildren.get(1)).getFirstChild().getNodeValue());
            }
        }
    }
    
    /**
     * Runs the whole restructuring once. It builds the CID maps, derives the nestlist mapping
     * items in both directions, runs phase 1 on each schema and phase 2 on both, then runs the
     * ident phase, recording the phase and overall times. The order is fixed: populateStructures
     * reads the CID maps, phase 1 reads the mapping items and fills the synthetic sets, and phase
     * 2 relies on both. A mismatch in the ident phase ends the JVM instead of returning.
     */
    public void restructure() throws XMLRestructuringException {
        logSchemas(finalSourceSchema);
        logSchemas(finalTargetSchema);
        overallTime = System.currentTimeMillis();
        phase1Time = System.currentTimeMillis();
        populateNodeMaps();
        
        // The first call maps each source-DOM edge into the target DOM and stores the items under
        // the source child CID; the second call does the reverse. Each side's own tag maps
        // translate its tags before the lookup in the other DOM.
        populateStructures(sourceUIDXMLDSS, targetUIDXMLDSS, targetCIDNodeMap, sourceElemTargetNLMap, sourceClassSubClassTagMaps, sourceSubClassClassTagMaps);
        populateStructures(targetUIDXMLDSS, sourceUIDXMLDSS, sourceCIDNodeMap, targetElemSourceNLMap, targetClassSubClassTagMaps, targetSubClassClassTagMaps);
        
        // Phase 1 on each schema uses that schema's own DOM and CID map but the other side's tag
        // maps, because the nodes on the mapped paths come from the other DOM.
        finalSourceSchema = phase1(finalSourceSchema, sourceUIDXMLDSS, targetUIDXMLDSS, sourceCIDNodeMap, targetCIDNodeMap, sourceElemTargetNLMap, sourceSyntheticStuff, insertedSourceSynthConstructs, targetClassSubClassTagMaps, targetSubClassClassTagMaps);
        
        finalTargetSchema = phase1(finalTargetSchema, targetUIDXMLDSS, sourceUIDXMLDSS, targetCIDNodeMap, sourceCIDNodeMap, targetElemSourceNLMap, targetSyntheticStuff, insertedTargetSynthConstructs, sourceClassSubClassTagMaps, sourceSubClassClassTagMaps);
        
        phase1Time = System.currentTimeMillis() - phase1Time;
        
        logSchemas(finalSourceSchema);
        logSchemas(finalTargetSchema);
        
        phase2Time = System.currentTimeMillis();
        phase2();
        phase2Time = System.currentTimeMillis() - phase2Time;
        
        // Reached only after phase 2 returns normally. The pathway listing below runs only when
        // the ident transformation succeeds, since a mismatch exits the process.
        identPhase();
        
        overallTime = System.currentTimeMillis() - overallTime;
        
        // Lists the transformation pathway recorded between the two schema SIDs.
        XMLUtilities.listTransformationPathway(sourceSchemaSID, targetSchemaSID);
    }
    
    /**
     * Skolemisation for one schema. For each mapping item whose path in the other DOM has
     * intermediate nodes this schema's DOM lacks, it inserts synthetic elements and nestlists so
     * that the schema gains the same chain. Path types 1 and 2 are handled in a first pass and
     * types 3 to 5 in a second. The second pass tests insertedStuff, which the first pass fills.
     * Returns the last schema produced; with skolemOn false, the input is returned unchanged.
     */
    private Schema phase1(Schema schema, Document sourceUIDXMLDS, Document targetUIDXMLDS, HashMap nodeMap1, HashMap pointerMap2, HashMap nestListMap, HashMap syntheticStuffMap, HashSet insertedStuff, HashMap otherClassSubClassTagMap, HashMap otherSubClassClassTagMap) {
        if(skolemOn) {
            logger.fine("----------- STARTING PHASE 1 --------------------------------------------------------------------");
            logger.fine("Skolemisation switch is on.");
            
            for (Iterator iter = nestListMap.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry mapItem = (Map.Entry) iter.next();
                NestListMappingItem nlmi = (NestListMappingItem) mapItem.getValue();
                int pathType = nlmi.getPathType();
                logger.fine("elemNLMap: "+nlmi.getNestList());
                switch(pathType) {
                    case 1: {
                        logger.fine(nlmi.getNestList()+" with pathtype: "+nlmi.getPathType());
                        
                        LinkedList guPath = nlmi.getGoingUpPath();
                        int pathSize = guPath.size();
                        
                        // Path type 1. A going-up path of size 2 has no intermediate node and
                        // needs nothing. Intermediate nodes sit at indices 1 to size-2.
                        // Skolemisation happens only when none of them is present in this schema's
                        // DOM, so a chain that already shares one node is left as it is.
                        if(pathSize > 2) {
                            
                            boolean none = true;
                            for(int i = 1; i < pathSize - 1; i++) {
                                if(nodeMap1.containsKey(UIDUtility.getAutoMedID((Node) guPath.get(i)))) {
                                    //at least one of the intermediate nodes exist.
                                    none = false;
                                }
                            }
                            
                            if(none) {
                                //then none of the intermediate edges exist and we need to skolemise them.
                                logger.fine("NestList "+nlmi.getNestList()+" should be broken using "+guPath);
                                
                                // Each step inserts the node at i+1 between the node at i and the
                                // last node, always skolemising toward that same last node.
                                // Example: path [A,B,C,D] gives step 0 with child A and parent B,
                                // and step 1 with child B and parent C. Step 1 is the last step (i
                                // == size-3), so skolemType1 may also contract <<C,D>>.
                                for (int i = 0; i < pathSize-2; i++) {
                                    String child = UIDUtility.getAutoMedID((Node) guPath.get(i));
                                    String parent = UIDUtility.getAutoMedID((Node) guPath.get(i+1));
                                    String grandParent = UIDUtility.getAutoMedID((Node) guPath.getLast());
                                    // The order of the last node in this schema's own DOM labels
                                    // the nestlist being broken; the value is the same on every
                                    // step.
                                    int firstOrder = XMLUtilities.getNodeOrder(UIDUtility.getElementByCID(sourceUIDXMLDS, grandParent));
                                    if(i == pathSize-3) {
                                        schema = skolemType1(schema, targetUIDXMLDS, child, grandParent, firstOrder, parent, insertedStuff, true, otherClassSubClassTagMap, otherSubClassClassTagMap);
                                    } else {
                                        schema = skolemType1(schema, targetUIDXMLDS, child, grandParent, firstOrder, parent, insertedStuff, false, otherClassSubClassTagMap, otherSubClassClassTagMap);
                                    }
                                }
                            } else {
                                //then at least one of the nodes exists and we don't need to skolemise them.
                                logger.fine("NestList "+nlmi.getNestList()+" should NOT be broken using "+guPath);
                            }
                        }
                        break;
                    }
                    case 2: {
                        logger.fine(nlmi.getNestList()+" with pathtype: "+nlmi.getPathType());
                        logger.fine("This means nodes are in the same branch, but inverted.");
                        
                        LinkedList gdPath = nlmi.getGoingDownPath();
                        int pathSize = gdPath.size();
                        
                        // Path type 2. Size 2 means no intermediate node, and complete grows the
                        // lower node's extent at once. A size below 2 aborts with a
                        // RuntimeException.
                        if(pathSize == 2) {
                            schema = complete(schema, sourceUIDXMLDS, gdPath);
                        } else if (pathSize > 2) {
                            boolean none = true;
                            for(int i = 1; i < pathSize - 1; i++) {
                                if(nodeMap1.containsKey(UIDUtility.getAutoMedID((Node) gdPath.get(i)))) {
                                    //at least one of the intermediate nodes exist.
                                    none = false;
                                }
                            }
                            
                            // With size above 2 and no intermediate node in this DOM, complete
                            // first regrows the extents of the path's first and last nodes. Then
                            // skolemType2 inserts one synthetic node per step, and firstStep and
                            // lastStep tell it which nestlist to skolemise. Example: size 4 gives
                            // steps i=0 (firstStep) and i=1 (lastStep).
                            if(none) {
                                //then none of the intermediate nodes exist and we need to skolemise them.
                                logger.fine("NestList "+nlmi.getNestList()+" should be broken using "+gdPath);
                                schema = complete(schema, sourceUIDXMLDS, gdPath);
                                for (int i = 0; i < pathSize-2; i++) {
                                    String grandParent = UIDUtility.getAutoMedID((Node) gdPath.getLast());
                                    String parent = UIDUtility.getAutoMedID((Node) gdPath.get(i+1));
                                    String child = UIDUtility.getAutoMedID((Node) gdPath.get(i));
                                    boolean firstStep = false;
                                    if(i == 0) {
                                        firstStep = true;
                                    }
                                    boolean lastStep = false;
                                    if(i == pathSize-3) {
                                        lastStep = true;
                                    }
                                    schema = skolemType2(schema, child, grandParent, parent, insertedStuff, firstStep, lastStep);
                                }
                            }
                        } else {
                            throw new RuntimeException("Unexpected case. Path size: "+pathSize);
                        }
                        break;
                    }
                } //end of switch
            }//end of elemNLMap loop
            
            // Second pass over the same items, now only for path types 3 to 5, which the log
            // describes as nodes in different branches of the other DOM.
            for (Iterator iter = nestListMap.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry mapItem = (Map.Entry) iter.next();
                NestListMappingItem nlmi = (NestListMappingItem) mapItem.getValue();
                int pathType = nlmi.getPathType();
                switch(pathType) {
                    case 3:
                    case 4:
                    case 5: {
                        logger.fine(nlmi.getNestList()+" with pathtype: "+nlmi.getPathType());
                        logger.fine(" - This means nodes are in different branches.");
                        
                        LinkedList gdPath = nlmi.getGoingDownPath();
                        LinkedList guPath = nlmi.getGoingUpPath();
                        
                        boolean missingNode = false;
                        
                        for (int i = 1; i < gdPath.size(); i++) {
                            String skolemisedNode = UIDUtility.getAutoMedID((Node) gdPath.get(i));
                            
                            if(!insertedStuff.contains(skolemisedNode)) {
                                missingNode = true;
                            }
                        }
                        
                        if(missingNode) {
                            logger.fine(" - Need to skolemise "+nlmi.getNestList()+" since all nodes except from first one do not exist: "+gdPath);
                            for (int i = 1; i < gdPath.size(); i++) {
                            }
                        }
                        
                        missingNode = false;
                        
                        // missingNode becomes true if any intermediate going-up node (indices 1 to
                        // size-2) has not been inserted yet. That can only happen when the path
                        // has at least 3 nodes. So the loop below always runs when missingNode is
                        // true, and it sets child and childObject before the final nestlist uses
                        // them.
                        for (int i = 1; i < guPath.size()-1; i++) {
                            String skolemisedNode = UIDUtility.getAutoMedID((Node) guPath.get(i));
                            
                            if(!insertedStuff.contains(skolemisedNode)) {
                                missingNode = true;
                            }
                        }
                        
                        if(missingNode) {
                            logger.fine(" - Need to skolemise "+nlmi.getNestList()+" since all nodes except from first and last one do not exist: "+guPath);
                            String child = null;
                            SchemaObject childObject = null;
                            String noQuery = null;
                            logger.fine("   - Will use nestlists <<"+guPath.getFirst()+","+guPath.getLast()+">> and "+nlmi.getNestList());
                            try {
                                // Walks the going-up path from index 1. Each node is added as an
                                // element with one generated UID per instance of the previous
                                // node, then linked from the previous node by a generated
                                // nestlist. That nestlist's order is the node's order in the other
                                // DOM. Example: path [F,X,Y,G] adds X under F and then Y under X,
                                // while the last node G is not added. F must already be in the
                                // schema.
                                for (int i = 1; i < guPath.size()-1; i++) {
                                    String parent = UIDUtility.getAutoMedID((Node) guPath.get(i-1));
                                    child = UIDUtility.getAutoMedID((Node) guPath.get(i));
                                    int order = XMLUtilities.getNodeOrder((Node) guPath.get(i));
                                    
                                    SchemaObject parentObject = schema.getSchemaObject(getElementScheme(parent));
                                    
                                    logger.fine("   - Need to insert <<"+parent+","+child+">>");
                                    String query = "[o|o<-(generateElemUID \'"+child+"\' (count "+getElementScheme(parent)+"))]";
                                    
                                    Object [] args = {child};
                                    logger.fine("Adding: <<"+child+">> with query "+query);
                                    schema = schema.applyAddTransformation(elemCons, args, query, noQuery);
                                    insertedStuff.add(child);
                                    childObject = schema.getSchemaObject(getElementScheme(child));
                                    logger.fine("Added: "+childObject.getSchemeNamesString());
                                    
                                    String nestListQuery = "[{o1,o2}|{o1,o2}<-(generateNestLists <<"+parent+">> <<"+child+">>)]";
                                    Integer orderValue = new Integer(XMLUtilities.getNodeOrder((Node) guPath.get(i)));
                                    String constraint = "makeCard2 <<"+orderValue.toString()+',' +parent+","+child+">> {0,N} {1,1}";
                                    Object [] args0 = {orderValue.toString(), parentObject, childObject, emptyConstraint};
                                    System.out.println("Adding: <<"+parentObject.getLabel()+","+childObject.getLabel()+">> with query "+nestListQuery);
                                    schema = schema.applyAddTransformation(nestCons, args0, nestListQuery, noQuery);
                                    insertedStuff.add(getNestListScheme(order, parent, child));
                                    logger.fine("Added.");
                                }
                                
                                //construct union nestlist
                                String query0 = "";
                                LinkedList pathUp = new LinkedList();
                                LinkedList pathDown = new LinkedList();
                                
                                Element firstElement, lastElement;
                                // The union query needs the path, in this schema's own DOM, from
                                // the last node of the going-up path to the first. When the first
                                // node is absent from this DOM, the nearest ancestor that is
                                // present is used instead.
                                lastElement = UIDUtility.getElementByCID(sourceUIDXMLDS, UIDUtility.getAutoMedID((Node) guPath.getLast()));
                                firstElement = UIDUtility.getElementByCID(sourceUIDXMLDS, UIDUtility.getAutoMedID((Node) guPath.getFirst()));
                                
                                if(firstElement == null) {
                                    //then find the nearest ancestor of the first element that exists in the document
                                    boolean available = false;
                                    Node current = (Node) guPath.getFirst();
                                    // Climbs parents until one carries a CID found in this DOM.
                                    while(!available) {
                                        current = current.getParentNode();
                                        firstElement = UIDUtility.getElementByCID(sourceUIDXMLDS, UIDUtility.getAutoMedID(current));
                                        if(firstElement != null) {
                                            available = true;
                                        }
                                    }
                                }
                                
                                XMLUtilities.findPath(lastElement, firstElement, pathUp, pathDown);
                                // Chains each edge of pathUp into a generator with shared
                                // variables, under a head that pairs the first and last variables.
                                // Example: pathUp [L,M,F] gives
                                // [{i0,i2}|{i0,i1}<-<<L,M>>;{i1,i2}<-<<M,F>>].
                                for (int i=0; i < pathUp.size()-1; i++) {
                                    String parentcid = UIDUtility.getAutoMedID((Node) pathUp.get(i));
                                    String childcid = UIDUtility.getAutoMedID((Node) pathUp.get(i+1));
                                    query0 += "{i"+i+",i"+(i+1)+"}"+"<-<<"+parentcid+","+childcid+">>";
                                    if(i < pathUp.size()-2) {
                                        query0 += ";";
                                    }
                                }
                                query0 = "[{i0,i"+(pathUp.size()-1)+"}|"+query0+"]";
                                
                                //construct pipeline
                                String query1 = "";
                                // Pipeline over the going-up path that stops before its last edge,
                                // so it ends at the last inserted node. Example: [F,X,Y,G] gives
                                // {i0,i1}<-<<F,X>>;{i1,i2}<-<<X,Y>>, which is headed {i0,i2}
                                // below.
                                for (int i=0; i < guPath.size()-2; i++) {
                                    String parentcid = UIDUtility.getAutoMedID((Node) guPath.get(i));
                                    String childcid = UIDUtility.getAutoMedID((Node) guPath.get(i+1));
                                    query1 += "{i"+i+",i"+(i+1)+"}"+"<-<<"+parentcid+","+childcid+">>";
                                    if(i < guPath.size()-3) {
                                        query1 += ";";
                                    }
                                }
                                
                                //check if first element exists in the document. If not, we need to compute the path above it and prepend it to the pipeline above
                                String query2 = "";
                                // When the first node is not in this DOM, edges down from the
                                // ancestor found above are prepended with j variables. The climb
                                // starts from the parent of the node at index 1 and stops when an
                                // edge's parent CID equals that ancestor's CID. The do-while adds
                                // at least one edge, and the trailing j<counter> = i0 joins the
                                // prefix to the pipeline.
                                if(UIDUtility.getElementByCID(sourceUIDXMLDS, UIDUtility.getAutoMedID((Node) guPath.getFirst())) == null) {
                                    String firstCID = UIDUtility.getAutoMedID(firstElement);
                                    Node current = (Node) guPath.get(1);
                                    int counter = 0;
                                    String parentcid;
                                    do {
                                        current = current.getParentNode();
                                        parentcid = UIDUtility.getAutoMedID(current.getParentNode());
                                        String childcid = UIDUtility.getAutoMedID(current);
                                        query1 = "{j"+counter+",j"+(counter+1)+"}<-<<" + parentcid + "," + childcid + ">>;" + query1;
                                        counter++;
                                    } while(!firstCID.equals(parentcid));
                                    query2 = "[{j0,i"+(guPath.size()-2)+"}|" + query1 + "; j" + counter + " = i0]";
                                } else {
                                    query2 = "[{i0,i"+(guPath.size()-2)+"}|"+query1+"]";
                                }
                                
                                // Joins the pipeline and the union path on their shared first
                                // variable i, and pairs the pipeline end i1 with the union end i2.
                                // This pair set becomes the extent of the nestlist from the last
                                // inserted node to the last path node.
                                String query3 = "[{i1,i2}|{i,i1}<-" + query2 +";{i,i2}<-"+ query0 + "]";
                                
                                Node last = (Node) guPath.getLast();
                                String grandParent = UIDUtility.getAutoMedID(last);
                                int firstOrder = XMLUtilities.getNodeOrder(last);
                                
                                SchemaObject grandParentObject = schema.getSchemaObject(getElementScheme(grandParent));
                                String nlQuery = query3;
                                // The new nestlist takes the last node's order in the other DOM
                                // and is recorded in insertedStuff under that order.
                                Integer orderValue = new Integer(XMLUtilities.getNodeOrder(last));
                                String constraint = "makeCard2 <<"+orderValue.toString()+',' +child+","+grandParent+">> {0,N} {1,1}";
                                Object [] args = {orderValue.toString(), childObject, grandParentObject, emptyConstraint};
                                System.out.println("Adding: <<"+childObject.getLabel()+","+grandParentObject.getLabel()+">> with query "+nlQuery);
                                
                                schema = schema.applyAddTransformation(nestCons, args, nlQuery, noQuery);
                                insertedStuff.add(getNestListScheme(firstOrder, child, grandParent));
                                logger.fine("Added.");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        
                        break;
                    }
                }
            }
            
            // These dumps only log; phase 1 does not change syntheticStuffMap.
            showSyntheticStuffMap(syntheticStuffMap);
            logger.fine("---------INSERTEDSYNTHSTUFF----------------------------------------------------------------------");
            showSet1(insertedStuff);
            logger.fine("-------------------------------------------------------------------------------------------------");
            logger.fine("---------NESTLISTMAPPINGITEMS--------------------------------------------------------------------");
            showNLMIMap(nestListMap);
            logger.fine("-------------------------------------------------------------------------------------------------");
            logger.fine("------------ END OF PHASE 1 ---------------------------------------------------------------------");
        } else {
            logger.fine("------------ SKIPPED PHASE 1 --------------------------------------------------------------------");
        }
        return schema;
    }
    
    /**
     * Grows the extent of the last node of gdPath so that every instance of the first node has a
     * nestlist partner, then puts the grown copy in place under the old name. It adds a $-prefixed
     * element and its nestlist from the first node, copies each element and text nestlist of the
     * last node onto the copy, and deletes the originals. Then it deletes the old element and
     * renames the copy back. Adds come before deletes so that each delete can give a query over
     * the construct that replaces it.
     */
    private Schema complete(Schema schema, Document sourceUIDXMLDSS, LinkedList gdPath) {
        logger.fine("Path size is 2. Need to amend extent of "+gdPath.getFirst()+" and "+gdPath.getLast());
        logger.fine(" - $"+UIDUtility.getAutoMedID((Node) gdPath.get(1)));
        
        try {
            String noQuery = null;
            Node first = (Node) gdPath.getFirst();
            Node last = (Node) gdPath.getLast();
            String firstCID = UIDUtility.getAutoMedID(first);
            String lastCID = UIDUtility.getAutoMedID(last);
            SchemaObject firstObject = schema.getSchemaObject("<<"+firstCID+">>");
            SchemaObject lastObject = schema.getSchemaObject("<<"+lastCID+">>");
            SchemaObject nestListObject = schema.getSchemaObject("<<"+firstCID+","+lastCID+">>");
            
            // Example with first F and last L: <<$L>> holds all of <<L>>, plus one generated UID
            // for each F instance that is not a parent in <<F,L>>. Those instances are counted as
            // <<F>> minus the first components of <<F,L>>.
            String elemQuery = "<<"+lastCID+">> ++ [o|o<-(generateElemUID \'"+lastCID+"\' (count (<<"+firstCID+">> -- [x|{x,y}<-<<"+firstCID+","+lastCID+">>])))]";
            Object [] args4 = {"$"+lastCID};
            logger.fine("Adding: <<$"+lastCID+">> with query "+elemQuery);
            schema = schema.applyAddTransformation(elemCons, args4, elemQuery, noQuery);
            
            SchemaObject lastPrimeObject = schema.getSchemaObject("<<$"+lastCID+">>");
            logger.fine("Added: "+lastPrimeObject.getSchemeNamesString());
            
            String nestListQuery = "";
            nestListQuery += "[{x,y}|{x,y}<-<<"+firstCID+","+lastCID+">>] ++ ";
            // The new nestlist keeps every existing F-L pair and adds generated pairs that link
            // the unmatched F instances to the new UIDs, i.e. to <<$L>> minus <<L>>.
            nestListQuery += "[{x,y}|{x,y}<-(generateNestLists (<<"+firstCID+">> -- [x|{x,y}<-<<"+firstCID+","+lastCID+">>]) (<<$"+lastCID+">> -- <<"+lastCID+">>))]";
            Integer orderValue = new Integer(XMLUtilities.getNodeOrder(UIDUtility.getElementByCID(sourceUIDXMLDSS, lastCID)));
            String constraint = "makeCard2 <<"+orderValue.toString()+',' +firstCID+","+lastCID+">> {0,N} {1,1}";
            Object [] args5 = {orderValue.toString(), firstObject, lastPrimeObject, emptyConstraint};
            logger.fine("Adding NL to parent: <<"+orderValue.toString()+","+firstObject.getLabel().trim()+","+lastPrimeObject.getLabel().trim()+">> with query "+nestListQuery);
            schema = schema.applyAddTransformation(nestCons, args5, nestListQuery, noQuery);
            logger.fine("Added.");
            logger.fine("Removing: "+nestListObject.getSchemeNamesString());
            // The old nestlist is deleted with <<F,$L>> as the query that restores it.
            schema = schema.applyDeleteTransformation(nestListObject, "<<"+firstCID+",$"+lastCID+">>", noQuery);
            logger.fine("Removed. ");
            
            Element lastElement = UIDUtility.getElementByCID(sourceUIDXMLDSS, lastCID);
            List elementChildren = XMLUtilities.getElementChildren(lastElement);
            
            // Each element child of L in this DOM gets a nestlist from $L with the same order and
            // the old <<L,child>> extent, which keeps the DOM's child order.
            for(int i = 0; i < elementChildren.size(); i++) {
                Element child = (Element) elementChildren.get(i);
                String childCID = UIDUtility.getAutoMedID(child);
                SchemaObject currentObject = schema.getSchemaObject("<<"+childCID+">>");
                
                String csl = "<<"+lastCID+","+childCID+">>";
                
                //here we're placing child nodes below "last"'s extent in the new schema
                //but we need to keep the ordering of the source schema
                
                
                Integer nodeOrder = new Integer(XMLUtilities.getNodeOrder(child));
                String constraint1 = "makeCard2 <<"+XMLUtilities.getNodeOrder(child)+',' +lastCID+","+childCID+">> {0,N} {1,1}";
                Object [] args6 = {nodeOrder.toString(), lastPrimeObject, currentObject, emptyConstraint};
                logger.fine("Adding: <<"+nodeOrder.toString()+",$"+lastCID+","+childCID+">> with query "+csl);
                schema = schema.applyAddTransformation(nestCons, args6, csl, noQuery);
                logger.fine("Added.");
            }
            
            // The old child nestlists are removed only after all copies exist, with each copy as
            // the restoring query.
            List elementChildren1 = XMLUtilities.getElementChildren(lastElement);
            
            for(int i = 0; i < elementChildren1.size(); i++) {
                String childCID = UIDUtility.getAutoMedID((Element) elementChildren1.get(i));
                String csl = "<<$"+lastCID+","+childCID+">>";
                SchemaObject currentObject = schema.getSchemaObject("<<"+lastCID+","+childCID+">>");
                logger.fine("Removing: "+currentObject.getSchemeNamesString());
                schema = schema.applyDeleteTransformation(currentObject, csl, noQuery);
                logger.fine("Removed. ");
            }
            
            //here we're copying text node children of "last" to the new schema, below last's new extent
            int textNodeChildrenCount = XMLUtilities.getTextChildCount(lastElement);
            // Text children get nestlists from $L numbered 1 up to the text-child count, each with
            // the old <<L,text>> extent. The old text nestlist is then deleted the same number of
            // times.
            if(textNodeChildrenCount > 0) {
                SchemaObject pcdataObject = schema.getSchemaObject("<<text>>");
                
                String nestListQuerystr = "<<"+lastCID+","+"text>>";
                
                for(int i = 0; i < textNodeChildrenCount; i++) {
                    
                    Integer orderValue1 = new Integer(i+1);
                    String constraint2 = "makeCard2 <<"+orderValue1.toString()+',' +lastCID+","+"text"+">> {0,N} {1,1}";
                    Object [] args7 = {orderValue1.toString(), lastPrimeObject, pcdataObject, emptyConstraint};
                    logger.fine("Adding: <<"+orderValue1.toString()+","+lastPrimeObject.getLabel()+","+pcdataObject.getLabel()+">> with query "+nestListQuerystr);
                    schema = schema.applyAddTransformation(nestCons, args7, nestListQuerystr, noQuery);
                    logger.fine("Added.");
                }
            }
            
            if(textNodeChildrenCount > 0) {
                String csl = "<<$"+lastCID+","+"text"+">>";
                
                for(int i = 0; i < textNodeChildrenCount; i++) {
                    
                    SchemaObject currentObject = schema.getSchemaObject("<<"+lastCID+","+"text"+">>");
                    logger.fine("Removing: "+currentObject.getSchemeNamesString());
                    schema = schema.applyDeleteTransformation(currentObject, csl, noQuery);
                    logger.fine("Removed. ");
                }
            }
            
            logger.fine("Removing: "+lastObject.getSchemeNamesString());
            // Once nothing refers to <<L>>, it is deleted with <<$L>> as the restoring query, and
            // the copy is renamed to L so that later code keeps using the old CID.
            schema = schema.applyDeleteTransformation(lastObject, "<<$"+lastCID+">>", noQuery);
            logger.fine("Removed. ");
            logger.fine("Renaming: "+lastPrimeObject.getSchemeNamesString());
            Object [] args = {lastCID};
            schema = schema.applyRenameTransformation(lastPrimeObject, args);
            logger.fine("Renamed. ");
        } catch (IntegrityException e) {
            e.printStackTrace();
            System.exit(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return schema;
    }
    
    /**
     * Inserts parentCID as a synthetic element between childCID and grandParentCID and splits
     * <<firstOrder,child,grandParent>> into child-parent and parent-grandparent nestlists taken
     * from the triples of skolemiseEdge. An end missing from the schema is replaced by the first
     * tag that the other side's subclass-to-class map gives for it, or failing that, the
     * class-to-subclass map. The edges are added only when at least one end was found directly and
     * the child-parent edge is not yet recorded. Failures are printed and the schema reached so
     * far is returned.
     */
    private Schema skolemType1(Schema schema, Document sourceOrTargetUIDXMLDS, String childCID, String grandParentCID, int firstOrder, String parentCID, HashSet insertedStuff, boolean isLastConStruct, HashMap OTHERclassSubClassTagMap, HashMap OTHERSubClassClassTagMap) {
        try {
            // becomes true once either end of the nestlist is found directly in the schema
            boolean foundDirectly = false;
            SchemaObject childObject;
            try {
                childObject = schema.getSchemaObject(getElementScheme(childCID));
                foundDirectly = true;
            } catch (NotFoundException e) {
                //could be because the node is missing from fragment but exists in full schema as a subclass
                try {
                    // If the key is absent, get returns null and the chained cast fails, which
                    // sends control to the class-to-subclass map. If that map lacks the key too,
                    // the outer catch ends the call with the schema unchanged.
                    childObject = schema.getSchemaObject(getElementScheme(((List) OTHERSubClassClassTagMap.get(childCID)).get(0).toString()));
                    childCID = ((List) OTHERSubClassClassTagMap.get(childCID)).get(0).toString();
                } catch (Exception e1) {
                    childObject = schema.getSchemaObject(getElementScheme(((List) OTHERclassSubClassTagMap.get(childCID)).get(0).toString()));
                    childCID = ((List) OTHERclassSubClassTagMap.get(childCID)).get(0).toString();
                }
            }
            
            
            SchemaObject granObject;
            try {
                granObject = schema.getSchemaObject(getElementScheme(grandParentCID));
                foundDirectly = true;
            } catch (NotFoundException e) {
                //could be because gran is missing from fragment but exists in full schema as a subclass
                try {
                    granObject = schema.getSchemaObject(getElementScheme(((List) OTHERSubClassClassTagMap.get(grandParentCID)).get(0).toString()));
                    grandParentCID = ((List) OTHERSubClassClassTagMap.get(grandParentCID)).get(0).toString();
                } catch (Exception e1) {
                    granObject = schema.getSchemaObject(getElementScheme(((List) OTHERclassSubClassTagMap.get(grandParentCID)).get(0).toString()));
                    grandParentCID = ((List) OTHERclassSubClassTagMap.get(grandParentCID)).get(0).toString();
                }
            }
            
            
            String currentNestList = "<<"+firstOrder+","+childCID+","+grandParentCID+">>";
            String enterMe;
            
            String noQuery = null;
            // The synthetic element gets one generated UID per grandparent instance. insertedStuff
            // stops it from being added twice when several paths pass through the same node.
            if(!insertedStuff.contains(parentCID)) {
                Object [] args = {parentCID};
                
                enterMe = "[o|o<-(generateElemUID \'"+parentCID+"\' (count <<"+grandParentCID+">>))]";
                schema = schema.applyAddTransformation(elemCons, args, enterMe, noQuery);
                insertedStuff.add(parentCID);
                logger.fine(" - skolemType1 inserted synthetic node: "+parentCID+" in schema "+schema.getName());
            }
            
            // Orders come from the given DOM: the parent's order labels the child-parent edge, and
            // the grandparent's order labels the parent-grandparent edge.
            int secondOrder = XMLUtilities.getNodeOrder(UIDUtility.getElementByCID(sourceOrTargetUIDXMLDS, parentCID));
            if(foundDirectly && !insertedStuff.contains(getNestListScheme(secondOrder, childCID, parentCID))) {
                SchemaObject parentObject = schema.getSchemaObject(getElementScheme(parentCID));
                try {
                    String constraint = "makeCard2 <<"+secondOrder+","+childCID+','+parentCID+">> {0,N} {1,1}";
                    Object [] args = {new Integer(secondOrder).toString(), childObject, parentObject, emptyConstraint};
                    // The child-parent extent takes the first two components of each triple that
                    // skolemiseEdge returns for the broken nestlist and the new node. The
                    // parent-grandparent extent below takes the last two.
                    String skolemQuery = "[{o1,o2}|{o1,o2,o3}<-(skolemiseEdge "+currentNestList+" <<"+parentCID+">>)]";
                    schema = schema.applyExtendTransformation(nestCons, args, skolemQuery, noQuery);
                    insertedStuff.add(getNestListScheme(secondOrder, childCID, parentCID));
                    logger.fine(" - inserted synthetic edge: "+getNestListScheme(secondOrder, childCID, parentCID)+" with order "+secondOrder);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                
                try {
                    int firstOrder1 = XMLUtilities.getNodeOrder(UIDUtility.getElementByCID(sourceOrTargetUIDXMLDS, grandParentCID));
                    String constraint = "makeCard2 <<"+firstOrder1+","+parentCID+','+grandParentCID+">> {0,N} {1,1}";
                    Object [] args = {new Integer(firstOrder1).toString(), parentObject, granObject, emptyConstraint};
                    String skolemQuery = "[{o2,o3}|{o1,o2,o3}<-(skolemiseEdge "+currentNestList+" <<"+parentCID+">>)]";
                    schema = schema.applyExtendTransformation(nestCons, args, skolemQuery, noQuery);
                    insertedStuff.add(getNestListScheme(firstOrder1, parentCID, grandParentCID));
                    logger.fine(" - inserted synthetic edge: "+getNestListScheme(firstOrder1, parentCID, grandParentCID)+" with order "+firstOrder1);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                // The edge the step before made from its node to the grandparent, which this
                // step broke, is contracted now. The last step's parent-grandparent edge is
                // contracted when grandParentCID is not an element child of parentCID in the
                // given document.
                if(insertedStuff.contains(childCID)) {
                    schema = schema.applyContractTransformation(schema.getSchemaObject("<<"+childCID+","+grandParentCID+">>"), "Range Void Any", noQuery);
                    insertedStuff.remove(getNestListScheme(XMLUtilities.getNodeOrder(UIDUtility.getElementByCID(sourceOrTargetUIDXMLDS, grandParentCID)), childCID, grandParentCID));
                }
                if(isLastConStruct && notExists(sourceOrTargetUIDXMLDS, parentCID, grandParentCID)) {
                    SchemaObject nestList1Object = schema.getSchemaObject("<<"+parentCID+","+grandParentCID+">>");
                    schema = schema.applyContractTransformation(nestList1Object, "Range Void Any", noQuery);
                    logger.fine(" - removed synthetic edge: "+getNestListScheme(XMLUtilities.getNodeOrder(UIDUtility.getElementByCID(sourceOrTargetUIDXMLDS, grandParentCID)), parentCID, grandParentCID));
                    insertedStuff.remove(getNestListScheme(XMLUtilities.getNodeOrder(UIDUtility.getElementByCID(sourceOrTargetUIDXMLDS, grandParentCID)), parentCID, grandParentCID));
                }
                
            } else {
                // Either no end was found directly or the child-parent edge is already recorded,
                // so nothing is added.
                logger.fine(" - skolemised nestlist: "+currentNestList);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return schema;
    }
    
    /**
     * Returns false as soon as an element child of parent in the given DOM has an AutoMedID equal
     * to child, and true otherwise, including when parent has no element children.
     */
    private boolean notExists(Document sourceOrTargetUIDXMLDS, String parent, String child) {
        logger.finest("Checking if NestList exists: <<"+parent+","+child+">>");
        Element elem = UIDUtility.getElementByCID(sourceOrTargetUIDXMLDS, parent);
        List children = XMLUtilities.getElementChildren(elem);
        for (int i = 0; i < children.size(); i++) {
            if (((Element) children.get(i)).getAttribute("AutoMedID").equals(child)) {
                logger.finest("NestList <<"+parent+","+child+">> already exists in target.");
                return false;
            } else {
                logger.finest(((Element) children.get(i)).getAttribute("AutoMedID")+" not equal to "+child);
            }
        }
        return true;
    }
    
    /**
     * Inserts one skolemised element between grandparent and child. Its extent has one generated
     * id per grandparent instance. Both new edges use order 1. The first step skolemises the
     * original child-grandparent nestlist, and later steps skolemise the grandparent-child
     * nestlist, and contract it then.
     */
    private Schema skolemType2(Schema schema, String childCID, String grandParentCID, String parentCID, HashSet insertedStuff, boolean firstStep, boolean lastStep) {
        try {
            SchemaObject childObject = schema.getSchemaObject(getElementScheme(childCID));
            SchemaObject granObject = schema.getSchemaObject(getElementScheme(grandParentCID));
            String firstNestList = "<<"+childCID+","+grandParentCID+">>";
            String nestList2 = "<<"+grandParentCID+","+childCID+">>";
            String noQuery = null;
            Object [] args = {parentCID};
            String skolemQuery = "[o|o<-(generateElemUID \'"+parentCID+"\' (count <<"+grandParentCID+">>))]";
            // Unlike skolemType1, the element is extended rather than added, with one generated
            // UID per grandparent instance.
            schema = schema.applyExtendTransformation(elemCons, args, skolemQuery, noQuery);
            insertedStuff.add(parentCID);
            logger.fine(" - skolemType2 inserted synthetic node: "+parentCID);
            SchemaObject parentObject1 = schema.getSchemaObject(getElementScheme(parentCID));
            Integer orderValue = new Integer(1);
            String constraint = "makeCard2 <<"+orderValue.toString()+',' +grandParentCID+","+parentCID+">> {0,N} {1,1}";
            Object [] args2 = {orderValue.toString(), granObject, parentObject1, emptyConstraint};
            String skolemQuery2;
            // On the first step the broken nestlist is <<child,grandParent>>, so the triple
            // components are taken in reverse order ({o3,o2} and {o2,o1}). Later steps break
            // <<grandParent,child>> and take the components in order.
            if(firstStep) {
                skolemQuery2 = "[{o3,o2}|{o1,o2,o3}<-(skolemiseEdge "+firstNestList+" <<"+parentCID+">>)]";
            } else {
                skolemQuery2 = "[{o1,o2}|{o1,o2,o3}<-(skolemiseEdge "+nestList2+" <<"+parentCID+">>)]";
            }
            schema = schema.applyExtendTransformation(nestCons, args2, skolemQuery2, noQuery);
            insertedStuff.add(getNestListScheme(1, grandParentCID, parentCID));
            logger.fine(" - inserted synthetic edge2: "+getNestListScheme(1, grandParentCID, parentCID)+" with query "+skolemQuery2);
            
            Integer orderValue2 = new Integer(1);
            String constraint2 = "makeCard2 <<"+orderValue2.toString()+',' +parentCID+","+childCID+">> {0,N} {1,1}";
            Object [] args3 = {orderValue2.toString(), parentObject1, childObject, emptyConstraint};
            String skolemQuery3;
            if(firstStep) {
                skolemQuery3 = "[{o2,o1}|{o1,o2,o3}<-(skolemiseEdge "+firstNestList+" <<"+parentCID+">>)]";
            } else {
                skolemQuery3 = "[{o2,o3}|{o1,o2,o3}<-(skolemiseEdge "+nestList2+" <<"+parentCID+">>)]";
            }
            schema = schema.applyExtendTransformation(nestCons, args3, skolemQuery3, noQuery);
            insertedStuff.add(getNestListScheme(1, parentCID, childCID));
            logger.fine(" - inserted synthetic edge1: "+getNestListScheme(1, parentCID, childCID)+" with query "+skolemQuery3);
            
            if(!firstStep) {
                SchemaObject nestList2Object = schema.getSchemaObject(nestList2);
                schema = schema.applyContractTransformation(nestList2Object, "Range Void Any", noQuery);
                logger.fine(" - removed synthetic edge: "+getNestListScheme(1, grandParentCID, childCID));
                insertedStuff.remove(getNestListScheme(1, grandParentCID, childCID));
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return schema;
    }
    
    /**
     * Runs the growing step over both DOMs. The first walk visits the target DOM's elements and
     * grows the source schema with order checks, and the stored order corrections are applied
     * right after it. The second walk visits the source DOM and grows the target schema without
     * order checks. Each call passes the grown side's own CID map, mapping items and synthetic
     * set, together with the other side's tag maps.
     */
    private void phase2() throws XMLRestructuringException {
        logger.fine("----------- STARTING PHASE 2 --------------------------------------------------------------------");
        
        int counterSource = 0;
        int counterTarget = 0;
        
        logger.fine("source synth nodes: "+insertedSourceSynthConstructs);
        logger.fine("target synth nodes: "+insertedTargetSynthConstructs);
        // A TreeWalker with SHOW_ELEMENT returns elements in document order. Each parent is
        // therefore treated before its children, and a child's nestlist can refer to the element
        // that the parent's step added or extended.
        TreeWalker targetWalker = ((DocumentTraversal)targetUIDXMLDSS).createTreeWalker(targetUIDXMLDSS, NodeFilter.SHOW_ELEMENT, null, false);
        Element current;
        logger.fine("---- RESTRUCTURING SOURCE SCHEMA ----------------------------------------------------------------");
        while ((current = (Element) targetWalker.nextNode()) != null) {
            logger.fine("[XMLRestructurer] Step "+(++counterSource));
            finalSourceSchema = treatNodeGrowingPhase(insertedSourceSynthConstructs, sourceSchemaSID, finalSourceSchema, sourceCIDNodeMap, sourceElemTargetNLMap, targetElemSourceNLMap, sourceSyntheticStuff, current, targetSubClassClassTagMaps, targetClassSubClassTagMaps, sourceAttsOwnersMap, true);
        }
        // Applies every stored order correction to the source schema once the walk has finished.
        // The target walk passes checkOrder false, so it stores none.
        finalSourceSchema = reorderNestLists(finalSourceSchema, reorderings);
        logger.fine("-------------------------------------------------------------------------------------------------");
        
        TreeWalker sourceWalker = ((DocumentTraversal)sourceUIDXMLDSS).createTreeWalker(sourceUIDXMLDSS, NodeFilter.SHOW_ELEMENT, null, false);
        Element current2;
        logger.fine("---- RESTRUCTURING TARGET SCHEMA ----------------------------------------------------------------");
        while ((current2 = (Element) sourceWalker.nextNode()) != null) {
            logger.fine("[XMLRestructurer] Step "+(++counterTarget));
            finalTargetSchema = treatNodeGrowingPhase(insertedTargetSynthConstructs, targetSchemaSID, finalTargetSchema, targetCIDNodeMap, targetElemSourceNLMap, sourceElemTargetNLMap, targetSyntheticStuff, current2, sourceSubClassClassTagMaps, sourceClassSubClassTagMaps, targetAttsOwnersMap, false);
        }
        
        logger.fine("-------------------------------------------------------------------------------------------------");
        logger.fine("------------ END OF PHASE 2 ---------------------------------------------------------------------");
    }
    
    /**
     * Grows schema by one element, current, of the other DOM. It first settles the element itself
     * (synthetic, missing or present) and the nestlist from its parent. Then it treats each
     * attribute other than AutoMedID, and then the text nestlists the schema still lacks.
     * cidNodeMap holds this schema's DOM elements by CID, elemNLMap and oTHERElemNLMap hold this
     * side's and the other side's mapping items, and checkOrder enables order corrections. Helper
     * failures propagate as XMLRestructuringException.
     */
    private Schema treatNodeGrowingPhase(HashSet insertedSynthConstructs, int schemaID, Schema schema, HashMap cidNodeMap, HashMap elemNLMap, HashMap oTHERElemNLMap, HashMap syntheticStuff, Element current, HashMap OTHERsubClassClassTagMap, HashMap OTHERclassSubClassTagMap, HashMap attsOwnersMap, boolean checkOrder) throws XMLRestructuringException {
        String current_AutoMedID = current.getAttribute("AutoMedID");
        int currentOrder = XMLUtilities.getNodeOrder(current);
        
        String pcte0 = current.getParentNode().getNodeName();
        String pcte;
        // pcte is the parent's CID, or the node name #document when current is the document
        // element. Later tests use that value to skip the parent nestlist for the root.
        if(!pcte0.equals("#document")) {
            pcte = ((Element) current.getParentNode()).getAttribute("AutoMedID");
        } else {
            pcte = pcte0;
        }
        
        Element pce = null;
        Element sce = null;
        List subClassTagList = null;
        Element pcse;
        int textNodeChildrenCount = 0;
        repositoryInteractions++;
        
        logger.fine("[XMLRestructurer] Target node "+current_AutoMedID+" with parent "+pcte+", order: "+XMLUtilities.getNodeOrder(current));
        if(syntheticStuff.containsKey(current_AutoMedID)) {
            logger.fine("This element should have its extent appended with the extents of elements: "+(SyntheticExtent) syntheticStuff.get(current_AutoMedID));
            ((SyntheticExtent) syntheticStuff.get(current_AutoMedID)).print();
        }
        
        // If current and its parent were both inserted synthetically, or current was and its
        // parent has a DOM node here, the edge is taken as made by phase 1. Only attributes and
        // text are treated then.
        if(insertedSynthConstructs.contains(current_AutoMedID) && (insertedSynthConstructs.contains(pcte))) {
            logger.fine("   [XMLRestructurer] Both parent and child inserted during skolemisation.");
        } else if(insertedSynthConstructs.contains(current_AutoMedID) && (cidNodeMap.get(pcte) != null)) {
            logger.fine("   [XMLRestructurer] Child inserted during skolemisation, parent exists in source.");
            logger.fine("cidnodemap: "+cidNodeMap);
        } else if(insertedSynthConstructs.contains(current_AutoMedID)) {
            logger.fine("   [XMLRestructurer] Element was inserted during skolemisation.");
            logger.fine("   [XMLRestructurer] Parent of "+current_AutoMedID+" is "+pcte);
            
            //find the nestlist whose going-up path contains the current element and build the query from it
            NestListMappingItem sourceNLMI = null;
            boolean found = false;
            for (Iterator iter = elemNLMap.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                sourceNLMI = (NestListMappingItem) entry.getValue();
                List guPath = ((NestListMappingItem) entry.getValue()).goingUpPath;
                logger.finest("   [XMLRestructurer] sourceNLMI:  "+guPath);
                logger.finest("   [XMLRestructurer] sourceNLMI:  "+sourceNLMI.getNestList());
                for (int i = 0; i < guPath.size(); i++) {
                    if(UIDUtility.getAutoMedID((Node) guPath.get(i)).equals(current_AutoMedID)) {
                        logger.finest("Parent of "+current_AutoMedID+" "+UIDUtility.getAutoMedID((Node) guPath.get(i-1)));
                        found = true;
                        break;
                    }
                }
                if(found) {
                    break;
                }
            }
            
            if(!found) {
                throw new RuntimeException("Cannot create query...");
            }
            
            // pcOrder is the order of the item's source child in this schema's DOM and labels the
            // nestlist passed to skolemiseEdge. The new edge's parent end is renamed to pcte.
            int pcOrder = XMLUtilities.getNodeOrder((Node) cidNodeMap.get(sourceNLMI.getSourceChildCID()));
            
            String skolemQuery = "[{renUID o1 \'"+pcte+"\',o2}|{o1,o2,o3}<-(skolemiseEdge <<"+pcOrder+","+sourceNLMI.getSourceParentCID()+","+sourceNLMI.getSourceChildCID()+">> <<"+current_AutoMedID+">>)]";
            insertedSynthConstructs.add(getNestListScheme(currentOrder, pcte, current_AutoMedID));
            schema = extendNestList(schema, pcte, current_AutoMedID, (new Integer(1)).toString(), "Void", skolemQuery);
            logger.fine("   [XMLRestructurer] Inserted synthetic edge "+getNestListScheme(currentOrder, pcte, current_AutoMedID));
            logger.fine("   [XMLRestructurer] Query:  "+skolemQuery);
        }
        else if(!cidNodeMap.containsKey(current_AutoMedID)) {
            logger.fine("   [XMLRestructurer] Element "+current_AutoMedID+" does not exist in "+Schema.getKnownSchema(schemaID).getName());
            if(a2eOn && ((pce = (Element) cidNodeMap.get(pcte)) != null) && (pce.getAttributes().getNamedItem(current.getNodeName()) != null)) {
                schema = attribute2Element(schema, pce, current_AutoMedID, schemaID, pce.getAttributes().getNamedItem(current.getNodeName()).getNodeName(), current);
                // attribute2Element adds a text nestlist when the first text child's order is
                // non-zero. Counting one here makes the text step at the end treat one text child
                // as present. Example: current with one text child gives countDiff 0, so no
                // further text nestlist is added.
                textNodeChildrenCount++;
            } else {
                logger.fine("   [XMLRestructurer] Pure A2E transformation is not possible. a2eOn: "+a2eOn+", pcse: "+pce);
                // Otherwise, with the switch on, a class tag whose subclasses are listed in the
                // other side's map is built from those subclasses.
                if(classSubClassSwitch && OTHERclassSubClassTagMap.containsKey(current_AutoMedID)) {
                    List tagList = (List) OTHERclassSubClassTagMap.get(current_AutoMedID);
                    // The first listed tag decides the route. Without a '$' in it, the tags are
                    // used as attribute names whose owners' attributes become current's extent,
                    // and current needs at least one text child because the first one's order is
                    // read. Otherwise the tags are element CIDs whose extents are unioned.
                    if(((String) tagList.get(0).toString()).indexOf('$') == -1) {
                        List textChildren = XMLUtilities.getTextNodes(current);
                        int firstText = XMLUtilities.getNodeOrder(((Node) textChildren.get(0)));
                        schema = this.attribute2ElementUsingSubClassesOrSuperClass(schema, pcte, current_AutoMedID, attsOwnersMap, tagList, XMLUtilities.getNodeOrder(current), firstText);
                        textNodeChildrenCount++;
                    } else {
                        // Example: subclasses s1 and s2 for current C give [(renUID o
                        // 'C')|o<-<<s1>>]++[(renUID o 'C')|o<-<<s2>>].
                        String query = "";
                        for (int i = 0; i < tagList.size(); i++) {
                            String subClassCID = (String) tagList.get(i).toString();
                            query += "[(renUID o \'"+current_AutoMedID+"\')|o<-"+getElementScheme(subClassCID)+"]";
                            if((i+1) < tagList.size()) {
                                query += "++";
                            }
                        }
                        
                        logger.fine("   [XMLRestructurer] Adding element "+current_AutoMedID+" using subclass(es): "+tagList);
                        schema = ((Schema) this.addElement(schema, current_AutoMedID, query));
                        // A null entry marks current as present for later steps, which then find
                        // no DOM node for it.
                        cidNodeMap.put(current_AutoMedID, null);
                        // Kept for the attribute and text steps below, which derive current's
                        // attributes and text from the same tags.
                        subClassTagList = tagList;
                        if(!pcte.equals("#document")) {
                            boolean classSubClassFlag = true;
                            String subClassIQLNestListQuery = this.getSubClassIQLNestListQuery(classSubClassFlag, tagList, cidNodeMap, elemNLMap, oTHERElemNLMap, OTHERsubClassClassTagMap, OTHERclassSubClassTagMap, pcte, current_AutoMedID);
                            Integer orderValue6 = new Integer(XMLUtilities.getNodeOrder(current));
                            
                            // The nestlist from the parent is added with the query derived by
                            // getSubClassIQLNestListQuery, or with Void when that method returns
                            // null.
                            if(classSubClassFlag) {
                                if(subClassIQLNestListQuery == null) {
                                    schema = addNestList(schema, pcte, current_AutoMedID, orderValue6.toString(), "Void");
                                } else {
                                    schema = addNestList(schema, pcte, current_AutoMedID, orderValue6.toString(), subClassIQLNestListQuery);
                                }
                            } else {
                                if(subClassIQLNestListQuery == null) {
                                    schema = extendNestList(schema, pcte, current_AutoMedID, orderValue6.toString(), "Void", "Any");
                                } else {
                                    schema = extendNestList(schema, pcte, current_AutoMedID, orderValue6.toString(), "Void", subClassIQLNestListQuery);
                                }
                            }
                        }
                    }
                } else if(classSubClassSwitch && OTHERsubClassClassTagMap.containsKey(current_AutoMedID)) {
                    //it's a subclass, so the existing superclass node is used to extend it
                    List superClassTagList = (List) OTHERsubClassClassTagMap.get(current_AutoMedID);
                    // Subclass case: the '$' test works as in the class case. Only one superclass
                    // is accepted; a longer list aborts with a RuntimeException before anything is
                    // changed.
                    if(((String) superClassTagList.get(0).toString()).indexOf('$') == -1) {
                        List textChildren = XMLUtilities.getTextNodes(current);
                        int firstText = XMLUtilities.getNodeOrder(((Node) textChildren.get(0)));
                        schema = this.attribute2ElementUsingSubClassesOrSuperClass(schema, pcte, current_AutoMedID, attsOwnersMap, superClassTagList, XMLUtilities.getNodeOrder(current), firstText);
                        textNodeChildrenCount++;
                    } else {
                        logger.fine("   [XMLRestructurer] Extending element "+current_AutoMedID+" using superclass: "+superClassTagList);
                        // The element is extended with lower bound Void and, as upper bound, the
                        // superclass extent renamed to current. The parent nestlist is then
                        // extended with Void below and the derived query, or Any, above.
                        String upperQuery3 = "[(renUID o \'"+current_AutoMedID+"\')|o<-"+getElementScheme((String) superClassTagList.get(0).toString())+"]";
                        logger.fine("   [XMLRestructurer] "+current_AutoMedID+" has no subclasses: "+OTHERclassSubClassTagMap.containsKey(current_AutoMedID)+" "+OTHERclassSubClassTagMap);
                        String lowerQuery3 = "Void";
                        
                        if(superClassTagList.size() > 1) {
                            throw new RuntimeException("Unexpected: "+superClassTagList);
                        }
                        
                        schema = ((Schema) this.extendElement(schema, current_AutoMedID, lowerQuery3, upperQuery3));
                        cidNodeMap.put(current_AutoMedID, null);
                        subClassTagList = superClassTagList;
                        if(!pcte.equals("#document")) {
                            String subClassIQLNestListQuery = getSubClassIQLNestListQuery(false, superClassTagList, cidNodeMap, elemNLMap, oTHERElemNLMap, OTHERsubClassClassTagMap, OTHERclassSubClassTagMap, pcte, current_AutoMedID);
                            Integer orderValue6 = new Integer(XMLUtilities.getNodeOrder(current));
                            if(subClassIQLNestListQuery == null) {
                                schema = extendNestList(schema, pcte, current_AutoMedID, orderValue6.toString(), "Void", "Any");
                            } else {
                                schema = extendNestList(schema, pcte, current_AutoMedID, orderValue6.toString(), "Void", subClassIQLNestListQuery);
                            }
                        }
                    }
                } else {
                    // No rule applies: current is marked present and extended with Range Void Any.
                    logger.fine("   [XMLRestructurer] ClassSubClass transformation is not possible. switch: "+classSubClassSwitch+". Map1: "+OTHERsubClassClassTagMap+", map2: "+OTHERclassSubClassTagMap);
                    cidNodeMap.put(current_AutoMedID, null);
                    
                    
                    // Without skolemOn, this route makes no nestlist to the parent.
                    if(!skolemOn)   {
                        String lowerQuery = "Void";
                        String upperQuery = "Any";
                        schema = extendElement(schema, current_AutoMedID, lowerQuery, upperQuery);
                    } else {
                        //extend the element, then the edge between parent and current if it does not exist
                        String lowerQuery2 = "Void";
                        String upperQuery2 = "Any";
                        schema = extendElement(schema, current_AutoMedID, lowerQuery2, upperQuery2);
                        
                        // With skolemOn, the parent nestlist is also provided unless current is
                        // the document element. A synthetic parent is skipped when the exact
                        // scheme <<currentOrder,pcte,current>> is already recorded. sce is still
                        // null on this route, so insertMissingNestList always extends with Void
                        // and Any here.
                        boolean checkSynthList = insertedSynthConstructs.contains(pcte);
                        if(!pcte.equals("#document")) {
                            if(checkSynthList) {
                                //check if nestlist <<order,pcte,current>> exists; if not, insert
                                if(!insertedSynthConstructs.contains("<<"+currentOrder+","+pcte+","+current_AutoMedID+">>")) {
                                    logger.fine("   [XMLRestructurer] pcte is synthetic and <<"+pcte+","+current_AutoMedID+">> does not exist in the source.");
                                    schema = insertMissingNestList(schema, pcte, current_AutoMedID, sce, current, (Element) cidNodeMap.get(pcte), (NestListMappingItem) oTHERElemNLMap.get(current_AutoMedID), checkSynthList);
                                    logger.fine("   [XMLRestructurer] Inserted <<"+pcte+","+current_AutoMedID+">> in source.");
                                } else {
                                    logger.fine("   [XMLRestructurer] pcte is synthetic and <<"+pcte+","+current_AutoMedID+">> exists in the source.");
                                    logger.fine("   [XMLRestructurer] "+insertedSynthConstructs);
                                }
                            } else {
                                schema = insertMissingNestList(schema, pcte, current_AutoMedID, sce, current, (Element) cidNodeMap.get(pcte), (NestListMappingItem) oTHERElemNLMap.get(current_AutoMedID), checkSynthList);
                            }
                        }
                    }
                }
                
            }
        }
        else {
            // current exists in this schema's DOM. sce is its node, or null when an earlier step
            // stored a null entry.
            logger.fine("   [XMLRestructurer] Element "+current_AutoMedID+" exists in "+Schema.getKnownSchema(schemaID).getName());
            sce = (Element) cidNodeMap.get(current_AutoMedID);
            
            // pcse is sce's DOM parent; it is null for the document element or when sce is null.
            if(sce !=null && !sce.getParentNode().getNodeName().equals("#document")) {
                pcse = (Element) sce.getParentNode();
            } else {
                pcse = null;
            }
            
            String pcsteID = null;
            
            if(pcse != null) {
                pcsteID = UIDUtility.getAutoMedID(pcse);
            }
            
            // The nestlist counts as existing when sce's DOM parent has the same CID as current's
            // parent in the other DOM and that parent is not synthetic. In that case only its
            // order may differ.
            if((pcsteID != null && pcte!=null) && (pcsteID.equals(pcte) && !insertedSynthConstructs.contains(pcte))) {
                if(checkOrder) {
                    int nodeOrderInSource = XMLUtilities.getNodeOrder(sce);
                    if(nodeOrderInSource != currentOrder) {
                        logger.fine("   [XMLRestructurer] Will correct order for NestList "+getNestListScheme(nodeOrderInSource, pcte, current_AutoMedID)+" from "+nodeOrderInSource+" to "+currentOrder);
                        // Example: order 3 for current in the walked DOM and order 2 in this
                        // schema's DOM store a rename from <<2,P,C>> to <<3,P,C>>, which is
                        // applied after the walk.
                        storeReordering(schema, pcte, current_AutoMedID, nodeOrderInSource, currentOrder, reorderings);
                    } else {
                        logger.fine("   [XMLRestructurer] NestList "+getNestListScheme(currentOrder, pcte, current_AutoMedID)+" exists in "+Schema.getKnownSchema(schemaID).getName()+" with correct ordering");
                    }
                } else {
                    logger.fine("   [XMLRestructurer] NestList exists in "+Schema.getKnownSchema(schemaID).getName()+", but not checking order.");
                }
            } else {
                // Otherwise the parent differs or is synthetic, and the nestlist is provided as in
                // the missing-element route. Here sce can be non-null, so insertMissingNestList
                // may derive the nestlist from the mapping item's query.
                boolean checkSynthList = insertedSynthConstructs.contains(pcte);
                if(!pcte.equals("#document")) {
                    if(checkSynthList) {
                        //check if nestlist <<order,pcte,current>> exists; if not, insert
                        if(!insertedSynthConstructs.contains("<<"+currentOrder+","+pcte+","+current_AutoMedID+">>")) {
                            logger.fine("   [XMLRestructurer] pcte is synthetic and <<"+pcte+","+current_AutoMedID+">> does not exist in the source.");
                            schema = insertMissingNestList(schema, pcte, current_AutoMedID, sce, current, (Element) cidNodeMap.get(pcte), (NestListMappingItem) oTHERElemNLMap.get(current_AutoMedID), checkSynthList);
                            logger.fine("   [XMLRestructurer] Inserted <<"+pcte+","+current_AutoMedID+">> in source.");
                        } else {
                            logger.fine("   [XMLRestructurer] pcte is synthetic and <<"+pcte+","+current_AutoMedID+">> exists in the source.");
                            logger.fine("   [XMLRestructurer] "+insertedSynthConstructs);
                        }
                    } else {
                        System.out.println(pcte+" is not synthetic: "+insertedSynthConstructs);
                        System.out.println("nestlist <<"+currentOrder+","+pcte+","+current_AutoMedID+">> exists? "+insertedSynthConstructs.contains("<<"+currentOrder+","+pcte+","+current_AutoMedID+">>"));
                        schema = insertMissingNestList(schema, pcte, current_AutoMedID, sce, current, (Element) cidNodeMap.get(pcte), (NestListMappingItem) oTHERElemNLMap.get(current_AutoMedID), checkSynthList);
                    }
                }
            }
        }
        
        //handle attributes
        NamedNodeMap tna = current.getAttributes();
        // Attributes: each attribute of current except AutoMedID is matched, converted from a
        // child element, derived through the tag maps or, failing all of these, extended with
        // Range Void Any. Every route except an attribute that already exists on sce records
        // current as the attribute's owner.
        for (int i = 0; i < tna.getLength(); i++) {
            Attr attr = (Attr) tna.item(i);
            String nameOfAttr = attr.getNodeName();
            logger.fine("   [XMLRestructurer] Treating attribute "+nameOfAttr);
            
            if (!nameOfAttr.equals("AutoMedID")) {
                boolean hasBeenTreated = false;
                logger.fine("\t[XMLRestructurer] Considering attribute "+nameOfAttr);
                
                if(sce!=null) {
                    // When sce lacks the attribute but has an element child with that tag name and
                    // e2aOn is set, the attribute is derived from that child's text, using the
                    // child's order in this schema's DOM.
                    if(sce.getAttributeNode(nameOfAttr) == null) {
                        if(e2aOn) {
                            Element attrElement = getElementFromListOfChildren(sce, nameOfAttr);
                            if(attrElement != null) {
                                int sceNodeOrder = XMLUtilities.getNodeOrder(attrElement);
                                logger.fine("   [XMLRestructurer] Attempting to insert attribute "+nameOfAttr+" from "+getAttributeScheme(current_AutoMedID, nameOfAttr));
                                schema = element2Attribute(schema, sceNodeOrder, current_AutoMedID, attrElement.getAttribute("AutoMedID"), nameOfAttr);
                                hasBeenTreated = true;
                                
                                attsOwnersMap.put(nameOfAttr, current_AutoMedID);
                                
                            }
                        }
                    } else {
                        logger.fine("   [XMLRestructurer] Attribute "+nameOfAttr+" exists for element "+current_AutoMedID);
                        hasBeenTreated = true;
                    }
                    
                }
                
                // Tag-map route: the attribute name is looked up as a class tag, then as a
                // subclass tag, in the other side's maps. The orders of the listed tags' DOM
                // elements here are collected in list order for the query.
                if(!hasBeenTreated && classSubClassSwitch && e2aOn) {
                    if(OTHERclassSubClassTagMap.containsKey(nameOfAttr)) {
                        List myList = (List) OTHERclassSubClassTagMap.get(nameOfAttr);
                        List myList2 = new LinkedList();
                        for(int q = 0; q<myList.size(); q++) {
                            myList2.add(new Integer(XMLUtilities.getNodeOrder((Element) cidNodeMap.get(myList.get(q).toString()))));
                        }
                        logger.fine("   [XMLRestructurer] Adding attribute with e2a transformation: "+getAttributeScheme(current_AutoMedID, nameOfAttr));
                        logger.fine("   [XMLRestructurer] Parent subclasses: "+subClassTagList);
                        logger.fine("   [XMLRestructurer] Child subclasses: "+myList);
                        // subClassTagList holds the tags current was built from, if any. Its
                        // entries pair by index with the attribute's tags and orders.
                        schema = element2AttributeUsingSuperClassOrSubClasses(schema, current_AutoMedID, nameOfAttr, subClassTagList, myList, myList2);
                        hasBeenTreated = true;
                        attsOwnersMap.put(nameOfAttr, current_AutoMedID);
                    } else if(OTHERsubClassClassTagMap.containsKey(nameOfAttr)) {
                        List myList = (List) OTHERsubClassClassTagMap.get(nameOfAttr);
                        List myList2 = new LinkedList();
                        for(int q = 0; q<myList.size(); q++) {
                            myList2.add(new Integer(XMLUtilities.getNodeOrder((Element) cidNodeMap.get(myList.get(q).toString()))));
                        }
                        logger.fine("   [XMLRestructurer] Adding attribute with e2a transformation: "+getAttributeScheme(current_AutoMedID, nameOfAttr)+" with e2a transformation using parent superclass "+subClassTagList.get(0).toString()+" and child superclass "+myList.get(0).toString());
                        schema = element2AttributeUsingSuperClassOrSubClasses(schema, current_AutoMedID, nameOfAttr, subClassTagList, myList, myList2);
                        hasBeenTreated = true;
                        attsOwnersMap.put(nameOfAttr, current_AutoMedID);
                    }
                }
                
                
                if(!hasBeenTreated) {
                    if(!e2aOn) {
                        logger.fine("   [XMLRestructurer] Element-to-attribute switch is off. Will extend attribute.");
                    } else {
                        logger.fine("   [XMLRestructurer] Element-to-attribute transformation is not possible; will instead extend attribute.");
                    }
                    
                    
                    String lowerQuery3 = "Void";
                    String upperQuery3 = "Any";
                    schema = extendAttribute(schema, current_AutoMedID, nameOfAttr, lowerQuery3, upperQuery3);
                    
                    
                    
                    int paramIndex = 0;
                    // The owner is recorded even for a plain extension, so that later
                    // attribute-to-element steps can find it.
                    attsOwnersMap.put(nameOfAttr, current_AutoMedID);
                }
            }
        }
        
        //handle PCDATA children node orders
        
        if(sce!=null) {
            // Text children already provided: sce's text-child count when sce exists; otherwise 0,
            // or the 1 counted after attribute-to-element.
            textNodeChildrenCount = XMLUtilities.getTextChildCount(sce);
        }
        List textNodes = XMLUtilities.getTextNodes(current);
        
        int textNodeCount = textNodes.size();
        // start with last. so if I have 3 text children in the source and 5 text children in the target, then I'll treat the last 2 in the target
        // NestLists are <<order,node,text>>
        int countDiff = textNodeCount-textNodeChildrenCount;
        // When the schema side already has as many text children as current or more, nothing is
        // added or removed.
        if(countDiff>0) {
            logger.fine("   [XMLRestructurer] Will insert "+countDiff+" NestLists from element "+current_AutoMedID+" to the text node.");
            // An element made from class/subclass tags takes their texts, renamed to it.
            String textQuery = subClassTagList == null ? "[]" : "";
            for (int k = 0; subClassTagList != null && k < subClassTagList.size(); k++) {
                textQuery += (k > 0 ? "++" : "")+"[{(renUID o \'"+current_AutoMedID+"\'),t}|{o,t}<-"+getPCDataNestListScheme(subClassTagList.get(k).toString())+"]";
            }
            for (int j = 0; j < countDiff; j++) {
                int orderTNnew = XMLUtilities.getNodeOrder((Node) textNodes.get(textNodeChildrenCount + j));
                // Each surplus text child gets a nestlist with that extent (otherwise empty),
                // ordered by that child's own node order.
                schema = addNestList(schema, current_AutoMedID, "text", (new Integer(orderTNnew)).toString(), textQuery);
            }
        } else {
            logger.fine("   [XMLRestructurer] No need to treat text NestLists for element "+current_AutoMedID);
        }
        return schema;
    }
    
    /**
     * Provides the nestlist <<order,pcte,current>>, using current's order in the walked DOM. If
     * current's node or the parent's node in this schema's DOM is null, it extends the nestlist
     * with Range Void Any. Otherwise the other side's mapping item for current supplies the query.
     * For path type 1 the query is added as the exact extent. For types 2 to 5 it is the lower
     * bound of an extension whose upper bound appends Any. Any other type throws. elemNLMI must be
     * non-null when both nodes exist.
     */
    private Schema insertMissingNestList(Schema schema, String pcte, String current_AutoMedID, Element sce, Element current, Node other_sce, NestListMappingItem elemNLMI, boolean synthListFlag) throws XMLRestructuringException {
        Integer orderTN = new Integer(XMLUtilities.getNodeOrder(current));
        logger.fine("   [XMLRestructurer] NestList "+getNestListScheme(orderTN.intValue(), pcte, current_AutoMedID)+" does not exist in "+schema.getName());
        
        if(other_sce == null || sce == null) {
            String lowerQuery = "Void";
            String upperQuery = "Any";
            schema = extendNestList(schema, pcte, current_AutoMedID, orderTN.toString(), lowerQuery, upperQuery);
        } else {
            int parameter = elemNLMI.getPathType();
            String query = elemNLMI.getIQL();
            switch(parameter) {
                case 1 : {
                    schema = addNestList(schema, pcte, current_AutoMedID, orderTN.toString(), query);
                    break;
                }
                case 2 : {
                    schema = extendNestList(schema, pcte, current_AutoMedID, orderTN.toString(), query, query+" ++ Any");
                    break;
                }
                case 3 : {
                    schema = extendNestList(schema, pcte, current_AutoMedID, orderTN.toString(), query, query+" ++ Any");
                    break;
                }
                case 4 : {
                    schema = extendNestList(schema, pcte, current_AutoMedID, orderTN.toString(), query, query+" ++ Any");
                    break;
                }
                case 5 : {
                    schema = extendNestList(schema, pcte, current_AutoMedID, orderTN.toString(), query, query+" ++ Any");
                    break;
                }
                default : throw new XMLRestructuringException("Method findPath in XMLUtilities modified without updating XMLRestructurer class.");
            }
        }
        
        return schema;
    }
    
    /**
     * Adds an element construct with the given CID and extent query, adds the call's duration to
     * ioTime and counts one transformation. Any failure is wrapped into an
     * XMLRestructuringException.
     */
    private Schema addElement(Schema schema, String elementCID, String query) throws XMLRestructuringException {
        Schema newSchema;
        try {
            long startio = System.currentTimeMillis();
            newSchema = (Schema) schema.applyAddTransformation(elemCons, new Object [] {elementCID}, query, null);
            logger.fine("       [XMLRestructurer] Added element <<" + elementCID + ">>");
            logger.fine("       [XMLRestructurer] Query: "+query);
            ioTime = ioTime + (System.currentTimeMillis() - startio);
            numOfTransf++;
        } catch(Exception excp) {
            throw new XMLRestructuringException("Error while adding element "+elementCID, excp);
        }
        return newSchema;
    }
    
    /**
     * Extends an element with a range built from both queries. Example: lower Void and upper Any
     * give Range (Void) (Any). Both queries are expected to be non-null. Time and the
     * transformation are counted as in addElement, and failures are wrapped the same way.
     */
    private Schema extendElement(Schema schema, String elementCID, String lowerQuery, String upperQuery) throws XMLRestructuringException {
        Schema newSchema;
        try {
            long startio = System.currentTimeMillis();
            String constraint = null;
            String rangeQuery = "Range (";
            if(lowerQuery != null && upperQuery != null) {
                rangeQuery += lowerQuery + ") (" + upperQuery + ")";
            } else {
                System.err.println("Either lower or upper query is null.");
            }
            
            newSchema = (Schema) schema.applyExtendTransformation(elemCons, new Object[] {elementCID}, rangeQuery, constraint);
            logger.fine("       [XMLRestructurer] Extended element <<" + elementCID + ">>");
            logger.fine("       [XMLRestructurer] Query: "+rangeQuery);
            ioTime = ioTime + (System.currentTimeMillis() - startio);
            numOfTransf++;
        } catch(Exception excp) {
            throw new XMLRestructuringException("Error while extending element "+elementCID, excp);
        }
        return newSchema;
    }
    
    /**
     * Adds attributeName to element elementCID with query as its extent. The element must already
     * be in the schema, because its object is looked up first. The string "_" is passed where
     * nestlists pass an order. Counts one transformation and two repository interactions.
     */
    private Schema addAttribute(Schema schema, String elementCID, String attributeName, String query) throws XMLRestructuringException {
        Schema newSchema;
        try {
            long startio = System.currentTimeMillis();
            SchemaObject elementCIDObject = (SchemaObject) schema.getSchemaObject(getElementScheme(elementCID));
            String constraint = "makeCard2 <<_,<<"+elementCID+">>,"+attributeName+">> {0,1} {1,N}";
            newSchema = (Schema) schema.applyAddTransformation(attrCons, new Object [] {"_", elementCIDObject, attributeName, emptyConstraint}, query, null);
            logger.fine("       [XMLRestructurer] Added attribute <<" + elementCID + ","+ attributeName +">>");
            ioTime = ioTime + (System.currentTimeMillis() - startio);
            numOfTransf++;
            repositoryInteractions=repositoryInteractions+2;
        } catch(Exception excp) {
            excp.printStackTrace();
            throw new XMLRestructuringException("Error adding attribute "+getAttributeScheme(elementCID, attributeName), excp);
        }
        return newSchema;
    }
    
    /**
     * Extension counterpart of addAttribute: the same arguments, an extent given as a Range of the
     * two queries, and the same counters.
     */
    private Schema extendAttribute(Schema schema, String elementCID, String attributeName, String lowerQuery, String upperQuery) throws XMLRestructuringException {
        Schema newSchema;
        try {
            long startio = System.currentTimeMillis();
            SchemaObject elementCIDObject = (SchemaObject) schema.getSchemaObject(getElementScheme(elementCID));
            String rangeQuery = "Range (";
            if(lowerQuery != null && upperQuery != null) {
                rangeQuery += lowerQuery + ") (" + upperQuery + ")";
            } else {
                System.err.println("Either lower or upper query is null.");
            }
            String constraint = "makeCard2 <<_,<<"+elementCID+">>,"+attributeName+">> {0,1} {1,N}";
            newSchema = (Schema) schema.applyExtendTransformation(attrCons, new Object [] {"_", elementCIDObject, attributeName, emptyConstraint}, rangeQuery, null);
            logger.fine("       [XMLRestructurer] Extended attribute <<" + elementCID + ","+ attributeName +">>");
            ioTime = ioTime + (System.currentTimeMillis() - startio);
            numOfTransf++;
            repositoryInteractions=repositoryInteractions+2;
        } catch(Exception excp) {
            throw new XMLRestructuringException("Error extending attribute "+getAttributeScheme(elementCID, attributeName), excp);
        }
        return newSchema;
    }
    
    /**
     * Turns a child element's text into an attribute of the parent by joining the parent-child
     * nestlist with the child's text nestlist on the child. Example: order 2, parent P and child C
     * give [{p,t}|{p,c}<-<<2,P,C>>;{c,t}<-<<C,text>>].
     */
    private Schema element2Attribute(Schema schema, int nodeOrder, String parent, String child, String attribute) throws XMLRestructuringException {
        String query = "[{p,t}|{p,c}<-"+getNestListScheme(nodeOrder, parent, child)+";{c,t}<-"+getPCDataNestListScheme(child)+"]";
        Schema newSchema;
        try {
            newSchema = addAttribute(schema, parent, attribute, query);
            logger.fine("       [XMLRestructurer] Element-to-attribute transformation query: "+query);
            
        } catch(Exception excp) {
            throw new XMLRestructuringException("Element-to-attribute transformation failed.", excp);
        }
        return newSchema;
    }
    
    /**
     * Builds an attribute of parent from text under related tags. With one parent tag, only the
     * first child tag and order are used. Otherwise parent tag k pairs with child tag k and order
     * k, so cTagList and nodeOrdersList need at least as many entries as pTagList. Each part
     * renames the parent end to parent, and the parts are joined with ++. Example: [A], [B], [2]
     * and parent P give [{(renUID p 'P'),t}|{p,c}<-<<2,A,B>>;{c,t}<-<<B,text>>].
     */
    private Schema element2AttributeUsingSuperClassOrSubClasses(Schema schema, String parent, String attribute, List pTagList, List cTagList, List nodeOrdersList) throws XMLRestructuringException {
        Schema newSchema;
        String query = "";
        try {
            if(pTagList.size() == 1) {
                String currentCTagName = cTagList.get(0).toString();
                query = "[{(renUID p \'"+parent+"\'),t}|{p,c}<-"+getNestListScheme((new Integer(nodeOrdersList.get(0).toString())).intValue(), pTagList.get(0).toString(), currentCTagName)+";{c,t}<-"+getPCDataNestListScheme(currentCTagName)+"]";
            } else {
                for (int k = 0; k < pTagList.size(); k++) {
                    String currentPTagName = pTagList.get(k).toString();
                    String currentCTagName = cTagList.get(k).toString();
                    int currentOrder = (new Integer(nodeOrdersList.get(k).toString())).intValue();
                    query += "[{(renUID p \'"+parent+"\'),t}|{p,c}<-"+getNestListScheme(currentOrder, currentPTagName, currentCTagName)+";{c,t}<-"+getPCDataNestListScheme(currentCTagName)+"]";
                    if ((k+1) < pTagList.size()) {
                        query += " ++ ";
                    }
                }
            }
            
            newSchema = addAttribute(schema, parent, attribute, query);
            logger.fine("       [XMLRestructurer] Element-to-attribute transformation query: "+query);
        } catch(Exception excp) {
            throw new XMLRestructuringException("Element-to-attribute transformation failed.", excp);
        }
        return newSchema;
    }
    
    /**
     * Turns attribute nameOfAttr of parent element sce into the new element current_AutoMedID. The
     * element gets one generated UID per parent instance, and the UID prefix joins the CID and
     * schemaID. A nestlist from the parent takes the order aux has in its DOM. When aux's first
     * text child has a non-zero order, a text nestlist is generated from the attribute values. aux
     * must have at least one text child.
     */
    private Schema attribute2Element(Schema schema, Element sce, String current_AutoMedID, int schemaID, String nameOfAttr, Element aux) throws XMLRestructuringException {
        Schema newSchema;
        try {
            logger.fine("       [XMLRestructurer] Will perform attribute-to-element transformation");
            String parent = UIDUtility.getAutoMedID(sce);
            String query = "[o|o<-(generateElemUID \'"+current_AutoMedID+'_'+schemaID+"\' (count <<"+parent+">>))]";
            Schema schema1 = addElement(schema, current_AutoMedID,query);
            int cOrder = XMLUtilities.getNodeOrder(aux);
            query = "[{o1,o2}|{o1,o2}<-(generateNestLists "+getElementScheme(parent)+" "+getElementScheme(current_AutoMedID)+")]";
            Schema schema2 = addNestList(schema1, parent, current_AutoMedID, (new Integer(cOrder)).toString(), query);
            List textChildren = XMLUtilities.getTextNodes(aux);
            int firstText = XMLUtilities.getNodeOrder(((Node) textChildren.get(0)));
            query = "[{o1,o2}|{o1,o2}<-(generateNestLists "+getElementScheme(current_AutoMedID)+" [a|{e,a}<-"+getAttributeScheme(parent, nameOfAttr)+"])]";
            if(firstText != 0) {
                schema2 = addNestList(schema2, current_AutoMedID, "text", (new Integer(firstText)).toString(), query);
            }
            
            newSchema = schema2;
            logger.fine("       [XMLRestructurer] Attribute-to-element transformation: <<"+parent+","+nameOfAttr+">> --> <<" + current_AutoMedID + ">>");
        } catch(Exception excp) {
            throw new XMLRestructuringException("Element-to-attribute transformation failed.", excp);
        }
        return newSchema;
    }
    
    /**
     * Builds current_AutoMedID from the attributes named in tagList. Each tag needs an owner entry
     * in attsOwnersMap. For each tag, skolemiseEdge over the attribute yields triples whose second
     * component is a new element instance. The element extent takes that component, the parent
     * nestlist pairs the renamed first component with it, and the text nestlist pairs it with the
     * third component. Parts for several tags are joined with ++, and the text nestlist is skipped
     * when firstText is 0.
     */
    private Schema attribute2ElementUsingSubClassesOrSuperClass(Schema schema, String parent, String current_AutoMedID, HashMap attsOwnersMap, List tagList, int cOrder, int firstText) throws XMLRestructuringException {
        Schema newSchema;
        String query = "";
        String query2 = "";
        String query3 = "";
        try {
            logger.fine("       [XMLRestructurer] Will perform attribute-to-element transformation");
            for (int k = 0; k < tagList.size(); k++) {
                String nameOfAttr = tagList.get(k).toString();
                String parentOld = attsOwnersMap.get(nameOfAttr).toString();
                query += "[o2|{o1,o2,o3}<-(skolemiseEdge "+getAttributeScheme(parentOld, nameOfAttr)+" "+getElementScheme(current_AutoMedID)+")]";
                query2 += "[{(renUID o1 \'"+parent+"\'),o2}|{o1,o2,o3}<-(skolemiseEdge "+getAttributeScheme(parentOld, nameOfAttr)+" "+getElementScheme(current_AutoMedID)+")]";
                query3 += "[{o2,o3}|{o1,o2,o3}<-(skolemiseEdge "+getAttributeScheme(parentOld, nameOfAttr)+" "+getElementScheme(current_AutoMedID)+")]";
                
                if((k+1) < tagList.size()) {
                    query += " ++ ";
                    query2 += " ++ ";
                    query3 += " ++ ";
                }
            }
            Schema schema1 = addElement(schema, current_AutoMedID,query);
            Schema schema2 = addNestList(schema1, parent, current_AutoMedID, (new Integer(cOrder)).toString(), query2);
            if(firstText != 0) {
                schema2 = addNestList(schema2, current_AutoMedID, "text", (new Integer(firstText)).toString(), query3);
            }
            newSchema = schema2;
            logger.fine("       [XMLRestructurer] Attribute-to-element transformation: <<"+parent+","+tagList+">> --> <<" + current_AutoMedID + ">>");
        } catch(Exception excp) {
            throw new XMLRestructuringException("Element-to-attribute transformation failed.", excp);
        }
        return newSchema;
    }
    
    /**
     * Adds <<order,parent,child>> with query as its extent. Both ends must already be element
     * constructs in the schema, since their objects are looked up first. Counts one transformation
     * and three repository interactions. A failure is printed and rethrown without its cause.
     */
    private Schema addNestList(Schema schema, String parent, String child, String order, String query) throws XMLRestructuringException {
        Schema newSchema;
        try {
            long startio = System.currentTimeMillis();
            SchemaObject parentObject = (SchemaObject) schema.getSchemaObject(getElementScheme(parent));
            SchemaObject childObject = (SchemaObject) schema.getSchemaObject(getElementScheme(child));
            String constraint = "makeCard2 <<"+order+','+parent+","+child+">> {0,N} {1,1}";
            String constraint0 = null;
            Object [] args0 = {order, parentObject, childObject, emptyConstraint};
            newSchema = (Schema) schema.applyAddTransformation(nestCons, args0, query, constraint0);
            logger.fine("       [XMLRestructurer] Added NestList <<" + order + "," + parent + "," + child + ">>");
            ioTime = ioTime + (System.currentTimeMillis() - startio);
            numOfTransf++;
            repositoryInteractions=repositoryInteractions+3;
            logger.fine("       [XMLRestructurer] Query: "+query);
            logger.fine("       [XMLRestructurer] Constraint: "+constraint);
        } catch(Exception excp) {
            excp.printStackTrace();
            throw new XMLRestructuringException("Unable to add NestList "+getNestListScheme(new Integer(order).intValue(), parent, child));
        }
        return newSchema;
    }
    
    /**
     * Extension counterpart of addNestList. The extent is Range (lowerQuery) (upperQuery), and on
     * failure the whole schema is listed before the exception is thrown.
     */
    private Schema extendNestList(Schema schema, String parent, String child, String order, String lowerQuery, String upperQuery) throws XMLRestructuringException {
        Schema newSchema;
        try {
            long startio = System.currentTimeMillis();
            
            String rangeQuery = "Range (";
            if(lowerQuery != null && upperQuery != null) {
                rangeQuery += lowerQuery + ") (" + upperQuery + ")";
            } else {
                System.err.println("Either lower or upper query is null.");
            }
            
            
            SchemaObject parentObject = (SchemaObject) schema.getSchemaObject(getElementScheme(parent));
            SchemaObject childObject = (SchemaObject) schema.getSchemaObject(getElementScheme(child));
            String constraint = "makeCard2 <<"+order+','+parent+","+child+">> {0,N} {1,1}";
            newSchema = (Schema) schema.applyExtendTransformation(nestCons, new Object [] {order, parentObject, childObject, emptyConstraint}, rangeQuery, null);
            
            logger.fine("       [XMLRestructurer] Extended NestList <<" + order + "," + parent + "," + child + ">>");
            ioTime = ioTime + (System.currentTimeMillis() - startio);
            numOfTransf++;
            repositoryInteractions=repositoryInteractions+3;
            logger.fine("       [XMLRestructurer] Query: "+rangeQuery);
            logger.fine("       [XMLRestructurer] Constraint: "+constraint);
        } catch(Exception excp) {
            schema.listSchema();
            excp.printStackTrace();
            throw new XMLRestructuringException("Unable to extend with NestList "+getNestListScheme(new Integer(order).intValue(), parent, child));
        }
        return newSchema;
    }
    
    /**
     * Looks up the nestlist under its old order and stores arguments that rename it to
     * currentOrder with the same ends. A second correction for the same nestlist replaces the
     * first. A nestlist that is not found is printed and skipped.
     */
    private void storeReordering(Schema targetSchema, String parent, String child, int nodeOrderInSource, int currentOrder, Map reorderings) {
        try {
            SchemaObject oldNL = (SchemaObject) targetSchema.getSchemaObject(getNestListScheme(nodeOrderInSource, parent, child));
            SchemaObject oldNL2 = oldNL;
            SchemaObject parentObj2 = (SchemaObject) targetSchema.getSchemaObject(getElementScheme(parent));
            SchemaObject childObj2 = (SchemaObject) targetSchema.getSchemaObject(getElementScheme(child));
            String constraint = "makeCard2 <<"+currentOrder+','+parent+","+child+">> {0,N} {1,1}";
            Object [] args = {(new Integer(currentOrder)).toString(), parentObj2, childObj2, emptyConstraint};
            reorderings.put(oldNL2, args);
            
        } catch (NotFoundException e0) {
            e0.printStackTrace();
        }
    }
    
    /**
     * Applies every stored rename, reassigning the schema after each one. The first failure stops
     * the remaining renames with an XMLRestructuringException. Each call counts its time, one
     * transformation and four repository interactions, whatever the number of renames.
     */
    private Schema reorderNestLists(Schema targetSchema, Map reorderings) throws XMLRestructuringException {
        long startio = System.currentTimeMillis();
        Map.Entry entry = null;
        for(Iterator it = reorderings.entrySet().iterator(); it.hasNext();) {
            try {
                entry = (Map.Entry) it.next();
                targetSchema = (Schema) targetSchema.applyRenameTransformation(((SchemaObject) entry.getKey()), ((Object []) entry.getValue()));
                
                logger.fine("       [XMLRestructurer] Corrected order: "+((SchemaObject) entry.getKey()).getSchemeNamesString(true)+ " (from "+((Object [])entry.getValue())[0] +")");
                
            } catch (Exception e) {
                e.printStackTrace();
                throw new XMLRestructuringException("Error while renaming order on NestList "+((Object [])entry.getValue()) + " to "+((SchemaObject) entry.getKey()).getSchemeNamesString());
            }
        }
        ioTime+= (System.currentTimeMillis() - startio);
        numOfTransf++;
        repositoryInteractions=repositoryInteractions+4;
        return targetSchema;
    }
    
    /**
     * Derives the extent query of the nestlist from parent to current when current is built from
     * class/subclass tags. It returns null as soon as a tag has no element in this DOM or sits at
     * the root, and the caller then uses Void or Any. If the other side has no mapping item for
     * current, a skolemiseEdge query is built from this side's items and returned at once.
     * Otherwise current's mapping item query is used for each tag, its head ends are renamed where
     * they differ, and the parts are joined with ++.
     */
    private String getSubClassIQLNestListQuery(boolean insertFlag, List tags, HashMap cidNodeMap, HashMap elemNLMap, HashMap OTHERelemNLMap, HashMap OTHERsubClassClassTagMap, HashMap OTHERclassSubClassTagMap, String parent, String current) {
        String query = "";
        for(int i = 0; i < tags.size(); i++) {
            Element tag = (Element) cidNodeMap.get(tags.get(i).toString());
            if(tag == null || tag.getParentNode() == null || tag.getParentNode().getNodeName().equals("#document")) {
                return null;
            } else {
                String aux = ((Element) tag.getParentNode()).getAttribute("AutoMedID");
                NestListMappingItem mappingItem2 = ((NestListMappingItem) OTHERelemNLMap.get(current));
                if(mappingItem2 == null) {
                    logger.fine("Would return null...for (p,c) = ("+parent+","+current+")");
                    Iterator it2 = elemNLMap.entrySet().iterator();
                    NestListMappingItem mappingItem3 = (NestListMappingItem) elemNLMap.get(current);
                    String currentCID = null;
                    boolean addQuery = false;
                    while(it2.hasNext()) {
                        Map.Entry entry = (Map.Entry) it2.next();
                        mappingItem3 = (NestListMappingItem) entry.getValue();
                        List guPath = ((NestListMappingItem) entry.getValue()).goingUpPath;
                        logger.finest("guPath: "+guPath);
                        for (int j = 0; j < guPath.size(); j++) {
                            String pcteCID = UIDUtility.getAutoMedID((Node) guPath.get(j));
                            logger.fine("pcteCID: "+pcteCID);
                            // Only a match past index 0 counts, since the node before it on the
                            // going-up path is needed. HashMap iteration order decides which item
                            // is used first.
                            if(pcteCID.equals(current) && j!=0) {
                                //parent of current on the going-up path
                                currentCID = UIDUtility.getAutoMedID((Node) guPath.get(j-1));
                                logger.finest("Parent2 of "+current+" "+currentCID);
                                logger.finest("Parent2 "+mappingItem3.getSourceChildCID());
                                addQuery = true;
                                break;
                            } else {
                                logger.finest(UIDUtility.getAutoMedID((Node) guPath.get(j))+" != "+current);
                            }
                        }
                        if(addQuery) {
                            break;
                        }
                    }
                    
                    if(!addQuery){
                        throw new RuntimeException("Cannot create query...");
                    }
                    
                    // The third triple component, the new element's end, is renamed to current.
                    // The skolemised nestlist is named here without an order.
                    String queryx = "[{o2,renUID o3 \'"+current+"\'}|{o1,o2,o3}<-(skolemiseEdge <<"+mappingItem3.getSourceParentCID() + "," + mappingItem3.getSourceChildCID()+">> <<"+currentCID+">>)]";
                    logger.fine("   [XMLRestructurer] Query2:  "+queryx);
                    return queryx;
                }
                int parameter = mappingItem2.getPathType();
                boolean direct = false;
                if(parameter == 1) {
                    direct = true;
                }
                String nlquery = mappingItem2.getIQL();
                // Example: with head [{p0,p2}| and parent P differing from the tag's DOM parent,
                // the head becomes [{(renUID p0 'P'),p2}|.
                if(!parent.equals(aux)) {
                    String prefix2 = "[{(renUID p0 \'"+parent+"\')";
                    
                    nlquery = prefix2+nlquery.substring(nlquery.indexOf(','));
                }
                
                
                // Compares current with the tag element's tag name, not its CID. Example: head
                // [{p0,p2}| and current C become [{p0,(renUID p2 'C')}|, and the text from '|'
                // onwards is unchanged.
                if(!current.equals(tag.getNodeName())) {
                    String prefix2 = nlquery.substring(nlquery.indexOf(',')+1,nlquery.indexOf('}'));
                    
                    String replacement = "(renUID "+prefix2+" \'"+current+"\')}";
                    nlquery = nlquery.substring(0, nlquery.indexOf(',')+1) + replacement + nlquery.substring(nlquery.indexOf('|'));
                }
                
                
                query += nlquery;
                if((i+1) < tags.size()) {
                    query += "++";
                }
            }
        }
        return query;
    }
    
    /**
     * Logs each mapping item through its print method.
     */
    private void showNLMIMap(HashMap map) {
        for (Iterator iter = map.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry mapItem = (Map.Entry) iter.next();
            NestListMappingItem nlmi = (NestListMappingItem) mapItem.getValue();
            nlmi.print();
        }
    }
    
    /**
     * Logs each key together with the other element CIDs of its SyntheticExtent.
     */
    private void showSyntheticStuffMap(HashMap map) {
        for (Iterator iter = map.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry mapItem = (Map.Entry) iter.next();
            logger.fine("  "+mapItem.getKey());
            SyntheticExtent extent = (SyntheticExtent) mapItem.getValue();
            logger.fine("  - "+extent.getOtherElements());
        }
    }
    
    /**
     * Logs each key, then either each list entry on its own line or a single non-list value.
     */
    private void showHashMap(HashMap map) {
        for (Iterator iter = map.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry mapItem = (Map.Entry) iter.next();
            logger.fine("  "+mapItem.getKey());
            Object guy = mapItem.getValue();
            if(guy instanceof List) {
                List temp_guy = (List) guy;
                for (int i = 0; i < temp_guy.size(); i++) {
                    logger.fine("  - "+temp_guy.get(i));
                }
            } else {
                logger.fine("  - "+mapItem.getValue());
            }
        }
    }
    private void showSet1(HashSet set) {
        for (Iterator iter = set.iterator(); iter.hasNext(); ) {
            logger.fine("  "+iter.next());
        }
    }
    /**
     * Indexes every element of both DOMs by its AutoMedID attribute, in document order. A repeated
     * AutoMedID keeps the later element.
     */
    private void populateNodeMaps() {
        TreeWalker sourceWalker = ((DocumentTraversal)sourceUIDXMLDSS).createTreeWalker(sourceUIDXMLDSS, NodeFilter.SHOW_ELEMENT, null, false);
        Element current;
        while ((current = (Element) sourceWalker.nextNode()) != null) {
            String current_AutoMedID = current.getAttribute("AutoMedID");
            sourceCIDNodeMap.put(current_AutoMedID, current);
        }
        
        TreeWalker targetWalker = ((DocumentTraversal)targetUIDXMLDSS).createTreeWalker(targetUIDXMLDSS, NodeFilter.SHOW_ELEMENT, null, false);
        while ((current = (Element) targetWalker.nextNode()) != null) {
            String current_AutoMedID = current.getAttribute("AutoMedID");
            targetCIDNodeMap.put(current_AutoMedID, current);
        }
    }
    
    /**
     * For each non-root element of sourceUIDXMLDS, finds the nodes in targetUIDXMLDS that match
     * its parent and itself. Each CID is translated through the first entry of the
     * class-to-subclass map, else of the subclass-to-class map, else used as is, and then looked
     * up in targetNodeMap. When both nodes are found, a NestListMappingItem is recorded under the
     * element's CID. Edges whose parent or child has no match are only logged.
     */
    private void populateStructures(Document sourceUIDXMLDS, Document targetUIDXMLDS, HashMap targetNodeMap, HashMap elemSourceNLMap, HashMap sourceClassSubClassTagMap, HashMap sourceSubClassClassTagMap) {
        logger.fine("------ START POPULATING STRUCTURES ------");
        //traverse source schema
        TreeWalker sourceWalker = ((DocumentTraversal)sourceUIDXMLDS).createTreeWalker(sourceUIDXMLDS, NodeFilter.SHOW_ELEMENT, null, false);
        
        Node parent;
        Element current;
        while ((current = (Element) sourceWalker.nextNode()) != null) {
            if(!current.getParentNode().getNodeName().equals("#document")) {
                String currentCID = current.getAttribute("AutoMedID");
                String parentCID = ((Element) current.getParentNode()).getAttribute("AutoMedID");
                logger.fine("(Parent,Current) : ("+parentCID+","+currentCID+")");
                
                if(sourceClassSubClassTagMap.containsKey(parentCID)) {
                    parent = (Node) targetNodeMap.get(((List) sourceClassSubClassTagMap.get(parentCID)).get(0));
                } else if (sourceSubClassClassTagMap.containsKey(parentCID)) {
                    parent = (Node) targetNodeMap.get(((List) sourceSubClassClassTagMap.get(parentCID)).get(0));
                } else {
                    parent = (Node) targetNodeMap.get(parentCID);
                }
                
                Node child;
                if(sourceClassSubClassTagMap.containsKey(currentCID)) {
                    child = (Node) targetNodeMap.get(((List) sourceClassSubClassTagMap.get(currentCID)).get(0));
                } else if (sourceSubClassClassTagMap.containsKey(currentCID)) {
                    child = (Node) targetNodeMap.get(((List) sourceSubClassClassTagMap.get(currentCID)).get(0));
                } else {
                    child = (Node) targetNodeMap.get(currentCID);
                }
                
                if((parent != null) && (child != null)) {
                    logger.fine("Not null: "+parentCID+" "+currentCID);
                    // The item's order is the matched child's order in the other DOM. The CIDs
                    // stored as source parent and child are the untranslated ones from the walked
                    // DOM.
                    NestListMappingItem mappingItem = new NestListMappingItem(parent, child, XMLUtilities.getNodeOrder(child), parentCID, currentCID);
                    // Keyed by the child CID alone, so an element whose CID repeats replaces the
                    // earlier item.
                    elemSourceNLMap.put(currentCID, mappingItem);
                    logger.finest("Element-NLMI: "+currentCID+" - "+mappingItem.getNestList());
                } else {
                    logger.finest("Something's null: "+parentCID+" "+currentCID);
                    logger.finest("    Something's null: "+parent+" "+child);
                    logger.finest("    subClassClassTagMaps: "+sourceSubClassClassTagMap.containsKey(parentCID)+", "+targetNodeMap.get(sourceSubClassClassTagMap.get(parentCID))+","+sourceSubClassClassTagMap);
                    logger.finest("    classSubClassTagMaps: "+sourceClassSubClassTagMap.containsKey(parentCID)+", "+targetNodeMap.get(sourceClassSubClassTagMap.get(parentCID))+","+sourceClassSubClassTagMap);
                    logger.finest("    cidPointerMap: "+targetNodeMap);
                }
            }
        }
        logger.fine("------ END POPULATING STRUCTURES ------");
    }
    
    /**
     * Returns the first element child whose tag name equals nameOfAttr, or null when none does.
     */
    private Element getElementFromListOfChildren(Element potentialPcse, String nameOfAttr) {
        Element guy = null;
        List children = XMLUtilities.getElementChildren(potentialPcse);
        for (int j = 0; j < children.size(); j++) {
            Element candidate = (Element) children.get(j);
            if(candidate.getNodeName().equals(nameOfAttr)) {
                guy = candidate;
                break;
            }
        }
        return guy;
    }
    
    /**
     * Example: CID E gives <<E>>.
     */
    private String getElementScheme(String CID) {
        return "<<"+CID+">>";
    }
    
    /**
     * Example: E and a give <<E,a>>.
     */
    private String getAttributeScheme(String CID, String attrName) {
        return "<<"+CID+","+attrName+">>";
    }
    
    /**
     * Example: 2, P and C give <<2,P,C>>. This is also the string form stored in the synthetic
     * sets.
     */
    private String getNestListScheme(int order, String parentCID, String childCID) {
        return "<<"+order+","+parentCID+","+childCID+">>";
    }
    
    /**
     * Example: C gives <<C,text>>, the unordered name of the nestlist from C to the text
     * construct.
     */
    private String getPCDataNestListScheme(String CID) {
        return "<<"+CID+","+"text"+">>";
    }
    
    /**
     * Pairs an element CID with a list of other element CIDs; print logs both.
     */
    class SyntheticExtent {
        private String elementCID;
        private List otherElements;
        
        SyntheticExtent(String elementCID) {
            this.elementCID = elementCID;
            otherElements = new LinkedList();
        }
        
        String getElementCID() {
            return elementCID;
        }
        
        List getOtherElements() {
            return otherElements;
        }
        
        void addElement(String otherElementCID) {
            otherElements.add(otherElementCID);
        }
        
        void print() {
            logger.fine("elementCID: "+elementCID);
            logger.fine("other elements: "+otherElements);
        }
    }
    
    /**
     * Describes how one parent-child edge of the walked DOM maps onto the other DOM. It keeps the
     * matched nodes' CIDs, the nestlist label built from them, and the path between them split
     * into an up part and a down part. It also keeps the path type returned by
     * XMLUtilities.findPath and a query composed along that path. The class sets all fields in the
     * constructor and never reassigns them.
     */
    class NestListMappingItem {
        private String parentCID;
        private String childCID;
        private String nestList;
        private String iql;
        private String sourceParentCID;
        private String sourceChildCID;
        private int pathType;
        private int ordering;
        private LinkedList goingUpPath;
        private LinkedList goingDownPath;
        
        NestListMappingItem(Node parentNode, Node childNode, int ordering, String scParent, String scChild) {
            Element parentElement = (Element) parentNode;
            Element childElement = (Element) childNode;
            this.parentCID = parentElement.getAttribute("AutoMedID");
            this.childCID =  childElement.getAttribute("AutoMedID");
            this.ordering = ordering;
            this.nestList = "<<"+ordering+","+parentCID+","+childCID+">>";
            goingUpPath = new LinkedList();
            goingDownPath = new LinkedList();
            // findPath fills both lists as it walks from the child node to the parent node.
            // formulateIQL reads those lists, so it must run after findPath.
            pathType = findPath(childNode, parentNode, goingUpPath, goingDownPath);
            iql = formulateIQL(goingUpPath, goingDownPath, pathType);
            this.sourceParentCID = scParent;
            this.sourceChildCID = scChild;
            
            print();
        }
        
        void print() {
            logger.fine("    -------");
            logger.fine("    Parent: "+parentCID);
            logger.fine("    Child: "+childCID);
            logger.fine("    PT: "+pathType);
            logger.fine("    GUP: "+goingUpPath);
            logger.fine("    GDP: "+goingDownPath);
            logger.fine("    Source Parent: "+sourceParentCID);
            logger.fine("    Source Child: "+sourceChildCID);
            logger.fine("    -------");
        }
        
        String getParentCID() {
            return parentCID;
        }
        
        String getChildCID() {
            return childCID;
        }
        
        String getSourceParentCID() {
            return sourceParentCID;
        }
        
        String getSourceChildCID() {
            return sourceChildCID;
        }
        
        String getNestList() {
            return nestList;
        }
        
        int getNestListOrder() {
            return ordering;
        }
        
        int getPathType() {
            return pathType;
        }
        
        LinkedList getGoingUpPath() {
            return goingUpPath;
        }
        
        LinkedList getGoingDownPath() {
            return goingDownPath;
        }
        
        String getIQL() {
            return iql;
        }
        
        int findPath(Node fromNode, Node toNode, LinkedList up, LinkedList down) {
            return XMLUtilities.findPath(fromNode, toNode, up, down);
        }
        
        /**
         * Composes one comprehension over the nestlists along the path, giving consecutive
         * variables p0, p1, … to consecutive path nodes, with a head chosen by path type. Example:
         * going-up path [C,X,P] with no down path gives
         * [{p0,p2}|{p0,p1}<-<<oX,C,X>>;{p1,p2}<-<<oP,X,P>>] for type 1, where oX and oP are the
         * node orders of X and P.
         */
        private String formulateIQL(List guPath, List gdPath, int parameter) {
            String query = "";
            int upSize = guPath.size();
            int downSize = gdPath.size();
            // Built backwards by prepending, so the generators end up in path order. Each edge is
            // labelled with the order of its later node, guPath[i].
            for (int i = upSize-1; i > 0; i--) {
                query = "{p"+(i-1)+",p"+(i)+"}<-"+"<<"+XMLUtilities.getNodeOrder((Node) guPath.get(i))+","+UIDUtility.getAutoMedID((Node) guPath.get(i-1))+","+UIDUtility.getAutoMedID((Node) guPath.get(i))+">>;"+query;
            }
            
            // For types 3 to 5, a generator that joins the first up node to the last down node, as
            // variable p(upSize), is put first.
            if(parameter == 3 || parameter == 4 || parameter == 5) {
                if(downSize>0) {
                    query = "{p0,p"+upSize+"}<-"+"<<"+XMLUtilities.getNodeOrder((Node) gdPath.get(downSize-1))+","+UIDUtility.getAutoMedID((Node) guPath.get(0))+","+UIDUtility.getAutoMedID((Node) gdPath.get(downSize-1))+">>;"+query;
                }
            }
            
            // Down edges are appended from the end of the down path backwards. Each edge names the
            // later node first and is labelled with the order of the earlier node.
            for (int i = downSize-1; i > 0; i--) {
                query += "{p"+(upSize+i-1)+",p"+(upSize+i)+"}<-"+"<<"+XMLUtilities.getNodeOrder((Node) gdPath.get(i-1))+","+UIDUtility.getAutoMedID((Node) gdPath.get(i))+","+UIDUtility.getAutoMedID((Node) gdPath.get(i-1))+">>;";
            }
            
            
            
            // When either list is empty, the last variable index drops by one. The head is
            // {p0,p(total)} for type 1, the reverse for type 2, and {p(total-1),p(upSize-1)}
            // otherwise. The final step replaces the trailing semicolon with the closing bracket.
            int total = upSize + downSize;
            if(upSize == 0 || downSize == 0) {
                total--;
            }
            if(parameter == 1) {
                query = "[{p"+0+",p"+(total)+"}|" + query;
            } else if (parameter == 2){
                query = "[{p"+total+",p"+0+"}|" + query;
            } else {
                query = "[{p"+(total-1)+",p"+(upSize-1)+"}|" + query;
            }
            query = query.substring(0, query.length()-1) + ']';
            return query;
        }
    }
    
    /**
     * Applies the ident transformation between the two grown schemas. If they still differ, it
     * logs the constructs each one lacks by name, lists both schemas and ends the JVM with status
     * -1, so restructure never returns in that case.
     */
    private void identPhase() {
        try {
            logger.fine("------------- IDENT PHASE -----------------------------------------------------------------------");
            
            long startio = System.currentTimeMillis();
            finalSourceSchema.applyIdentTransformation(finalTargetSchema);
            ioTime = ioTime + (System.currentTimeMillis() - startio);
            logger.fine("                Success!                ");
            logger.fine("-------------------------------------------------------------------------------------------------");
            
        } catch(SchemasNotIdenticalException snie) {
            
            logger.fine("Restructured schemas not identical.");
            // Constructs of the target that are missing from the source mean the growing of the
            // source was incomplete. The reverse difference below reports the same for the target.
            SchemaObject [] a = finalTargetSchema.differenceByName(finalSourceSchema);
            if(a.length>0) {
                logger.fine("Growing phase incomplete for source schema; following constructs were not inserted:");
                for (int i = 0; i < a.length; i++) {
                    logger.fine("   "+a[i].getSchemeNamesString(false));
                }
            }
            
            SchemaObject [] b = finalSourceSchema.differenceByName(finalTargetSchema);
            if(b.length>0) {
                logger.fine("Growing phase incomplete for target schema; following constructs were not inserted:");
                for (int i = 0; i < b.length; i++) {
                    logger.fine("   "+b[i].getSchemeNamesString(false));
                }
            }
            logger.fine("-----------------------------------------");
            
            snie.printStackTrace();
            finalSourceSchema.listSchema();
            finalTargetSchema.listSchema();
            System.exit(-1);
        }
    }
    
    /**
     * Lists every schema object, at FINEST level only.
     */
    private void logSchemas(Schema myschema) {
        
        logger.finest("[XMLRestructurer] -------------------------");
        logger.finest("[XMLRestructurer] Schema: "+myschema.getName());
        SchemaObject [] so = myschema.getSchemaObjects();
        for(int i = 0; i < so.length; i++) {
            logger.finest("[XMLRestructurer] "+so[i].getSchemeNamesString());
        }
        logger.finest("[XMLRestructurer] -------------------------");
        
    }
    
    /**
     * Sets element-to-attribute, attribute-to-element and skolemisation together; the
     * class/subclass switch is set separately.
     */
    public void setSyntheticSwitch(boolean b) {
        this.e2aOn = b;
        this.a2eOn = b;
        this.skolemOn = b;
    }
    
    public void setElement2AttributeSwitch(boolean b) {
        this.e2aOn = b;
    }
    
    public void setAttribute2ElementSwitch(boolean b) {
        this.a2eOn = b;
    }
    
    public void setSkolemOn(boolean b) {
        this.skolemOn = b;
    }
    
    /**
     * The constructor turns this on when given a mappings document, so disabling it must happen
     * after construction and before restructure.
     */
    public void setClassSubClassSwitch(boolean b) {
        this.classSubClassSwitch = b;
    }
    
    /**
     * The timing getters return durations only after restructure has completed; before that, a
     * field may still hold a start timestamp.
     */
    public long getOverallTime() {
        return overallTime;
    }
    
    public long getIOTime() {
        return ioTime;
    }
    
    public long getPhase1Time() {
        return phase1Time;
    }
    
    public long getPhase2Time() {
        return phase2Time;
    }
    
    /**
     * Counts accumulate across calls and are never reset in this class.
     */
    public int getNumberOfRepositoryInteractions() {
        return repositoryInteractions;
    }
    
    public int getNumberOfTransformations() {
        return numOfTransf;
    }
}
