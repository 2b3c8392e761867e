/*
 * Rebuilds an AbstractMessage from the XML document that getXMLDocument writes. buildMessage
 * checks that the root element is a message, reads each child of the content element into a map
 * keyed by its tag, then reads the five header texts. getValue recurses to decode each value as
 * text, a list of values, or an object tree rebuilt by TreeBuilder. Anything it cannot read raises
 * MalformedMessageException.
 */
package uk.ac.ic.doc.automed.p2p.messages.abstractlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uk.ac.evmerel.dcs.automed.xml.utilities.XMLUtilities;
import uk.ac.ic.doc.automed.p2p.protocol.P2PConstants;
import uk.ac.ic.doc.automed.p2p.tree.AutoMedTreeException;
import uk.ac.ic.doc.automed.p2p.tree.TreeBuilder;
import uk.ac.ic.doc.automed.p2p.tree.TreeNode;
import uk.ac.ic.doc.automed.p2p.util.XmlHandler;

/**
 * Reads messages back from the XML documents that {@link AbstractMessage#getXMLDocument()}
 * writes.
 */
public class MessageFactory {

	public static MessageFactory newInstance() {
		return new MessageFactory();
	}

	/**
	 * @param doc a message document; null when the received text did not parse
	 * @throws MalformedMessageException if there is no document, or it is not a message
	 */
	public AbstractMessage buildMessage(Document doc) throws MalformedMessageException {
		if (doc == null)
			throw new MalformedMessageException("No XML document was received to build a message from");
		Element message = doc.getDocumentElement();
		if (!message.getTagName().equals(AbstractMessage.MESSAGE))
			throw new MalformedMessageException("The document is a " + message.getTagName() + ", not a "
					+ AbstractMessage.MESSAGE);
		Map content = new HashMap();
		// getChild throws when the content element is missing, so even a message with no content
		// needs an empty content element.
		List keys = XMLUtilities.getElementChildren(getChild(message, P2PConstants.CONTENT));
		for (int i = 0; i < keys.size(); i++) {
			Element key = (Element) keys.get(i);
			// Two content fields with the same tag leave only the later one, since put replaces
			// the earlier value.
			content.put(key.getTagName(), getValue(key));
		}
		// An empty header element gives the empty string, not null, so the constructor's null
		// check passes.
		return new AbstractMessage(getChild(message, P2PConstants.PERFORMATIVE).getTextContent(),
				getChild(message, P2PConstants.REQUEST_ID).getTextContent(),
				getChild(message, P2PConstants.SENDER).getTextContent(),
				getChild(message, P2PConstants.RECEIVER).getTextContent(),
				getChild(message, P2PConstants.CONTEXT).getTextContent(), content);
	}

	/**
	 * @return the element's text, the List its list element holds, or the Root its object tree
	 *         element holds
	 */
	private Object getValue(Element element) throws MalformedMessageException {
		List children = XMLUtilities.getElementChildren(element);
		// A value with no child elements is its text; the text "null" stays a String and is not
		// turned back into null.
		if (children.isEmpty())
			return element.getTextContent();
		Element list = (Element) children.get(0);
		// TreeBuilder reads a whole Document, so a lone object tree element is copied into a new
		// document first.
		if (children.size() == 1 && list.getTagName().equals(TreeNode.OBJECT_DEFINITION)) {
			Document tree = XmlHandler.newDocument();
			tree.appendChild(tree.importNode(list, true));
			try {
				return new TreeBuilder(tree).buildTree();
			} catch (AutoMedTreeException e) {
				throw new MalformedMessageException("The content field " + element.getTagName()
						+ " holds an object tree that cannot be read", e);
			}
		}
		// For example, two children, or one child that is neither a list nor an object tree, are
		// rejected here.
		if (children.size() > 1 || !list.getTagName().equals(P2PConstants.LIST))
			throw new MalformedMessageException("The content field " + element.getTagName()
					+ " holds neither text, a " + P2PConstants.LIST + " nor an " + TreeNode.OBJECT_DEFINITION);
		List result = new ArrayList();
		List items = XMLUtilities.getElementChildren(list);
		for (int i = 0; i < items.size(); i++) {
			Element item = (Element) items.get(i);
			if (!item.getTagName().equals(P2PConstants.VALUE))
				throw new MalformedMessageException("A " + P2PConstants.LIST + " holds a " + item.getTagName()
						+ " instead of a " + P2PConstants.VALUE);
			// Each item recurses, so a list inside a value becomes a List inside the result.
			result.add(getValue(item));
		}
		return result;
	}

	private Element getChild(Element parent, String tag) throws MalformedMessageException {
		List children = XMLUtilities.getElementChildren(parent);
		for (int i = 0; i < children.size(); i++) {
			// The first child with the tag wins; later duplicates are ignored.
			if (((Element) children.get(i)).getTagName().equals(tag))
				return (Element) children.get(i);
		}
		throw new MalformedMessageException("The message has no " + tag + " element");
	}
}
