/*
 * Holds a raw database entry with its binding and decodes it only when getValueObject is called,
 * decoding again on each call.
 */
package uk.ac.ic.doc.automed.util.persist;

import com.sleepycat.bind.EntryBinding;
import com.sleepycat.je.DatabaseEntry;

public class PersistentValue  {

    private EntryBinding _valBinder;
    private DatabaseEntry _dbVal;

    public PersistentValue(DatabaseEntry dbval, EntryBinding binding) {
        _dbVal = dbval;
        _valBinder = binding;
    }

    public Object getValueObject() {
        return _valBinder.entryToObject(_dbVal);
    }
}
