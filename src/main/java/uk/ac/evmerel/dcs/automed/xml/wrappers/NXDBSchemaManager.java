package uk.ac.evmerel.dcs.automed.xml.wrappers;

import java.util.List;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XMLResource;

import uk.ac.evmerel.dcs.automed.xml.XMLException;
import uk.ac.evmerel.dcs.automed.xml.utilities.XMLUtilities;

/**
 * Reads the XMLDSS of a collection of a native XML database.
 */
public class NXDBSchemaManager {

	private NXDBSchemaManager() {
	}

	/**
	 * @param collectionURI the XML:DB URI of a collection whose database driver is registered
	 * @return the XMLDSS of all the documents of the collection taken together, as if they were
	 *         one document; they must have root elements of the same name
	 */
	public static Document getXMLDSS(String collectionURI) throws XMLDBException, XMLException {
		Collection col = DatabaseManager.getCollection(collectionURI);
		if (col == null)
			throw new XMLException("No collection " + collectionURI);
		// All documents' root elements are copied under one collection element, so the XMLDSS
		// extraction below sees them as one document.
		Document all = new DocumentImpl();
		Element top = all.createElement("collection");
		all.appendChild(top);
		String[] ids = col.listResources();
		for (int i = 0; i < ids.length; i++) {
			// Every resource of the collection must be an XML resource; any other kind fails this
			// cast.
			Node doc = ((XMLResource) col.getResource(ids[i])).getContentAsDOM();
			// Only the document element is imported, since a Document node cannot be appended
			// under an element.
			Node root = doc.getNodeType() == Node.DOCUMENT_NODE ? ((Document) doc).getDocumentElement() : doc;
			top.appendChild(all.importNode(root, true));
		}
		// merges the roots, which are siblings here, and what they hold
		Document dss = XMLDSSDOM.extractXMLDSSDOM(new EXISTWrapperFactory(), all);
		List roots = XMLUtilities.getElementChildren(dss.getDocumentElement());
		// Anything but exactly one child under the collection element is an error; this is where
		// the same-root-name rule is enforced.
		if (roots.size() != 1)
			throw new XMLException("The documents of " + collectionURI + " have no one root element name");
		Document xmldss = new DocumentImpl();
		// The returned XMLDSS has the merged root as its document element; the collection element
		// is dropped.
		xmldss.appendChild(xmldss.importNode((Node) roots.get(0), true));
		return xmldss;
	}
}
