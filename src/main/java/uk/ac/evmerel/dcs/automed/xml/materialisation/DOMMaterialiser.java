/*
 * Builds an XML instance document from the extents of an XML schema. A generic root element is
 * created first and the schema's top-level element instances, with their attributes, are added
 * under it. Every further schema element is then visited in document order, and its nested
 * instances, attribute values and text are queried and attached to parents already in the tree.
 * Parents are found through their AutoMedID attributes. Those IDs are then rewritten with the
 * global schema's SID and stripped, the result is printed to the inherited output file, and the
 * schema type is set to 3.
 */
package uk.ac.evmerel.dcs.automed.xml.materialisation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.xml.utilities.PrintUtility;
import uk.ac.evmerel.dcs.automed.xml.utilities.UIDUtility;
import uk.ac.evmerel.dcs.automed.xml.utilities.XMLUtilities;
import uk.ac.ic.doc.automed.reps.Schema;

public class DOMMaterialiser extends Materialiser {

	/**
	 * Instance document under construction, replaced on each materialiseSchema call; the helper
	 * methods find target elements in it by their AutoMedID.
	 */
	private DocumentImpl instanceDoc;

	public DOMMaterialiser(Schema globalSchema, Schema[] dss, String dir, String fileName,
			QueryProcessorConfiguration qpc) {
		super(globalSchema, dss, dir, fileName, qpc);
	}

	@Override
	public void materialiseSchema() throws XMLMaterialisationException {
		try {
			instanceDoc = new DocumentImpl();
			Element docElt = instanceDoc.createElement(genericRoot);
			instanceDoc.appendChild(docElt);
			// Example: with SID 7 the root gets AutoMedGenericRoot$1_7&1.
			docElt.setAttribute("AutoMedID", genericRoot + '$'
					+ 1 + '_' + _globalSchema.getSID() + '&'
					+ 1);

			TreeWalker imw = ((DocumentTraversal) _schemaUIDDoc)
					.createTreeWalker(_schemaUIDDoc, NodeFilter.SHOW_ELEMENT,
							null, false);

			imw.getRoot();

			// The walker starts at the schema UID document itself, so the first nextNode returns
			// its root element; the getRoot call above does not move it.
			Element roote = (Element) imw.nextNode();
			ArrayList list = getElementExtent(roote
					.getAttribute("AutoMedID"));
			for (int i = 0; i < list.size(); i++) {
				String s = list.get(i).toString();

				// Each extent item's text carries one delimiter character at each end. Example: a
				// wrapped book$3_7&2 gives element ID book$3_7&2 and element name book.
				String elementAutoMedID = s.substring(1, s.length() - 1);
				String elementName = elementAutoMedID.substring(0,
						elementAutoMedID.indexOf('$'));

				Element elt = (Element) (docElt
						.appendChild(instanceDoc.createElement(elementName)));
				// Provisional ID numbering instances from 1; treatAttributes overwrites it with
				// elementAutoMedID before reading the instance number back from it.
				elt.setAttribute("AutoMedID", elementName + '$'
						+ _globalSchema.getSID() + '_' + 1 + '&' + (i + 1)
);

				treatAttributes(roote, elt, elementAutoMedID);
			}

			Element ime;
			// The walker continues in document order, so a schema element's parent instances are
			// built before its own, which the UID lookups in treatNestList rely on.
			while ((ime = (Element) imw.nextNode()) != null) {
				_logger
						.finest("[DOMMaterialiser] Will materialise: <<"
								+ UIDUtility.getAutoMedID(ime.getParentNode())
								+ ","
								+ UIDUtility.getAutoMedID(ime)
								+ ">>");

				materialiseElement(ime, (Element) ime.getParentNode());
			}

			_logger.fine("[DOMMaterialiser] Will now update unique identifiers.");
			updateSchemaNameInUIDs();
			_logger
					.fine("[DOMMaterialiser] Will now serialise.");
			PrintUtility.printDocument(UIDUtility.stripUIDs(instanceDoc),
					_file);
		} catch (Exception e) {
			// The partly built document is still written to the file before the error is wrapped
			// and rethrown.
			PrintUtility.printDocument(UIDUtility.stripUIDs(instanceDoc),
					_file);
			e.printStackTrace();
			throw new XMLMaterialisationException(
					"Error during materialisation", e);
		}
		
		_logger.fine("[DOMMaterialiser] Will now change the schema type.");
		// Reached only after the document was printed without error.
		if (_globalSchema.getType() != 3)
			_globalSchema.setType(3);

		_logger.fine("[DOMMaterialiser] Finished materialisation.");
	
	}

