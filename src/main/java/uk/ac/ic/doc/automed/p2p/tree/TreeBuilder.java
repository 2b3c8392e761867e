/*
 * Rebuilds a Root from an XML document, element by element. buildTree checks the document element,
 * reads the main classes part as Values and passes each collection element to buildCollection.
 * buildCollection makes an AutoMedObject per object element, with a Field per field element.
 * buildValue turns a field's first element child into a Value, Reference or ValueList, calling
 * itself for list items. Class names are resolved with Class.forName, so each named class must be
 * loadable here.
 */
package uk.ac.ic.doc.automed.p2p.tree;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uk.ac.evmerel.dcs.automed.xml.utilities.XMLUtilities;
import uk.ac.ic.doc.automed.reps.PersistentKey;

/**
 * Reads an object tree back from the XML document that {@link TreeNode#getXMLDocument()} writes
 * for a {@link Root}.
 */
public class TreeBuilder {

	private Document doc;

	public TreeBuilder(Document doc) {
		this.doc = doc;
	}

	/**
	 * @throws AutoMedTreeException if there is no document, it is not an object tree, or it names
	 *             a class that cannot be loaded
	 */
	public Root buildTree() throws AutoMedTreeException {
		if (doc == null)
			throw new AutoMedTreeException("No XML document to build an object tree from");
		Element definition = doc.getDocumentElement();
		// The document element must be the object definition tag; any other root is refused before
		// a Root is made.
		if (!definition.getTagName().equals(TreeNode.OBJECT_DEFINITION))
			throw new AutoMedTreeException("The document is a " + definition.getTagName() + ", not an "
					+ TreeNode.OBJECT_DEFINITION);
		Root root = new Root();
		List parts = XMLUtilities.getElementChildren(definition);
		for (int i = 0; i < parts.size(); i++) {
			Element part = (Element) parts.get(i);
			// The two parts are matched by tag, so they may come in either order; any other tag
			// stops the build.
			if (part.getTagName().equals(TreeNode.MAIN_OBJECT_CLASSES)) {
				List values = XMLUtilities.getElementChildren(part);
				for (int j = 0; j < values.size(); j++)
					root.getMainObjectClasses().addChild(new Value(((Element) values.get(j)).getAttribute(TreeNode.ID)));
			} else if (part.getTagName().equals(TreeNode.COLLECTION_SET)) {
				List collections = XMLUtilities.getElementChildren(part);
				for (int j = 0; j < collections.size(); j++)
					buildCollection(root, (Element) collections.get(j));
			} else {
				throw new AutoMedTreeException("Unexpected element " + part.getTagName() + " in an object tree");
			}
		}
		return root;
	}

	private void buildCollection(Root root, Element collection) throws AutoMedTreeException {
		Class clazz = loadClass(collection.getAttribute(TreeNode.CLASS));
		List objects = XMLUtilities.getElementChildren(collection);
		for (int i = 0; i < objects.size(); i++) {
			Element object = (Element) objects.get(i);
			// Each key pairs the object's id attribute with the collection's class, so the
			// collection's class attribute sets the class of every object in it.
			AutoMedObject node = new AutoMedObject(new PersistentKey(object.getAttribute(TreeNode.ID), clazz));
			List fields = XMLUtilities.getElementChildren(object);
			for (int j = 0; j < fields.size(); j++) {
				Element field = (Element) fields.get(j);
				// Only a field's first element child is read; a field element with no child makes
				// get(0) throw an IndexOutOfBoundsException.
				node.addChild(new Field(field.getAttribute(TreeNode.ID),
						buildValue((Element) XMLUtilities.getElementChildren(field).get(0))));
			}
			root.getCollectionSet().addObject(node);
		}
	}

	private Value buildValue(Element element) throws AutoMedTreeException {
		String tag = element.getTagName();
		if (tag.equals(TreeNode.VALUE))
			return new Value(element.getAttribute(TreeNode.ID));
		if (tag.equals(TreeNode.REF))
			return new Reference(new PersistentKey(element.getAttribute(TreeNode.ID),
					loadClass(element.getAttribute(TreeNode.CLASS))),
					Boolean.valueOf(element.getAttribute(TreeNode.GLOBAL)).booleanValue());
		if (tag.equals(TreeNode.OBJECT_LIST)) {
			// Lists can nest, since each item goes through buildValue again.
			ValueList list = new ValueList(TreeNode.LIST);
			List items = XMLUtilities.getElementChildren(element);
			for (int i = 0; i < items.size(); i++)
				list.addChild(buildValue((Element) items.get(i)));
			return list;
		}
		throw new AutoMedTreeException("Unexpected element " + tag + " as a field value");
	}

	private static Class loadClass(String name) throws AutoMedTreeException {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// The ClassNotFoundException is wrapped so that callers only deal with
			// AutoMedTreeException.
			throw new AutoMedTreeException(e);
		}
	}
}
