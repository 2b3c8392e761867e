/*
 * Runs the command-line Editor on a script of commands and checks its answers, over the schemas
 * EditorFixture makes once for the class. Expected fragments are matched anywhere in the output,
 * and the output must end at the prompt that read quit.
 */
package uk.ac.ic.doc.automed.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.ac.ic.doc.automed.Programs;

/** J03: the command-line editor over the schemas of {@link EditorFixture}. */
class EditorTest {

    @BeforeAll
    static void repository() throws Exception {
        EditorFixture.make();
    }

    @Test
    void answersScriptedCommandsUntilQuit() throws Exception {
        // getModels comes again after quit; it must not run, or its answer would follow the last
        // prompt.
        Programs.Result r = Programs.run(new File("."), String.join("\n", "getNetworks", "getSchemaNetwork uni_1",
                "listSchema uni", "printNetwork 0 uni", "getModels", "help getModels", "foo", "listSchema nosuch",
                "listSchema uni some", "getNetworkNames extra", "quit", "getModels"), Editor.class);
        assertEquals(0, r.exitCode, r.output);
        // Besides plain answers, the fragments cover the errors for an unknown command, an unknown
        // schema, a bad argument and an extra argument; the getModels help line begins with its
        // return type's class name.
        String[] expected = {"Type \"help\" for help options\n>[[\"uni\", \"uni_1\"], [\"lone\"]]\n>\"0\"\n",
                ">\"0\"\n><<staff>>\n<<dept>>\n<<works,staff,dept>>\n<<mandatory,staff,dept>>\n\n>",
                "\n uni \n  |  \nuni_1\n", ">[\"hdm\"]\n", "GetModels: [Ljava.lang.String; GetModels\nReturns an array",
                ">Unknown command \"foo\" (type \"help\" for help)\n", ">No such schema \"nosuch\"\n",
                ">Invalid argument \"some\", should be blank or \"all\"\n",
                ">Command \"GetNetworkNames\" no arguments!"};
        for (String e : expected) {
            assertTrue(r.output.contains(e), e + " in\n" + r.output);
        }
        // The output ends with the prompt printed before quit was read, so nothing was answered
        // after it.
        assertTrue(r.output.endsWith(">"), "nothing after quit:\n" + r.output);
    }
}
