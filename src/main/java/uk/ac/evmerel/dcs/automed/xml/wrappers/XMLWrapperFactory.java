package uk.ac.evmerel.dcs.automed.xml.wrappers;

import java.util.logging.Logger;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

import uk.ac.evmerel.dcs.automed.qproc.QProcLogger;
import uk.ac.evmerel.dcs.automed.xml.XMLConstants;
import uk.ac.evmerel.dcs.automed.xml.XMLException;
import uk.ac.evmerel.dcs.automed.xml.XMLNotFoundException;
import uk.ac.evmerel.dcs.automed.xml.utilities.XMLUtilities;
import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapperFactory;

/**
 * Base for factories that build AutoMed schemas in the XML model from an XMLDSS document.
 * Subclasses only pick the wrapper type; the construct fields are filled by getModel, so getModel
 * must run before insert.
 */
public abstract class XMLWrapperFactory extends AutoMedWrapperFactory{
	//
	//--------------------------------------------------------------------
	//	Properties
	//--------------------------------------------------------------------
	//

	protected Logger _logger = QProcLogger.getLogger();

	//
	//  Constructs of the XML model
	//

	private Construct element;
	/**
	 * These construct fields stay null until getModel has run; insert and getTextSO read them.
	 */
	private Construct attribute;
	private Construct nestlist;      
	private Construct text;
	private Model xml;

	private String accompSchemaURI;
	private String accompSchemaRootName;

	/**
	 * Passed as the constraint argument of every attribute and nestlist object created here.
	 */
	private static String emptyConstraint = "";
	protected int xmldssExtractionMethod = -1;

	final char separator = '$';



	//
	//--------------------------------------------------------------------
	//  Feature configuration methods
	//--------------------------------------------------------------------
	//

	final static public int VALIDATING = 1;
	/**
	 * Feature values are powers of two, so several can be combined in one int as bit flags.
	 */
	final static public int WHITESPACE_REPLACE = 2;
	final static public int WHITESPACE_COLLAPSE = 4;

	/**
	 * Names are listed in the same order as the flag bits 1, 2 and 4.
	 */
	private static final String[] featureNames =
		{"Validating", "Whitespace Replace", "Whitespace Collapse"};

	/**
	 * -1 in xmldssExtractionMethod means no method has been set yet.
	 */
	final static public int EXTRACT_USING_DOM = 1;
	final static public int EXTRACT_USING_SAX = 2;
	final static public int EXTRACT_USING_XML_SCHEMA = 3;
	final static public int EXTRACT_USING_DTD = 4;

	final public String[] getFeatureNames () {
		return featureNames;
	}

	/**
	 * Sets accompanying schema URI, if necessary.
	 * 
	 * @param accompURI accompanying schema URI, if necessary
	 */
	public void setAccompanyingSchemaURI(String accompURI) {
		accompSchemaURI = accompURI;
	}

	/**
	 * Throws instead of returning null, so callers cannot go on without a URI.
	 */
	public String getAccompanyingSchemaURI() {
		if (accompSchemaURI==null)
			throw new RuntimeException("Accompanying schema URI not set.");
		else
			return accompSchemaURI;
	}

	public void setAccompanyingSchemaRootName(String accompURIRootName) {
		accompSchemaRootName = accompURIRootName;
	}

	/**
	 * The check is on the URI, not the root name, so a set URI with an unset root name returns
	 * null.
	 */
	public String getAccompanyingSchemaRootName() {
		if (accompSchemaURI==null)
			throw new RuntimeException("Accompanying schema root name not set.");
		else
			return accompSchemaRootName;
	}

	/**
	 * Sets the xmldssExtractionMethod. Valid values for the parameter are {1, 2, 3, 4} .
	 * @param xmldssExtractionMethod  Valid values are EXTRACT_USING_DOM, 
	 * EXTRACT_USING_SAX, EXTRACT_USING_XML_SCHEMA and EXTRACT_USING_DTD .  
	 */
	public void setXMLDSSExtractionMethod (int xmldssExtractionMethod) {
		// The value is stored as given, with no check against the four EXTRACT_USING constants.
		this.xmldssExtractionMethod = xmldssExtractionMethod;
	}
	/**
	 * Gets xmldssExtractionMethod.
	 * @return The xmldssExtractionMethod  Valid values are EXTRACT_USING_DOM,
	 * EXTRACT_USING_SAX, EXTRACT_USING_XML_SCHEMA and EXTRACT_USING_DTD .
	 */
	public int getXMLDSSExtractionMethod() {
		return xmldssExtractionMethod;
	}


