package uk.ac.ic.doc.automed.p2p.messages.abstractlayer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uk.ac.ic.doc.automed.p2p.protocol.P2PConstants;
import uk.ac.ic.doc.automed.p2p.tree.Root;
import uk.ac.ic.doc.automed.p2p.util.XmlHandler;

/**
 * A message between peers: a performative (ask, tell, advertise, confirm, fail, ...), the request
 * id that a reply echoes, sender, receiver ("any" for anyone), the context the message is about,
 * and a content map.<P>
 * 
 * On the wire a message is one XML document:
 * <pre>
 * &lt;message&gt;
 *     &lt;performative&gt;ask&lt;/performative&gt;&lt;request_id&gt;..&lt;/request_id&gt;&lt;sender&gt;..&lt;/sender&gt;
 *     &lt;receiver&gt;..&lt;/receiver&gt;&lt;context&gt;..&lt;/context&gt;
 *     &lt;content&gt;&lt;key&gt;text&lt;/key&gt;&lt;key&gt;&lt;list&gt;&lt;value&gt;text or list&lt;/value&gt;..&lt;/list&gt;&lt;/key&gt;..&lt;/content&gt;
 * &lt;/message&gt;
 * </pre>
 * A content value is a List, written as a list of its items, an object tree ({@link Root}), written
 * as its &lt;ObjectDefinition&gt; element, or anything else, written as its text ("null" for null);
 * text is read back as a String. {@link MessageFactory} reads the document
 * back into a message.
 */
public class AbstractMessage {

	/**
	 * Name of the document element.
	 */
	public static final String MESSAGE = "message";

	private String performative;
	private String requestId;
	private String sender;
	private String receiver;
	private String context;
	private Map content;

	/**
	 * @param content the content; null stands for no content
	 * @throws MalformedMessageException if a header field is null
	 */
	public AbstractMessage(String performative, String requestId, String sender, String receiver,
			String context, Map content) throws MalformedMessageException {
		// Every header field must be non-null; an empty string passes.
		this.performative = checkHeader(P2PConstants.PERFORMATIVE, performative);
		this.requestId = checkHeader(P2PConstants.REQUEST_ID, requestId);
		this.sender = checkHeader(P2PConstants.SENDER, sender);
		this.receiver = checkHeader(P2PConstants.RECEIVER, receiver);
		this.context = checkHeader(P2PConstants.CONTEXT, context);
		// A null content becomes an empty map, so getContent and getXMLDocument never see null. A
		// given map is stored as is, so later changes to it show in the message.
		this.content = (content == null) ? new HashMap() : content;
	}

	private static String checkHeader(String field, String value) throws MalformedMessageException {
		if (value == null)
			throw new MalformedMessageException("The message field " + field + " is compulsory and it's not given");
		return value;
	}

	public String getPerformative() {
		return performative;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getSender() {
		return sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getContext() {
		return context;
	}

	public Map getContent() {
		return content;
	}

	/**
	 * @return the message as an XML document
	 */
	public Document getXMLDocument() {
		Document doc = XmlHandler.newDocument();
		Element message = doc.createElement(MESSAGE);
		doc.appendChild(message);
		addText(doc, message, P2PConstants.PERFORMATIVE, performative);
		addText(doc, message, P2PConstants.REQUEST_ID, requestId);
		addText(doc, message, P2PConstants.SENDER, sender);
		addText(doc, message, P2PConstants.RECEIVER, receiver);
		addText(doc, message, P2PConstants.CONTEXT, context);
		Element contentElement = doc.createElement(P2PConstants.CONTENT);
		message.appendChild(contentElement);
		// Keys are written in the map's iteration order. MessageFactory reads them into a map, so
		// that order does not matter.
		for (Iterator it = content.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			// Each key becomes an element name, so it must be a valid XML name; keys such as "2x"
			// or "a b" make createElement throw a DOMException.
			Element key = doc.createElement(String.valueOf(entry.getKey()));
			contentElement.appendChild(key);
			addValue(doc, key, entry.getValue());
		}
		return doc;
	}

	private static void addText(Document doc, Element parent, String tag, String text) {
		Element element = doc.createElement(tag);
		element.appendChild(doc.createTextNode(text));
		parent.appendChild(element);
	}

	private static void addValue(Document doc, Element parent, Object value) {
		// Lists recurse, so a nested list is written as a list element inside a value element.
		if (value instanceof List) {
			Element list = doc.createElement(P2PConstants.LIST);
			parent.appendChild(list);
			for (Iterator it = ((List) value).iterator(); it.hasNext();) {
				Element item = doc.createElement(P2PConstants.VALUE);
				list.appendChild(item);
				addValue(doc, item, it.next());
			}
		} else if (value instanceof Root) {
			// The tree's root element is deep-copied into this document, because a node owned by
			// another document cannot be appended directly.
			parent.appendChild(doc.importNode(((Root) value).getXMLDocument().getDocumentElement(), true));
		} else {
			// A null value goes out as NULL_STRING and comes back as that text, not as null. Any
			// other object, e.g. Integer 5, comes back as the String "5".
			parent.appendChild(doc.createTextNode(value == null ? P2PConstants.NULL_STRING : value.toString()));
		}
	}

	/**
	 * @return the text of the message's XML document, in the platform charset
	 */
	public byte[] getBytes() {
		// String.getBytes() uses the platform default charset, so the receiving side must decode
		// with the same charset for non-ASCII text to survive.
		return XmlHandler.asString(getXMLDocument()).getBytes();
	}

	/**
	 * Writes the message's bytes to the stream and flushes it.
	 */
	public void serialise(OutputStream os) throws IOException {
		os.write(getBytes());
		os.flush();
	}

	public String toString() {
		return XmlHandler.asString(getXMLDocument());
	}
}
