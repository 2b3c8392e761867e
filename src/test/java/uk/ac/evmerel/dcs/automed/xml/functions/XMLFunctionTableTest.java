/*
 * Evaluates IQL built from the XML restructuring functions over literal lists. count and LComp are
 * added to an XMLFunctionTable, so comprehensions and counting can mix with those functions. eval
 * parses the string, has an Evaluator rewrite the ASG in place, and returns its printed form.
 */
package uk.ac.evmerel.dcs.automed.xml.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import uk.ac.evmerel.dcs.automed.qproc.FunctionTable;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.functions.collections.Count;
import uk.ac.evmerel.dcs.automed.qproc.functions.internal.Comprehension;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.qproc.eval.QueryEvaluationException;

/** The functions XML restructuring builds its queries from, evaluated over literal extents. */
class XMLFunctionTableTest {

    private static String eval(String iql) throws Exception {
        FunctionTable t = new XMLFunctionTable();
        t.addFunction("count", new Count());
        t.addFunction("LComp", new Comprehension());
        ASG q = new ASG(iql);
        // evaluate rewrites q itself, so printing q afterwards gives the evaluated value.
        new Evaluator(t).evaluate(q, null, new QueryProcessorConfiguration());
        return q.toString();
    }

    @Test
    void madeUpInstancesAreTheSameWhereverTheyAreMade() throws Exception {
        // generateElemUID numbers instances from 1 after &, taking the count from an integer; the
        // next line shows a list giving its length instead, here 1.
        assertEquals("['k$1&1','k$1&2']", eval("generateElemUID 'k$1' (count ['a$1_4&1','a$1_4&2'])"));
        assertEquals("['k$1&1']", eval("generateElemUID 'k$1' ['x']"));
        // the edge a-b becomes a-k-b, with the instances of k that generateElemUID makes
        assertEquals("[{'a$1_4&1' ,'k$1&1' ,'b$1_4&1' },{'a$1_4&1' ,'k$1&2' ,'b$1_4&2' }]",
                eval("skolemiseEdge [{'a$1_4&1','b$1_4&1'},{'a$1_4&1','b$1_4&2'}] <<k$1>>"));
        // With a single made-up instance p, only the first edge is kept and the edge from c&2 is
        // dropped.
        assertEquals("[{'a&1' ,'p' ,'b' }]", eval("skolemiseEdge [{'a&1','b'},{'c&2','d'}] ['p']"));
        // generateNestLists pairs the two lists by position and stops at the shorter one, so c
        // gets no partner.
        assertEquals("[{'a' ,'x' },{'b' ,'y' }]", eval("generateNestLists ['a','b','c'] ['x','y']"));
        // Items that are not pairs make skolemiseEdge fail with QueryEvaluationException.
        assertThrows(QueryEvaluationException.class, () -> eval("skolemiseEdge ['a'] <<k$1>>"));
    }

    @Test
    void renamingKeepsTheInstancePartOfAnID() throws Exception {
        // ren replaces the part before _ and keeps _4&3; the next line's renUID replaces the part
        // before & and keeps &7.
        assertEquals("'crm28$1_4&3'", eval("ren 'TIME_LAST_COMMITED$1_4&3' 'crm28$1'"));
        assertEquals("'b$2&7'", eval("renUID 'k$1&7' 'b$2'"));
        // Three renamed IDs give generateElemUID a count of 3, so three instances are made and
        // counted.
        assertEquals("3", eval("count [o|o <-(generateElemUID 'to$1' (count [(ren x 'crm28$1')|x <-['r$1_2&1','r$1_2&2','r$1_2&3']]))]"));
    }
}
