/*
 * Feeds each of four annotation parsers an IQL query it must accept, then three queries outside
 * their grammars, which must throw.
 */
package uk.ac.evmerel.dcs.automed.qproc.annotate;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

import uk.ac.evmerel.dcs.automed.qproc.annotate.grammars.QueryParser;
import uk.ac.evmerel.dcs.automed.qproc.annotate.grammars.schemes.Schemes;
import uk.ac.evmerel.dcs.automed.qproc.annotate.grammars.simpleComp.SimpleComp;
import uk.ac.evmerel.dcs.automed.qproc.annotate.grammars.simpleCompAppend.SimpleCompAppend;
import uk.ac.evmerel.dcs.automed.qproc.annotate.grammars.simpleCompAppendMonus.SimpleCompAppendMonus;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;

/** The parsers with which wrappers tell the annotator which sub-queries they answer. */
class AnnotationGrammarsTest {

    private static String printed(String iql) throws Exception {
        // The parsers read the form ASG prints, so each query is parsed and printed before being
        // handed to them.
        return new ASG(iql).toString();
    }

    @Test
    void eachGrammarAcceptsItsFragmentsOnly() throws Exception {
        String comp = printed("[{x,y} | {x,y} <- <<person,name>>; (=) x 'a']");
        String append = printed("[x | x <- <<a>>] ++ [y | y <- <<b>>]");
        String monus = printed("[x | x <- <<a>>] -- [y | y <- <<b>>]");
        new SimpleComp(new StringReader(comp)).parse();
        new SimpleCompAppend(new StringReader(append)).parse();
        new SimpleCompAppendMonus(new StringReader(monus)).parse();
        new Schemes(new StringReader(printed(":p:s1:sql:table:<<person,name>>:"))).parse();
        // An append given to SimpleComp, a comprehension given to Schemes and a count given to
        // SimpleCompAppend are each rejected.
        QueryParser[] reject = { new SimpleComp(new StringReader(append)), new Schemes(new StringReader(comp)),
                new SimpleCompAppend(new StringReader(printed("count <<a>>"))) };
        for (QueryParser p : reject)
            assertThrows(Exception.class, p::parse);
    }
}