	private void materialiseElement(Element e, Element p)
			throws XMLMaterialisationException {
		_logger.fine("[DOMMaterialiser] Materialising schema element "
				+ e.getNodeName());

		// Each result tuple pairs a parent instance ID with a child instance ID for this
		// parent-child schema edge.
		ArrayList nestedNodes = getNestListExtent(p
				.getAttribute("AutoMedID"), e
				.getAttribute("AutoMedID"));

		ArrayList attributeValues;
		Map attributes = new HashMap();
		NamedNodeMap nnmap = e.getAttributes();
		String attName;
		// Extents are queried for every schema attribute except the AutoMedID bookkeeping
		// attribute and are kept by attribute name.
		for (int i = 0; i < nnmap.getLength(); i++) {
			attName = nnmap.item(i).getNodeName();
			if (!attName.equals("AutoMedID")) {
				_logger.finest("   [DOMMaterialiser] Attribute: "
						+ attName);
				attributeValues = getAttributeExtent(e
						.getAttribute("AutoMedID"), attName);
				attributes.put(attName, attributeValues);
			}
		}

		// Nested instances are created before attributes and text are applied, because those steps
		// find their target element by the child IDs added here.
		treatNestList(nestedNodes);

		for (Iterator iter = attributes.entrySet().iterator(); iter.hasNext();) {
			Map.Entry element = (Map.Entry) iter.next();
			_logger.finest("   [DOMMaterialiser] Treating attribute "
					+ element.getKey());
			treatAttribute(element.getKey().toString(), (ArrayList) element
					.getValue());
		}

		if (XMLUtilities.hasTextNodes(e)) {
			treatText(e);
		}
	}

	/**
	 * For each tuple, the parent ID comes from l().r() and the child ID from r(), both with their
	 * end delimiters dropped. The element name is the child text from its second character up to
	 * '$'. Example: a wrapped book$3_7&2 gives name book and ID book$3_7&2, appended under the
	 * parent found by UID.
	 */
	private void treatNestList(ArrayList nestedNodes) {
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

			Node e = UIDUtility.getElementByUID(instanceDoc,
					parentAutoMedID);
			Element newElement = instanceDoc.createElement(nestedElementName);
			e.appendChild(newElement);
			newElement.setAttribute("AutoMedID",
					childAutoMedID);
		}
	}

	/**
	 * Sets one attribute on every instance named in the extent; each target element must already
	 * exist in instanceDoc or the lookup result cannot be used.
	 */
	private void treatAttribute(String attName, ArrayList attributeValues) {
		for (int i = 0; i < attributeValues.size(); i++) {

			String parentAutoMedID = ((Cell) attributeValues.get(i)).l()
					.r().text();
			parentAutoMedID = parentAutoMedID.substring(1, parentAutoMedID
					.length() - 1);
			String attValue = ((Cell) attributeValues.get(i)).r().text();
			// Drops the delimiter character at each end, as treatAttributes does.
			attValue = attValue.substring(1, attValue.length() - 1);

			Element e = (Element) UIDUtility.getElementByUID(instanceDoc,
					parentAutoMedID);
			e.setAttribute(attName, attValue);
		}
	}

	private void treatTextNL() {
		throw new NotImplementedException();
	}

	/**
	 * Each tuple of the <<id,text>> extent adds one text node, stripped of its end delimiters,
	 * after the existing children of its parent instance.
	 */
	private void treatText(Element e) throws XMLMaterialisationException {
		ArrayList textValues = getTextExtent(e
				.getAttribute("AutoMedID")
		);


		for (int i = 0; i < textValues.size(); i++) {
			_logger.fine("   [DOMMaterialiser] Tuple: "
					+ new ASG((Cell) textValues
							.get(i)));

			String parentAutoMedID = ((Cell) textValues.get(i)).l().r()
					.text();
			parentAutoMedID = parentAutoMedID.substring(1, parentAutoMedID
					.length() - 1);

			String text = ((Cell) textValues.get(i)).r().text();
			text = text.substring(1, text.length() - 1);

			Node elt = UIDUtility.getElementByUID(instanceDoc,
					parentAutoMedID);
			elt.appendChild(instanceDoc.createTextNode(text));
		}

	}

	/**
	 * Sets the attributes of top-level instance elt2 from the extents of schema element elt1. For
	 * each attribute it takes the extent entry at the instance number minus one. Example: ID
	 * person$2_5&3synth gives 3, so entry index 2 is used. This depends on the extent holding one
	 * tuple per instance, in instance order.
	 */
	private void treatAttributes(Element elt1, Element elt2,
			String elementAutoMedID) throws XMLMaterialisationException {
		String attName;
		ArrayList attributeValues;
		_logger
				.finest("[DOMMaterialiser] Treating attribute instances for element "
						+ elementAutoMedID);

		elt2.setAttribute("AutoMedID", elementAutoMedID);

		NamedNodeMap nnmap = elt1.getAttributes();
		for (int i = 0; i < nnmap.getLength(); i++) {
			attName = nnmap.item(i).getNodeName();
			_logger.finest("   [DOMMaterialiser] Attribute: "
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
	 * Keeps each UID up to and including its first '_' and from '&' onwards, with the global
	 * schema's SID inserted between them. Example: book$3_7&2 with SID 9 becomes book$3_9&2. The
	 * do-while can start at once because the first element walked is always the generic root,
	 * which has an AutoMedID.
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
