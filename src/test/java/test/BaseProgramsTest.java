/*
 * Runs four utility programs through their mains and checks that each exits with code zero and
 * prints the expected fragments.
 */
package test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import uk.ac.ic.doc.automed.Programs;

/** The self-test programs of the base utilities, run from their mains. */
class BaseProgramsTest {

    @Test
    void testStringHashingPrintsHashesOfTablesAndColumns() throws Exception {
        Programs.Result r = Programs.run(TestStringHashing.class);
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("hash('book') -> 7(or 111)"), r.output);
        // Only the start of the column formula is matched: the table's hash 7 shifted left by
        // three.
        assertTrue(r.output.contains("hash('book,bkid') <-> ((7 << 3) + "), r.output);
    }

    @Test
    void testUtilEscapesQuotesLiterally() throws Exception {
        Programs.Result r = Programs.run(TestUtil.class);
        assertEquals(0, r.exitCode, r.output);
        // In the printed text, each quote inside the string is preceded by two backslashes.
        assertTrue(r.output.contains("safe string: \"a\\\\\"\\\\\"b\""), r.output);
    }

    @Test
    void overlayToolKitPrintsRanges() throws Exception {
        Programs.Result r = Programs.run(uk.ac.ic.doc.automed.p2p.overlay.OverlayToolKit.class);
        assertEquals(0, r.exitCode, r.output);
        // The last range, [9,10], is shorter than the two before it.
        assertTrue(r.output.contains("[3,5]\n[6,8]\n[9,10]"), r.output);
    }

    @Test
    void testSchemaSerialisationGivesTheMapBack() throws Exception {
        Programs.Result r = Programs.run(TestSchemaSerialisation.class);
        assertEquals(0, r.exitCode, r.output);
        String back = r.output.substring(r.output.indexOf("Derialised domain spec:"));
        // "[D@" is how a double array prints, so only the value's type is matched, not its
        // identity hash; "Derialised" is matched as the program prints it.
        assertTrue(back.contains("key: id; val: [D@") && back.contains("key: yob; val: [D@"), r.output);
    }
}
