/*
 * Builds an XML instance document from schema extents, attaching every new element and text node
 * through a lookup of its parent's AutoMedID in the instance document. Top-level instances go
 * under a generic root. Each further schema element is then visited in document order: its nested
 * instances are fetched using the element's node order, its attribute extents are applied, and its
 * text extents, queried once per text node order, are appended in that order. IDs are then
 * rewritten with the global schema's SID, stripped, and printed to the output file, and the schema
 * type is set to 3.
 */
package uk.ac.evmerel.dcs.automed.xml.materialisation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.xml.utilities.PrintUtility;
import uk.ac.evmerel.dcs.automed.xml.utilities.UIDUtility;
import uk.ac.evmerel.dcs.automed.xml.utilities.XMLUtilities;
import uk.ac.ic.doc.automed.reps.Schema;

public class XMLDSSDOMMaterialiser extends XMLDSSMaterialiser {

	/**
	 * Instance document under construction, replaced on each materialiseSchema call and searched
	 * by AutoMedID whenever a child or text node is attached.
	 */
	private DocumentImpl instanceDoc;

	public XMLDSSDOMMaterialiser(Schema globalSchema, Schema[] dss,
			String dir, String fileName, QueryProcessorConfiguration qpc) {
		super(globalSchema, dss, dir, fileName, qpc);
	}

	@Override
	public void materialiseSchema() throws XMLMaterialisationException {
		try {
			instanceDoc = new DocumentImpl();
			Element docElt = instanceDoc.createElement(genericRoot);
			instanceDoc.appendChild(docElt);
			String autoMedID = genericRoot + '$'
					+ 1 + '_' + _globalSchema.getSID() + '&'
					+ 1;

			// The root's ID must be set before the loop below, because appendChild finds the
			// parent element by this ID.
			docElt.setAttribute("AutoMedID", autoMedID);

			TreeWalker imw = ((DocumentTraversal) _schemaUIDDoc)
					.createTreeWalker(_schemaUIDDoc, NodeFilter.SHOW_ELEMENT,
							null, false);

			imw.getRoot();

			// The walker starts at the schema UID document, so the first nextNode yields its root
			// element.
			Element roote = (Element) imw.nextNode();
			List list = getElementExtent(roote
					.getAttribute("AutoMedID"));
			for (int i = 0; i < list.size(); i++) {
				String s = list.get(i).toString();

				// Drops one delimiter character at each end. Example: a wrapped book$3_7&2 gives
				// ID book$3_7&2 and name book.
				String elementAutoMedID = s.substring(1, s.length() - 1);
				String elementName = elementAutoMedID.substring(0,
						elementAutoMedID.indexOf('$'));

				Element elt = (Element) appendChild(autoMedID, elementName);
				// Provisional ID; treatAttributes overwrites it with elementAutoMedID before
				// reading the instance number back.
				elt.setAttribute("AutoMedID",
						elementName + '$' + _globalSchema.getSID() + '_'
								+ 1 + '&' + (i + 1) );

				treatAttributes(roote, elt, elementAutoMedID);
			}

			Element ime;
			// Document order guarantees each parent's instances exist before a child's nest list
			// is applied to them.
			while ((ime = (Element) imw.nextNode()) != null) {
				_logger
						.finest("   [DOMMaterialiser] Will materialise: <<"
								+ UIDUtility.getAutoMedID(ime.getParentNode())
								+ ","
								+ UIDUtility.getAutoMedID(ime) + ">>");
				
				materialiseElement(ime, (Element) ime.getParentNode());
			}

			_logger
					.fine("   [DOMMaterialiser] Will now update unique identifiers.");
			updateSchemaNameInUIDs();
			_logger
					.fine("   [DOMMaterialiser] Will now serialise.");
			PrintUtility.printDocument(UIDUtility.stripUIDs(instanceDoc),
					_file);
		} catch (Exception e) {
			// The partly built document is still written out before the error is wrapped and
			// rethrown.
			PrintUtility.printDocument(UIDUtility.stripUIDs(instanceDoc),
					_file);
			e.printStackTrace();
			throw new XMLMaterialisationException(
					"Error during materialisation", e);
		}
		
		_logger.fine("   [DOMMaterialiser] Will now change the schema type.");
		if (_globalSchema.getType() != 3)
			_globalSchema.setType(3);

		_logger.fine("   [DOMMaterialiser] Finished materialisation.");
	
	}

