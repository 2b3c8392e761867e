package uk.ac.evmerel.dcs.automed.xml.wrappers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import uk.ac.evmerel.dcs.automed.qproc.QProcLogger;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.SchemeInfo;
import uk.ac.evmerel.dcs.automed.wrappers.TranslationException;
import uk.ac.evmerel.dcs.automed.xml.XMLException;
import uk.ac.evmerel.dcs.automed.xml.XMLNotFoundException;
import uk.ac.evmerel.dcs.automed.xml.utilities.UIDUtility;
import uk.ac.evmerel.dcs.automed.xml.utilities.XMLUtilities;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.AccessMethod;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.automed.wrappers.DataSourceException;
import uk.ac.ic.doc.belvirix.qproc.QuerySubGoal;

/**
 * Base of the wrappers of XML data sources. The schema of the source is its XMLDSS: a document
 * with one element per kind of element of the data, read from the data by the factory's
 * extraction method. Each element of the XMLDSS gets an ID, its AutoMedID attribute
 * '<i>name</i>$<i>n</i>' (the n-th element of that name in document order), which names its
 * schema object. An instance of element cid read from schema sid is '<i>cid</i>_<i>sid</i>&amp;<i>i</i>',
 * i counting the occurrences of the element in the data from 1.
 * <p>
 * executeIQL answers a scheme by its shape: &lt;&lt;text&gt;&gt; (textQuery), &lt;&lt;e&gt;&gt;
 * (elementQuery), &lt;&lt;p,c&gt;&gt; or &lt;&lt;order,p,c&gt;&gt; (elementElementQuery),
 * &lt;&lt;e,text&gt;&gt; or &lt;&lt;order,e,text&gt;&gt; (elementPCDataQuery) and &lt;&lt;e,a&gt;&gt;
 * with an attribute a (elementAttributeQuery); anything else goes to compositeQuery.
 */
public abstract class XMLWrapper extends AutoMedWrapper {

	protected Logger logger = QProcLogger.getLogger();

	/** The XMLDSS of the source, and the same with the AutoMedID of each element. */
	protected Document schemaDoc, schemaUIDDoc;

	/** The id and name of the schema of the source. */
	protected int sid;
	protected String sName;

	/** The items of the answer being built. */
	protected ArrayList resultList;

	protected XMLWrapper() {
	}

	/**
	 * Sets the wrapper up for the stored access method of a wrapped source: reads the source's
	 * XMLDSS again, with the factory features stored with it.
	 *
	 * @param password the password, or null for the stored one
	 */
	protected void initialiseWrapper(AccessMethod am, String password) throws DataSourceException {
		sName = am.getSchema().getName();
		sid = am.getSchema().getSID();
		super.initialiseWrapper(am, password);
	}

	/**
	 * Reads the XMLDSS of the document at url by the factory's extraction method and gives its
	 * elements their IDs; a DOM wrapper also keeps the parsed document, which it queries.
	 */
	protected void connect() throws DataSourceException {
		XMLWrapperFactory f = (XMLWrapperFactory) getAutoMedWrapperFactory();
		int method = f.getXMLDSSExtractionMethod();
		Document instance = null;
		// The data document is parsed only when a DOM wrapper queries it or DOM extraction reads
		// it. SAX, XML Schema and DTD extraction on other wrappers work from url or the
		// accompanying schema instead.
		if (this instanceof DOMWrapper || method == XMLWrapperFactory.EXTRACT_USING_DOM) {
			instance = XMLUtilities.parseFile(url, f.isFeatureInUse(XMLWrapperFactory.VALIDATING));
			if (instance == null)
				throw new DataSourceException("Cannot read the XML document " + url);
			if (this instanceof DOMWrapper)
				((DOMWrapper) this).setInputDoc(instance);
		}
		try {
			// XML Schema and DTD extraction read the accompanying schema URI. If it is unset, the
			// RuntimeException from the factory passes through uncaught rather than as a
			// DataSourceException.
			if (method == XMLWrapperFactory.EXTRACT_USING_DOM)
				schemaDoc = XMLDSSDOM.extractXMLDSSDOM(f, instance);
			else if (method == XMLWrapperFactory.EXTRACT_USING_SAX)
				schemaDoc = XMLDSSSAX.getXMLDSSSAX(url, f, true);
			else if (method == XMLWrapperFactory.EXTRACT_USING_XML_SCHEMA)
				schemaDoc = XMLDSSFromXMLSchema.getXMLDSSDoc(f.getAccompanyingSchemaURI(), url,
						f.getAccompanyingSchemaRootName());
			else if (method == XMLWrapperFactory.EXTRACT_USING_DTD)
				schemaDoc = XMLDSSFromDTD.getXMLDSSDoc(f.getAccompanyingSchemaURI(), f.getAccompanyingSchemaRootName());
			else
				throw new DataSourceException("No XMLDSS extraction method set for " + url);
		} catch (XMLException e) {
			throw new DataSourceException("Cannot read the XMLDSS of " + url, e);
		}
		// The IDs go on a deep copy, so schemaDoc itself never receives AutoMedID attributes.
		schemaUIDDoc = (Document) schemaDoc.cloneNode(true);
		assignCIDs(schemaUIDDoc);
	}

