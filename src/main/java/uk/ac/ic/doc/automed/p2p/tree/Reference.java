package uk.ac.ic.doc.automed.p2p.tree;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import uk.ac.ic.doc.automed.reps.PersistentKey;
import uk.ac.ic.doc.automed.reps.PersistentObject;

/**
 * A field value that refers to another object of the tree by its key; it is written as
 * <code>&lt;ref class=".." id=".." global=".."/&gt;</code>.
 */
public class Reference extends Value {

	/**
	 * The object referred to; null when the reference was read from XML.
	 */
	private PersistentObject realObject;

	private boolean global;

	public Reference(PersistentObject object, boolean global) {
		// The object must be non-null, since its key is read first.
		this(object.getKey(), global);
		realObject = object;
	}

	public Reference(PersistentKey key, boolean global) {
		// The key is held as the value's id, and getKey casts it back.
		super((Object) key);
		this.global = global;
	}

	public PersistentKey getKey() {
		return (PersistentKey) getId();
	}

	public Class getObjectClass() {
		// Taken from the key, so this also works for references read from XML, which have no real
		// object.
		return getKey().getObjectClass();
	}

	public PersistentObject getRealObject() {
		return realObject;
	}

	public boolean isGlobal() {
		return global;
	}

	protected Node getXMLNode(Document doc) {
		Element element = doc.createElement(REF);
		element.setAttribute(CLASS, getObjectClass().getName());
		element.setAttribute(ID, getKey().getKeyId());
		// Written as "true" or "false".
		element.setAttribute(GLOBAL, String.valueOf(global));
		return element;
	}
}
