/*
 * Runs four data warehousing tools from their mains in separate processes and checks fragments of
 * what they print. QueryDecomposer and Tools4DW.getVarAndSchemaInsideTuple are also called
 * directly. Expected queries are in the printed form of ASG.fromASG, with a space after each item.
 */
package uk.ac.evmerel.dcs.automed.dataWarehousing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import uk.ac.evmerel.dcs.automed.dataWarehousing.dlt.Lineage;
import uk.ac.evmerel.dcs.automed.dataWarehousing.dlt.TransfStep;
import uk.ac.evmerel.dcs.automed.dataWarehousing.util.QueryDecomposer;
import uk.ac.evmerel.dcs.automed.dataWarehousing.util.Tools4DW;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.ic.doc.automed.Programs;

/** The data warehousing IQL tools (J13), run from their mains. */
class IQLToolsProgramsTest {

    /**
     * Fails on a non-zero exit code, with the output as message, and otherwise returns everything
     * the main printed.
     */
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
    void queryDecomposerBindsEachSubQueryOfATupleByOneGenerator() throws Exception {
        // Each case is a query followed by the sub-queries expected, in list order. The first is
        // the query with each sub-query replaced by a $Query0_n name bound by one generator; e.g.
        // {'x', sort <<a>>} becomes [{'x',X1}|X1<-$Query0_1] plus ( sort <<a>> ). The third case
        // is split again inside: avg's list becomes $Query0_3, and its map becomes $Query0_4.
        String[][] cases = {
            {"{'x', sort <<a>>}", "[{'x' ,X1 }|X1<-$Query0_1 ]", "( sort <<a>> )"},
            {"{sort <<a>>, sort <<b>>}", "[{X1 ,X2 }|X1<-$Query0_1 ; X2<-$Query0_2 ]", "( sort <<a>> )", "( sort <<b>> )"},
            {"[{'s',avg [s|{n,s}<-<<s,p>>]}]", "[$Query0_1]", "[{'s' ,X2 }|X2<-$Query0_2 ]", "( avg $Query0_3 )",
                "( map (lambda {n ,s } s) $Query0_4 )", "[{n ,s }|{n ,s }<-<<s,p>> ]"},
            {"{1,{max[2],sort <<a>>}}", "[{1 ,{X1 ,X2 } }|X1<-$Query0_1 ; X2<-$Query0_2 ]", "( max [2] )", "( sort <<a>> )"}};
        for (String[] c : cases) {
            java.util.List l = new QueryDecomposer().queryDecomposer(c[0]);
            for (int i = 0; i < l.size(); i++)
                assertEquals(c[i + 1], ASG.fromASG((Cell) l.get(i)), c[0]);
            // After the elements are compared, the size check catches a list shorter than the
            // case.
            assertEquals(c.length - 1, l.size(), c[0]);
        }
    }

    @Test
    void queryDecomposerKeepsEarlierSubQueriesAndExpandsALetInItsPlace() throws Exception {
        // In the first case only sub-queries are named, leaving the member filter in place. In the
        // second, the Let is removed and x inside the comprehension is replaced by $Query0_3,
        // while <<x>> and xa keep their names.
        String[][] cases = {
            // the tuple of a member filter stays in its filter
            {"[x|x<-<<a>>;(member (sort <<b>>) {x,sort <<c>>})]", "[x|x<-<<a>> ; ( member $Query0_1 {x ,$Query0_2 } ) ]",
                "( sort <<b>> )", "( sort <<c>> )"},
            // a nested Let, whose variable is also part of other names
            {"(sort <<b>>) ++ (let x = sort <<a>> in [{xa,x2}|xa<-<<x>>;x2<-x])", "( (++) $Query0_1 $Query0_2 )",
                "( sort <<b>> )", "[{xa ,x2 }|xa<-<<x>> ; x2<-$Query0_3 ]", "( sort <<a>> )"}};
        for (String[] c : cases) {
            java.util.List l = new QueryDecomposer().queryDecomposer(c[0]);
            for (int i = 0; i < l.size(); i++)
                assertEquals(c[i + 1], ASG.fromASG((Cell) l.get(i)), c[0]);
            assertEquals(c.length - 1, l.size(), c[0]);
        }
        // The second argument sets the number in the names, giving $Query2_1 instead of $Query0_1.
        assertEquals("[y|y<-$Query2_1 ]", ASG.fromASG((Cell) new QueryDecomposer().queryDecomposer("let x = sort <<a>> in [y|y<-x]", 2).get(0)));
    }

    @Test
    void tools4DWEvaluatesAComprehensionWithATrueFilter() throws Exception {
        assertTrue(output(Tools4DW.class).contains("[1.0]"));
    }

    @Test
    void everyVariableAndSchemeOfATupleIsFound() throws Exception {
        // Names come out in order of appearance, with nested tuples and lists flattened.
        assertEquals("[x, y, <<s>>]", names("{x,y,<<s>>}"));
        assertEquals("[x, y, z]", names("{x,{y,z}}"));
        // each element of a list once, and a list's tuples of three
        assertEquals("[w, x, y, z]", names("{w,[x,y,z]}"));
        assertEquals("[w, x, y, z]", names("{w,[{x,y,z}]}"));
    }

    /**
     * Each item found is a Lineage whose data prints as the variable or scheme itself.
     */
    private static String names(String tuple) throws Exception {
        java.util.List<String> l = new java.util.ArrayList<>();
        for (Object o : Tools4DW.getVarAndSchemaInsideTuple(new ASG(tuple).root()))
            l.add(((Lineage) o).getLinegeData().toString());
        return l.toString();
    }

    @Test
    void transfStepPrintsTheStepAndItsSources() throws Exception {
        String out = output(TransfStep.class);
        // TransfStep prints the step's query twice, then a blank line and each source of the step
        // on its own line.
        assertTrue(out.contains("Query= ( (++) [$Query1] [1,2,3,4] )\n( (++) [$Query1] [1,2,3,4] )\n\n$Query1\n[1,2,3,4]"),
                out);
    }

    @Test
    void lineagePrintsExtentsAndAConstrainedLineage() throws Exception {
        // The main prints two extents, then a constrained lineage whose constraint, variables and
        // extra condition are checked in two pieces.
        String out = output(Lineage.class);
        assertTrue(out.contains("e1: [1,2,2,3,4]\ne2: [2,3,5,6,7,7]\n<<mac01,mark>>: $Vc; Constaint is: {member ["), out);
        assertTrue(out.contains("{{'MA' ,'MAC01' },x }}; varStr: {k,x}\n( (!=) x 0 )"), out);
    }
}
