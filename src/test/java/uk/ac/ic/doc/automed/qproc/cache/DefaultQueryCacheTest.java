/*
 * Checks DefaultQueryCache against a Berkeley DB database opened in a fresh temporary directory
 * for each test. Queries are added with a QueryAnalyser, and their results are stored under the
 * handle that addQuery returns. The tests then answer exact lookups, answer rewrites from one
 * cached view or several, and read everything back after the database is closed and opened again.
 * The last two tests check a view with no result and a cleared cache.
 */
package uk.ac.ic.doc.automed.qproc.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.util.persist.PersistentDB;
import uk.ac.ic.doc.belvirix.qproc.QueryAnalyser;
import uk.ac.ic.doc.belvirix.qproc.QueryRewriterException;

/** The query cache answers from cached results and keeps its queries in Berkeley DB. */
class DefaultQueryCacheTest {

    /**
     * JUnit gives each test a new directory, so no cached data carries over from one test to
     * another.
     */
    @TempDir
    File dbEnv;

    /**
     * Kept in a field so the test can close the environment after closing the database.
     */
    Environment env;

    Database open() {
        EnvironmentConfig ec = new EnvironmentConfig();
        ec.setAllowCreate(true);
        env = new Environment(dbEnv, ec);
        DatabaseConfig dc = new DatabaseConfig();
        dc.setAllowCreate(true);
        // Sorted duplicates let one key hold more than one value.
        dc.setSortedDuplicates(true);
        return env.openDatabase(null, "cacheDB", dc);
    }

    @Test
    void cachedQueryIsFoundAgainAfterTheCacheIsReopened() throws Exception {
        // The view is stored in the string form ASG gives it, so later lookups by that string
        // match.
        String view = new ASG("[{r,y} | {r,y} <- <<person,yob>>; y = 1975]").toString();
        Database db = open();
        DefaultQueryCache cache = DefaultQueryCache.getInstance(0);
        // Attaching the persistent handler before adding the query is what lets the query reach
        // the database.
        cache.setPersistentHandler(new PersistentDB("cacheDB", db, cache.getObjectBinding()));
        cache.addQueryResult(cache.addQuery(view, new QueryAnalyser(new ASG(view))), new ASG("[{1,1975}]"));

        assertEquals(new ASG("[{1,1975}]"), cache.getExactQuery(view));
        ASG query = new ASG("[{r,y} | {r,y} <- <<person,yob>>; y > 1971; y < 1976]");
        // The query range 1971 < y < 1976 holds 1975, so the rewrite is answered from the cached
        // result of the y = 1975 view.
        assertEquals(new ASG("[{1,1975}]"), new ASG(cache.rewrite(query, null, 5).getResultString()));
        // The database and the environment are closed so the same directory can be opened again.
        db.close();
        env.close();

        DefaultQueryCache reopened = DefaultQueryCache.getInstance(0);
        PersistentDB pdb = new PersistentDB("cacheDB", open(), reopened.getObjectBinding());
        reopened.setPersistentHandler(pdb);
        // deserialise fills the reopened cache from the database, which is where the query list
        // checked next comes from.
        reopened.deserialise();
        assertEquals(List.of(view), reopened.getCachedQueries());
        // Column 2 of the first row holds the cached result in its stored string form, with a
        // space before each comma and each closing brace.
        assertEquals("[{1 ,1975 }]", reopened.getContentObject().getRowData()[0][2]);
        pdb.close();
        env.close();
    }

    @Test
    void containmentAnswerJoinsTheResultsOfEveryViewSet() throws Exception {
        DefaultQueryCache cache = DefaultQueryCache.getInstance(0);
        // Each triple is a lower bound, an upper bound and the year put in that view's single
        // result row.
        int[][] views = {{1971, 1975, 1972}, {1975, 1979, 1977}, {1979, 1985, 1982}};
        for (int i = 0; i < views.length; i++) {
            String view = "[{x,y} | {x,y} <- <<person,yob>>; y > " + views[i][0] + "; y <= " + views[i][1] + "]";
            cache.addQueryResult(cache.addQuery(view, new QueryAnalyser(new ASG(view))),
                    new ASG("[{" + (i + 1) + "," + views[i][2] + "}]"));
        }
        ASG query = new ASG("[{x,y} | {x,y} <- <<person,yob>>; y > 1971; y <= 1979]");
        // The query (1971, 1979] is covered by the first two views, so their rows {1,1972} and
        // {2,1977} are joined; the third view's row with 1982 is left out.
        assertEquals(new ASG("[{1,1972},{2,1977}]"), new ASG(cache.rewrite(query, null, 3).createResultQuery()));
    }

    @Test
    void aViewWithNoCachedResultGivesNoRewriting() throws Exception {
        DefaultQueryCache cache = DefaultQueryCache.getInstance(0);
        String view = "[{i,n} | {i,n} <- <<staff,name>>]";
        cache.addQuery(view, new QueryAnalyser(new ASG(view)));
        // The view has no cached result, so rewriting a query over it must throw instead of giving
        // an answer.
        assertThrows(QueryRewriterException.class, () -> cache.rewrite(new ASG("[n | {i,n} <- <<staff,name>>]"), null, 5));
    }

    @Test
    void aClearedCacheAnswersNoSubQuery() throws Exception {
        DefaultQueryCache cache = DefaultQueryCache.getInstance(0);
        String view = "[{r,y} | {r,y} <- <<person,yob>>; y = 1975]";
        // The sub-query result is stored under the scheme string, and the same string is used to
        // look it up.
        cache.addSubQueryResult(cache.addQuery(view, new QueryAnalyser(new ASG(view))), "<<person,yob>>", new ASG("[{1,1975}]"));
        assertEquals(new ASG("[{1,1975}]"), cache.getExactSubQuery("<<person,yob>>"));
        cache.clear();
        // After clear, the same lookup returns null.
        assertNull(cache.getExactSubQuery("<<person,yob>>"));
    }
}
