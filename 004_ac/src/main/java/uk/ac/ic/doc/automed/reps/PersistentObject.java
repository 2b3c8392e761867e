package uk.ac.ic.doc.automed.reps;

import java.util.Map;

/**
 * An object that can be written out as its key plus a map of named attributes; attribute values
 * that are themselves PersistentObjects are written as references to them.
 */
public interface PersistentObject
{
	/**
	 * @return the key that identifies this object among the objects of its class.
	 */
	public PersistentKey getKey();

	/**
	 * @return the object's attributes, by name.
	 */
	public Map getPersistentAttributes();
}
