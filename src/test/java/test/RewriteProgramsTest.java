/*
 * Runs the query analysis and rewriting programs through their mains and compares their printed
 * views, tuple results and variable lists with exact or partial expected text; ASGExplore is given
 * two queries as arguments.
 */
package test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.belvirix.qproc.ASGExplore;

/** J12: the query analysis and rewriting programs, run from their mains. */
class RewriteProgramsTest {

    @Test
    void testMiniConFindsTheViewsOf1975And1974() throws Exception {
        Programs.Result r = Programs.run(TestMiniCon.class);
        assertEquals(0, r.exitCode, r.output);
        // each view covers the query's subgoal alone, so each makes a view set of its own
        assertTrue(r.output.endsWith("Cached views: \ncached view set: 0\n\t[{a1 ,b1 ,c1 }|{t ,a1 }<-<<person,id>> ; "
                + "{t ,b1 }<-<<person,name>> ; {t ,c1 }<-<<person,yob>> ; ( (=) a1 1 ) ; ( (=) c1 1975 ) ]\n"
                + "cached view set: 1\n\t[{a ,b ,c }|{t ,a }<-<<person,id>> ; {t ,b }<-<<person,name>> ; "
                + "{t ,c }<-<<person,yob>> ; ( (=) a 2 ) ; ( (=) c 1974 ) ]\n\n"), r.output);
    }

    @Test
    void testRangeBasedQueryRewriterGroupsTheExtentBySubRange() throws Exception {
        Programs.Result r = Programs.run(TestRangeBasedQueryRewriter.class);
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("View: [{r ,d }|{r ,d }<-<<person,dob>> ; ( (>=) d 1970 ) ; ( (<=) d 1976 ) ]\n"
                + "\t>>>tuple result:[{1 ,1970 },{2 ,1972 },{3 ,1975 }]\n"), r.output);
        // A view whose range 1998..2000 holds no rows prints null, not an empty list.
        assertTrue(r.output.contains("( (>=) d 1998 ) ; ( (<=) d 2000 ) ]\n\t>>>tuple result:null\n"), r.output);
    }

    @Test
    void testQueryAnalyserListsTheHeadVariables() throws Exception {
        Programs.Result r = Programs.run(TestQueryAnalyser.class);
        assertEquals(0, r.exitCode, r.output);
        // The whole output is compared, so any extra printed line fails the test.
        assertEquals("Var obj: r\nVar obj: x\nVar obj: y\nHead variable index: y --> 2\n", r.output);
    }

    @Test
    void asgExampleReplacesTheConditionsOnX() throws Exception {
        Programs.Result r = Programs.run(basic.ASGExample.class);
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.endsWith("g after:\n\n[{r ,x ,y }|{r ,x }<-<<person,name>> ; {r ,x }<-<<person,dept>> ; "
                + "{r ,y }<-<<person,dob>> ; ( (<) x 't' ) ; ( (>) x 'b' ) ; ( (<) x 2 ) ; ( (>) x 100 ) ; "
                + "( (=) y 't' ) ]\n"), r.output);
    }

    @Test
    void asgExploreAnalysesAndJoinsTwoQueries() throws Exception {
        // The first query joins two staff generators on s and filters on d; the second reads
        // student names.
        Programs.Result r = Programs.run(ASGExplore.class,
                "[{n,d} | {s,n} <- <<staff,name>>; {s,d} <- <<staff,dept>>; d = 'CS']",
                "[{n} | {s,n} <- <<student,name>>]");
        assertEquals(0, r.exitCode, r.output);
        // Expects s marked shared and d not, then head variables n and d, and one staff table for
        // each generator.
        assertTrue(r.output.contains("s (shared=true) d (shared=false) \n\nHEAD-VARs\nn\nd\nTABLE-NAMEs\nstaff\nstaff\n"),
                r.output);
        // In the second query, s is bound to the student table.
        assertTrue(r.output.contains("variable s is bound to: \nstudent \n"), r.output);
        // The two queries are joined into one union with ++, starting from the first query's head.
        assertTrue(r.output.contains("*** Joining ASG objects\n( (++) [{n ,d }|"), r.output);
        // Any printed exception fails the test, even when the exit code is zero.
        assertFalse(r.output.contains("Exception"), r.output);
    }
}
