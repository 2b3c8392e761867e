/*
 * Grows two AutoMed XML schemas towards each other until they hold the same objects, then joins
 * them with an ident transformation. The constructor builds a graph from each schema's XML DSS
 * document and looks up the element, attribute and NestList constructs of the xml model.
 * restructure first walks the target document's elements below its root and makes the source
 * schema gain each element, its NestList to its parent, its attributes and its text NestLists;
 * then it does the same for the target schema using the source document. Each step applies an add,
 * extend or rename transformation and carries forward the new schema it returns, and new elements
 * are also registered in the matching graph.
 */
package uk.ac.evmerel.dcs.automed.xml.xmldssGraph;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

import uk.ac.evmerel.dcs.automed.xml.XMLException;
import uk.ac.evmerel.dcs.automed.xml.XMLRestructuringException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.SchemasNotIdenticalException;
import uk.ac.ic.doc.automed.reps.Transformation;

public class XMLDSSRestructurer {
	
	/**
	 * Starting schemas; listPathway walks the transformation chains outward from these two.
	 */
	private Schema sourceSchema;
	private Schema targetSchema;
	/**
	 * Latest schemas of each pathway: every apply call returns a new schema, so these are
	 * reassigned after each step and compared by the ident step.
	 */
	private Schema finalSourceSchema;
	private Schema finalTargetSchema;
	private Document sourceUIDXMLDSS;
	private Document targetUIDXMLDSS;
	/**
	 * Graphs of the two documents; addElement and extendElement register new elements here, so
	 * later lookups by name find them.
	 */
	private XMLDSSGraph sourceGraph;
	private XMLDSSGraph targetGraph;
	/**
	 * Constructs of the xml model, passed to every add and extend transformation.
	 */
	private Construct elemCons;
	private Construct attrCons;
	private Construct nestCons;
	private boolean debugOn = true;
	/**
	 * Switches that choose between deriving a missing object and extending it with a Void Any
	 * range.
	 */
	private boolean e2aOn = true, a2eOn = true, skolemOn = true;
	/**
	 * Destination of debugln and listPathway output.
	 */
	private PrintStream ps = System.out;
	
	public XMLDSSRestructurer(Schema sourceSchema, Document sourceUIDXMLDSS,
							  Schema targetSchema, Document targetUIDXMLDSS) throws XMLException {
		this.sourceSchema = sourceSchema;
		this.targetSchema = targetSchema;
		this.finalSourceSchema = sourceSchema;
		this.finalTargetSchema = targetSchema;
		this.sourceUIDXMLDSS = sourceUIDXMLDSS;
		this.targetUIDXMLDSS = targetUIDXMLDSS;
		sourceGraph = new XMLDSSGraph(sourceUIDXMLDSS);
		targetGraph = new XMLDSSGraph(targetUIDXMLDSS);
	
		try {
			// A missing model or construct is rethrown as XMLException, so no instance exists
			// without all three constructs.
			Model xmlModel = Model.getModel("xml");
			elemCons = xmlModel.getConstruct("xmlElement");
			attrCons = xmlModel.getConstruct("xmlAttribute");
			nestCons = xmlModel.getConstruct("xmlNestList");
		} catch(NotFoundException nfe) {
			throw new XMLException("Cannot instantiate XMLRestructurer class.", nfe);
		}	
	}
	
