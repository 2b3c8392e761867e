/*
 * Wraps a string id for use as a database key, encoded as UTF-8 bytes; equality and hashing follow
 * the id text, so equal ids give equal keys in hash-based collections.
 */
package uk.ac.ic.doc.automed.util.persist;

import com.sleepycat.je.DatabaseEntry;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class PersistentKey implements Serializable {

    private String _id;

    public PersistentKey(String id) {
        _id = id;
    }

    public DatabaseEntry getKeyObject() {
        DatabaseEntry theKey = null;
        try {
            // Java requires every runtime to support UTF-8, so the catch below is not reached in
            // practice.
            theKey = new DatabaseEntry(_id.getBytes("UTF-8"));
        } catch( UnsupportedEncodingException exc ) {
            //TODO logger.error()
        }
        return theKey;
    }

    public String toString() {
        return _id;
    }

    public boolean equals(Object obj) {
        PersistentKey key = (PersistentKey)obj;
        return this.toString().equals(obj.toString());
    }

    public int hashCode() {
        // A null id hashes to 0.
        return _id == null ? 0 : _id.hashCode();
    }

}
