package uk.ac.evmerel.dcs.automed.dataWarehousing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import uk.ac.evmerel.dcs.automed.dataWarehousing.dlt.Lineage;
import uk.ac.evmerel.dcs.automed.dataWarehousing.dlt.TransfStep;
import uk.ac.evmerel.dcs.automed.dataWarehousing.util.QueryDecomposer;
import uk.ac.evmerel.dcs.automed.dataWarehousing.util.Tools4DW;
import uk.ac.ic.doc.automed.Programs;

/** The data warehousing IQL tools (J13), run from their mains. */
class IQLToolsProgramsTest {

    private static String output(Class main) throws Exception {
        Programs.Result r = Programs.run(main);
        assertEquals(0, r.exitCode, r.output);
        return r.output;
    }

    @Test
    void queryDecomposerKeepsATupleWhole() throws Exception {
        String out = output(QueryDecomposer.class);
        assertTrue(out.contains("query={1,2,3}\nThe List of Decomposed Queries:\n$Query0_0={1 ,2 ,3 }"), out);
    }

    @Test
    void tools4DWEvaluatesAComprehensionWithATrueFilter() throws Exception {
        assertTrue(output(Tools4DW.class).contains("[1.0]"));
    }

    @Test
    void transfStepPrintsTheStepAndItsSources() throws Exception {
        String out = output(TransfStep.class);
        assertTrue(out.contains("Query= ( (++) [$Query1] [1,2,3,4] )\n( (++) [$Query1] [1,2,3,4] )\n\n$Query1\n[1,2,3,4]"),
                out);
    }

    @Test
    void lineagePrintsExtentsAndAConstrainedLineage() throws Exception {
        String out = output(Lineage.class);
        assertTrue(out.contains("e1: [1,2,2,3,4]\ne2: [2,3,5,6,7,7]\n<<mac01,mark>>: $Vc; Constaint is: {member ["), out);
        assertTrue(out.contains("{{'MA' ,'MAC01' },x }}; varStr: {k,x}\n( (!=) x 0 )"), out);
    }
}