	public void restructure() throws XMLException {
		Element sourceElem, targetElem; int i = 0;
		// This walker runs over the target document: the source schema is grown to contain each
		// element found there.
		TreeWalker sourceWalker = ((DocumentTraversal) targetUIDXMLDSS).createTreeWalker
															(targetUIDXMLDSS, NodeFilter.SHOW_ELEMENT, null, false);
		// From the document node, the first nextNode returns the document element, which is
		// skipped; only its descendants are treated, so each treated element has an element
		// parent.
		Element rootElement = (Element) sourceWalker.nextNode();
		debugln("-------------------------------------RESTRUCTURING SOURCE SCHEMA----------------------------------------------");
		// Elements arrive in document order, so a parent has already been treated before its
		// children's NestLists are looked up.
		while((targetElem = (Element) sourceWalker.nextNode()) != null) {
			debugln("[XMLRestructurer] Step " + ++i);
			// The AutoMedID attribute links the DOM element to its graph node; the flag true lets
			// NestList orders be corrected.
			finalSourceSchema = treatNodeGrowingPhase(finalSourceSchema, sourceGraph, 
								targetGraph.getElement(targetElem.getAttribute("AutoMedID")), true);
		}
		debugln("--------------------------------------------------------------------------------------------------------------");
		i = 0;
		TreeWalker targetWalker = ((DocumentTraversal) sourceUIDXMLDSS).createTreeWalker
															(sourceUIDXMLDSS, NodeFilter.SHOW_ELEMENT, null, false);
		rootElement = (Element) targetWalker.nextNode();	
		debugln("-------------------------------------RESTRUCTURING TARGET SCHEMA----------------------------------------------");
		while((sourceElem = (Element) targetWalker.nextNode()) != null) {
			debugln("[XMLRestructurer] Step " + ++i);
			// Flag false: order differences found while growing the target schema are left as they
			// are.
			finalTargetSchema = treatNodeGrowingPhase(finalTargetSchema, targetGraph, 
								sourceGraph.getElement(sourceElem.getAttribute("AutoMedID")), false);
		}
		debugln("--------------------------------------------------------------------------------------------------------------");
		
		//Perform ident transformation and show final schemas.
		try {
			debugln("---------------------------------------IDENT PHASE------------------------------------------------------------");
			// Succeeds only when both grown schemas hold the same objects; otherwise the catch
			// block prints what each side lacks.
			finalSourceSchema.applyIdentTransformation(finalTargetSchema);
			debugln("Success!");
		debugln("--------------------------------------------------------------------------------------------------------------");
		} catch(SchemasNotIdenticalException snie) {
			debugln("Restructured schemas not identical.");
			// Objects of the target that the source lacks, i.e. what growing the source did not
			// insert.
			SchemaObject[] diff1 = finalTargetSchema.differenceByName(finalSourceSchema);
			if(diff1.length > 0) {
				debugln("Growing phase incomplete for source schema; following constructs were not inserted:");
				for(int j=0; j<diff1.length; j++)
					debugln("   " + diff1[j].getSchemeNamesString(true));
			}
			SchemaObject[] diff2 = finalSourceSchema.differenceByName(finalTargetSchema);
			if(diff2.length > 0) {
				debugln("Growing phase incomplete for target schema; following constructs were not inserted:");
				for(int j=0; j<diff2.length; j++)
					debugln("   " + diff2[j].getSchemeNamesString(true));
			}
			debugln("--------------------------------------------------------------------------------------------------------------");
			// The failure is only printed, not rethrown, so restructure returns normally.
			snie.printStackTrace();
			finalSourceSchema.listSchema();
			finalTargetSchema.listSchema();
		}
	}
									