	/**
	 * Picks the wrapper from the concrete factory type. A subclass that is neither DOM nor SAX
	 * gets NotImplementedException.
	 */
	protected AutoMedWrapper newAutoMedWrapper() {
		if (this instanceof DOMWrapperFactory) {
			return new DOMWrapper();
		}
		if (this instanceof SAXWrapperFactory) {
			return new SAXWrapper();
		}

		throw new NotImplementedException();
	}

	public XMLWrapperFactory() {
		setModelBaseName("xml");
	}

	public final Model getModel() {
		// The result is replaced right away by Model.getModel("xml"). The call is kept for
		// whatever it does before the lookup.
		xml =  XMLUtilities.getXMLModel();
		try{
			xml = Model.getModel("xml");

			// Caches the four XML model constructs that insert and getTextSO use to build schema
			// objects.
			element   = xml.getConstruct( "xmlElement"   );
			attribute = xml.getConstruct( "xmlAttribute" );
			nestlist  = xml.getConstruct( "xmlNestList" );
			text     = xml.getConstruct( "text"   );

			return Model.getModel("xml");
		}catch (NotFoundException nfe) {
			nfe.printStackTrace();
			// The NotFoundException is printed but not chained, so callers see only this message.
			throw new RuntimeException("Error getting model.");
		}
	}


	public final Model getAutoMedModel(){
		return getModel();
	}

	/**
	 * Receives a AutoMedWrapper and gets the Schema of that wrapper.
	 * @param wr - a AutoMedWrapper
	 * @param scName - the name of a Schema
	 * @return the Schema contained in this AutoMedWrapper
	 */
	public final Schema createAutoMedSchema (AutoMedWrapper wr, String scName) {
		try {
			return wr.getSchema();
		} catch (NotFoundException e) {
			throw new InconsistentException(
					"AutoMed Wrapper does not contain a Schema", e
			);
		}
	}

	/**
	 * Populates the wrapper's schema with its XML DSS structure.
	 */
	protected void populateSchema (AutoMedWrapper wrapper) {
		try {
			((XMLWrapper) wrapper).setSID (
					wrapper.getSchema().getSID()
			);

			// Refreshes the construct fields before insertXMLDSS reads them.
			getModel();
			super.factoryInUse = true;
			insertXMLDSS ((XMLWrapper)wrapper);
		}
		catch( Exception e ) {
			// Any failure while populating is reported to the caller.
			throw new RuntimeException("Error populating schema.", e);
		}


	}



	/**
	 * Inserts the structure of the wrapper's schema UID document into
	 * the wrapper's schema.
	 */


	void insertXMLDSS( XMLWrapper wrapper )
			throws NotFoundException, XMLNotFoundException {

		xml = XMLUtilities.getXMLModel();
		Schema schema = wrapper.getSchema();
		// A null parent marks the root. Its element object is created, but no nestlist links it to
		// a parent.
		insert (wrapper.getSchemaUIDDoc(), null, schema);

	}


