/*
 * Runs IQL through QueryProcessor.process with no schemas and only literal collections, comparing
 * printed results. One case calls GQP directly. Errors must surface as QProcException. An XQuery
 * translator is also checked against a small DOM whose AutoMedID attributes name the schemes.
 */
package uk.ac.evmerel.dcs.automed.qproc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.translators.xquery.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.translators.xquery.XQuery2IQL;
import uk.ac.ic.doc.automed.qproc.eval.QueryEvaluationException;
import uk.ac.ic.doc.automed.reps.Schema;

/** IQL over literal collections through the whole query processor, with no data source. */
class QueryProcessorTest {

    private static String process(String iql, QueryProcessorConfiguration qpc) throws Exception {
        // With null inputs and an empty schema array, no data source is involved and the printed
        // result is returned.
        return new QueryProcessor().process(iql, null, null, new Schema[0], null, qpc);
    }

    private static String process(String iql) throws Exception {
        return process(iql, new QueryProcessorConfiguration());
    }

    @Test
    void aggregatesComprehensionsAndGroupsGiveTheirPrintedResults() throws Exception {
        assertEquals("10", process("sum [1,2,3,4]"));
        assertEquals("4", process("count [1,2,2,3]"));
        assertEquals("[3,4,5]", process("[x|x<-[1,2,3,4,5];(>)x 2]"));
        assertEquals("[{1 ,'a' },{1 ,'b' }]", process("[{x,y}|x<-[1,2];y<-['a','b'];(=)x 1]"));
        assertEquals("[1]", process("[x|{x,y}<-[{1,2},{3,4}];(<)y 4]"));
        // Groups by the first element and sums the second: 'a' gets 1+3=4 and 'b' gets 2.
        assertEquals("[{'a' ,4 },{'b' ,2 }]", process("gc sum [{'a',1},{'b',2},{'a',3}]"));
        assertEquals("4.0", process("avg [2,4,6]"));
        assertEquals("30", process("sum (map lambda x ((*) x 10) [1,2])"));
        ASG q = new ASG("count [x|x<-[1,2,3];(>)x 1]");
        // GQP evaluates the ASG in place, so afterwards it prints as the result.
        new GQP(null, new Schema[0]).process(q);
        assertEquals("2", q.toString());
    }

    @Test
    void aVariableBoundTwiceIsEqualToItselfUnderItsWholeName() throws Exception {
        // x and x_1 are different variables, while x_1 bound twice keeps the values in both lists:
        // x<-[5] gives one binding, leaving [1,2].
        assertEquals("[1,2]", process("[x_1|x<-[5];x_1<-[1,2];x_1<-[1,2]]"));
        // my_x drawn from both lists keeps the values common to both, 2 and 3.
        assertEquals("[2,3]", process("[my_x|my_x<-[1,2,3];my_x<-[2,3,4]]"));
    }

    @Test
    void aComprehensionAsAnotherOnesHeadIsOneElementWithItsOwnVariables() throws Exception {
        assertEquals("[[1,2],[1,2]]", process("[[y | y <- [1,2]] | x <- [1,2]]"));
        // The inner y must lie in [1,2,3] and equal x or 3: x=1 gives [1,3], x=2 gives [2,3].
        assertEquals("[{1 ,[1,3] },{2 ,[2,3] }]", process("[{x, [y | y <- [1,2,3]; y <- [x,3]]} | x <- [1,2]]"));
        // the optimiser keeps it one element: a function in it, an append it is split over, a False in it
        assertEquals("[[2,4,6],[10,20,30]]", process("[[(*) x y | y <- [1,2,3]] | x <- [2,10]]"));
        assertEquals("[[2,4],[2,4]]", process("[[(+) a 1 | {a,b} <- [{1,2},{3,4}]] | x <- [1,3]]"));
        assertEquals("[[1,1],[1,2]]", process("[[y | y <- ([1] ++ [x])] | x <- [1,2]]"));
        assertEquals("[[],[]]", process("[[y | y <- [1,2]; False] | x <- [1,2]]"));
    }

    @Test
    void aTypeErrorOrAnUnknownLanguageIsAQProcException() throws Exception {
        QProcException e = assertThrows(QProcException.class, () -> process("(+) 1 'a'"));
        assertInstanceOf(QueryEvaluationException.class, e.getCause());
        QueryProcessorConfiguration qpc = new QueryProcessorConfiguration() {
            // 103 is not a known query language, so process must fail with QProcException.
            public int getQueryLanguage() {
                return 103;
            }
        };
        assertThrows(QProcException.class, () -> process("1", qpc));
    }

    @Test
    void xqueryPathsBecomeComprehensionsOverTheNestingEdges() throws Exception {
        // The AutoMedID values become the names in the schemes, e.g. <<lib$1,book$1>>.
        String uids = "<lib AutoMedID='lib$1'><book AutoMedID='book$1'><title AutoMedID='title$1'/></book></lib>";
        org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(uids)));
        XQuery2IQL t = new XQuery2IQL(new StringReader("doc(\"lib.xml\")/lib/book/title/text()"), doc);
        t.parse();
        // Each path step becomes a generator over its nesting edge, chained through the x
        // variables; text() ends at the edge to text.
        assertEquals("[t|{x0,x1}<-<<lib$1,book$1>>;{x1,x2}<-<<book$1,title$1>>;{x2,t}<-<<title$1,text>>]", t.getIQL());
        // The result is wrapped back into XML, with < escaped as &lt;.
        assertEquals("<result><title>A &lt; B</title></result>", t.translateResult(new ASG("['A < B']")));
        // A path without doc(...) and a for without a return are both parse errors.
        assertThrows(ParseException.class, () -> new XQuery2IQL(new StringReader("/lib/cd"), doc).parse());
        assertThrows(ParseException.class, () -> new XQuery2IQL(new StringReader("for $b in /lib"), doc).parse());
    }
}