	/**
	 * Makes schema s, described by graph, contain graphEl from the other schema's graph, with its
	 * NestList to its parent, its attributes and its text NestLists, and returns the last schema
	 * produced. graph is searched with graphEl's own node names, so a match depends on both graphs
	 * using the same names.
	 */
	private Schema treatNodeGrowingPhase(Schema s, XMLDSSGraph graph, XMLDSSGraphElement graphEl, boolean sourceSchema) 
												   throws XMLException {
		Schema newS = s;
		String sName = s.getName();
		String nodeName = graphEl.getNodeName();
		String parentName = graphEl.getParent().getNodeName();
		// parent and equivalentElement stay null when the element is new; the later steps test
		// this to choose extending over deriving.
		XMLDSSGraphElement parent = null;
		XMLDSSGraphElement equivalentElement = null;
		String equivalentAttribute = null;
		XMLDSSGraphAttribute equivalentAttributeDetailed = null;
		debugln("[XMLRestructurer] Target node " + nodeName + " with parent " + parentName);
		
		//Check existence of element and treat accordingly:
		XMLDSSGraphElement eEl; XMLDSSGraphAttribute aEl;
		if(!s.containsSchemaObject(schemeFromLabel(nodeName))) {
			debugln("   [XMLRestructurer] Element " + nodeName + " does not exist in " + sName);
			
			//Determine if this element is equivalent to an attribute in s.
			if((eEl = graph.getElement(parentName))!=null && eEl.getAttribute(stripUID(graphEl.getNodeName()))!=null && a2eOn) {
				equivalentAttributeDetailed = eEl.getAttribute(stripUID(graphEl.getNodeName()));
				equivalentAttribute = equivalentAttributeDetailed.getName();
				// The first text child's order becomes the order of the new element's text
				// NestList; -1 means no text NestList is added.
				LinkedList nodeTextChildren = graphEl.getTextChildren();
				int textOrder;
				if(nodeTextChildren.size()!=0)
					textOrder = ((XMLDSSGraphText) nodeTextChildren.get(0)).getNodeOrder();
				else
					textOrder = -1;
				newS = attribute2Element(s, graph, eEl.getNodeName(), nodeName, 
						equivalentAttribute, graphEl.getNodeOrder(), textOrder);
			}
			else {
				debugln("   [XMLRestructurer] There is no attribute matching element-to-be-inserted, or " +
													"attribute-to-element switch is off. Will instead extend element.");
				// Without Skolem the element gets range Void Any and no parent name; with it, for
				// node b$1 under a$1 the upper bound is (generateElemUID 'b$1' <<a$1>>).
				if(!skolemOn)
					newS = extendElement(s, graph, null, nodeName, "Void", "Any");
				else {
					parent = graph.getElement(parentName);
					String pName = parent.getNodeName();
					String skolemTerm = "(generateElemUID '" + nodeName + "' <<" + pName + ">>)";
					newS = extendElement(s, graph, parent.getNodeName(), nodeName, "Void", skolemTerm);
				}
			}
		}
		else {
			debugln("   [XMLRestructurer] Element " + nodeName + " exists in " + sName);
			// Existing element: equivalentElement lets the attribute and text steps compare
			// against what is already there.
			equivalentElement = graph.getElement(nodeName);
			// A top-level element, whose parent is the document node, keeps parent null.
			if(!equivalentElement.getParent().getNodeName().equals("#document"))
				parent = equivalentElement.getParent();
			if(parent!=null)
				equivalentAttribute = parent.getNodeName();
		}
		
		//Check NestList existence and correct ordering:
		try {
			// Throws NotFoundException when the NestList is absent, sending control to the catch
			// block.
			String so = retrieveSO(newS, parentName + ',' +nodeName).getSchemeNamesString();
			// The order is read as the text from the third character to the first comma: for
			// <<3,a,b>> this is 3.
			int order = new Integer(so.substring(2, so.indexOf(','))).intValue();
			int nodeOrder = graphEl.getNodeOrder();
			// Orders are corrected by rename only while growing the source schema.
			if(order!=nodeOrder && sourceSchema) {
				debugln("   [XMLRestructurer] Correcting order for NestList " +
								schemeFromLabel(parentName + ',' +nodeName) + " from " + order + " to " + nodeOrder);
				newS = reorderNestList(newS, parentName, nodeName, nodeOrder);
			}
			else
				debugln("   [XMLRestructurer] NestList " + schemeFromLabel(parentName + ',' +nodeName) + " exists in " +
								sName + " with correct ordering");
		} catch(NotFoundException nfe) {
			debugln("   [XMLRestructurer] NestList " + schemeFromLabel(parentName+','+nodeName) + " does not exist in " + sName);
			eEl = graph.getElement(parentName);
			Integer order = new Integer(graphEl.getNodeOrder());
			// If the parent is missing from this graph, or the element was just inserted, there is
			// no path to derive from, so the NestList is extended with a generateNestLists upper
			// bound.
			if(eEl == null || equivalentElement == null) {
				equivalentElement = graph.getElement(nodeName);
				String sqPath = "(generateNestLists <<" + parentName + ">> <<" + nodeName + ">>)";
				newS = extendNestList(newS, parentName, nodeName, order.toString(), "Void", sqPath);
			}
			else {
				LinkedList pathUpLinked = new LinkedList();
				LinkedList pathDownLinked = new LinkedList();
				// findPath fills the up and down lists and returns a type; type 1 adds the
				// NestList with the derived query, types 2 to 5 extend it with that query as upper
				// bound.
				int pathType = graph.findPath(equivalentElement, eEl, pathUpLinked, pathDownLinked);
				System.out.println("\nPath from " + equivalentElement + " to " + eEl + " type " + pathType);
				for(int j=0; j<pathUpLinked.size(); j++)
					System.out.println("goingUp: " + pathUpLinked.get(j));
				for(int j=0; j<pathDownLinked.size(); j++)
					System.out.println("goingDown: " + pathDownLinked.get(j));
				String sqPath = formulateIQL(pathUpLinked, pathDownLinked, pathType);
				if(pathType == 1) 
					newS = addNestList(newS, parentName, nodeName, order.toString(), sqPath);
				else if(pathType==2 || pathType==3 || pathType==4 || pathType==5)
					newS = extendNestList(newS, parentName, nodeName, order.toString(), "Void", sqPath);
				else
					throw new XMLRestructuringException("Method XMLDSSGraph.findPath modified without "
															+ "updating XMLRestructurer class.");
			}
		}
		
		//Check attributes' existence and treat accordingly:
		Iterator it = graphEl.getAttributes().iterator();
		while (it.hasNext()) {
			aEl = (XMLDSSGraphAttribute) it.next();
			String attrName = aEl.getName();
			// AutoMedID only links DOM elements to graph nodes and is never inserted as an
			// attribute.
			if(attrName.equals("AutoMedID"))
				continue;
			else if(equivalentElement!=null && equivalentElement.getAttribute(attrName)!=null)
				debugln("   [XMLRestructurer] Attribute " + attrName + " exists for element " + nodeName);
			else if(equivalentElement == null) {
				debugln("   [XMLRestructurer] Inserting attribute " + attrName + 
														" with an extend transformation.");
				newS = extendAttribute(newS, nodeName, aEl.getName(), "Void", "Any");
			}
			else {
				try {
					// Throwing here joins the not-found case, so both fall back to extendAttribute
					// in the catch.
					if(!e2aOn)
						throw new XMLRestructuringException("a2e switch is off.");
					boolean found = false;
					LinkedList equivalentElementChildren = equivalentElement.getElementChildren();
					for(int j=0; j<equivalentElementChildren.size(); j++) {
						eEl = (XMLDSSGraphElement) equivalentElementChildren.get(j);
						// Child names carry a '$' suffix, so they are stripped before matching the
						// attribute name.
						if(stripUID(eEl.getNodeName()).equals(attrName)) {
							debugln("   [XMLRestructurer] Attempting to insert attribute " +
								attrName + " from " + schemeFromLabel(nodeName + ',' + attrName));
							found = true;
							// Only the first matching child is used; the loop stops after it.
							newS = element2Attribute(newS, nodeName, eEl.getNodeName(), attrName);
							break;
						}
					}
					if(!found)
						throw new XMLRestructuringException("List of children does not contain element " + 
														"with the same name as the missing attribute.");
				} catch(XMLRestructuringException xre) {
					debugln("   [XMLRestructurer] Element-to-attribute either failed or switch is off. " +
												"Will instead extend attribute.");
					newS = extendAttribute(newS, nodeName, attrName, "Void", "Any");
				}
			}
		}
		
		//Text children of element nodes: will have to be transformed to nestLists.
		LinkedList textElements = graphEl.getTextChildren(); int textOffset;
		// For a new element, only a <<node,text>> NestList made by attribute2Element counts as
		// present, giving offset 1 or 0.
		if(equivalentElement==null) {
			try {
				newS.getSchemaObject(schemeFromLabel(nodeName + ',' + "text"));
				textOffset = 1;
			} catch(NotFoundException nfe) {
				textOffset = 0;
			}
		}
		else 
			textOffset = equivalentElement.getTextChildren().size();
		// Example: three text children with one already present gives diff 2, so the NestLists for
		// list positions 1 and 2 are extended.
		int diff = textElements.size() - textOffset;
		if(diff>0) {
			debugln("   [XMLRestructurer] Will insert " + diff + " NestLists from element " + 
												nodeName + " to the text node.");
			// Only the last diff text children, after those already present, are inserted, in list
			// order, each with its own node order.
			for(int j=0; j<diff; j++)
				newS = extendNestList(newS, nodeName, "text", 
					new Integer(((XMLDSSGraphText) textElements.get(textOffset + j)).getNodeOrder()).toString(), "Void", "Any");
		} 
		else 
			debugln("   [XMLRestructurer] No need to treat text NestLists for element " + nodeName);		
		return newS;
	}
	