	private void materialiseElement(Element e, Element p)
			throws XMLMaterialisationException {
		_logger.fine("   [DOMMaterialiser] Processing element "
				+ e.getNodeName());

		// Parent-child instance pairs for this schema edge, queried together with e's node order
		// from XMLUtilities.getNodeOrder.
		List nestedNodes = getNestListExtent(
				XMLUtilities.getNodeOrder(e),
				p.getAttribute("AutoMedID"),
				e.getAttribute("AutoMedID"));

		List attributeValues;
		Map attributes = new HashMap();
		NamedNodeMap nnmap = e.getAttributes();
		String attName;
		// The AutoMedID bookkeeping attribute is skipped; every other schema attribute gets its
		// extent queried by name.
		for (int i = 0; i < nnmap.getLength(); i++) {
			attName = nnmap.item(i).getNodeName();
			if (!attName.equals("AutoMedID")) {
				_logger.finest("      [DOMMaterialiser] Attribute: "
						+ attName);
				attributeValues = getAttributeExtent(e
						.getAttribute("AutoMedID"), attName);
				attributes.put(attName, attributeValues);
			}
		}

		// text extents keyed by the order of each text node within the element
		Map textValues = new LinkedHashMap();
		if (XMLUtilities.hasTextNodes(e)) {
			List textNodes = XMLUtilities.getTextNodes(e);
			// Example: a text node with order 2 is stored under key "2" with the extent for order
			// 2; two text nodes reporting the same order share one key, and the later extent
			// replaces the earlier one.
			for (int i=0;i<textNodes.size();i++) {
				Node tn = (Node) textNodes.get(i);
				String so = new Integer(XMLUtilities.getNodeOrder(tn)).toString();
				_logger.finest("      [DOMMaterialiser] Text node of "
						+ e.getNodeName() + " with order "+so);
				textValues.put(so, 
				getTextExtent(e.getAttribute("AutoMedID"), 
						        so));
			}
		}

		// Nested instances are created first, because attributes and text are later attached by
		// looking up the child IDs added here.
		treatNestList(nestedNodes);

		for (Iterator iter = attributes.entrySet().iterator(); iter.hasNext();) {
			Map.Entry element = (Map.Entry) iter.next();
			_logger.finest("      [DOMMaterialiser] Treating attribute "
					+ element.getKey());
			treatAttribute(element.getKey().toString(), (ArrayList) element
					.getValue());
		}

		if (XMLUtilities.hasTextNodes(e)) {
			// Iterates a LinkedHashMap, so text values for different orders are appended in the
			// order of the element's text nodes.
			for (Iterator iter = textValues.entrySet().iterator(); iter.hasNext();) {
				Map.Entry element = (Map.Entry) iter.next();
				treatTextNL(element.getKey().toString(), (List) element.getValue());
			}	
		}
	}

	/**
	 * For each tuple, the parent ID comes from l().r() and the child ID from r(), both without
	 * their end delimiters. The name runs from the child text's second character up to '$'.
	 * Example: a wrapped book$3_7&2 gives element book under the parent, with ID book$3_7&2.
	 */
	private void treatNestList(List nestedNodes) {
		for (int i = 0; i < nestedNodes.size(); i++) {

			String parentAutoMedID = ((Cell) nestedNodes.get(i)).l().r()
					.text();
			parentAutoMedID = parentAutoMedID.substring(1, parentAutoMedID
					.length() - 1);
			String childAutoMedID = ((Cell) nestedNodes.get(i)).r().text();
			childAutoMedID = childAutoMedID.substring(1, childAutoMedID
					.length() - 1);
			String nestedElementName = ((Cell) nestedNodes.get(i)).r()
					.text();
			nestedElementName = nestedElementName.substring(1,
					nestedElementName.indexOf('$'));

			Element newElement = ((Element) appendChild(parentAutoMedID, nestedElementName));
			newElement.setAttribute("AutoMedID", childAutoMedID);
		}
	}

	/**
	 * Sets one attribute on each listed instance; the target element must already have been
	 * created by treatNestList or at the top level.
	 */
	private void treatAttribute(String attName, ArrayList attributeValues) {
		for (int i = 0; i < attributeValues.size(); i++) {

			String parentAutoMedID = ((Cell) attributeValues.get(i)).l()
					.r().text();
			parentAutoMedID = parentAutoMedID.substring(1, parentAutoMedID
					.length() - 1);
			String attValue = ((Cell) attributeValues.get(i)).r().text();
			// The attribute value's delimiters are removed here.
			attValue = attValue.substring(1, attValue.length() - 1);

			Element e = (Element) UIDUtility.getElementByUID(instanceDoc,
					parentAutoMedID);
			e.setAttribute(attName, attValue);
		}
	}

