/*
 * Runs IQL demonstration mains in JVMs of their own through Programs.run, and checks each exit
 * code and printed output. A nonzero exit or missing text fails the test, with the whole output as
 * the message. The serialisation test also reads back the object file that the program leaves in
 * the tests' home folder.
 */
package uk.ac.evmerel.dcs.automed.qproc.iql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import org.junit.jupiter.api.Test;

import uk.ac.ic.doc.automed.Programs;

/** The IQL programs, run from their mains. */
class IQLProgramsTest {

    @Test
    void serialiseASGWritesAnASGThatReadsBackEqual() throws Exception {
        File f = new File(Programs.home(), ".automed/ASG.object");
        // The file is deleted first, so the later read can only succeed on what this run wrote and
        // not on a file left by an earlier run.
        f.delete();
        Programs.Result r = Programs.run(test.SerialiseASG.class);
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("start writing object...") && r.output.contains("took "), r.output);
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            ASG back = (ASG) in.readObject();
            assertEquals(new ASG("[{x} | {r,x} <- <<staff,name>>]"), back);
            // The printed form has spaces after names and before the closing bracket, unlike the
            // source text, so graph equality and printed text are checked separately.
            assertEquals("[{x }|{r ,x }<-<<staff,name>> ]", back.toString());
        }
    }

    @Test
    void basicSerialiseASGSendsAnASGThroughItsObjectTreeAndBack() throws Exception {
        Programs.Result r = Programs.run(basic.SerialiseASG.class);
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("SUCCESS"), r.output);
    }

    @Test
    void asgCollectionPrintsTypeAndSize() throws Exception {
        Programs.Result r = Programs.run(ASGCollection.class);
        assertEquals(0, r.exitCode, r.output);
        // The expected text fixes the six pairs the main prints, followed by the collection's type
        // and size, each on a line of its own.
        assertTrue(r.output.contains("Collection: [{1 ,2 },{2 ,2 },{3 ,2 },{4 ,2 },{5 ,2 },{6 ,2 }]\nType: Cons\nSize: 6"),
                r.output);
    }

    @Test
    void asgCollectionIteratorRemovesLikeAListIterator() throws Exception {
        Programs.Result r = Programs.run(ASGCollectionIterator.class);
        assertEquals(0, r.exitCode, r.output);
        // Item1 lists three pairs and Item2 lists them again without {2 ,2 }, so the removal made
        // through the iterator shows up in the collection.
        assertTrue(r.output.contains("Item1: {1 ,2 }\nItem1: {2 ,2 }\nItem1: {3 ,2 }\nItem2: {1 ,2 }\nItem2: {3 ,2 }"),
                r.output);
    }
}
