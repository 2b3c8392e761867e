package uk.ac.ic.doc.automed.util.persist;

import com.sleepycat.bind.tuple.TupleBinding;

/**
 * Writes objects of one kind to store entries and back, and gives the key each object is stored
 * under.
 */
public abstract class AbstractObjectBinding extends TupleBinding {

    /** @return the key the object is stored under */
    public abstract PersistentKey getKey(Object o);
}
