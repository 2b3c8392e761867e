package uk.ac.evmerel.dcs.automed.xml.wrappers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

import uk.ac.evmerel.dcs.automed.xml.XMLException;
import uk.ac.evmerel.dcs.automed.xml.utilities.XMLUtilities;

/**
 * This class is used to translate an XML Schema definition (XSD) for an XML data to a simpler format aiming to
 * represent the schema at the data source side and facilitating schema transformation, data transformation and query
 * processing. The conversion is done without losing the information we consider necessary for the aforementioned
 * purposes but the created simpler format is very different in syntax from the original XML Schema definition. This
 * class assumes that the original XML Schema definition has been tested and is valid and that the schema is unique.
 */
public class XMLDSSDOMFromXSD {
	/** refers to the parsed input XSD */
	Document xsd;
	/** refers to the produced file with the DSS */
	Document xmldss;
	/** refers to a copy of the produced DSS with AutoMedID attributes assigned */
	Document xmldssUID;
	
	/** holds global element declarations */
	HashMap namedElements;
	/** holds global attribute declarations */
	HashMap namedAttributes;
	/** holds global type definitions */
	HashMap namedTypes;
	/** holds global model group definitions */
	HashMap namedModelGroups;
	/** holds global attribute group definitions */
	HashMap namedAttributeGroups;
	/** the set of non-element/complex/simple declarations supported */
	HashSet ignorableDeclarations;
	
	/** the namespace prefix for XML Schema declarations */
	String schemaName;
	/** the prefix of the namespace that contains the various elements of a schema definition */
	private String prefix = "xsd:";
	/** operates the debugging mode */
	private boolean debug;
	
	/**
	 * the maximum depth of nesting of complex type declarations that is unwound if this is due to recursion
	 */
	private int max_depth = 2;
	/**
	 * keeps track of the complex type declarations encountered and the level of nesting reached
	 */
	private HashMap complexTypesDepth = new HashMap();
	
	/**
	 * hides the default constructor.
	 */
	private XMLDSSDOMFromXSD() {
	}
	
	/**
	 * performs object initialization and builds up dictionaries of global declarations found in the XSD supplied.
	 * @param xsdURI
	 *            the universal resource indentifier with the XSD file; either a filepath or a URI.
	 * @param schemaName
	 *            the prefix used at the input XSD; the default prefix, i.e. this used in XML Schema's Namespace is
	 *            `xsd'.
	 * @param debug
	 *            specifies whether program runs in debug mode or not.
	 * @throws XMLException
	 *             unrecognised top level element declarations.
	 */
	public XMLDSSDOMFromXSD(String xsdURI, String schemaName, boolean debug) throws XMLException {
		this.debug = debug;
		this.schemaName = schemaName;
		
		ignorableDeclarations = new HashSet();
		ignorableDeclarations.add("annotation");
		ignorableDeclarations.add("import");
		
		xsd = XMLUtilities.parseFile(xsdURI, false);
		
		namedElements = new HashMap();
		namedAttributes = new HashMap();
		namedTypes = new HashMap();
		namedModelGroups = new HashMap();
		namedAttributeGroups = new HashMap();
		
		// Only direct children of the schema root count as global; declarations nested inside
		// types are reached later through the type that holds them.
		NodeList xsdRoot = xsd.getDocumentElement().getChildNodes();
		Node child = null;
		String childName = null;
		
		for (int i = 0; i < xsdRoot.getLength(); i++) {
			child = xsdRoot.item(i);
			
			// Whitespace text and comments between declarations are skipped here.
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				childName = child.getNodeName();
				
				// Global element declaration
				if (childName.equals(prefix + "element")) {
					// Tables are keyed by the unprefixed name attribute; a later declaration with
					// the same name replaces an earlier one.
					namedElements.put(((Element) child).getAttribute("name"), child);
				}
				// Global attribute declaration
				else if (childName.equals(prefix + "attribute")) {
					namedAttributes.put(((Element) child).getAttribute("name"), child);
				}
				// Global simple or complex type definition
				else if (childName.equals(prefix + "simpleType")
						|| childName.equals(prefix + "complexType")) {
					// Simple and complex types share one table, so a simple and a complex type of
					// the same name cannot both be kept; callers tell them apart by node name.
					namedTypes.put(((Element) child).getAttribute("name"), child);
				}
				// Global model group declaration
				else if (childName.equals(prefix + "group")) {
					namedModelGroups.put(((Element) child).getAttribute("name"), child);
				}
				// Global attribute group declaration
				else if (childName.equals(prefix + "attributeGroup")) {
					namedAttributeGroups.put(((Element) child).getAttribute("name"), child);
				}
				// Unsupported top-level declaration
				else if (!ignorableDeclarations.contains(childName.substring(childName.indexOf(':') + 1))) {
					// Any other top-level element child stops construction with this exception.
					throw new XMLException(childName + " declaration ignored");
				}
			}
		}
		
