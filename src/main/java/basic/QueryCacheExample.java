package basic;

import java.awt.Window;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.ic.doc.automed.qproc.cache.DefaultQueryCache;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.LogOutputHandler;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.cache.CacheIntegrityException;
import uk.ac.ic.doc.automed.util.persist.PersistentHandler;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.belvirix.p2p.gui.CacheViewerFrame;
import uk.ac.ic.doc.belvirix.qproc.QueryAnalyser;
import uk.ac.ic.doc.belvirix.qproc.QueryIntegrityException;

import utils.AutoMedUtils;

/*

 A demo of DefaultQueryCache.
 
 Query info is passed to the cache, which persists it to the db.
 
 */

public class QueryCacheExample {

    private CacheViewerFrame _cacheViewer = null;
    /**
     * Set from the wrapper's cache before the constructor body runs.
     */
    private DefaultQueryCache _queryCache = AutoMedWrapper.getQueryCache();
    
    public QueryCacheExample() throws Exception {
        // Deserialise cache index
        _queryCache.deserialise();
        // The viewer is built after deserialising, so it opens showing the restored index.
        _cacheViewer = new CacheViewerFrame("Query cache viewer ", _queryCache);
        _cacheViewer.display();
    }

    /*
     * Generate an entry for the index with a database id and pass to cache engine to persist.
     */
    public void addEntry() throws CacheIntegrityException {
        /*
        The values shown here are just for example and are not relevant to a real query.
        */
        long rand = System.currentTimeMillis();
        // The current millis keeps query strings distinct between calls. Two calls in the same
        // millisecond produce identical strings.
        String q = "<<test,x"+rand+">>";
        String fq = "f:<<test,x"+rand+">>";
        String sq = "s:<<test,x"+rand+">>";
        String iq = "i:<<test,x"+rand+">>";
        // For rand=1000 this gives "[{1000,56555},{12111,23222}]".
        String result = "[{"+rand+","+(rand+55555)+"},{"+(rand+11111)+","+(rand+22222)+"}]";
        // Add to index manager (db)
        String id = _queryCache.addQuery(q, null);
        // Result is added as a separate call
        _queryCache.addQueryResult(id, result);
    }
    
    /*
     * Generate some test db entries from <<person,dob>>.
     */
    public void addPersonData() throws CacheIntegrityException, QueryIntegrityException, ParseException {
        // rand starts at 1 and is pre-incremented, giving r values 1 to 6 paired with years 1970
        // to 1990.
        long rand = 1L;
        String q = "[{r,d} | {r,d} <- <<person,dob>>; d >= 1970 ; d < 2000]";
        ASG asg = new ASG(q);
        final String fq = "null";
        final String sq = "null";
        final String iq = "null";
        QueryAnalyser qa = new QueryAnalyser(asg);
        // Analysis must run before addQuery, which takes the analyser and its query string.
        qa.analyse();
        // Generate unique test values for r
        ASG result = new ASG("[{"+rand+","+(1970)+"},"
                                    + "{"+(++rand)+","+(1972)+"},"
                                    + "{"+(++rand)+","+(1975)+"},"
                                    + "{"+(++rand)+","+(1980)+"},"
                                    + "{"+(++rand)+","+(1985)+"},"
                                    + "{"+(++rand)+","+(1990)+"}]");
        // Add the analysed query and its result to the cache
        String id = _queryCache.addQuery(qa.getQueryString(), qa);
        // Here the result is an ASG, while addEntry passes a String.
        _queryCache.addQueryResult(id, result);
    }

    /*
     * Remove an entry (not implemented).
     */
    public void removeEntry(String id) {
        System.out.println("Not implemented yet!");
    }
    
    /*
     * Clear all entries.
     */
    public void clear() {
        _queryCache.clear();
     }

    /*
     * View db contents.
     */
    public void viewDB() {
        // View db
        PersistentHandler ph = _queryCache.getPersistentHandler();
        // This reuses the generic printer, which casts each stored value to CacheItem.
        PersistentDBExample pdbe = new PersistentDBExample(ph);
        pdbe.viewDB();
    }

    /**
     * The JVM may never call finalize, so the viewer is only disposed if this object is collected.
     */
    public void finalize() {
        ((Window)_cacheViewer).dispose();
    }

    public static void main(String[] args) throws Exception {
        // Suppress some debugging
        Debugger.setSectionDebugLevel(10,10);
        Debugger.setSectionDebugLevel(20,10);
        Logger.setOutputHandler(new LogOutputHandler(3));
        // The constructor restores the cache and shows the viewer before any prompts.
        QueryCacheExample qcex = new QueryCacheExample();
        
        do {
            if (AutoMedUtils.dialogYesNo("Add a test entry to cache?", 1)==1) {
                qcex.addEntry();
            }
            if (AutoMedUtils.dialogYesNo("View cache DB content?", 0)==1) {
                qcex.viewDB();
            }
        } while (AutoMedUtils.dialogYesNo("Run again?", 0)==1);

        AutoMedUtils.banner("~END~");
        // Exiting explicitly also stops the open viewer window from keeping the JVM alive.
        System.exit(0);
    }

}
