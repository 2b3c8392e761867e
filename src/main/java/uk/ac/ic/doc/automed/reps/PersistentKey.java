package uk.ac.ic.doc.automed.reps;

import java.util.UUID;

/**
 * The key of a {@link PersistentObject}: an id that is unique among the objects of one class,
 * and that class. Two keys are equal when both are.
 */
public class PersistentKey {

    private final String keyId;

    private final Class objectClass;

    public PersistentKey(String keyId, Class objectClass) {
        this.keyId = keyId;
        this.objectClass = objectClass;
    }

    /** A key whose id is a repository id (mid, cid, tid...). */
    public PersistentKey(int keyId, Class objectClass) {
        this(String.valueOf(keyId), objectClass);
    }

    /** @return a new id, unique wherever it is made, for objects that have no repository id */
    public static String getRandomID() {
        return UUID.randomUUID().toString();
    }

    public String getKeyId() {
        return keyId;
    }

    public Class getObjectClass() {
        return objectClass;
    }

    /** @return the id together with the class name, unique among the objects of all classes */
    public String getGlobalId() {
        return objectClass.getName() + ":" + keyId;
    }

    public boolean equals(Object o) {
        return o instanceof PersistentKey && ((PersistentKey) o).getGlobalId().equals(getGlobalId());
    }

    public int hashCode() {
        return getGlobalId().hashCode();
    }

    public String toString() {
        return getGlobalId();
    }
}
