/*
 * Tests query rewriting in two ways. Over views, each view is parsed into an analyser, a processor
 * is built for the query and a mode, and initRewriterEngine must be called before rewrite. Over an
 * extent, a list of tuples, the result maps each generated sub-range query to its bounds and its
 * entry. Two smaller tests check how a QueryDescription keeps its query text and how a head
 * variable's index is looked up.
 */
package uk.ac.ic.doc.belvirix.qproc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.wrappers.AutoMedType;

/** Rewriting queries over views (MiniCon) and over an extent (range-based). */
class QueryRewriteProcessorTest {

    /**
     * Each view selects person and year-of-birth pairs for one year, and the first test passes
     * them out of year order.
     */
    static final String V1975 = "[{r,y} | {r,y} <- <<person,yob>>; y = 1975]";
    static final String V1974 = "[{r,y} | {r,y} <- <<person,yob>>; y = 1974]";
    static final String V1977 = "[{r,y} | {r,y} <- <<person,yob>>; y = 1977]";

    /**
     * Analysers keep the order the views are given in. The mode is passed through unchanged; these
     * tests use 2, 3 and 10.
     */
    static QueryRewriterResult rewrite(String query, int mode, String... views) throws Exception {
        QueryAnalyser[] analysers = new QueryAnalyser[views.length];
        for (int i = 0; i < views.length; i++)
            analysers[i] = new QueryAnalyser(new ASG(views[i]));
        QueryRewriteProcessor qrp = new QueryRewriteProcessor(null, new ASG(query), mode);
        qrp.initRewriterEngine(analysers);
        return qrp.rewrite();
    }

    @Test
    void queryOverTwoViewsIsTheUnionOfTheViewsThatFit() throws Exception {
        // The range 1971 < y < 1976 admits 1975 and 1974 but not 1977, so two view sets are
        // expected, in the order the views were passed, joined by ++ with no remainder.
        QueryRewriterResult r = rewrite("[{r,y} | {r,y} <- <<person,yob>>; y > 1971; y < 1976]", 3,
                V1975, V1977, V1974);
        assertEquals(2, r.length());
        assertEquals(List.of(new ASG(V1975)), r.getViewSet(0));
        assertEquals(List.of(new ASG(V1974)), r.getViewSet(1));
        assertEquals(new ASG(V1975) + " ++ " + new ASG(V1974), r.createOutputQuery());
        assertNull(r.getRemainderQuery());
    }

    @Test
    void subgoalNoViewCoversIsLeftToTheRemainderQuery() throws Exception {
        // The view covers only the id generator, so the yob generator is left to a remainder whose
        // head keeps only y.
        QueryRewriterResult r = rewrite("[{x,y} | {r,x} <- <<person,id>>; {r,y} <- <<person,yob>>]", 2,
                "[{t,a} | {t,a} <- <<person,id>>]");
        assertEquals(List.of(new ASG("[{t,a} | {t,a} <- <<person,id>>]")), r.getViewSet(0));
        assertEquals(new ASG("[{y} | {r,y} <- <<person,yob>>]"), new ASG(r.getRemainderQuery()));
        // No view mentions name, so no rewriting exists and rewrite throws.
        assertThrows(RewritingNotExistException.class,
                () -> rewrite("[{r,n} | {r,n} <- <<person,name>>]", 2, V1975, V1974));
    }

    @Test
    void rangeQueryIsSplitIntoSubRangesThatPartitionItsRangeAndTheExtent() throws Exception {
        QueryRewriteProcessor qrp = new QueryRewriteProcessor(null,
                new ASG("[{r,d} | {r,d} <- <<person,dob>>; d >= 1970; d < 2000]"), 10);
        // Seven id and year tuples, all within 1970..1999.
        qrp.initRewriterEngine(new ASG("[{1,1970},{2,1972},{3,1975},{4,1980},{5,1985},{6,1990},{7,1995}]"));
        QueryRewriterResult r = qrp.rewrite();

        TreeMap<Integer, Integer> ranges = new TreeMap<>();
        List<String> tuples = new ArrayList<>();
        for (Iterator it = r.getEntries().keySet().iterator(); it.hasNext();) {
            ASG sub = (ASG) it.next();
            AutoMedType[] range = r.getRange(sub);
            int lo = (int) range[0].doubleValue(), hi = (int) range[1].doubleValue();
            ranges.put(lo, hi);
            // Each sub-query repeats the original with its own bounds, both inclusive.
            assertEquals(new ASG("[{r,d} | {r,d} <- <<person,dob>>; d >= " + lo + "; d <= " + hi + "]"), sub);
            // An entry may be null, and then it contributes no tuples.
            if (r.getEntry(sub) != null)
                for (Object t : QueryResultProducer.getAllTuples(r.getEntry(sub))) {
                    // Element 1 of a tuple is the year as a string, and element 0 is the id.
                    int d = Integer.parseInt((String) ((List) t).get(1));
                    assertTrue(lo <= d && d <= hi, d + " outside " + lo + ".." + hi);
                    tuples.add((String) ((List) t).get(0));
                }
        }
        assertEquals(1970, ranges.firstKey());
        assertEquals(2000, ranges.lastEntry().getValue());
        // Sorted by lower bound, each range must start one past the previous upper bound. For
        // example, 1970..1979 must be followed by 1980, so there are no gaps or overlaps.
        int next = 1970;
        for (Map.Entry<Integer, Integer> e : ranges.entrySet()) {
            assertEquals(next, e.getKey());
            next = e.getValue() + 1;
        }
        assertEquals(ranges.size(), r.getRangeDef("dob").length);
        // With non-overlapping ranges, seven tuples means each extent tuple was returned exactly
        // once.
        assertEquals(7, tuples.size());
    }

    @Test
    void aQueryDescriptionGivenNewTextGivesItsASG() throws Exception {
        QueryDescription qd = new QueryDescription("s", new ASG(V1975), null);
        qd.setQuery(V1977);
        assertEquals(new ASG(V1977), qd.getASGQuery());
        // a text that does not parse is kept through the description's attributes
        qd = QueryDescription.deserialise(new QueryDescription("s", "[{r,y} | ").getPersistentAttributes());
        assertEquals("[{r,y} | ", qd.getQuery());
    }

    @Test
    void aHeadVariableThatNoGeneratorBindsIsNoHeadVariable() throws Exception {
        QueryAnalyser qa = new QueryAnalyser(new ASG("[{r,z} | {r,y} <- <<person,yob>>]"));
        // r is bound by the generator and sits at head position 0, while z is bound by no
        // generator and gives -1.
        assertEquals(0, qa.getHeadVarIndex("r"));
        assertEquals(-1, qa.getHeadVarIndex("z"));
    }
}
