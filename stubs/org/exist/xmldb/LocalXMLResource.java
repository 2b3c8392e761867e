// Stand-in written for this project, part of the embedded XML:DB driver that replaces the
// eXist client (see DatabaseImpl): an XML document of a collection, or one query result item.
package org.exist.xmldb;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XMLResource;

/**
 * An XML resource of the embedded driver. It holds either a string or a DOM node; a resource
 * made by {@link LocalCollection#createResource} is saved by
 * {@link LocalCollection#storeResource}. Query results are resources too: an element or a
 * document as markup, or plain text for text and attribute nodes and atomic values.
 * <p>
 * DOM and SAX work is done by the JDK's own XML implementation.
 */
final class LocalXMLResource implements XMLResource {

	/** The content is a whole document. */
	static final int DOCUMENT = 0;
	/** The content is one element (or comment or processing instruction) from a query. */
	static final int FRAGMENT = 1;
	/** The content is plain text: the string value of an item. */
	static final int TEXT = 2;

	private static final String NAMESPACES = "http://xml.org/sax/features/namespaces";

	private final LocalCollection parent;
	private String id;
	private String documentId;
	private int kind = DOCUMENT;
	private String content;
	private Node dom;
	private final Map<String, Boolean> saxFeatures = new HashMap<String, Boolean>();

	/** A new, empty document resource. */
	LocalXMLResource(LocalCollection parent, String id) {
		this.parent = parent;
		this.id = id;
		this.documentId = id;
	}

	/**
	 * @param id			the resource id, or null for a query result
	 * @param content		the text of the resource
	 * @param kind			DOCUMENT, FRAGMENT or TEXT
	 * @param documentId	the name of the stored document the content comes from, or null
	 */
	static LocalXMLResource forResult(LocalCollection parent, String id, String content, int kind, String documentId) {
		LocalXMLResource res = new LocalXMLResource(parent, id);
		res.content = content;
		res.kind = kind;
		res.documentId = documentId;
		return res;
	}

	void setId(String id) {
		this.id = id;
		this.documentId = id;
	}

	int getKind() {
		return kind;
	}

	public Collection getParentCollection() throws XMLDBException {
		return parent;
	}

	/**
	 * @return the document name, or null for a query result
	 */
	public String getId() throws XMLDBException {
		return id;
	}

	public String getResourceType() throws XMLDBException {
		return RESOURCE_TYPE;
	}

	/**
	 * @return the name of the stored document the content belongs to, or null when it does
	 *		   not come from a document of the database
	 */
	public String getDocumentId() throws XMLDBException {
		return documentId;
	}

	/**
	 * @return the content as a <code>String</code>: XML markup, or plain text for a text
	 *		   result; null when no content was set
	 */
	public Object getContent() throws XMLDBException {
		if (dom != null)
			return serialize(dom);
		return content;
	}

	/**
	 * @param value	a <code>String</code> of XML, or a DOM document or element
	 */
	public void setContent(Object value) throws XMLDBException {
		if (value instanceof Node) {
			setContentAsDOM((Node) value);
		} else if (value instanceof String) {
			content = (String) value;
			dom = null;
			kind = DOCUMENT;
		} else {
			throw new XMLDBException(ErrorCodes.WRONG_CONTENT_TYPE,
					"XML content must be a String or a DOM node, not " + (value == null ? "null" : value.getClass().getName()));
		}
	}

	/**
	 * @return a <code>Document</code> for a document, an <code>Element</code> (the document
	 *		   element of a new document) for an element result, or a text node for a text
	 *		   result; the DOM node itself when the content was given as DOM
	 */
	public Node getContentAsDOM() throws XMLDBException {
		if (dom != null)
			return dom;
		if (content == null)
			return null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
			factory.setNamespaceAware(true);
			if (kind == TEXT) {
				Document doc = factory.newDocumentBuilder().newDocument();
				return doc.createTextNode(content);
			}
			Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(content)));
			return (kind == DOCUMENT) ? doc : doc.getDocumentElement();
		} catch (Exception e) {
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, "Can not build a DOM of resource " + id + ": " + e.getMessage(), e);
		}
	}

	/**
	 * @param node	a <code>Document</code> or an <code>Element</code>; it is kept, not copied
	 */
	public void setContentAsDOM(Node node) throws XMLDBException {
		if (!(node instanceof Document) && !(node instanceof Element))
			throw new XMLDBException(ErrorCodes.WRONG_CONTENT_TYPE, "XML content must be a DOM document or element");
		dom = node;
		content = null;
		kind = DOCUMENT;
	}

	/**
	 * Sends the content to a SAX handler, also as lexical events when the handler is a
	 * <code>LexicalHandler</code>. A text result is sent as one run of characters.
	 */
	public void getContentAsSAX(ContentHandler handler) throws XMLDBException {
		try {
			if (dom != null) {
				TransformerFactory.newDefaultInstance().newTransformer().transform(new DOMSource(dom), new SAXResult(handler));
			} else if (content == null) {
				throw new XMLDBException(ErrorCodes.WRONG_CONTENT_TYPE, "Resource " + id + " has no content");
			} else if (kind == TEXT) {
				handler.startDocument();
				handler.characters(content.toCharArray(), 0, content.length());
				handler.endDocument();
			} else {
				SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
				factory.setNamespaceAware(getSAXFeature(NAMESPACES));
				XMLReader reader = factory.newSAXParser().getXMLReader();
				for (Map.Entry<String, Boolean> feature : saxFeatures.entrySet())
					reader.setFeature(feature.getKey(), feature.getValue().booleanValue());
				reader.setContentHandler(handler);
				if (handler instanceof LexicalHandler)
					reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
				reader.parse(new InputSource(new StringReader(content)));
			}
		} catch (XMLDBException e) {
			throw e;
		} catch (Exception e) {
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, "Can not send resource " + id + " as SAX: " + e.getMessage(), e);
		}
	}

	/**
	 * @return a handler that takes a whole document of SAX events and makes it the content
	 *		   when it receives <code>endDocument</code>
	 */
	public ContentHandler setContentAsSAX() throws XMLDBException {
		try {
			TransformerHandler builder = ((SAXTransformerFactory) TransformerFactory.newDefaultInstance()).newTransformerHandler();
			final DOMResult result = new DOMResult();
			builder.setResult(result);
			XMLFilterImpl handler = new XMLFilterImpl() {
				public void endDocument() throws SAXException {
					super.endDocument();
					dom = result.getNode();
					content = null;
					kind = DOCUMENT;
				}
			};
			handler.setContentHandler(builder);
			return handler;
		} catch (Exception e) {
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, "Can not make a SAX handler: " + e.getMessage(), e);
		}
	}

	/**
	 * Sets a feature of the SAX parser that {@link #getContentAsSAX} uses.
	 */
	public void setSAXFeature(String feature, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException {
		saxFeatures.put(feature, Boolean.valueOf(value));
	}

	/**
	 * @return the value set by {@link #setSAXFeature}; without one, true for namespaces and
	 *		   false otherwise
	 */
	public boolean getSAXFeature(String feature) throws SAXNotRecognizedException, SAXNotSupportedException {
		Boolean value = saxFeatures.get(feature);
		if (value != null)
			return value.booleanValue();
		return NAMESPACES.equals(feature);
	}

	/**
	 * Writes a DOM document or element as XML text without XML declaration, using the JDK's
	 * serializer (which also takes DOM level 1 trees).
	 */
	static String serialize(Node node) throws XMLDBException {
		try {
			Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, "Can not serialize a DOM node: " + e.getMessage(), e);
		}
	}
}
