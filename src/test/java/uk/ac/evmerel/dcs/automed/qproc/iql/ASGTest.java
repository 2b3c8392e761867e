/*
 * Exercises the IQL parser and printer through ASG and Cell: query strings are parsed into graphs,
 * walked with l(), r() and the represents checks, printed and parsed again, simplified in place by
 * IQLUtility, and rejected with ParseException when malformed. Each test builds its own ASG from a
 * literal, so the tests share no state. The round-trip test reads one query per line from the
 * iql-corpus.txt resource on the classpath.
 */
package uk.ac.evmerel.dcs.automed.qproc.iql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.jupiter.api.Test;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;

/** Parsing IQL into Cell graphs and printing it back. */
class ASGTest {

    @Test
    void everyCorpusQueryPrintsBackToAnEqualGraph() throws Exception {
        // A missing resource makes getResourceAsStream return null, and the reader constructor
        // then fails before any query is parsed.
        BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/iql-corpus.txt")));
        int n = 0;
        // n counts every line read, so the final check fails if the corpus gains or loses a query.
        for (String q; (q = in.readLine()) != null; n++) {
            ASG asg = new ASG(q);
            // Parsing the printed form again checks that toString gives parseable IQL that keeps
            // the whole graph; the second assertion checks that the printed text is stable after
            // one round trip.
            ASG back = new ASG(asg.toString());
            assertEquals(asg, back, q + " printed as " + asg);
            assertEquals(asg.toString(), back.toString(), q);
        }
        assertEquals(203, n);
    }

    @Test
    void comprehensionHasOneNodePerQualifier() throws Exception {
        Cell c = new ASG("S[{x,y} | {r,x} <- <<person,name>>; {r,y} <- <<person,dob>>; y > 1970]").root();
        assertTrue(c.representsSetComprehension());
        // The paths follow the graph as these assertions fix it: c.l().r() is the first generator,
        // c.r().r().l().r() is the filter y > 1970, and c.r().r().r() is a tuple of arity 2.
        Cell gen = c.l().r();
        assertTrue(gen.representsGenerator() && gen.l().r().representsPair());
        assertEquals("<<person,name>>", gen.r().data().toString());
        Cell filter = c.r().r().l().r();
        // The infix > is held as the function (>) applied to two arguments, with the integer 1970
        // as its right operand.
        assertTrue(filter.representsFunction("(>)", 2));
        assertEquals(1970, filter.r().getInt());
        assertEquals(2, c.r().r().r().representsTuple());
        assertEquals("[x, y]", ASGComprehension.getInstance(c).getHeadVars().toString());
    }

    @Test
    void expressionsBuildTheirShapes() throws Exception {
        Cell let = new ASG("let x = [1,2] in count x").root();
        assertTrue(let.representsLet() && let.l().r().representsList() && let.r().representsFunction("count", 1));
        assertTrue(new ASG("if (x = 'a') {1, x} B[]").root().representsFunction("if", 3));
        // one right-associative level for all infix operators; application binds tighter
        Cell ops = new ASG("f a ++ b -- c").root();
        // So f a ++ b -- c parses as (++) (f a) ((--) b c): the application of f is the left
        // operand and the -- expression is the right.
        assertTrue(ops.representsFunction("(++)", 2) && ops.l().r().representsFunction("f", 1));
        assertTrue(ops.r().representsFunction("(--)", 2));
        Cell scheme = new ASG("uni_s1:<<staff,name>>").root();
        assertTrue(scheme.isScheme());
        assertEquals("uni_s1", ((SchemeInfo) scheme.data()).getSchemaName());
        // toString prints a scheme with its schema name in a colon-delimited form, while
        // toStringOBID gives the source spelling schema:<<...>> again.
        assertEquals("::uni_s1:::<<staff,name>>:", new ASG("uni_s1:<<staff,name>>").toString());
        assertEquals("uni_s1:<<staff,name>>", new ASG("uni_s1:<<staff,name>>").toStringOBID());
    }

    @Test
    void iqlUtilitySimplifiesRangesAndQualifiers() throws Exception {
        // Nested Range bounds collapse to the outer lower and upper bounds, so Void and Any are
        // kept, and a Range whose two bounds are the same scheme becomes that scheme.
        ASG r = new ASG("[x | x <- Range (Range Void <<a>>) (Range <<b>> Any); y <- Range <<c>> <<c>>]");
        IQLUtility.simplifyRange(r.root());
        assertEquals(new ASG("[x | x <- Range Void Any; y <- <<c>>]"), r);
        // True qualifiers are dropped, and the method returns true because it changed the query.
        ASG q = new ASG("[x | True; x <- <<a>>; True]");
        assertTrue(IQLUtility.simplifyBasedOnQualifiers(q.root()));
        assertEquals(new ASG("[x | x <- <<a>>]"), q);
        // A False qualifier turns the whole set comprehension into the constructor SNil.
        ASG f = new ASG("S[x | x <- <<a>>; False]");
        IQLUtility.simplifyBasedOnQualifiers(f.root());
        assertTrue(f.root().isConstructor("SNil"));
        // The join condition k = j links keys drawn from extents of two different schemas, s1 and
        // s2; the simplifier reports a change and replaces the comprehension with Nil.
        ASG j = new ASG("[x | {k,x} <- s1:<<a,b>>; {j,y} <- s2:<<c,d>>; (=) k j]");
        assertTrue(IQLUtility.simplifyBasedOnEquijoins(j.root()) && j.root().isConstructor("Nil"));
        // Range with a single argument is rejected with QProcException rather than simplified.
        assertThrows(QProcException.class, () -> IQLUtility.simplifyRange(new ASG("Range Void").root()));
    }

    @Test
    void collectionIteratorRemovesOneAfterAnother() throws Exception {
        ASGCollection c = new ASGCollection("[1,2,3,4]");
        java.util.Iterator it = c.iterator();
        // Two next/remove pairs take out the first two elements in turn, as a list iterator would,
        // and leave [3,4].
        it.next();
        it.remove();
        it.next();
        it.remove();
        assertEquals("[3,4]", c.toString());
    }

    @Test
    void malformedInputIsAParseException() {
        // An unclosed comprehension and the symbol #, which the parser does not accept, both fail
        // during parsing.
        assertThrows(ParseException.class, () -> new ASG("[x | x <- <<a>>"));
        assertThrows(ParseException.class, () -> new ASG("x # y"));
    }
}