	/**
	 * Appends each tuple's text, stripped of its end delimiters, after the current children of its
	 * parent instance, so calls in key order keep the text nodes in order.
	 */
	private void treatTextNL(String nodeOrder, List textValues) {
		for (Iterator it = textValues.iterator();it.hasNext();) {
			Cell tuple = (Cell) it.next();
			String parentAutoMedID = tuple.l().r().text();
			parentAutoMedID = parentAutoMedID.substring(1, parentAutoMedID.length() - 1);

			String text = tuple.r().text();
			text = text.substring(1, text.length() - 1);

			appendTextChild(parentAutoMedID, text);
		}
	}

	
	/**
	 * Sets the attributes of top-level instance elt2 from elt1's extents, choosing for each
	 * attribute the entry at the instance number minus one. Example: ID person$2_5&3synth yields
	 * 3, so index 2 is read. This relies on one tuple per instance, in instance order.
	 */
	private void treatAttributes(Element elt1, Element elt2,
			String elementAutoMedID) throws XMLMaterialisationException {
		String attName;
		List attributeValues;
		_logger
				.finest("   [DOMMaterialiser] Treating attribute instances for element "
						+ elementAutoMedID);

		elt2.setAttribute("AutoMedID", elementAutoMedID);

		NamedNodeMap nnmap = elt1.getAttributes();
		for (int i = 0; i < nnmap.getLength(); i++) {
			attName = nnmap.item(i).getNodeName();
			_logger.finest("      [DOMMaterialiser] Attribute: "
					+ attName);
			if (!attName.equals("AutoMedID")) {
				attributeValues = getAttributeExtent(elt1
						.getAttribute("AutoMedID"), attName);
				// the part after '&' is the 1-based instance number, possibly suffixed with "synth"
				String name = (String) elt2.getAttribute("AutoMedID");
				name = name.substring(name.indexOf('&') + 1);
				if (name.endsWith("synth"))
					name = name.substring(0,name.indexOf("synth"));
				
				String namedItem = ((Cell) attributeValues
						.get(Integer.parseInt(name) - 1))
						.r().text();

				elt2.setAttribute(attName, namedItem.substring(1, namedItem
						.length() - 1));
			}
		}
	}

	/**
	 * Appends a new empty element under the instance found by parentID; the caller sets the
	 * child's AutoMedID afterwards, and only then can the child be found as a parent.
	 */
	private Node appendChild(String parentID, String childName) {
		_logger.fine("      [DOMMaterialiser] Materialising element "
				+ childName + " under element " + parentID);
		Node e = UIDUtility.getElementByUID(instanceDoc, parentID);
		Element newElement = instanceDoc.createElement(childName);
		return e.appendChild(newElement);
	}

	/**
	 * Appends a text node after the existing children of the instance found by parentID.
	 */
	private Node appendTextChild(String parentID, String text) {
		_logger.fine("      [DOMMaterialiser] Materialising text value "
				+ text + " under element " + parentID);
		Node e = UIDUtility.getElementByUID(instanceDoc, parentID);
		Node newNode = instanceDoc.createTextNode(text);
		return e.appendChild(newNode);
	}

	/**
	 * Keeps each UID through its first '_' and from '&' onwards, with the SID put between them.
	 * Example: book$3_7&2 with SID 9 becomes book$3_9&2. The first element walked is the generic
	 * root, so the do-while always starts on a node with an AutoMedID.
	 */
	private void updateSchemaNameInUIDs() {
		TreeWalker imw = ((DocumentTraversal) instanceDoc).createTreeWalker(
				instanceDoc, NodeFilter.SHOW_ELEMENT, null, false);

		imw.getRoot();

		Node ime = imw.nextNode();
		Node uid;
		String newUID;

		// replace the schema id between the first '_' and the '&' of each UID
		do {
			uid = ime.getAttributes().getNamedItem("AutoMedID");

			newUID = uid.getNodeValue().substring(0,
					uid.getNodeValue().indexOf('_') + 1);
			newUID = newUID + _globalSchema.getSID()
					+ uid.getNodeValue().substring(
							uid.getNodeValue().indexOf('&'),
							uid.getNodeValue().length());

			uid.setNodeValue(newUID);
		} while ((ime = (Element) imw.nextNode()) != null);
	}
}