	/**
	 * Gives every element of an XMLDSS its AutoMedID, '<i>name</i>$<i>n</i>' for the n-th element
	 * of that name in document order.
	 */
	public static void assignCIDs(Document doc) {
		// One count map serves the whole tree, so numbering runs per name across the document, not
		// per parent. For example <a><b/><c><b/></c></a> gives the counts a 1, b 1, c 1 and then b
		// 2 for the nested b.
		assignCIDs(doc.getDocumentElement(), new HashMap());
	}

	private static void assignCIDs(Element e, HashMap counts) {
		// The element takes its number before its children are visited, so a parent is always
		// numbered before its descendants of the same name.
		Integer n = (Integer) counts.get(e.getNodeName());
		n = new Integer(n == null ? 1 : n.intValue() + 1);
		counts.put(e.getNodeName(), n);
		e.setAttribute("AutoMedID", e.getNodeName() + UIDUtility.separator1 + n);
		NodeList children = e.getChildNodes();
		// Only element children are visited. Text, comments and other nodes neither get an ID nor
		// change any count.
		for (int i = 0; i < children.getLength(); i++)
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
				assignCIDs((Element) children.item(i), counts);
	}

	/**
	 * @throws XMLNotFoundException if the XMLDSS has not been read
	 */
	public Document getSchemaUIDDoc() throws XMLNotFoundException {
		// The field stays null until connect or setSchemaUIDDoc has run.
		if (schemaUIDDoc == null)
			throw new XMLNotFoundException("No XMLDSS read for " + url);
		return schemaUIDDoc;
	}

	/**
	 * The document is stored as given, and assignCIDs is not run on it. Its elements must already
	 * carry AutoMedID, which the factory's insert reads.
	 */
	public void setSchemaUIDDoc(Document doc) {
		schemaUIDDoc = doc;
	}

	public void setSchemaDoc(Document doc) {
		schemaDoc = doc;
	}

	public void setSID(int sid) {
		this.sid = sid;
	}

	public ASG executeIQL(ASG query) throws DataSourceException, NotFoundException {
		try {
			if (!query.root().isScheme())
				return compositeQuery(query);
			String scheme = ((SchemeInfo) query.root().data()).getScheme();
			// The scheme's two brackets are cut off at each end before splitting on commas. For
			// example "<<3,p$1,c$1>>" splits into 3, p$1 and c$1; the 3 becomes the order and the
			// other two remain as names.
			String[] names = scheme.substring(2, scheme.length() - 2).split(",");
			int order = -1;
			// An order is recognised only with exactly three parts and an all-digit first part. A
			// two-part scheme with a numeric first part keeps it as an element name.
			if (names.length == 3 && names[0].matches("[0-9]+")) {
				order = Integer.parseInt(names[0]);
				names = new String[] {names[1], names[2]};
			}
			if (names.length == 1)
				return UIDUtility.isTextUID(names[0]) ? textQuery() : elementQuery(names[0]);
			// Four or more parts, or three parts without a numeric first part, fall through to
			// compositeQuery.
			if (names.length != 2)
				return compositeQuery(query);
			if (UIDUtility.isTextUID(names[1]) || UIDUtility.isPCDataUID(names[1]) || UIDUtility.isCDataUID(names[1]))
				return elementPCDataQuery(names[0], order);
			// An attribute that comes with an order is not answered as an attribute; it goes on to
			// elementElementQuery.
			if (UIDUtility.isAttribute(names[1]) && order == -1)
				return elementAttributeQuery(names[0], names[1]);
			return elementElementQuery(names[0], names[1], order);
		} catch (TranslationException e) {
			throw new DataSourceException("Cannot answer " + query + " from " + url, e);
		}
	}