	/**This method populates the schema with its XML structure*/
	final void insert (Node node, SchemaObject parentSObj, Schema schema) {


		// A failure in any subtree fails the whole insertion, so no incomplete schema is given out.
		try {
			SchemaObject so = null;
			/* The document node is replaced by its document element. */
			if (node.getNodeType() == Node.DOCUMENT_NODE)
				node =  ((Document) node).getDocumentElement();
			/* The textSO is unique for the schema. */
			try {
				// Ensures the single shared <<text>> object exists before any text node points to
				// it.
				schema.getSchemaObject("<<text>>");
			}
			catch (NotFoundException nfe) {
				schema.createSchemaObject (text, new Object[] {"text"});
			}

			if (node.getNodeType()==Node.ELEMENT_NODE) {
				// Schema objects are named by the AutoMedID attribute, not the tag name. An
				// element without it throws a NullPointerException.
				String nodeName =  node.getAttributes().getNamedItem("AutoMedID").getNodeValue();
				/* ':' is replaced with '*' in the name. */

				nodeName = nodeName.replace(':', '*');

				so = schema.createSchemaObject (element, new Object[] {nodeName});

				/* The attributes should be added with the element, not with its text.
				 * So attributes are added here, but the text on the next if block. */
				if (node.hasAttributes()) {
					NamedNodeMap attrs = node.getAttributes();
					for(int i=0;i<attrs.getLength();i++){
						// Reserved XMLDSS attributes are skipped, so only data attributes become
						// xmlAttribute objects.
						if (!XMLConstants.AM_XMLDSS_ATTRIBUTES.contains(attrs.item(i).getNodeName())){
							String nodeAttrName = ((Attr)attrs.item(i)).getName();
							nodeAttrName=nodeAttrName.replace(':', '*');
							// This string is built and thrown away; it has no effect.
							new StringBuffer().append("makeCard2 <<_,<<").append(so.getValue()).append(">>,")
									.append(nodeAttrName).append(">> {0,1} {1,N}").toString();
							schema.createSchemaObject (attribute,
									new Object[] {"_",so, nodeAttrName, emptyConstraint});
						}

					}
				}
			}

			// Only child nodes get a nestlist tying them to the parent, with their position as the
			// order key.
			if (parentSObj!=null){
				switch (node.getNodeType()) {
				case Node.CDATA_SECTION_NODE:
				case Node.TEXT_NODE:
					// The order comes from the node's position among its siblings, so the same
					// child yields the same key.
					Integer xmlNodeOrder = new Integer (XMLUtilities.getNodeOrder(node));
					SchemaObject textSO = getTextSO (schema);
					new StringBuffer().append("makeCard2 <<").append(xmlNodeOrder.toString()).append(',')
							.append(parentSObj.getLabel().trim()).append(",").append(textSO.getLabel().trim())
							.append(">> {0,N} {1,1}").toString();
					schema.createSchemaObject (nestlist, new Object [] {
							xmlNodeOrder.toString(),
							parentSObj, textSO, emptyConstraint
					});
					break;
				// Uses so, the element object created above for this node.
				case Node.ELEMENT_NODE:
					xmlNodeOrder = new Integer (XMLUtilities.getNodeOrder(node));
					new StringBuffer().append("makeCard2 <<").append(xmlNodeOrder.toString()).append(',')
							.append(parentSObj.getLabel().trim()).append(",").append(so.getLabel().trim())
							.append(">> {0,N} {1,1}").toString();
					schema.createSchemaObject (nestlist, new Object [] {
							xmlNodeOrder.toString(),
							parentSObj, so, emptyConstraint
					});
					break;
				case Node.COMMENT_NODE:
				case Node.PROCESSING_INSTRUCTION_NODE:
					/* There is no construct in the AutoMed XML data model to store comments and PIs. */
					_logger.finest("Schema creation algorithm ignores comments and PIs."+node.getNodeValue());
					break;
				default:
					throw new XMLException ("What kind of node is this? Node type: "+node.getNodeType()+
							" "+node.getNodeName()+" "+node.getNodeValue());
				}
			}

			// Children are recursed with so as their parent. For text nodes so stays null, so
			// their children get no nestlist.
			if (node.hasChildNodes()) {
				for (int i=0; i < XMLUtilities.getChildCount(node); i++) {
					insert( node.getChildNodes().item(i), so, schema );
				}
			}
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (Exception e) {
			throw new RuntimeException("Cannot insert " + node.getNodeName() + " into the schema.", e);
		}

	}

	/**
	 * Finds or creates the schema's one <<text>> object. Returns null if creation fails.
	 */
	final SchemaObject getTextSO (Schema sc) {
		SchemaObject textSO = null;
		try {
			textSO = sc.getSchemaObject ("<<text>>");
		} catch (NotFoundException nfe){
			try {textSO = sc.createSchemaObject (text, new Object[] {"text"});}
			catch (Exception e) { e.printStackTrace(); }
		}
		return textSO;
	}





}
