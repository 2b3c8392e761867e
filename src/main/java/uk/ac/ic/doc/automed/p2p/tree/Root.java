package uk.ac.ic.doc.automed.p2p.tree;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import uk.ac.ic.doc.automed.reps.PersistentObject;

/**
 * Top of an object tree: the classes of the objects the tree was made for (its main classes), and
 * the collections of all the objects it holds, those objects and every object they refer to.
 * It is written as
 * <pre>
 * &lt;ObjectDefinition&gt;&lt;MainObjectClasses&gt;..&lt;/MainObjectClasses&gt;&lt;CollectionSet&gt;..&lt;/CollectionSet&gt;&lt;/ObjectDefinition&gt;
 * </pre>
 * and read back by {@link TreeBuilder}.
 */
public class Root extends TreeNode {

	private MainObjectClasses mainObjectClasses;

	private CollectionSet collectionSet;

	public Root() {
		super(OBJECT_DEFINITION);
		mainObjectClasses = new MainObjectClasses();
		collectionSet = new CollectionSet();
		// Both children exist from construction, so the getters and getXMLNode never see null.
		placeChild(mainObjectClasses);
		placeChild(collectionSet);
		mainObjectClasses.setParent(this);
		collectionSet.setParent(this);
	}

	/**
	 * Adds a main object: its class becomes a main class, and its node joins the collection of
	 * that class.
	 */
	public void addObject(PersistentObject po) throws AutoMedTreeException {
		// The class is recorded first, so it is a main class even if building the object node
		// throws.
		mainObjectClasses.addClass(po.getKey().getObjectClass());
		collectionSet.addObject(createObjectNode(po));
	}

	/**
	 * Adds the nodes of the objects that the objects in the tree refer to, until every reference
	 * can be resolved in the tree.
	 */
	public void completeTree() throws AutoMedTreeException {
		collectionSet.completeTree();
	}

	/**
	 * @return the object node the reference names, or null if the tree does not hold it
	 */
	public AutoMedObject getAutoMedObject(Reference reference) {
		return collectionSet.getAutoMedObject(reference);
	}

	/**
	 * @param references a list of Reference
	 * @return the object nodes they name, in the same order (null where there is none)
	 */
	public List getAutoMedObjects(List references) {
		return collectionSet.getAutoMedObjects(references);
	}

	/**
	 * @return the collection of the objects of that class, or null
	 */
	public ObjectCollection getCollectionForClass(Class clazz) {
		// Collections are looked up by Class; the cast assumes every child of the set is an
		// ObjectCollection.
		return (ObjectCollection) collectionSet.getChild(clazz);
	}

	/**
	 * @return the main classes, as Class objects
	 */
	public List getMainClasses() {
		return mainObjectClasses.getClasses();
	}

	MainObjectClasses getMainObjectClasses() {
		return mainObjectClasses;
	}

	CollectionSet getCollectionSet() {
		return collectionSet;
	}

	protected boolean isValidChild(TreeNode node) {
		// A Root accepts only these two kinds of child.
		return node instanceof MainObjectClasses || node instanceof CollectionSet;
	}

	protected Node getXMLNode(Document doc) {
		Element element = doc.createElement(OBJECT_DEFINITION);
		// Main classes are always written before the collections, matching the layout documented
		// on the class.
		element.appendChild(mainObjectClasses.getXMLNode(doc));
		element.appendChild(collectionSet.getXMLNode(doc));
		return element;
	}
}
