package basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.automed.qproc.cache.CacheObjectBinding;
import uk.ac.ic.doc.automed.util.persist.PersistentDBController;

/** The persistent store example writes cache items to a Berkeley DB database and reads them back. */
class PersistentDBExampleTest {

    /** The example's number for cacheDB in its list of databases. */
    private static int choice;

    @BeforeAll
    static void cacheDB() throws Exception {
        // The store is created under the tests' home, where the example looks for it.
        Programs.home();
        PersistentDBController pdbc =
                PersistentDBController.getInstance(PersistentDBController.DB_ENV_FILE_PATH, false);
        // cacheDB is created beforehand so it is listed among the databases.
        pdbc.createDB(PersistentDBController.DBN_QUERY_CACHE, true, new CacheObjectBinding());
        // The example numbers its list from 1, so the index is shifted by one.
        choice = Arrays.asList(pdbc.getDatabaseNames()).indexOf(PersistentDBController.DBN_QUERY_CACHE) + 1;
        // The controller is closed before the example runs and opens the environment itself.
        pdbc.close();
    }

    @Test
    void writesAndReadsBackEntries() throws Exception {
        // choose cacheDB, keep it, write, read one, read duplicates, read all, stop
        Programs.Result r = Programs.run(new File("."), choice + "\nn\ny\ny\ny\ny\nn\n", PersistentDBExample.class);

        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("Opening existing db cacheDB"), r.output);
        assertTrue(r.output.contains("Putting entry <<test,x4>>"), r.output);
        assertTrue(r.output.contains("Reading a SINGLE entry <<test,x1>>"), r.output);
        assertTrue(r.output.contains("query: <<test,x3>>"), r.output);
        assertTrue(r.output.contains("~END~"), r.output);
    }

    @Test
    void readingDuplicatesOfAKeyNotStoredSaysNotFound() throws Exception {
        // choose cacheDB, remove it, write nothing, read duplicates only, stop
        Programs.Result r = Programs.run(new File("."), choice + "\ny\nn\nn\ny\nn\nn\n", PersistentDBExample.class);

        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("Reading the SET of entries for key <<test,x0>>"), r.output);
        assertTrue(r.output.contains("Not found!"), r.output);
        assertTrue(r.output.contains("~END~"), r.output);
    }
}
