/*
 * Checks the logical optimiser's rewrite rules on IQL strings. The helper looks the provider up by
 * class name through QueryOptimisationFactory, optimises a newly parsed ASG in place, and returns
 * its printed form. The second test also applies single PatternRules directly; apply reports
 * whether the rule matched and rewrote the cell.
 */
package uk.ac.evmerel.dcs.automed.qproc.optimise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.qproc.opti.QueryOptimisationFactory;
import uk.ac.ic.doc.automed.qproc.opti.QueryOptimisationProvider;

/** The logical optimiser, found by name as the query processor finds it. */
class OptimisationTest {

    private static String optimise(String iql) throws Exception {
        // Looking the provider up by name, rather than constructing it, goes through the same
        // factory path the query processor uses.
        QueryOptimisationProvider p = QueryOptimisationFactory.getProviderInstance(StandardOptimisationProvider.class.getName());
        ASG q = new ASG(iql);
        // optimise changes q in place, so printing q afterwards gives the optimised query.
        p.optimise(q, new QueryProcessorConfiguration());
        return q.toString();
    }

    @Test
    void constantRulesFireWhereTheyMatch() throws Exception {
        assertEquals("[x|x<-<<a>> ]", optimise("[x | x <- <<a>>] ++ Void"));
        assertEquals("0", optimise("count []"));
        assertEquals("Null", optimise("union Null <<a>>"));
        assertEquals("<<a>>", optimise("choose <<a>> (count <<b>>)"));
    }

    @Test
    void aRuleThatDoesNotMatchLeavesTheQuery() throws Exception {
        // When no rule matches, the query comes back only printed again, in prefix form with (++)
        // as the function.
        assertEquals("( (++) <<a>> <<b>> )", optimise("<<a>> ++ <<b>>"));
        PatternRule voidRule = new PatternRule("$x ++ Void", "$x");
        ASG q = new ASG("<<a>> ++ Any");
        // The pattern needs the literal Void on the right, so Any does not match, apply returns
        // false and the tree is left unchanged.
        assertFalse(voidRule.apply(q.root()));
        assertEquals("( (++) <<a>> Any )", q.toString());
        // A pattern written infix matches the same function written prefix in the query.
        assertTrue(new PatternRule("$x union Null", "Null").apply(new ASG("union <<a>> Null").root()));
    }
}
