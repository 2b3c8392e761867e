package uk.ac.evmerel.dcs.automed.xml.wrappers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import uk.ac.evmerel.dcs.automed.qproc.QProcLogger;
import uk.ac.evmerel.dcs.automed.xml.XMLException;
import uk.ac.evmerel.dcs.automed.xml.utilities.XMLUtilities;

/**
 * Builds the XMLDSS of an XML data source from its XML Schema definition (XSD).
 */
public class XMLDSSFromXMLSchema
{

	protected static Logger logger = QProcLogger.getLogger();
	
	/** A map containing the top level, named, elements declared in the Schema, keyed by element name.*/
	private static HashMap namedElements;

	/**A map containing the top level, named, attributes declared in the Schema, keyed by attribute name.*/
	private static HashMap namedAttributes;
	
	/**A map containing the top level, named, type declarations in the Schema, keyed by name.*/
	private static HashMap namedTypes;

	/**A map containing the top level, named, model group declarations in the Schema, keyed by group name.*/
	private static HashMap namedModelGroups;

	/**A map containing the top level, named, attribute group declarations in the Schema, keyed by group name.*/
	private static HashMap namedAttributeGroups;
	
	/**Set of Schema declarations ignored by the XMLDataWrapper.*/
	private static HashSet ignorableDeclarations;
	
	/** Prefix for XML Schema declarations found in Schema files. for example, the
	 * prefix 'xs' is appended to XML Schema keywords such as 'element' etc. */
	private static String prefix = "xs:";

    /** Maximum depth of complex type elements to be built. */
	private static int MAX_DEPTH = 2; 
	
	/** 
     * Maps element names to the depth reached so far when processing their complex types.
     * Complex types of an element are no longer expanded once MAX_DEPTH is reached.
     */
	private static HashMap complexTypesDepth = new HashMap();
	
	/** A list of all known primitive types. */
	private static List primitiveTypes;
	
	/**Counters of the created elements and attributes, for profiling*/
	private static int elemNum;
	private static int attNum;
	
	/**
	 * Only static methods are provided; instances are not needed.
	 */
	private XMLDSSFromXMLSchema() {}

	/**
	 * Build the XML DSS of an XML data source from its XML Schema declaration.
	 * @param schemaFile XML Schema file to parse
	 * @param sampleFile sample file 
	 * @param rootElement name of the XMLElement used as root
	 * @return an XML DSS
	 * @throws XMLException
	 */
	public static Document getXMLDSSDoc( String schemaFile, String sampleFile, String rootElement ) throws XMLException
	{
		Document schemaDoc = XMLUtilities.parseFile( schemaFile, false );
		preProcessing(schemaDoc, schemaFile, sampleFile, rootElement);
		return translate( schemaDoc, rootElement );
	}
	