	/**
	 * Adds elem with query as its extent, then registers it in the graph under parentElem unless
	 * that name is already there. Any failure, including the debug lookup of the new scheme, is
	 * wrapped in XMLRestructuringException.
	 */
	private Schema addElement(Schema s, XMLDSSGraph eGraph, String parentElem, String elem, String query) 
																	throws XMLRestructuringException {
		try {
			Schema newS = s.applyAddTransformation(elemCons, new Object[] {elem}, query, null);
			if(eGraph.getElement(elem) == null)
				eGraph.addElement(new XMLDSSGraphElement(elem), eGraph.getElement(parentElem));
			debugln("       [XMLRestructurer] Added element " + retrieveSOScheme(newS, elem));
			return newS;
		} catch(Exception e) {
			throw new XMLRestructuringException("Error while adding element " + elem, e);
		}
	}
	
	/**
	 * Like addElement but an extend transformation, whose range string is 'Range lower upper',
	 * e.g. Range Void Any.
	 */
	private Schema extendElement(Schema s, XMLDSSGraph g, String parentElem, String elem, 
											String lower, String upper) throws XMLRestructuringException {
		try {
			String range = "Range " + lower + " " + upper;
			Schema newS = s.applyExtendTransformation(elemCons, new Object[] {elem}, range, null);
			if(g.getElement(elem) == null)
				g.addElement(new XMLDSSGraphElement(elem), g.getElement(parentElem));
			debugln("       [XMLRestructurer] Extended element " + retrieveSOScheme(newS, elem));
			return newS;
		} catch(Exception e) {
			throw new XMLRestructuringException("Error while extending element " + elem, e);
		}
	}
	
