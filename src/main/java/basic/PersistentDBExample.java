/*
 * Exercises a persistent key-value database from the console. main opens the controller's
 * environment, lets the user pick a named database, optionally removes it, and then creates or
 * reopens it with duplicate keys allowed and a CacheObjectBinding for its values. An instance
 * wraps one PersistentHandler. addTestEntries writes CacheItem values under keys derived by the
 * binding and records those keys so the single and duplicate read tests in main can reuse them.
 * viewDuplicateEntries needs the handler to be a DuplicatePersistentHandler, and viewDB walks the
 * stored values through the handler's iterator.
 */
package basic;

import java.util.Iterator;

import uk.ac.ic.doc.automed.qproc.cache.CacheObjectBinding;
import uk.ac.ic.doc.automed.util.DateUtil;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.LogOutputHandler;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.cache.CacheItem;
import uk.ac.ic.doc.automed.util.persist.DuplicatePersistentHandler;
import uk.ac.ic.doc.automed.util.persist.PersistentDB;
import uk.ac.ic.doc.automed.util.persist.PersistentDBController;
import uk.ac.ic.doc.automed.util.persist.PersistentDBException;
import uk.ac.ic.doc.automed.util.persist.PersistentHandler;
import uk.ac.ic.doc.automed.util.persist.PersistentKey;

import utils.AutoMedUtils;

/*
 * An example of using a persistent db.
 *
 * Tests read/write of values to databases
 * with or without duplicate keys.
 *
 */

public class PersistentDBExample {

    /**
     * Every read and write in this class goes through this handler; only the constructor sets it.
     */
    private PersistentHandler _pdb = null;

    public PersistentDBExample(PersistentHandler pdb) {
        // pdb - database (in) on which to perform read/write
        _pdb = pdb;
    }

    /*
     * Read a single item from database.
     */
    public void viewSingleEntry(PersistentKey pkey) {
        // Values are assumed to be CacheItem, so any other stored type fails this cast; a null
        // result is reported as not found.
        CacheItem ci = (CacheItem)_pdb.get(pkey);
        if (ci!=null)
            System.out.println(ci.toString());
        else
            System.out.println("Not found!");
    }

    /*
     * Read duplicates from database that have same relation key
     */
    public void viewDuplicateEntries(PersistentKey pkey) throws Exception {
        // Only a handler that supports duplicates can return all values for one key, so any other
        // handler is rejected with an exception before the cast.
        if (!(_pdb instanceof DuplicatePersistentHandler))
            throw new Exception("Persistent handler must be of type DuplicatePersistentHandler");
        DuplicatePersistentHandler dph = (DuplicatePersistentHandler)_pdb;
        // The values for pkey come back as an array; a null array prints "Not found!", while an
        // empty array prints nothing.
        Object[] objs = dph.getDuplicates(pkey);
        if (objs!=null) {
            for (int i=0; i<objs.length; i++) {
                CacheItem cix = (CacheItem)objs[i];
                System.out.println(cix.toString());
            }
        }
        else
            System.out.println("Not found!");
    }

    /*
     * Generate some dummy test entries (entry is of type CacheItem).
     */
    public void addTestEntries(CacheObjectBinding cob, int numItems, PersistentKey[] createdKeys) {
        // createdKeys must have at least numItems slots, or writing slot i throws. Entry i gets id
        // "i" and query strings built from "x"+i, so i=2 gives "<<test,x2>>".
        for (int i=0; i<numItems; i++) {
            CacheItem ci = new CacheItem(i+"", DateUtil.getClockRepresentation(DateUtil.getDateAsMillisecs()));
            ci.addContentItem("id", i+"");
            ci.addContentItem("query", "<<test,x"+i+">>");
            ci.addContentItem("fquery", "f:<<test,x"+i+">>");
            ci.addContentItem("squery", "s:<<test,x"+i+">>");
            ci.addContentItem("iquery", "i:<<test,x"+i+">>");
            // The second tuple adds the current time, so the result text differs between runs: i=2
            // gives "[{2,7},{now+2,12}]".
            ci.addContentItem("result", "[{" + i + "," + (i+5) + "},{"+(i+System.currentTimeMillis())+","+(i+10)+"}]");
            // Write to database
            PersistentKey pkey = cob.getKey(ci);
            // The key comes from the binding rather than being built here; recording it lets main
            // read back exactly what was written.
            createdKeys[i] = pkey;
            System.out.println("Putting entry " + pkey);
            _pdb.put(pkey, ci);
        }
    }

