/*
 * Stores and reads Java objects in one Berkeley DB Java Edition database under string keys:
 * PersistentKey turns each key into UTF-8 bytes and the EntryBinding converts values to and from
 * entries. Database failures are logged, not thrown, so callers see null or no change. A database
 * opened with sorted duplicates can hold several values per key, which getDuplicates reads back in
 * order. iterator() keeps one shared master cursor, which removeAll and close close before they
 * touch the database.
 */
package uk.ac.ic.doc.automed.util.persist;

import com.sleepycat.bind.EntryBinding;
import com.sleepycat.je.Cursor;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.LockMode;
import com.sleepycat.je.OperationStatus;
import com.sleepycat.je.Transaction;

import java.util.Iterator;

import uk.ac.ic.doc.automed.util.Logger;

public class PersistentDB implements DuplicatePersistentHandler {

    private Database _db ;
    private String _dbName;
    private EntryBinding _valBinder ;
    /**
     * Cursor behind the latest iterator; each call to iterator() closes it and opens a new one, so
     * an earlier iterator stops working.
     */
    private Cursor _masterCursor;
    private Iterator _it;

    public PersistentDB(String dbName, Database database, EntryBinding binding) {
        _db = database;
        _valBinder = binding;
        _dbName = dbName;
    }

    public String getDatabaseName() {
        return _dbName;
    }

    public EntryBinding getObjectBinding() {
        return _valBinder;
    }

    /**
     * In a database opened with sorted duplicates this adds another value under the key; otherwise
     * it replaces the stored value.
     */
    public void put(PersistentKey key, Object obj) {
        DatabaseEntry theData = new DatabaseEntry();
        DatabaseEntry theKey = key.getKeyObject();
        _valBinder.objectToEntry(obj, theData);
        try {
            _db.put(null, theKey, theData);
        } catch( com.sleepycat.je.DatabaseException exc ) {
            Logger.error("Failed to place an object into persistent database using key " + key.toString(), exc);
        }
    }

    public Object get(PersistentKey key) {
        // retrieve the datastore from the database
        Object dbObj = null;
        try {

            DatabaseEntry theKey = key.getKeyObject();
            DatabaseEntry theData = new DatabaseEntry();
            OperationStatus retVal = _db.get(null, theKey, theData, LockMode.DEFAULT);
            // Any status other than SUCCESS, such as NOTFOUND, leaves null, so a missing key and a
            // failed read look the same.
            if( retVal == OperationStatus.SUCCESS ) {
                dbObj = _valBinder.entryToObject(theData);
            }
        } catch( com.sleepycat.je.DatabaseException exc ){
            Logger.error("Failed to get database record for key " + key.toString(), exc);
        }
        return dbObj;
    }

    /**
     * Returns every value stored under the key, in sorted duplicate order, or null if there is
     * none or the read fails.
     */
    public Object[] getDuplicates(PersistentKey key) {
        Object[] duplicates = null;
        Cursor c = null;
        try {
            DatabaseEntry theKey = key.getKeyObject();
            DatabaseEntry keyData = new DatabaseEntry();
            c = _db.openCursor(null, null);
            OperationStatus retVal = c.getSearchKey(theKey, keyData, LockMode.DEFAULT);
            if( retVal == OperationStatus.SUCCESS ) {
                // count() gives the number of values under the key where the cursor sits, so the
                // loop fills the array exactly; e.g. three values give an array of three filled at
                // positions 0, 1 and 2. If the key is absent the array stays null and the loop
                // never runs.
                duplicates = new Object[c.count()];
            }
            // if we find it
            int pos = 0;
            while( retVal ==  OperationStatus.SUCCESS ) {
                duplicates[pos++] = _valBinder.entryToObject(keyData);
                // Returns NOTFOUND after the last value for this key, which ends the loop.
                retVal = c.getNextDup(theKey,keyData,LockMode.DEFAULT);
            }
        } catch( DatabaseException e2 ) {
            Logger.error("Failed to get entries from persistent database for key " + key.toString(), e2);
        } finally {
            if( c != null ) {
                try {
                    // Closing in finally releases the cursor's locks even when a read fails;
                    // errors on close are dropped.
                    c.close();
                } catch (DatabaseException e) {}
            }
        }
        return duplicates;
    }