	/**
	 * The attribute scheme is "_", the owning element object, the name and a makeCard2 term;
	 * extendAttribute builds the same scheme, so both are found later as <<element,attr>>. The
	 * element must already exist or retrieveSO throws.
	 */
	private Schema addAttribute(Schema schema, String element, String attr, String query) 
															throws XMLRestructuringException {
		try {
			SchemaObject so = retrieveSO(schema, element);
			String cardinality = "makeCard2 <<_,<<" + element + ">>," + attr + ">> {0,1} {1,N}";
			Schema newSchema = schema.applyAddTransformation(attrCons, 
													new Object[] {"_", so, attr, cardinality}, query, null);
			debugln("       [XMLRestructurer] Added attribute " + 
											retrieveSOScheme(newSchema, element + ',' + attr));
			return newSchema;
		} catch(Exception e) {
			throw new XMLRestructuringException("Error adding attribute " + 
														schemeFromLabel(element + ',' + attr), e);
		}
	}
	
	private Schema extendAttribute(Schema schema, String element, String attr, 
									String lower, String upper) throws XMLRestructuringException {
		try {
			SchemaObject so = retrieveSO(schema, element);
			String range = "Range " + lower + " " + upper;
			String cardinality = "makeCard2 <<_,<<" + element + ">>," + attr + ">> {0,1} {1,N}";
			Schema newSchema = schema.applyExtendTransformation(attrCons,
													new Object[] {"_", so, attr, cardinality}, range, null);
			debugln("       [XMLRestructurer] Extended attribute " + 
											retrieveSOScheme(newSchema, element + ',' + attr));
			return newSchema;
		} catch(Exception e) {
			throw new XMLRestructuringException("Error extending attribute " +
											schemeFromLabel(element + ',' + attr), e);
		}
	}
	
	/**
	 * Derives the parent's attribute from the child element's text: the query pairs each parent
	 * instance p with text t by joining <<parent,element>> and <<element,text>> on the child c.
	 * element keeps its '$' suffix while missingAttr is the stripped name.
	 */
	private Schema element2Attribute(Schema schema, String parent, 
								String element, String missingAttr) throws XMLRestructuringException {
		try {
			String query = "[{p,t}|{p,c}<-" + schemeFromLabel(parent + ',' + element) + 
						";{c,t}<-" + schemeFromLabel(element + ',' +"text") + "]";
			Schema newSchema = addAttribute(schema, parent, missingAttr, query);
			debugln("       [XMLRestructurer] Element-to-attribute transformation: " + 
										retrieveSOScheme(newSchema, parent + ',' + element));
			return newSchema;
		} catch(Exception e) {
			throw new XMLRestructuringException("Element-to-attribute transformation failed.", e);
		}
	}
	
