package uk.ac.ic.doc.automed.reps;

import java.util.UUID;

/**
 * The key of a PersistentObject: an id, unique among the objects of one class, and that class.
 */
public class PersistentKey
{
	private final String keyId;
	private final Class objectClass;

	public PersistentKey(String keyId, Class objectClass)
	{
		this.keyId = keyId;
		this.objectClass = objectClass;
	}

	public PersistentKey(int keyId, Class objectClass)
	{
		this(Integer.toString(keyId), objectClass);
	}

	/**
	 * @return a new id, unique across processes, for objects that have no id of their own.
	 */
	public static String getRandomID()
	{
		return UUID.randomUUID().toString();
	}

	public String getKeyId()
	{
		return keyId;
	}

	public Class getObjectClass()
	{
		return objectClass;
	}

	/**
	 * @return the id qualified by the class name, unique among the objects of all classes.
	 */
	public String getGlobalId()
	{
		return objectClass.getName() + ":" + keyId;
	}

	public boolean equals(Object o)
	{
		return o instanceof PersistentKey && getGlobalId().equals(((PersistentKey) o).getGlobalId());
	}

	public int hashCode()
	{
		return getGlobalId().hashCode();
	}

	public String toString()
	{
		return getGlobalId();
	}
}