    public void removeDuplicates(PersistentKey key) {
        DatabaseEntry theKey = key.getKeyObject();
        try {
            // Deletes the key together with every duplicate value under it.
            _db.delete(null, theKey);
        } catch (DatabaseException exc) {
            Logger.error("Failed to place an object into persistent database using key " + key.toString(), exc);
        }
    }

    public void remove(PersistentKey key) {
        Cursor c = null;
        try {
            DatabaseEntry theKey = key.getKeyObject();
            DatabaseEntry theData = new DatabaseEntry();

            c = _db.openCursor(null,null);
            if( c.getSearchKey(theKey, theData, LockMode.DEFAULT) == OperationStatus.SUCCESS ) {
                // Deletes only the record the cursor is on, the first value in sorted order, so
                // other duplicates under the key remain.
                c.delete();
            }
        } catch( com.sleepycat.je.DatabaseException exc ) {
            Logger.error("Failed to delete entry associated with key " + key.toString(), exc);
        } finally {
            if( c != null ) {
                try {
                    c.close();
                } catch (DatabaseException e) {}
            }
        }
    }

    public Iterator iterator() {

        try {
        if( _masterCursor != null ) {
            _masterCursor.close();
        }
        // A fresh cursor starts before the first record, so iteration begins from the start.
        _masterCursor = _db.openCursor(null,null);
        } catch (DatabaseException e)
        {
            Logger.error("Failed to manage master cursor", e);
        }

        if( _it != null ) {
            _it = null;
        }

        // anonymous implementation of Iterator class here
        _it = new Iterator(){
            // key entry filled in by the master cursor
            DatabaseEntry pkey = new DatabaseEntry();
            DatabaseEntry dbEntry=null;

            /* (non-Javadoc)
             * @see java.util.Iterator#hasNext()
             */
            public boolean hasNext() {
                OperationStatus result = OperationStatus.NOTFOUND;
                // have to set the current databasEntry to a new instance
                dbEntry = new DatabaseEntry();
                try {
                    // Each call moves the cursor one record, so hasNext must be called exactly
                    // once before each next; a second hasNext skips a record.
                    result = _masterCursor.getNext( pkey, dbEntry, LockMode.DEFAULT);
                } catch (DatabaseException e) {
                    Logger.error("Failed to move master cursor to next db entry", e);
                }
                return (result == OperationStatus.SUCCESS ) ;
            }

            /* (non-Javadoc)
             * @see java.util.Iterator#next()
             */
            public Object next() {
                Object obj = null ;
                // Before the first hasNext, dbEntry is null and next returns null.
                if( dbEntry != null ) {
                    obj = _valBinder.entryToObject(dbEntry);
                }
                return obj ;
            }

            /* (non-Javadoc)
             * @see java.util.Iterator#remove()
             */
            public void remove() {
                // NOT IMPLEMENTED FUNCTION

            }
        };
        return _it;
    }

    public void removeAll() {
        if( _db != null ) {
            try {
                // Deletes record by record: truncating needs every handle closed, and this one is
                // open (it holds the name lock truncation waits for); the master cursor, left on
                // the last record read, holds that record's lock, so it is closed first.
                if( _masterCursor != null ) _masterCursor.close();
                // The deletes run in one transaction, so they are committed together.
                Transaction t = _db.getEnvironment().beginTransaction(null, null);
                Cursor c = _db.openCursor(t, null);
                DatabaseEntry k = new DatabaseEntry(), d = new DatabaseEntry();
                while( c.getNext(k, d, LockMode.RMW) == OperationStatus.SUCCESS ) c.delete();
                c.close();
                t.commit();
            } catch( DatabaseException e ) {
                Logger.error("Failed to remove all records in database", e);
            }
        }
    }

    public void close() {
        try {
            // Berkeley DB requires cursors closed before their database is closed.
            if( _masterCursor != null ) _masterCursor.close();
            _db.close();
        } catch (DatabaseException e) {
        }
    }
}