	/**
	 * @return the absolute path of the XMLDSS element uid, "/root/a/b"
	 * @throws NotFoundException if the XMLDSS has no such element
	 */
	public String xpathForElementQuery(Document schemaUIDDoc, String uid) throws NotFoundException {
		// Schemes carry '*' where the XMLDSS has ':', matching the replacement made when the
		// schema objects were named. The '*' is turned back here before the lookup.
		Node e = UIDUtility.getElementByUID(schemaUIDDoc, uid.replace('*', ':'));
		if (e == null)
			throw new NotFoundException("No element " + uid + " in the XMLDSS of " + url);
		return XMLUtilities.getElementPathExpression((Element) e);
	}

	/**
	 * @return the instance i of element uid in this wrapper's schema, quoted
	 */
	private String instance(String uid, int i) {
		// This is the reverse mapping: the instance UID has ':' turned into '*' and is quoted as
		// an IQL string.
		return '\'' + UIDUtility.getInstUID(uid, sid, i).replace(':', '*') + '\'';
	}

	private static Cell pair(String first, String second) {
		ArrayList tuple = new ArrayList();
		tuple.add(new Cell(13, first));
		tuple.add(new Cell(13, second));
		return ASG.toASGTuple(tuple).root();
	}

	/**
	 * @param nodes text nodes
	 * @return their texts
	 */
	public ArrayList constructTextQueryResult(ArrayList nodes) {
		ArrayList result = new ArrayList();
		for (int i = 0; i < nodes.size(); i++)
			result.add(new Cell(13, '\'' + ((Node) nodes.get(i)).getNodeValue() + '\''));
		return result;
	}

	/**
	 * @return the instances 1 to count of element uid
	 */
	public ArrayList constructElementQueryResult(String uid, int count) {
		ArrayList result = new ArrayList();
		// Instances are numbered from 1; a count of 0 gives an empty list.
		for (int i = 1; i <= count; i++)
			result.add(new Cell(13, instance(uid, i)));
		return result;
	}

	/**
	 * @param elements the occurrences of element uid in the data, in document order
	 * @return a pair {instance, text} for each text child of each occurrence, and {instance, ''}
	 *         for an occurrence without text
	 */
	public ArrayList constructElementPCDataQueryResult(String uid, ArrayList elements) {
		ArrayList result = new ArrayList();
		for (int i = 0; i < elements.size(); i++) {
			// The list position gives the instance number, counted from 1. Elements must therefore
			// hold every occurrence in document order.
			String instance = instance(uid, i + 1);
			NodeList children = ((Node) elements.get(i)).getChildNodes();
			int texts = 0;
			// An occurrence with several text children, for example text, then a child element,
			// then text, yields one pair per text under the same instance.
			for (int j = 0; j < children.getLength(); j++)
				if (XMLUtilities.isTextNode(children.item(j))) {
					result.add(pair(instance, '\'' + children.item(j).getNodeValue() + '\''));
					texts++;
				}
			if (texts == 0)
				result.add(pair(instance, "''"));
		}
		return result;
	}

	/**
	 * @param values the values of attribute attr of the occurrences of element uid, in document
	 *            order, null for an occurrence without it
	 * @return a pair {instance, value} for each value
	 */
	public ArrayList constructElementAttributeQueryResult(String uid, String attr, ArrayList values) {
		ArrayList result = new ArrayList();
		// A null value still uses up its instance number, so numbers stay aligned with the
		// occurrences. For example values x, null, y give instances 1 and 3.
		for (int i = 0; i < values.size(); i++)
			if (values.get(i) != null)
				result.add(pair(instance(uid, i + 1), '\'' + (String) values.get(i) + '\''));
		return result;
	}

	/** @return the texts of the source */
	protected abstract ASG textQuery() throws TranslationException, NotFoundException;

	/** @return the instances of element uid */
	protected abstract ASG elementQuery(String uid) throws TranslationException, NotFoundException;

	/**
	 * @param order the order of the nest list, -1 for any
	 * @return the pairs {parent, child} of instances of element parent and its child elements
	 *         child
	 */
	protected abstract ASG elementElementQuery(String parent, String child, int order)
			throws TranslationException, NotFoundException;

	/**
	 * @param order the order of the nest list, -1 for any
	 * @return the pairs {instance, text} of instances of element uid and their texts
	 */
	protected abstract ASG elementPCDataQuery(String uid, int order) throws TranslationException, NotFoundException;

	/** @return the pairs {instance, value} of instances of element uid and their attribute attr */
	protected abstract ASG elementAttributeQuery(String uid, String attr) throws TranslationException, NotFoundException;

	/** @return the answer to a query that is no single scheme */
	protected abstract ASG compositeQuery(ASG query) throws TranslationException;

	/** An XML source has nothing to add to the definition of a sub-goal's schema object. */
	public void getSODefinition(QuerySubGoal generator) {
	}
}
