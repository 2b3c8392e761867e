package uk.ac.ic.doc.automed.reps;

import java.util.Map;

/**
 * An object that can be sent to another peer as its key and a map of its attributes; the
 * classes that implement it rebuild themselves from such a map.
 */
public interface PersistentObject {

    /** @return the key that names this object among the objects of its class */
    PersistentKey getKey();

    /** @return the attributes to send, by name; values are Strings, PersistentObjects or Lists of them */
    Map getPersistentAttributes();
}