	/**
	 * Applies up to three transformations: the element, whose instances are generated from the
	 * count of <<parent,attr>> values; a NestList from parent at order; and, when textOrder is not
	 * -1, a NestList to text generated from the element and the attribute pairs. If any step fails
	 * the caller gets an exception and no schema.
	 */
	private Schema attribute2Element(Schema schema, XMLDSSGraph graph, String parent, 
					String element, String missingAttr, int order, int textOrder) 
													throws XMLRestructuringException {
		try {
			debugln("       [XMLRestructurer] Will perform attribute-to-element transformation");
			String query = "[{o}|{o}<-(generateElemUID '" + element + "' (count <<" +
													parent + ',' + missingAttr + ">>))]";
			Schema newSchema = addElement(schema, graph, parent, element, query);
			query = "[{o1,o2}|{o1,o2}<-(generateNestLists " + 
					schemeFromLabel(parent) + " " + schemeFromLabel(element) + ")]";
			newSchema = addNestList(newSchema, parent, element, new Integer(order).toString(), query);
			query = "[{o1,o2}|{o1,o2}<-(generateNestLists " + schemeFromLabel(element) + 
											" " + schemeFromLabel(parent + ',' + missingAttr) + ")]";
			if(textOrder!=-1)
				newSchema = addNestList(newSchema, element, "text", new Integer(textOrder).toString(), query);
			debugln("       [XMLRestructurer] Attribute-to-element transformation: " + 
								retrieveSOScheme(newSchema, parent + ',' + missingAttr) + " --> " + 
								retrieveSOScheme(newSchema, element));
			return newSchema;
		} catch(Exception e) {
			throw new XMLRestructuringException("Element-to-attribute transformation failed.", e);
		} 
	}
	
	/**
	 * The NestList scheme is order, parent object, child object and a makeCard2 term carrying the
	 * same order; both ends must already exist in schema or the lookup throws.
	 */
	private Schema addNestList(Schema schema, String parent, String child, 
								String order, String iqlPath) throws XMLRestructuringException {
		try {
			SchemaObject parentSO = retrieveSO(schema, parent);
			SchemaObject childSO = retrieveSO(schema, child);
			String cardinality = "makeCard2 <<" + order + ',' + parent + ',' + child + ">> {0,N} {1,1}";
			Object[] transformationTerms = new Object[] {order, parentSO, childSO, cardinality};
			Schema newSchema = schema.applyAddTransformation(nestCons, transformationTerms, iqlPath, null);
			debugln("       [XMLRestructurer] Added NestList " + 
										retrieveSOScheme(newSchema, parent + ',' + child));
			return newSchema;
		} catch(Exception e) {
			throw new XMLRestructuringException("Unable to add NestList " + schemeFromLabel(parent + ',' + child));
		}
	}
					
	/**
	 * Same scheme as addNestList with range 'Range lower upper' instead of a query; callers pass
	 * Void and either a query or Any.
	 */
	private Schema extendNestList(Schema schema, String parent, String child, 
						String order, String lower, String upper) throws XMLRestructuringException {
		try {
			String range = "Range " + lower + " " + upper;
			SchemaObject sourceSO = retrieveSO(schema, parent);
			SchemaObject targetSO = retrieveSO(schema, child);
			String cardinality = "makeCard2 <<" + order + ',' + parent + ',' + child + ">> {0,N} {1,1}";
			Schema newSchema = schema.applyExtendTransformation(nestCons, 
									new Object[] {order, sourceSO, targetSO, cardinality}, range, null);
			debugln("       [XMLRestructurer] Extended NestList " + 
									retrieveSOScheme(newSchema, parent + ',' + child));
			return newSchema;
		} catch(Exception e) {
			throw new XMLRestructuringException("Unable to extend with NestList " + 
											schemeFromLabel(parent + ',' + child));
		}
	}
	