	private static void preProcessing( Document schemaDoc, String schemaFile, String sampleFile, String rootElement ) throws XMLException 
	{
		// All state is static and re-initialised here on every call, so two builds must not run at
		// the same time.
		elemNum = 0;
		attNum = 0;
		complexTypesDepth = new HashMap();
		
		// initialise global variables
		namedElements = new HashMap();
		namedAttributes = new HashMap();
		namedTypes = new HashMap();	
		namedModelGroups = new HashMap();
		namedAttributeGroups =  new HashMap();
		
		ignorableDeclarations = new HashSet();
		ignorableDeclarations.add( prefix + "annotation" );
		ignorableDeclarations.add( prefix + "import" );
		
		primitiveTypes = new ArrayList();
		primitiveTypes.add( prefix + "string" );
		primitiveTypes.add( prefix + "boolean" );
		primitiveTypes.add( prefix + "integer" );
		// and the other built-in simple types of XML Schema
		for( String type : new String[] { "anySimpleType", "normalizedString", "token", "language", "Name", "NCName",
				"ID", "IDREF", "IDREFS", "ENTITY", "ENTITIES", "NMTOKEN", "NMTOKENS", "QName", "NOTATION", "anyURI",
				"base64Binary", "hexBinary", "decimal", "float", "double", "long", "int", "short", "byte",
				"nonNegativeInteger", "positiveInteger", "nonPositiveInteger", "negativeInteger", "unsignedLong",
				"unsignedInt", "unsignedShort", "unsignedByte", "duration", "dateTime", "time", "date", "gYearMonth",
				"gYear", "gMonthDay", "gDay", "gMonth" } )
			primitiveTypes.add( prefix + type );
	
		//---------------------------------------------------
		// build maps of top-level declarations in XML Schema
		//---------------------------------------------------
		
		NodeList topLevelDecls = schemaDoc.getDocumentElement().getChildNodes();
		for( int i = 0; i < topLevelDecls.getLength(); i++ ) {
			Node child = topLevelDecls.item(i);
			
			if ( child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String nodeName = child.getNodeName();
			// Tags match only with the literal "xs:" prefix. A later declaration with the same
			// name replaces an earlier one. Simple and complex types share one map, so a
			// simpleType and a complexType with the same name overwrite each other. Any other
			// top-level declaration not in ignorableDeclarations aborts the build.
			if( nodeName.equals( prefix + "element" ))
				namedElements.put( ( (Element) child ).getAttribute( "name" ), child);
			else if( nodeName.equals( prefix + "attribute" ))
				namedAttributes.put( ( (Element) child ).getAttribute( "name" ), child);
			else if( nodeName.equals( prefix + "simpleType" ) || nodeName.equals( prefix + "complexType" ))
				namedTypes.put( ( (Element) child ).getAttribute( "name" ), child);
			else if( nodeName.equals( prefix + "group" ))
				namedModelGroups.put( ( (Element) child ).getAttribute( "name" ), child);
			else if( nodeName.equals( prefix + "attributeGroup" ))
				namedAttributeGroups.put( ( (Element) child ).getAttribute( "name" ), child);
			else if( ignorableDeclarations.contains( nodeName ))
				continue;
			else throw new XMLException( nodeName + " declaration ignored" );
		}
		
		showHashMap( "Named elements", namedElements );
		showHashMap( "Named attributes", namedAttributes );
		showHashMap( "Named types", namedTypes );
		showHashMap( "Named groups", namedModelGroups );
		showHashMap( "Named attribute groups", namedAttributeGroups );
	}

	/**
	 * Midlevel function that build the relevant data structures and that leads to the building of a XML DSS.
	 * @param schemaDoc DOM document of the XML Schema declaration for the data source to query
	 * @param rootElement an optionally user-specified root element
	 * @return the XML DSS document
	 * @throws XMLException
	 */
	private static Document translate( Document schemaDoc, String rootElement ) throws XMLException
	{
		Document xmldssDoc = new DocumentImpl();
		
		// if there is only one global element declared 
		if( namedElements.size() == 1 ) {
			//use it as root
			Element rootDecl = getChildElementByTagName( schemaDoc.getDocumentElement(), prefix+"element" );
			Element outputElement = appendChildElement( xmldssDoc, xmldssDoc, rootDecl.getAttribute( "name" ) );
			processElementDeclaration( xmldssDoc, rootDecl, outputElement );

			logger.fine("Elem num: " + elemNum + ", attNum: " + attNum);
			
			return xmldssDoc;
		}
		// if there is a root element specified by the user, use it
		else if( rootElement != null ) {
			// rootElement must equal the name attribute of a global element declaration, since
			// that is the map key.
			Element rootDecl = (Element) namedElements.get( rootElement );
			Element outputElement = appendChildElement( xmldssDoc, xmldssDoc, rootDecl.getAttribute( "name" ));
			processElementDeclaration( xmldssDoc, rootDecl, outputElement );
			
			logger.fine("Elem num: " + elemNum + ", attNum: " + attNum);
			
			return xmldssDoc;
		}
		// else, ask user to choose between the different global element declarations
		else {
			boolean askAgain = true;
			while( askAgain ) {
				System.out.print( "Multiple elements declared globally: " );
				Iterator iter = namedElements.keySet().iterator();
				// The first name is printed before the loop so that no leading comma appears. With
				// no global element declarations this call throws NoSuchElementException.
				System.out.print( ( (Element) namedElements.get( iter.next() )).getAttribute( "name" ));
				while( iter.hasNext() ) {
					System.out.print( ", " );
					System.out.print( ( (Element) namedElements.get( iter.next() )).getAttribute( "name" ));
				}
				System.out.println();
				
				InputStreamReader isr = new InputStreamReader( System.in );
				BufferedReader br = new BufferedReader( isr );
				
				// prompt again without listing the elements if reading the input fails
				boolean readFailed;
				do {
					try {
						readFailed = false;
						System.out.print( "Please specify the root element by typing its name and then pressing 'Enter': " );
						rootElement = br.readLine();
						// An unknown name leaves askAgain true, so the outer loop lists the names
						// and prompts again. The only exit is the return below.
						if( namedElements.containsKey( rootElement )) {
							askAgain = false;
							Element rootDecl = (Element) namedElements.get( rootElement );
							Element outputElement = appendChildElement( xmldssDoc, xmldssDoc, rootDecl.getAttribute( "name" ));
							processElementDeclaration( xmldssDoc, rootDecl, outputElement );
							
							logger.fine("Elem num: " + elemNum + ", attNum: " + attNum);
							
							return xmldssDoc;
						}
					} catch( IOException ioe ) {
						readFailed = true;
					}
				} while( readFailed );
			}// END WHILE
		}// END IF
		
		// Reached only if the loop above ends without returning, which the shown control flow
		// never does.
		throw new RuntimeException( "Should not have reached this point." );
	}

	/**
	 * Process an element declaration of the Schema, filling in the corresponding element of the XML DSS.
	 * @param sourceDoc the XML DSS document being built
	 * @param elemDecl the element declaration
	 * @param sourceElement the output element corresponding to the declaration
	 * @throws XMLException
	 */
	private static void processElementDeclaration( Document sourceDoc, Element elemDecl, Element sourceElement ) throws XMLException
	{
		logger.fine( "[XMLDSSDOMFromXSD] Processing element declaration: " + sourceElement.getNodeName() );
		// Counts declarations processed, including each hop through a ref, for the profiling log.
		elemNum++;

		if ( elemDecl.hasAttribute("type") ) {
			processNamedType( sourceDoc, sourceElement, elemDecl.getAttribute( "type" ));
		} else	if ( elemDecl.hasAttribute("ref") ) {
			Element namedRef = (Element) namedElements.get( elemDecl.getAttribute( "ref" ));
			if (namedRef == null) {
				String qualifiedName = elemDecl.getAttribute( "ref" );
				// Everything after the first colon is kept, e.g. "xs:foo" gives "foo". Without a
				// colon indexOf returns -1, so the whole name is kept.
				String unqualifiedName = qualifiedName.substring(qualifiedName.indexOf(":") + 1);
				namedRef = (Element) namedElements.get(unqualifiedName );
			}
			logger.fine( "[XMLDSSDOMFromXSD] \t\tReferenced element: " + elemDecl.getAttribute( "ref" ) );
			// The referenced declaration fills the same output element, so the output name is the
			// ref value as written, prefix included, and elemNum is incremented once per hop.
			processElementDeclaration( sourceDoc, namedRef, sourceElement );
		} else{
			processUnnamedType( sourceDoc, elemDecl, sourceElement );
		} 
			
		logger.fine( "[XMLDSSDOMFromXSD]      Finished processing element declaration: " + sourceElement.getNodeName() );
	}

	/**
	 * For an element declaration with a named type, append the relevant child nodes to the output element.
	 * @param sourceDoc
	 * @param sourceElement
	 * @param typeAttValue
	 * @throws XMLException
	 */
	private static void processNamedType( Document sourceDoc, Element sourceElement, String typeAttValue ) throws XMLException
	{
		logger.fine( "[XMLDSSDOMFromXSD] \t\tGot type name: " + typeAttValue );
		// The built-in simple types count as primitive. A name that is neither built in nor in
		// namedTypes ends in the exception below.
		if( primitiveTypes.contains( typeAttValue )) {
			logger.fine( "[XMLDSSDOMFromXSD] Element '" + sourceElement.getNodeName() + "' is of primitive type " + typeAttValue );
			// The type is recorded as an attribute, and a "text" child marks where character data
			// occurs.
			setAttribute( sourceElement, "AutoMedPrimitiveXSDType", typeAttValue ); 
			appendChildText( sourceDoc, sourceElement );
		}
		else if( namedTypes.containsKey( typeAttValue )) {
			Element typeElement = (Element) namedTypes.get( typeAttValue );
		
			// a simple type
			if( typeElement.getNodeName().equals( prefix + "simpleType" ))
				processSimpleTypeDeclaration( sourceElement, typeElement );
			// a complex type
			else if( typeElement.getNodeName().equals( prefix + "complexType" ))
				processComplexTypeDeclaration( sourceDoc, sourceElement, typeElement );
			else throw new XMLException( "Type for element " + sourceElement.getNodeName() + 
					" is neither simpleType nor complexType: " + typeAttValue );
		} else throw new XMLException( "Element type problem encountered for type " + typeAttValue );
	}
	
	/**
	 * For an element declaration with an unnamed type, append the relevant child nodes to the output element.
	 * @param sourceDoc
	 * @param elemDecl
	 * @param sourceElement
	 * @throws XMLException
	 */
	private static void processUnnamedType( Document sourceDoc, Element elemDecl, Element sourceElement ) throws XMLException
	{
		if ( getChildElementByTagName( elemDecl, prefix+"complexType" ) != null) {
			processComplexTypeDeclaration( sourceDoc, sourceElement, getChildElementByTagName( elemDecl, prefix+"complexType" ) );
		} 
		else if ( getChildElementByTagName( elemDecl, prefix+"simpleType" ) != null ) {
			processSimpleTypeDeclaration( sourceElement , getChildElementByTagName( elemDecl, prefix+"simpleType" ) );
		} else {
			throw new XMLException( "Element "+ sourceElement.getNodeName() + " is of unnamed type, which is not simple nor complex: " );
		}
	}

	/**
	 * Append the relevant information for a simple element declaration.
	 * Does not take restrictions in the XML Schema into account.
	 * @param sourceElement
	 * @param typeDecl
	 * @throws XMLException
	 */
	private static void processSimpleTypeDeclaration( Element sourceElement, Element typeDecl ) throws XMLException
	{
		// The value stored is the restriction's base type, or the declaration's tag name if there
		// is no restriction. As in the primitive branch, a text child is appended.
		Element restriction = getChildElementByTagName( typeDecl, prefix + "restriction" );
		setAttribute( sourceElement, "AutoMedPrimitiveXSDType", restriction != null ? restriction.getAttribute( "base" ) : typeDecl.getNodeName() );
		appendChildText( sourceElement.getOwnerDocument(), sourceElement );
	}
	
	/**
	 * Append the relevant information for a complex element declaration: its attributes, group contents,
	 * simple and complex content declarations, and the mixed flag.
	 * @param sourceElement
	 * @param typeDecl
	 * @throws XMLException
	 */
	private static void processComplexTypeDeclaration( Document sourceDoc, Element sourceElement, Element typeDecl ) throws XMLException
	{
		
		List typeChilds = XMLUtilities.getElementChildren(typeDecl);
		Iterator javaBugIter = typeChilds.iterator();
		logger.fine( "[XMLDSSDOMFromXSD] Processing complex type declaration for element " + sourceElement.getNodeName() );
		
		//--- 1. only generate complex type definitions that are within our allowed depth
		Object depth = complexTypesDepth.get( sourceElement.getNodeName() );
		if ( depth == null ) {
			complexTypesDepth.put( sourceElement.getNodeName(), new Integer( 0 ) );
		} else {
			Integer depthInt = (Integer) depth;
			if ( depthInt.intValue() == MAX_DEPTH ) {
				return;
			} else {
				Integer incDepthInt = new Integer( depthInt.intValue() + 1 );
				complexTypesDepth.put( sourceElement.getNodeName(), incDepthInt );	
			}
		}
			
		while ( javaBugIter.hasNext() ) {
			Element child = (Element) javaBugIter.next(); 
			
			String nodeName = child.getNodeName();
			if( nodeName.equals( prefix + "attribute" )) {
				if( child.hasAttribute( "name" )) {
					setAttribute( sourceElement, child.getAttributes().getNamedItem( "name" ).getNodeValue(), "text" );
				}
				else if( child.hasAttribute( "ref" )) {
					setAttribute( sourceElement, child.getAttributes().getNamedItem( "ref" ).getNodeValue(), "text" );
				}
				else throw new XMLException( "Attribute declaration has neither a name nor a ref attribute!" );				
			}
			else if( nodeName.equals( prefix + "attributeGroup" )) {
				// The ref is looked up as written, then without its prefix, as in the complexContent
				// branch. Only each member's name attribute is copied.
				String ref = child.getAttribute( "ref" );
				Element attGp = (Element) namedAttributeGroups.get( ref );
				if( attGp == null )
					attGp = (Element) namedAttributeGroups.get( ref.substring( ref.indexOf( ":" ) + 1 ) );
				List attGps = XMLUtilities.getElementChildren( attGp );
				for( int j = 0; j < attGps.size(); j++ )
					setAttribute( sourceElement, ((Element)attGps.get(j)).getAttribute( "name" ), "text" );
			}
			else if( nodeName.equals( prefix + "group" ) || nodeName.equals( prefix + "sequence" ) || nodeName.equals( prefix + "choice" ) || nodeName.equals( prefix + "all" ) )
				processGroupContentDeclaration( sourceDoc, child, sourceElement );
			else if( nodeName.equals( prefix + "simpleContent" ))
					processSimpleContentDeclaration( sourceDoc, child, sourceElement );
			else if( nodeName.equals( prefix + "complexContent" ))
				processComplexContentDeclaration( sourceDoc, child, sourceElement );
			else if( nodeName.equals( prefix + "anyAttribute" ))
				setAttribute( sourceElement, "anyAttribute", "text" );
			else logger.fine( "[XMLDSSDOMFromXSD]            Ignored declaration: " + nodeName );
			
			//drop the processed declaration from the child list
			javaBugIter.remove();
		}
		
		if( typeDecl.hasAttribute( "mixed" ) && typeDecl.getAttribute( "mixed" ).equals( "true" ))
			addMixedContent( sourceDoc, sourceElement );
		
		logger.fine( "[XMLDSSDOMFromXSD]      Finished processing complex type declaration: " + sourceElement.getNodeName() );
	}
	
	/**
	 * attNum counts every call, so setting the same attribute name twice counts twice but leaves
	 * one attribute.
	 */
	private static void setAttribute( Element e, String attName, String attVal ) { 
		attNum++;
		e.setAttribute( attName, attVal );
	}
	
	/**
	 * Process a single or more Schema group declaration.
	 * 
	 * @param elem
	 * @param sourceElement
	 * @throws XMLException
	 */
	private static void processGroupContentDeclaration( Document sourceDoc, Element elem, Element sourceElement ) throws XMLException 
	{
		String elementType = elem.getNodeName();
		if( elementType.equals( prefix + "group" )) {
			String groupName = elem.getAttribute( "ref" );
			Element group = (Element) namedModelGroups.get( groupName );
			if (group==null) {
				String qualifiedGroupName = elem.getAttribute( "ref" );
				String unqualifiedGroupName = qualifiedGroupName.substring(qualifiedGroupName.indexOf(":") + 1);
				group = (Element) namedModelGroups.get(unqualifiedGroupName );
			}
			logger.fine( "[XMLDSSDOMFromXSD] \t\twanted: " + groupName );
			// groups have only one child: a 'sequence' / 'choice' / 'all' group
			Element groupContent = (Element) XMLUtilities.getElementChildren(group).get(0);
			processGroupContentDeclaration( sourceDoc, groupContent, sourceElement );
		}
		else if( elementType.equals( prefix + "all" )) {
			List lst = XMLUtilities.getElementChildren(elem);
			for( int i=0; i<lst.size(); i++ ) {
				Node node = (Node) lst.get(i);
				if ( node.getNodeType() != Node.ELEMENT_NODE) 
					continue;
				String nodeName = ((Element)node).getNodeName();
				if( nodeName.equals( prefix + "element" )) {
					Element child = null;
					if( ((Element)node).hasAttribute( "name" )) 
						child = appendChildElement( sourceDoc, sourceElement, ((Element)node).getAttribute( "name" ));
					else if( ((Element)node).hasAttribute( "ref" ))
						child = appendChildElement( sourceDoc, sourceElement, ((Element)node).getAttribute( "ref" ));
					else throw new XMLException( "Element declaration has neither a name nor a ref attribute!" );
					// The local declaration is passed on, so its own type, ref or inline type
					// decides what the new child contains.
					processElementDeclaration( sourceDoc, (Element)node, child );					
				}
				else { if( !nodeName.equals( prefix + "annotation" ) )
					throw new XMLException( "Unexpected declaration!" ); }
			}
		}
		//skip annotation and any elements
		else if( elementType.equals( prefix + "sequence" )) {
			List lst = XMLUtilities.getElementChildren(elem);
			for( int i=0; i<lst.size(); i++ ) {
				Node node = (Node) lst.get(i);
				if ( node.getNodeType() != Node.ELEMENT_NODE) 
					continue;
				String nodeName = ((Element)node).getNodeName();
				if( nodeName.equals( prefix + "element" )) {
					Element child = null;
					if( ((Element)node).hasAttribute( "name" )) 
						child = appendChildElement( sourceDoc, sourceElement, ((Element)node).getAttribute( "name" ));
					else if( ((Element)node).hasAttribute( "ref" ))
						child = appendChildElement( sourceDoc, sourceElement, ((Element)node).getAttribute( "ref" ));
					else throw new XMLException( "Element declaration has neither a name nor a ref attribute!" );
					processElementDeclaration( sourceDoc, (Element)node, child );					
				}
				else if( nodeName.equals( prefix + "group" ) || nodeName.equals( prefix + "choice" ) || nodeName.equals( prefix + "sequence" ))
					processGroupContentDeclaration( sourceDoc, (Element)node, sourceElement );
				else { if( !(nodeName.equals( prefix + "annotation" ) || nodeName.equals( prefix + "any" )))
					throw new XMLException( "Unexpected declaration: " +nodeName ); }
			}
		}
		//skip annotation elements, add an 'any' child for any elements
		else if( elementType.equals( prefix + "choice" )) {
			List lst = XMLUtilities.getElementChildren(elem);
			for( int i=0; i<lst.size(); i++ ) {
				Node node = (Node) lst.get(i);
				if ( node.getNodeType() != Node.ELEMENT_NODE) 
					continue;
				String nodeName = ((Element)node).getNodeName();
				if( nodeName.equals( prefix + "element" )) {
					Element child = null;
					if( ((Element)node).hasAttribute( "name" )) {
						child = appendChildElement( sourceDoc, sourceElement, ((Element)node).getAttribute( "name" ));
					}
					else if( ((Element)node).hasAttribute( "ref" ))
						child = appendChildElement( sourceDoc, sourceElement, ((Element)node).getAttribute( "ref" ));
					else throw new XMLException( "Element declaration has neither a name nor a ref attribute!" ); 
					processElementDeclaration( sourceDoc, (Element)node, child );
				}
				else if( nodeName.equals( prefix + "group" ) || nodeName.equals( prefix + "choice" ) || nodeName.equals( prefix + "sequence" ))
					processGroupContentDeclaration( sourceDoc, (Element)node, sourceElement );
				else  {	if( !nodeName.equals( prefix + "annotation" )) {
					// Inside a choice, a wildcard becomes an output child named "any"; inside a
					// sequence it is skipped.
					if( nodeName.equals( prefix + "any" ))
						appendChildElement( sourceDoc, sourceElement, "any" );
					else throw new XMLException( "Unexpected declaration: " + elem.getNodeName() + " for " + sourceElement.getNodeName() ); }
				}
			}
		}
		else if( !elementType.equals( prefix + "annotation" ) )
			throw new XMLException( "Unexpected group content: " + elementType );
	}
	
	
	private static void processSimpleContentDeclaration( Document sourceDoc, Element elem, Element sourceElement ) throws XMLException 
	{		
		Element ext = (Element) getChildElementByTagName( elem, prefix + "extension" );
		logger.fine( "[XMLDSSDOMFromXSD] Processing simple content declaration for " + sourceElement.getNodeName() );
		
		if ( ext != null ) {
			Element baseType = (Element) namedTypes.get( ext.getAttribute( "base" ) );
			if ( baseType!=null && baseType.getNodeName().equals( prefix + "complexType" ) ) {
				processComplexTypeDeclaration( sourceDoc, sourceElement, baseType );
			}
			// process attribute element children wrt the base complex type, if any
			List lst = XMLUtilities.getElementChildren(ext);
			for ( int i=0; i<lst.size(); i++ ) {
				if ( ((Element)lst.get(i)).hasAttribute( "name" ) )  {
					setAttribute(sourceElement, ((Element)lst.get(i)).getAttribute("name"), "text");
				} else if ( ((Element)lst.get(i)).hasAttribute( "ref" ) )  {
					setAttribute( sourceElement, ((Element)lst.get(i)).getAttribute( "ref" ), "text" );
				} else if ( ((Element)lst.get(i)).getNodeName().equals( prefix + "anyAttribute" ))  {
					setAttribute( sourceElement, "anyAttribute", "text" );
				} else throw new XMLException( "Attribute declaration has no name or ref attribute: " + sourceElement.getNodeName() + " in " + lst.get(i) );
			}
		} else {
			ext = (Element) getChildElementByTagName( elem, prefix + "restriction" );
			if( ext == null ) throw new XMLException( "Unexpected content: " + elem.getNodeName() + " for " + sourceElement.getNodeName() );
			Element baseType = (Element) namedTypes.get( ext.getAttribute( "base" ) );
			if ( baseType!=null && baseType.getNodeName().equals( prefix + "complexType" ) ) {
				processComplexTypeDeclaration( sourceDoc, sourceElement, baseType );
			}
			List lst = XMLUtilities.getElementChildren(ext);
			for ( int i=0; i<lst.size(); i++ ) {
				Element elemChild = (Element) lst.get(i);
				//ignore child element if they are not allowed according to "prohibited" attribute
				if ( elemChild.hasAttribute( "use" ) && elemChild.getAttribute( "use" ).equals( "prohibited" ) ) { 
					continue;
				} else if ( elemChild.hasAttribute( "name" ) )  {
					setAttribute( sourceElement, elemChild.getAttribute( "name" ), "text" );
				} else if ( elemChild.hasAttribute( "ref" ) )  {
					setAttribute( sourceElement, elemChild.getAttribute( "ref" ), "text" );
				} else throw new XMLException( "Element declaration has neither a name nor a ref attribute!" );
			}
			logger.fine( "[XMLDSSDOMFromXSD] Finished processing simple content declaration for " + sourceElement.getNodeName() );		
		}
		// Both the extension and the restriction branch end by marking the element as holding
		// character data, unless a base type processed above already did.
		if( !XMLUtilities.hasTextNodes( sourceElement ))
			appendChildText( sourceDoc, sourceElement );
	}
	
	private static void processComplexContentDeclaration( Document sourceDoc, Element elem, Element sourceElement ) throws XMLException 
	{
		Element ext = (Element) getChildElementByTagName( elem, prefix + "extension" );
		logger.fine( "[XMLDSSDOMFromXSD] Processing complex content declaration: " + sourceElement.getNodeName() );
		
		if ( ext != null ) {
			Element baseType = (Element) namedTypes.get( ext.getAttribute( "base" ) );//qualified name
			String qualifiedName = ext.getAttribute("base");
			String unqualifiedName = qualifiedName.substring(qualifiedName.indexOf(":")+1);
			if(baseType == null) baseType = (Element) namedTypes.get(unqualifiedName);
			// The base must be a complexType; a simpleType base is rejected here.
			if ( !baseType.getNodeName().equals( prefix + "complexType" ) )
				throw new XMLException( "Unexpected base type!" );
			logger.fine( "[XMLDSSDOMFromXSD] \t\textending:" + baseType.getNodeName() );
			// The base type is processed first, so inherited attributes and children come before
			// those the extension adds.
			processComplexTypeDeclaration( sourceDoc, sourceElement, baseType );
			List lst = XMLUtilities.getElementChildren(ext);
			for( int i = 0; i < lst.size(); i++ ) {
				Element node = (Element) lst.get(i);
				String nodeName = node.getNodeName();
				if( nodeName.equals( prefix + "element" )) {
					Element child = null;
					if( node.hasAttribute( "name" )) 
						child = appendChildElement( sourceDoc, sourceElement, node.getAttribute( "name" ));
					else if( node.hasAttribute( "ref" ))
						child = appendChildElement( sourceDoc, sourceElement, node.getAttribute( "ref" ));
					else throw new XMLException( "Element declaration has neither a name nor a ref attribute!" );
					processElementDeclaration( sourceDoc, node, child );
				}
				else if( nodeName.equals( prefix + "attribute" )) {
					if( node.hasAttribute( "name" ))
						setAttribute( sourceElement, node.getAttribute( "name" ), "text" );
					else if( node.hasAttribute( "ref" ))
						setAttribute( sourceElement, node.getAttribute( "ref" ), "text" );
					else throw new XMLException( "Element declaration has neither a name nor a ref attribute!" );
				}
				else if( nodeName.equals( prefix + "attributeGroup" )) {
					qualifiedName = node.getAttribute( "ref" );
					unqualifiedName = qualifiedName.substring(qualifiedName.indexOf(":")+1);
					List attGps = XMLUtilities.getElementChildren( (Element) namedAttributeGroups.get(unqualifiedName) );
					for(int j=0; j<attGps.size(); j++) { 
						setAttribute( sourceElement, ((Element)attGps.get(j)).getAttribute( "name" ), "text" );
					}
				}
				else if( nodeName.equals( prefix + "group" ) || nodeName.equals( prefix + "sequence" ) || nodeName.equals( prefix + "choice" ) || nodeName.equals( prefix + "all" ))
					processGroupContentDeclaration( sourceDoc, node, sourceElement );
				else if( nodeName.equals( prefix + "anyAttribute" ))
					setAttribute( sourceElement, "anyAttribute", "text" );
				else throw new XMLException( "Unexpected declaration: " + nodeName );
			}	
		} else {//restriction
			ext = (Element) getChildElementByTagName( elem, prefix + "restriction" );
			if( ext == null ) throw new XMLException("Unexpected content!");
			// The restriction element itself is treated as a complex type declaration, so its
			// children go through the same rules, including the depth limit for this element name.
			processComplexTypeDeclaration(sourceDoc, sourceElement, ext);			
		}
		logger.fine( "[XMLDSSDOMFromXSD] Finished processing complex content declaration: " + sourceElement.getNodeName() );
	}

	private static void addMixedContent( Document sourceDoc, Element sourceElement ) {
		NodeList list = sourceElement.getChildNodes();
		LinkedList lst = new LinkedList();
		// The child list is copied first because the NodeList is live and each insertBefore would
		// shift its indices. Children a, b become text, a, text, b, and the final appendChildText
		// adds a closing text node.
		int length = list.getLength();
		for( int i = 0; i < length; i++ )
			lst.add( list.item(i) );
		for( int i = 0; i < length; i++ )
			sourceElement.insertBefore( sourceDoc.createTextNode( "text" ), (Node) lst.get(i) );
		appendChildText( sourceDoc, sourceElement );
	} 
	
	/**
	 * Returns the child element satisfying the given name, null if no such child 
	 * @param elem
	 * @param childName
	 * @return the first child with the given name, or null
	 */
	private static Element getChildElementByTagName( Node elem, String childName ) {
		NodeList list = elem.getChildNodes();
		boolean found = false;
		Element ext = null;
		// The bound includes getLength(); DOM item returns null for that index, and the null check
		// skips it. Text and comment children are compared too, but their names never match a
		// prefixed tag.
		for( int i = 0; !found && i <= list.getLength(); i++) { 
			Node node1 = list.item(i);  // can be a text node
			if (node1==null) continue;
			if( node1.getNodeName().equals( childName )) {
				ext = (Element) node1;
				return ext;
			} 
		}
		return null;
	}

	/**
	 * Creates an element of the xmlDoc and adds it as a child of the given parent
	 * @param xmlDoc
	 * @param parent
	 * @param nodeName
	 * @return the appended element
	 */
	private static Element appendChildElement( Document xmlDoc, Node parent, String nodeName ) {
		Element result = (Element) parent.appendChild( xmlDoc.createElement( nodeName ));
		logger.fine( "[XMLDSSDOMFromXSD]            Created and appended element " + result.getNodeName() );
		return result;
	}
	
	/**
	 * Creates and adds a text node to the xmlDoc's tree
	 * @param xmlDoc
	 * @param parent
	 */
	private static void appendChildText( Document xmlDoc, Node parent ) {
		// Every text placeholder carries the literal value "text".
		parent.appendChild( xmlDoc.createTextNode( "text" ));
		logger.fine( "[XMLDSSDOMFromXSD]            Created and appended text node." );
	}

	private static void showHashMap( String msg, HashMap map ) {
		String ret = "[XMLDSSDOMFromXSD] " + msg + ": ";
		Iterator iter = map.keySet().iterator();
		while( iter.hasNext() )
			ret += iter.next() + ", ";
		logger.fine( ret );
	}
	
}
