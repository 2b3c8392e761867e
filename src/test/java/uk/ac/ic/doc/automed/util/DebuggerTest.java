/*
 * Checks how Debugger.setSectionDebugLevel reads its argument array: only the value right after -d
 * counts, holding space-separated section.level pairs or a plain level, and a pair that is not
 * numeric makes it throw IllegalArgumentException.
 */
package uk.ac.ic.doc.automed.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Debug options as DefineRepository and the examples pass them. */
class DebuggerTest {

    @Test
    void readsSectionLevelPairsAfterDashD() {
        Debugger.setSectionDebugLevel(new String[] { "-c", "x.cfg", "-d", "20.10 8.3", "7" });
        assertTrue(Debugger.atSectionDebugLevel(20, 10));
        assertTrue(Debugger.atSectionDebugLevel(8, 3));
        // The pair 8.3 allows level 3 of section 8 but not level 4.
        assertFalse(Debugger.atSectionDebugLevel(8, 4));
        // "7" follows no -d: it is not a debug option
        assertFalse(Debugger.atSectionDebugLevel(7, 1));
        Debugger.setSectionDebugLevel(new String[] { "-d", "6" });
        // A bare number sets the plain level: 6 passes and 7 does not.
        assertTrue(Debugger.atDebugLevel(6));
        assertFalse(Debugger.atDebugLevel(7));
    }

    @Test
    void rejectsAMalformedOption() {
        assertThrows(IllegalArgumentException.class,
                () -> Debugger.setSectionDebugLevel(new String[] { "-d", "a.b" }));
    }
}