	/**
	 * Renames the existing <<parent,child>> NestList to a scheme whose first item is nodeOrder,
	 * rebuilding the cardinality term so it carries the same new order.
	 */
	private Schema reorderNestList(Schema s, String parent, String child, int nodeOrder)
														throws XMLRestructuringException {
		try {
			SchemaObject nestListSO = retrieveSO(s, parent + ',' + child);
			SchemaObject sourceSO = retrieveSO(s, parent);
			SchemaObject targetSO = retrieveSO(s, child);
			String cardinality = "makeCard2 <<" + nodeOrder + ',' + parent + ',' + child + ">> {0,N} {1,1}"; 
			Schema newSchema = s.applyRenameTransformation(nestListSO, 
											new Object[]{new Integer(nodeOrder).toString(), sourceSO, targetSO, cardinality});
			debugln("       [XMLRestructurer] Corrected order: " + retrieveSOScheme(newSchema, parent + ',' + child));
			return newSchema;
		} catch(Exception e) {
			throw new XMLRestructuringException("Error while renaming order on NestList " + 
									schemeFromLabel(parent + ',' + child) + " to " + nodeOrder);
		}
	}
	
	/**
	 * Builds a comprehension joining the NestLists along a graph path. Example: up list a,b,c,
	 * empty down list, type 1: generators {p0,p1}<-<<a,b>>;{p1,p2}<-<<b,c>>, totalSize 3-1=2,
	 * giving [{p0,p2}|{p0,p1}<-<<a,b>>;{p1,p2}<-<<b,c>>].
	 */
	private String formulateIQL(LinkedList pathUpLinked, LinkedList pathDownLinked, int pathType) {
		int upSize = pathUpLinked.size();
		int downSize = pathDownLinked.size();
		String iqlQuery = "";
		// Prepending while j falls leaves the up generators in ascending order, one per
		// consecutive pair of the up list.
		for(int j=upSize-1; j>0; j--)
			iqlQuery = "{p" + (j-1) + ",p" + j + "}<-<<" + 
						((XMLDSSGraphElement) pathUpLinked.get(j-1)).getNodeName() + 
						',' + 
						((XMLDSSGraphElement) pathUpLinked.get(j)).getNodeName() + 
						">>;" + iqlQuery;
		// For types 3 to 5, a generator linking the first up element to the last down element goes
		// first, binding p0 and p(upSize).
		if(pathType==3 || pathType==4 || pathType==5)
			if(downSize>0)
				iqlQuery = "{p0,p" + upSize + "}<-<<" + 
						((XMLDSSGraphElement) pathUpLinked.get(0)).getNodeName() + 
						',' + 
						((XMLDSSGraphElement) pathDownLinked.get(downSize-1)).getNodeName() + 
						">>;" + iqlQuery;
		// Down generators are appended from the end of the down list backwards, each pairing an
		// element with the one before it.
		for(int j=downSize-1; j>0; j--)
			iqlQuery += "{p" + (upSize+j-1) + ",p" + (upSize+j) + "}<-<<" + 
										((XMLDSSGraphElement) pathDownLinked.get(j)).getNodeName() + 
										',' + 
										((XMLDSSGraphElement) pathDownLinked.get(j-1)).getNodeName() + 
										">>;";
		// When one list is empty the variables run only to one less than the combined size, so
		// totalSize is cut by one to name the last variable.
		int totalSize = upSize + downSize;
		if(upSize==0 || downSize==0) 
			totalSize--;
		// The head picks the path's ends: p0 to the last variable for type 1, reversed for type 2,
		// and p(totalSize-1), p(upSize-1) otherwise.
		if(pathType==1)
			iqlQuery = "[{p0,p" + totalSize + "}|" + iqlQuery;
		else if(pathType==2) 
			iqlQuery = "[{p" + totalSize + ",p0}|" + iqlQuery;
		else 
			iqlQuery = "[{p" + (totalSize-1) + ",p" + (upSize-1) + "}|" + iqlQuery;
		// Drops the final character, the ';' after the last generator, before closing the bracket.
		iqlQuery = iqlQuery.substring(0, iqlQuery.length()-1);	
		iqlQuery += ']';
		debugln("       [XMLRestructurer] Path query: " + iqlQuery);
		return iqlQuery;
	}
	