    /*
     * View db content.
     */
    public void viewDB() {
        Iterator eit = _pdb.iterator();
        // The entry number starts at 1 and is post-incremented inside the print.
        int i=1;
        while (eit.hasNext()) {
            System.out.println("Entry " + i++);
            System.out.println("----------");
            CacheItem ciy = (CacheItem)eit.next();
            System.out.println(ciy.toString());
        }
    }

    public static void main(String[] args) throws Exception {
        // AutoMed debugging
        Debugger.setSectionDebugLevel(0,6);
        Logger.setOutputHandler(new LogOutputHandler(3));

        // Persistent db environment
        boolean readOnly = false;
        PersistentDBController pdbc = null;
        try {
            // The environment at DB_ENV_FILE_PATH is opened writable because readOnly is false; a
            // failure is logged and then rethrown, which ends main.
            pdbc = PersistentDBController.getInstance(PersistentDBController.DB_ENV_FILE_PATH, readOnly);
        }
        catch (PersistentDBException ex) {
            Logger.error(ex);
            throw(ex);
        }

        // Select existing DB
        System.out.println("Select the cacheDB from the list below:");
        String[] dbNames = pdbc.getDatabaseNames();
        // The index returned by the list dialog selects the database name and is used as returned.
        int dbInd = AutoMedUtils.displayItemList(dbNames);
        String dbname = dbNames[dbInd];

        // DB user type configuration
        CacheObjectBinding cob = new CacheObjectBinding();
        boolean duplicateAllowed = true; // i.e. for multiple values with the same key

        // Delete old db if wanted
        boolean removed = false;
        // Removing only drops the database; the createDB call below runs either way, so the
        // removed flag changes nothing but the message.
        if (AutoMedUtils.dialogYesNo("Remove DB?", 0)==1) {
            pdbc.removeDB(dbname);
            removed = true;
        }
        if (removed) {
            // Create new db
            System.out.println("Creating a new db for " + dbname);
        }
        else {
            // Open existing db
            System.out.println("Opening existing db " + dbname);
        }
        // duplicateAllowed lets several values share one key, which the duplicate read test relies
        // on.
        PersistentDB pdb = pdbc.createDB(dbname, duplicateAllowed, cob);
        PersistentDBExample pex = new PersistentDBExample(pdb);

        // Testing options...

        do {
            // Write entries to db for current test
            int numItems = 5;
            // keys is recreated on each pass, so if writing is skipped its slots stay null and
            // both read tests fall back to the pattern key "<<test,x0>>".
            final PersistentKey keys[] = new PersistentKey[numItems];
            if (AutoMedUtils.dialogYesNo("Test writing items to db?", 0)==1) {
                System.out.println("-----------------------------------------------------------");
                System.out.println("Writing " + numItems + " test entries to " + dbname);
                System.out.println("-----------------------------------------------------------");
                pex.addTestEntries(cob, numItems, keys);
            }

            // keys[1] is the key of the second entry written in this pass, when there is one.
            if (AutoMedUtils.dialogYesNo("Test reading a SINGLE item from db?", 1)==1) {
                // Test read single
                // NB If key == null then use a pattern key
                PersistentKey sk = keys[1]!=null ? keys[1] : new PersistentKey("<<test,x0>>");
                System.out.println("-----------------------------------------------------------");
                System.out.println("Reading a SINGLE entry " + sk + " from " + dbname);
                System.out.println("-----------------------------------------------------------");
                pex.viewSingleEntry(sk);
            }

            // keys[3] is the key of the fourth entry written in this pass; reading it needs the
            // handler check in viewDuplicateEntries to pass.
            if (AutoMedUtils.dialogYesNo("Test reading DUPLICATE items from db?", 1)==1) {
                // Test read duplicates
                // NB If key == null use a pattern key
                PersistentKey skx = keys[3]!=null ? keys[3] : new PersistentKey("<<test,x0>>");
                System.out.println("------------------------------------------------------------------------");
                System.out.println("Reading the SET of entries for key " + skx + " from " + dbname);
                System.out.println("------------------------------------------------------------------------");
                pex.viewDuplicateEntries(skx);
            }

            if (AutoMedUtils.dialogYesNo("Test reading ALL items from db?", 0)==1) {
                System.out.println("-----------------------------------------------------------");
                System.out.println("Reading ALL test entries from " + dbname);
                System.out.println("-----------------------------------------------------------");
                pex.viewDB();
            }

        } while (AutoMedUtils.dialogYesNo("Run again?", 0)==1);

        AutoMedUtils.banner("~END~");
        System.exit(0);
    }

}