		// Print global declarations in debug mode
		if (debug) {
			showHashMap("Named elements", namedElements);
			showHashMap("Named attributes", namedAttributes);
			showHashMap("Named types", namedTypes);
			showHashMap("Named groups", namedModelGroups);
			showHashMap("Named attribute groups", namedAttributeGroups);
		}
	}
	
	/**
	 * performs object initialization and builds up dictionaries of global declarations found in the XSD supplied.
	 * @param xsdURI
	 *            the universal resource indentifier with the XSD file; either a filepath or a URI.
	 * @param schemaName
	 *            the prefix used at the input XSD; the default prefix, i.e. this used in XML Schema's Namespace is
	 *            `xsd'.
	 * @throws XMLException
	 *             unrecognised top level element declarations.
	 */
	public XMLDSSDOMFromXSD(String xsdURI, String schemaName) throws XMLException {
		this(xsdURI, schemaName, false);
	}
	
	/**
	 * apart from initializing the data source schema, this method actually performs the parsing and translation task
	 * and constructs the DOM model of the schema.
	 * @param xmlInstance
	 *            document searched for the root element declaration if only one element is declared globally.
	 * @return translated schema.
	 * @throws XMLException
	 *             describes the problem encountered.
	 * @throws IOException
	 *             problem reading keyboard input.
	 */
	public Document translate(Document xmlInstance) throws XMLException, IOException {
		// Each call starts a fresh output document, replacing the result of any earlier call.
		xmldss = new DocumentImpl();
		
		// If only one element definition, this is the root
		if (namedElements.size() == 1) {
			Element root = getChildElementByTagName(xmlInstance.getDocumentElement(), prefix
					+ "element");
			processElementDeclaration(root, (Element) xmldss.appendChild(xmldss.createElement(root
					.getAttribute("name"))));
		}
		// Multiple elements declared globally
		else {
			int found = -1;
			Iterator i = null;
			Element tmpElement = null;
			
			// The prompt repeats until the typed line exactly matches a global element name; the
			// match is case-sensitive and the input is not trimmed.
			while (found == -1) {
				System.out.print("Multiple elements declared globally: ");
				i = namedElements.keySet().iterator();
				System.out.print(((Element) namedElements.get(i.next())).getAttribute("name"));
				while (i.hasNext()) {
					System.out.print(", ");
					System.out.print(((Element) namedElements.get(i.next())).getAttribute("name"));
				}
				System.out.println();
				System.out.print("Please specify the root element by typing its name and then "
						+ "pressing 'Enter': ");
				
				InputStreamReader stdInput = new InputStreamReader(System.in);
				String root = new BufferedReader(stdInput).readLine();
				if (namedElements.containsKey(root)) {
					found = 0;
					tmpElement = (Element) namedElements.get(root);
					
					// Construct DOM representation
					processElementDeclaration(tmpElement, (Element) xmldss
							.appendChild(xmldss.createElement(tmpElement.getAttribute("name"))));
					
					return xmldss; // Translation complete
				}
			}
			return null; // keep Java compiler happy
		}
		
		return xmldss;
	}
	
	/**
	 * constructs element nodes at the DOM tree representing the schema model.
	 * @param xsdE
	 *            an element from the input XML Schema.
	 * @param modelE
	 *            the corresponding node at the simplified data model being created.
	 * @throws XMLException
	 *             describes the problem encountered.
	 */
	private void processElementDeclaration(Element xsdE, Element modelE) throws XMLException {
		debug("Processing element declaration: " + modelE.getNodeName());
		
		String type = null;
		Element rootType = null;
		
		// Element declaration contains either type or ref attribute. If none of
		// them exist, then has a
		// namesless type.
		if (!xsdE.hasAttribute("type") && !xsdE.hasAttribute("ref")) {
			// Element has an anonymous type (complex type)
			Element anonymousType = getChildElementByTagName(xsdE, prefix + "complexType");
			// An element with neither type nor ref uses its first complexType child, otherwise its
			// first simpleType child; with neither it throws.
			if (anonymousType != null) {
				processComplexTypeDeclaration(modelE, anonymousType);
			}
			// Element has an anonymous type (simple type)
			else {
				anonymousType = getChildElementByTagName(xsdE, prefix + "simpleType");
				if (anonymousType != null) {
					processComplexTypeDeclaration(modelE, anonymousType);
				} else {
					throw new XMLException(
							modelE.getNodeName()
									+ " element has anonymous type, which is not simple nor complex: ");
				}
			}
		} else {
			// Element referencing a global type
			if (xsdE.hasAttribute("type")) {
				type = xsdE.getAttribute("type");
				rootType = (Element) namedTypes.get(type);
				if (rootType == null) {
					// References may carry a namespace prefix while the tables are keyed by the
					// bare name attribute, so the raw value is tried first and then the part after
					// the first colon, e.g. "tns:Address" becomes "Address". With no colon indexOf
					// gives -1 and the whole string is kept.
					type = type.substring(type.indexOf(':') + 1, type.length());
					debug("\t\tgot type name: " + type);
					rootType = (Element) namedTypes.get(type);
					debug("\t\tgot type element: " + (rootType == null ? type : rootType.getNodeName()));
				}
				debug("\t\tgot type name: " + type);
			}
			// Element declared as reference - get it and its info
			else if (xsdE.hasAttribute("ref")) {
				// A reference resolves to the global element by trying the raw ref and then the
				// part after the colon; the referenced declaration's type is then resolved the
				// same way.
				Element ref = (Element) namedElements.get(xsdE.getAttribute("ref"));
				if (ref == null) {
					String temp = xsdE.getAttribute("ref");
					temp = temp.substring(temp.indexOf(":") + 1, temp.length());
					ref = (Element) namedElements.get(temp);
				}
				debug("\t\treferenced element: " + xsdE.getAttribute("ref"));
				debug("\t\tgot referenced element: " + ref.getNodeName() + " "
						+ ref.getAttribute("name"));
				type = ref.getAttribute("type");
				rootType = (Element) namedTypes.get(type);
				if (rootType == null) {
					type = type.substring(type.indexOf(':') + 1, type.length());
					debug("\t\tgot type name: " + type);
					rootType = (Element) namedTypes.get(type);
				}
				if (rootType == null) {
					NodeList memberTypeNodes = ref.getElementsByTagName(prefix + "complexType");
					if (memberTypeNodes.getLength() > 0) {
						processComplexTypeDeclaration(modelE, (Element) memberTypeNodes.item(0));
					} else {
						memberTypeNodes = xsdE.getElementsByTagNameNS(prefix, "simpleType");
						processSimpleTypeDeclaration((Element) memberTypeNodes.item(0), modelE);
					}
					return;
				} else {
					debug("\t\tgot type name: " + type);
				}
				debug("\t\tgot type name: " + type);
			} else {
				throw new XMLException("No type or ref attribute for " + modelE.getNodeName());
			}
			
			// Process the retrieved type definition
			if (rootType == null || rootType.getNodeName().equals(prefix + "simpleType")) {
				processSimpleTypeDeclaration(modelE, rootType);
			} else if (rootType.getNodeName().equals(prefix + "complexType")) {
				processComplexTypeDeclaration(modelE, rootType);
			} else {
				throw new XMLException("Element type problem encountered!");
			}
		}
		debug("Finished processing element declaration: " + modelE.getNodeName());
	}
	
	/**
	 * currently left intentionally blank; the translation can not proceed further.
	 * @param simpleE
	 *            node modelling an XML Schema simpleType declaration.
	 * @param modelE
	 *            the corresponding node at the simplified data model being created.
	 */
	private void processSimpleTypeDeclaration(Element simpleE, Element modelE) {
	}
	
	/**
	 * constructs nodes at the DOM tree organizing the schema definition according to the XML Schema definition this is
	 * also the core logical part of the translation and unwinds all <code>complexType</code> componets except when
	 * the maximum level of nesting is reached.
	 * @param modelE
	 *            the corresponding node at the simplified data model being created.
	 * @param complexE
	 *            node modelling an XML Schema complexType declaration.
	 * @throws XMLException
	 *             describes the problem encountered.
	 */
	private void processComplexTypeDeclaration(Element modelE, Element complexE)
			throws XMLException {
		Element child = null; // Child of complex element type
		String childName = null; // Name of child of complex element type
		// (to be redefined in case of reference to global definition)
		LinkedList children = XMLUtilities.getElementChildren(complexE); // Enumeration containing
																			// the children of
																			// complex type
		Iterator complexContent = children.iterator(); // Element type children iterator
		
		debug("Processing complex type declaration: " + modelE.getNodeName());
		
		// check if we have reached the maximum depth and need to break recursive definitions
		Integer currentDepth = (Integer) complexTypesDepth.get(modelE.getNodeName());
		// The depth counter is keyed by the model element's tag name, not by the type, and is
		// never reset. The first visit stores 0 and each later visit adds 1, so with max_depth 2
		// an element name is expanded on its first three visits anywhere in the output and left
		// unexpanded from the fourth on.
		if (currentDepth == null) {
			complexTypesDepth.put(modelE.getNodeName(), new Integer(0));
		} else {
			if (currentDepth.intValue() == max_depth) {
				return;
			} else {
				Integer incrementedDepth = new Integer(currentDepth.intValue() + 1);
				complexTypesDepth.put(modelE.getNodeName(), incrementedDepth);
			}
		}
		
		// For every complex type definition, examine its every child
		while (complexContent.hasNext()) {
			child = (Element) complexContent.next();
			childName = child.getNodeName();
			
			// Attribute child definiton for this element type
			if (childName.equals(prefix + "attribute")) {
				if (child.hasAttribute("name")) {
					// Attributes are modelled as attributes of the model element with the fixed
					// value "text"; a ref keeps its prefix as written. Because setAttribute
					// overwrites, a name declared twice, such as in a base and an extension,
					// appears once.
					modelE.setAttribute(child.getAttributes().getNamedItem("name").getNodeValue(),
							"text");
				} else if (child.hasAttribute("ref")) {
					modelE.setAttribute(child.getAttributes().getNamedItem("ref").getNodeValue(),
							"text");
				} else {
					throw new XMLException(
							"Attribute declaration has neither a name nor a ref attribute!");
				}
			}
			// Attribute group definition
			else if (childName.equals(prefix + "attributeGroup")) {
				// The attribute group is looked up by its ref without prefix, as in the complexContent
				// branch, and each of its element children contributes an attribute named by its
				// name attribute.
				String ref = child.getAttribute("ref");
				LinkedList attributes = XMLUtilities.getElementChildren((Element) namedAttributeGroups
						.get(ref.substring(ref.indexOf(':') + 1)));
				for (int i = 0; i < attributes.size(); i++) {
					modelE.setAttribute(((Element) attributes.get(i)).getAttribute("name"),
							"text");
				}
			}
			// Model group content
			else if (childName.equals(prefix + "group") || childName.equals(prefix + "sequence")
					|| childName.equals(prefix + "choice") || childName.equals(prefix + "all")) {
				processGroupContentDeclaration(child, modelE);
			}
			// simplecontent definition
			else if (childName.equals(prefix + "simpleContent")) {
				processSimpleContentDeclaration(child, modelE);
			}
			// complexcontent definition
			else if (childName.equals(prefix + "complexContent")) {
				processComplexContentDeclaration(child, modelE);
			}
			// any attribute declarations
			else if (childName.equals(prefix + "anyAttribute")) {
				// An attribute wildcard is recorded as an attribute literally named anyAttribute.
				modelE.setAttribute("anyAttribute", "text");
			}
			// Unknown definition
			else {
				System.out.println(childName + " declaration in complex type ignored.");
			}
			// Drop the processed child from the list
			complexContent.remove();
		}
		
		// Mixed content is added only after all children have been built, so the placeholders
		// interleave with the complete child list.
		if (complexE.hasAttribute("mixed") && complexE.getAttribute("mixed").equals("true")) {
			addMixedContent(modelE);
		}
		debug("Finished processing complex type declaration: " + modelE.getNodeName());
	}
	
	/**
	 * constructs nodes at the DOM tree organizing the schema definition according to the XML Schema definition. Is
	 * recurse itself for group content models.
	 * @param contentE
	 *            model group or element group declaration.
	 * @param modelE
	 *            the corresponding node at the simplified data model being created.
	 * @throws XMLException
	 *             describes the problem encountered.
	 */
	private void processGroupContentDeclaration(Element contentE, Element modelE)
			throws XMLException {
		// Content model is a model group definition
		String contentName = contentE.getNodeName();
		if (contentName.equals(prefix + "group")) {
			// Handle the case where the group is defined as reference to global definition
			String ref = contentE.getAttribute("ref");
			Element tmpReferencedContent = (Element) namedModelGroups.get(ref);
			if (tmpReferencedContent == null) {
				String temp = contentE.getAttribute("ref");
				temp = temp.substring(temp.indexOf(":") + 1, temp.length());
				tmpReferencedContent = (Element) namedModelGroups.get(temp);
			}
			
			// A referenced group is resolved like other references, then its first element child,
			// the compositor it wraps, is processed against the same model element.
			debug("\t\twanted: " + ref);
			
			// Repeat function call with global model group definition
			processGroupContentDeclaration(
					(Element) XMLUtilities.getElementChildren(tmpReferencedContent).get(0), modelE);
		}
		// Content model is an all declaration
		else if (contentName.equals(prefix + "all")) {
			Node temp = null;
			LinkedList allChildren = XMLUtilities.getElementChildren(contentE);
			// Only element declarations and annotations are accepted inside all; any other element
			// child throws.
			for (int i = 0; i < allChildren.size(); i++) {
				// Get child of all declaration
				temp = (Node) allChildren.get(i);
				if (temp.getNodeType() == Node.ELEMENT_NODE) {
					String temp_name = ((Element) temp).getNodeName();
					// Recurse for element or group of elements
					if (temp_name.equals(prefix + "element")) {
						Element newModelE = null;
						// Element defined by name
						if (((Element) temp).hasAttribute("name")) {
							// Each declared element becomes a child of the model element, named by
							// its name or, for a reference, by the ref value with any prefix kept,
							// and is then expanded through its own declaration.
							newModelE = (Element) modelE.appendChild(xmldss
									.createElement(((Element) temp).getAttribute("name")));
						}
						// Referenced element
						else if (((Element) temp).hasAttribute("ref")) {
							newModelE = (Element) modelE.appendChild(xmldss
									.createElement(((Element) temp).getAttribute("ref")));
						} else {
							throw new XMLException(
									"Element declaration has neither a name nor a ref attribute!");
						}
						// Handle child element to get its type info
						processElementDeclaration((Element) temp, newModelE);
					} else if (!temp_name.equals(prefix + "annotation")) {
						throw new XMLException("Unexpected declaration!");
					}
				}
			}
		}
		// Content model is a sequence of elements
		else if (contentName.equals(prefix + "sequence")) {
			Node temp = null;
			LinkedList sequenceChildren = XMLUtilities.getElementChildren(contentE);
			for (int i = 0; i < sequenceChildren.size(); i++) {
				// Get child of sequence declaration
				temp = (Node) sequenceChildren.get(i);
				if (temp.getNodeType() == Node.ELEMENT_NODE) {
					String temp_name = ((Element) temp).getNodeName();
					// Recurse for element or group of elements
					if (temp_name.equals(prefix + "element")) {
						Element newModelE = null;
						// Element defined by name
						if (((Element) temp).hasAttribute("name")) {
							newModelE = (Element) modelE.appendChild(xmldss
									.createElement(((Element) temp).getAttribute("name")));
						}
						// Referenced element
						else if (((Element) temp).hasAttribute("ref")) {
							newModelE = (Element) modelE.appendChild(xmldss
									.createElement(((Element) temp).getAttribute("ref")));
						} else {
							throw new XMLException(
									"Element declaration has neither a name nor a ref attribute!");
						}
						// Handle child element to get its type info
						processElementDeclaration((Element) temp, newModelE);
					} else if (temp_name.equals(prefix + "group")
							|| temp_name.equals(prefix + "choice")
							|| temp_name.equals(prefix + "sequence")) {
						// Nested groups add their elements directly under the same model element;
						// no node marks the sequence, choice or group, so the compositor structure
						// is flattened.
						processGroupContentDeclaration((Element) temp, modelE);
					} else if (temp_name.equals(prefix + "annotation")) {
						// skip
					} else if (temp_name.equals(prefix + "any")) {
						// skip
					} else {
						throw new XMLException("Unexpected declaration: " + temp_name);
					}
				}
			}
		}
		// Content model is a choice among element groups
		else if (contentName.equals(prefix + "choice")) {
			Node temp = null;
			LinkedList children = XMLUtilities.getElementChildren(contentE);
			for (int i = 0; i < children.size(); i++) {
				// Get group of choice declaration
				temp = (Node) children.get(i);
				if (temp.getNodeType() == Node.ELEMENT_NODE) {
					String temp_name = ((Element) temp).getNodeName();
					// Recurse for element or group of elements
					if (temp_name.equals(prefix + "element")) {
						Element newModelE = null;
						// Element defined by name
						if (((Element) temp).hasAttribute("name")) {
							newModelE = (Element) modelE.appendChild(xmldss
									.createElement(((Element) temp).getAttribute("name")));
						}
						// Referenced element
						else if (((Element) temp).hasAttribute("ref")) {
							newModelE = (Element) modelE.appendChild(xmldss
									.createElement(((Element) temp).getAttribute("ref")));
						} else {
							throw new XMLException(
									"Element declaration has neither a name nor a ref attribute!");
						}
						// Handle child element to get its type info
						processElementDeclaration((Element) temp, newModelE);
					} else if (temp_name.equals(prefix + "group")
							|| temp_name.equals(prefix + "choice")
							|| temp_name.equals(prefix + "sequence")) {
						processGroupContentDeclaration((Element) temp, modelE);
					} else if (!temp_name.equals(prefix + "annotation")) {
						if (temp_name.equals(prefix + "any")) {
							// Inside a choice an element wildcard becomes a child element named
							// any, whereas inside a sequence it is skipped.
							modelE.appendChild(xmldss.createElement("any"));
						} else {
							throw new XMLException(
									"Unexpected declaration: " + contentE.getNodeName() + " for "
											+ modelE.getNodeName());
						}
					}
				}
			}
		} else {
			throw new XMLException("Unexpected group content!");
		}
	}
	
	/**
	 * constructs nodes at the DOM tree organizing the schema definition according to the XML Schema definition.
	 * @param contentE
	 *            simpeContent definition.
	 * @param modelE
	 *            the corresponding node at the simplified data model being created.
	 * @throws XMLException
	 *             describes the problem encountered.
	 */
	private void processSimpleContentDeclaration(Element contentE, Element modelE)
			throws XMLException {
		Element ext_restriction = getChildElementByTagName(contentE, prefix + "extension");
		
		debug("Processing simple content declaration for " + modelE.getNodeName());
		
		if (ext_restriction != null) {
			// Get extension or base type from global types table
			Element current_type = (Element) namedTypes.get(ext_restriction.getAttribute("base"));
			if (current_type != null) {
				if (current_type.getNodeName().equals(prefix + "complexType")) {
					processComplexTypeDeclaration(modelE, current_type);
				}
			}
			
			// List of children of extension type
			LinkedList children = XMLUtilities.getElementChildren(ext_restriction);
			
			// Every child of the extension is taken as an attribute: named or referenced ones
			// become attributes with value "text", anyAttribute becomes the anyAttribute marker,
			// and anything else throws.
			for (int i = 0; i < children.size(); i++) {
				// Element defined by name
				if (((Element) children.get(i)).hasAttribute("name")) {
					modelE.setAttribute(((Element) children.get(i)).getAttribute("name"), "text");
				}
				// Referenced element
				else if (((Element) children.get(i)).hasAttribute("ref")) {
					modelE.setAttribute(((Element) children.get(i)).getAttribute("ref"), "text");
				} else {
					// Attribute wildcard
					if (((Element) children.get(i)).getNodeName().equals(prefix + "anyAttribute")) {
						modelE.setAttribute("anyAttribute", "text");
					} else {
						throw new XMLException(
								"Attribute declaration has no name or ref attribute: "
										+ modelE.getNodeName() + " in " + children.get(i));
					}
				}
			}
		} else {
			ext_restriction = getChildElementByTagName(contentE, prefix + "restriction");
			if (ext_restriction != null) {
				// Get extension or base type from global types table
				Element current_type = (Element) namedTypes.get(ext_restriction
						.getAttribute("base"));
				if (current_type != null && current_type.getNodeName().equals(prefix + "complexType")) {
					processComplexTypeDeclaration(modelE, current_type);
				}
				
				// List of children of restriction type
				LinkedList children = XMLUtilities.getElementChildren(ext_restriction);
				
				Element temp = null;
				for (int i = 0; i < children.size(); i++) {
					// Get child of restriction type and examine if restricted or not
					temp = (Element) children.get(i);
					// If attribute has use='prohibited' then do not add it
					if (!(temp.hasAttribute("use") && temp.getAttribute("use").equals("prohibited"))) {
						// Element defined by name
						if (temp.hasAttribute("name")) {
							modelE.setAttribute(temp.getAttribute("name"), "text");
						}
						// Referenced element
						else if (temp.hasAttribute("ref")) {
							modelE.setAttribute(temp.getAttribute("ref"), "text");
						} else {
							throw new XMLException(
									"Element declaration has neither a name nor a ref attribute!");
						}
					}
				}
				
				debug("Finished processing simple content declaration for "
						+ modelE.getNodeName());
			} else {
				throw new XMLException("Unexpected content: " + contentE.getNodeName() + " for "
						+ modelE.getNodeName());
			}
		}
	}
	
	/**
	 * constructs nodes at the DOM tree organizing the schema definition according to the XML Schema definition.
	 * @param contentE
	 *            complexContent definition.
	 * @param modelE
	 *            the corresponding node at the simplified data model being created.
	 * @throws XMLException
	 *             describes the problem encountered.
	 */
	private void processComplexContentDeclaration(Element contentE, Element modelE)
			throws XMLException {
		Element ext_restriction = getChildElementByTagName(contentE, prefix + "extension");
		
		debug("Processing complex content declaration: " + modelE.getNodeName());
		
		if (ext_restriction != null) {
			// Get base type object from list
			Element current_type = (Element) namedTypes.get(ext_restriction.getAttribute("base"));
			String temp = ext_restriction.getAttribute("base");
			temp = temp.substring(temp.indexOf(":") + 1, temp.length());
			if (current_type == null) {
				current_type = (Element) namedTypes.get(temp);
			}
			
			// Is base type a complex type?
			if (!current_type.getNodeName().equals(prefix + "complexType")) {
				throw new XMLException("Unexpected base type!");
			}
			debug("\t\textending:" + current_type.getNodeName());
			
			// The base type is expanded before the extension's own children, so inherited elements
			// and attributes come first under the model element.
			processComplexTypeDeclaration(modelE, current_type);
			
			// List of children of extension type
			LinkedList children = XMLUtilities.getElementChildren(ext_restriction);
			
			Element tempChild = null;
			String tempChildName = "";
			for (int i = 0; i < children.size(); i++) {
				// Get child of extension type and examine declaration
				tempChild = (Element) children.get(i);
				tempChildName = tempChild.getNodeName();
				// Element declaration
				if (tempChildName.equals(prefix + "element")) {
					Element newModelE = null;
					if (tempChild.hasAttribute("name")) {
						newModelE = (Element) modelE.appendChild(xmldss.createElement(tempChild.getAttribute("name")));
					}
					// Referenced element
					else if (tempChild.hasAttribute("ref")) {
						newModelE = (Element) modelE.appendChild(xmldss.createElement(tempChild.getAttribute("ref")));
					} else {
						throw new XMLException(
								"Element declaration has neither a name nor a ref attribute!");
					}
					processElementDeclaration(tempChild, newModelE);
				}
				// Attribute declaration
				else if (tempChildName.equals(prefix + "attribute")) {
					// Element defined by name
					if (tempChild.hasAttribute("name")) {
						modelE.setAttribute(tempChild.getAttribute("name"), "text");
					}
					// Referenced element
					else if (tempChild.hasAttribute("ref")) {
						modelE.setAttribute(tempChild.getAttribute("ref"), "text");
					} else {
						throw new XMLException(
								"Element declaration has neither a name nor a ref attribute!");
					}
				}
				// AttributeGroup declaration
				else if (tempChildName.equals(prefix + "attributeGroup")) {
					// Here the prefix is stripped before lookup, e.g. "tns:common" becomes
					// "common".
					temp = tempChild.getAttribute("ref");
					temp = temp.substring(temp.indexOf(":") + 1, temp.length());
					LinkedList attGroupChildren = XMLUtilities
							.getElementChildren((Element) namedAttributeGroups.get(temp));
					for (int j = 0; j < attGroupChildren.size(); j++) {
						modelE.setAttribute(
								((Element) attGroupChildren.get(j)).getAttribute("name"),
								"text");
					}
				}
				// Element Group declaration
				else if (tempChildName.equals(prefix + "group")
						|| tempChildName.equals(prefix + "sequence")
						|| tempChildName.equals(prefix + "choice")
						|| tempChildName.equals(prefix + "all")) {
					processGroupContentDeclaration(tempChild, modelE);
				}
				// Unknown declaration
				else {
					if (tempChildName.equals(prefix + "anyAttribute")) {
						modelE.setAttribute("anyAttribute", "text");
					} else {
						throw new XMLException("Unexpected declaration: " + tempChildName);
					}
				}
			}
		} else {
			ext_restriction = getChildElementByTagName(contentE, prefix + "restriction");
			if (ext_restriction != null) {
				// A restriction is expanded as if it were the complex type body itself: only the
				// content it lists is modelled and its base is not read.
				processComplexTypeDeclaration(modelE, ext_restriction);
			} else {
				throw new XMLException("Unexpected content!");
			}
		}
		debug("Finished processing complex content declaration: " + modelE.getNodeName());
	}
	
	/**
	 * modifies the simplified representation of the schema by enhancing the representations of complexTypes with the
	 * mixed property set to true.
	 * @param modelE
	 *            the element node to be enhanced to specify mixed content.
	 */
	private void addMixedContent(Element modelE) {
		NodeList children = modelE.getChildNodes();
		LinkedList treeNodes = new LinkedList();
		int childrenNo = children.getLength();
		// The children are copied out first because getChildNodes returns a live list; inserting
		// text nodes while indexing it directly would shift positions and revisit nodes.
		// childrenNo is read before any insert for the same reason.
		for (int i = 0; i < childrenNo; i++) {
			treeNodes.add(children.item(i));
		}
		
		for (int i = 0; i < childrenNo; i++) {
			// A placeholder text node goes before every existing child and one more is appended at
			// the end, so children a, b become text, a, text, b, text.
			modelE.insertBefore(xmldss.createTextNode("text"), (Node) treeNodes.get(i));
		}
		
		modelE.appendChild(xmldss.createTextNode("text"));
	}
	
	/**
	 * returns a child node representing an element of the XML Schema being processed according to its element-tag.
	 * Only direct children of the given node are inspected.
	 * @param currentNode
	 *            node to inspect for the existence of a particular declaration.
	 * @param Name
	 *            tag to search for.
	 * @return the first such child with this tag at the current node.
	 */
	private Element getChildElementByTagName(Node currentNode, String Name) {
		NodeList children = currentNode.getChildNodes();
		Node checkThis = null;
		boolean found = false;
		Object whereFound = null;
		// The bound runs to getLength inclusive; item at that index is null under the DOM
		// contract, which the null check absorbs. Matching uses the full node name including the
		// prefix, so text and comment nodes never match, and only the first matching direct child
		// is returned.
		for (int i = 0; !found && i <= children.getLength(); i++) {
			// Node type is not important even if it has been set to node.text
			checkThis = children.item(i);
			if (checkThis != null && checkThis.getNodeName().equals(Name)) {
				found = true;
				whereFound = checkThis;
			}
		}
		
		if (found) {
			return (Element) whereFound;
		}
		return null;
	}
	
	/**
	 * handle to the parsed input XML Schema definition.
	 * @return the parsed XSD document.
	 */
	public Document getXSD() {
		return xsd;
	}
	
	/**
	 * enhances the schema representation with the AutoMedID property needed by the AutoMed software for tracking schema
	 * constructs rather than their names.
	 * @return schema model with global unique identifiers assigned at the element nodes.
	 */
	public Document getSchemaUIDDoc() {
		// The numbered document is cached and reused while its root carries AutoMedID, so a later
		// translate does not refresh it while that holds.
		if (xmldssUID != null) {
			Element child = xmldssUID.getDocumentElement();
			if (child.hasAttribute("AutoMedID")) {
				return xmldssUID;
			}
		}
		
		// Numbering is applied to the document returned by duplicateDOM and stored in xmldssUID;
		// xmldss itself is not passed to assignCIDs.
		xmldssUID = XMLUtilities.duplicateDOM(xmldss);
		assignCIDs(xmldssUID);
		
		return xmldssUID;
	}
	
	/**
	 * performs the actual uid assignment.
	 * @param doc
	 *            document representing the data source.
	 */
	private void assignCIDs(Document doc) {
		// IDs are the tag name, '$', and a per-name counter starting at 1, given in document
		// order, e.g. book$1, title$1, author$1, author$2. Only elements are shown by the walker,
		// so mixed-content text placeholders get no ID.
		HashMap table = new HashMap();
		TreeWalker tWalker = ((DocumentTraversal) doc).createTreeWalker(doc,
				NodeFilter.SHOW_ELEMENT, null, false);
		tWalker.getRoot();
		
		// The walker is rooted at the document node, so the first nextNode returns the document
		// element.
		Node current = tWalker.nextNode();
		String currentName = null;
		Integer temp = null;
		while (true) {
			currentName = current.getNodeName();
			temp = (Integer) table.get(currentName);
			
			if (temp == null) {
				temp = new Integer(1);
			} else {
				temp = new Integer(temp.intValue() + 1);
			}
			table.put(currentName, temp);
			((Element) current).setAttribute("AutoMedID", new StringBuffer().append(currentName)
					.append('$').append(temp.toString()).toString());
			
			current = tWalker.nextNode();
			if (current == null) {
				break;
			}
		}
	}
	
	/**
	 * gives access to the simplified representation of the schema constructed.
	 * @return schema if completed.
	 */
	public Document getSchemaDoc() {
		return xmldss;
	}
	
	/**
	 * prints debugging info only if the debugging mode has been set.
	 * @param msgToPrint
	 *            the string to print.
	 */
	private void debug(String msgToPrint) {
		if (debug) {
			System.out.println(msgToPrint);
		}
	}
	
	/**
	 * for debugging the content of the hashtables we use for organizing XML declarations as encountered in the XSD
	 * after initial parsing.
	 * @param msg
	 *            some caption for the content.
	 * @param dict
	 *            the hashmap to print the entries' keys for.
	 */
	private void showHashMap(String msg, HashMap dict) {
		System.out.println(new StringBuffer().append(msg).append("\n").toString());
		Iterator keys = dict.keySet().iterator();
		while (keys.hasNext()) {
			System.out.print(new StringBuffer().append(keys.next()).append(", ").toString());
		}
		System.out.println("\n");
	}
}