	/**
	 * Returns the name before the first '$'; a name without '$' makes substring(0,-1) throw.
	 */
	private String stripUID(String s) {
		return s.substring(0, s.indexOf('$'));
	}
	
	/**
	 * Looks up by scheme string, e.g. label a,b becomes <<a,b>>; throws NotFoundException when
	 * absent.
	 */
	private SchemaObject retrieveSO(Schema schema, String so) throws NotFoundException {
		return schema.getSchemaObject(schemeFromLabel(so));
	}
	
	private String retrieveSOScheme(Schema schema, String so) throws NotFoundException {
		return retrieveSO(schema, so).getSchemeNamesString(true);
	}
			
	private String schemeFromLabel(String lab) {
		return "<<" + lab + ">>";
	}
		
	private void debugln(String s) {
		if(debugOn)
			ps.println(s);
	}
	
	/** prints the sequence of transformations that has been applied on the source
	 *  and target schemas. */
	public void listPathway() {
		// Follows from sourceSchema the first transformation of each schema to its other schema
		// until an already visited schema comes back.
		Schema s = sourceSchema;
		ps.println("\nLIST THE TRANSFORMATION PATHWAY");
		LinkedList sourceSchemas = new LinkedList();
		LinkedList sourceTransformations = new LinkedList();
		do {
			Transformation[] trs = s.getTransformations();
			sourceTransformations.add(trs[0].toString());
			sourceSchemas.add(s);
			s = trs[0].getOtherSchema(s);
		} while (!sourceSchemas.contains(s));
		sourceTransformations.removeLast();		//drop the transformation leading back to a visited schema
		for(int i=0; i<sourceTransformations.size(); i++)
			ps.println(sourceTransformations.get(i));
		// The target side walks the same way but records each transformation in the reverse
		// direction of its pair and prints the list last to first.
		s = targetSchema;
		LinkedList targetSchemas = new LinkedList();
		LinkedList targetTransformations = new LinkedList();
		do {
			Transformation[] trs = s.getTransformations();
			Schema[] trSchemas = trs[0].getSchemas();
			targetTransformations.add(Transformation.getKnownTransformation(trSchemas[1], trSchemas[0]).toString());
			targetSchemas.add(s);
			s = trs[0].getOtherSchema(s);
		} while (!targetSchemas.contains(s));
		for(int i=targetTransformations.size()-1; i>=0; i--)
			ps.println(targetTransformations.get(i));
		ps.println();
	}
	
	/** sets debug mode (default is on, and almost everything is printed).
	 * @param debugOn - true for debug mode on, false otherwise. */
	public void setDebug(boolean debugOn) {
		this.debugOn = debugOn;
	}
	
	/** sets the element-to-attribute, attribute-to-element and Skolem switches together
	 *  (all on by default).
	 * @param s true for all on, false otherwise. */
	public void setSyntheticSwitch(boolean s) {
		this.e2aOn = s;
		this.a2eOn = s;
		this.skolemOn = s;
	}
	
	/** sets the element-to-attribute switch: if set on (default) then a missing
	 *  attribute is derived from a child element of the same name; otherwise
	 *  the attribute is inserted with an extend transformation.
	 * @param s true for switch on, false otherwise. */
	public void setElement2AttributeSwitch(boolean s) {
		this.e2aOn = s;
	}
	
	/** sets the attribute-to-element switch: if set on (default) then a missing
	 *  element is derived from a matching attribute of its parent; otherwise
	 *  the element is inserted with an extend transformation.
	 * @param s true for switch on, false otherwise. */
	public void setAttribute2ElementSwitch(boolean s) {
		this.a2eOn = s;
	}
	
	/** sets the use of Skolem in extend elements. */
	public void setSkolemOn(boolean s) {
		// When off, a new element with no matching attribute gets range Void Any instead of a
		// generated UID term.
		this.skolemOn = s;
	}
	
	/** sets a print stream, to enable printouts to a print stream other than the console. */
	public void setPrintStream(PrintStream ps) {
		// Both debugln and listPathway write to this stream.
		this.ps = ps;
	}
	
}
