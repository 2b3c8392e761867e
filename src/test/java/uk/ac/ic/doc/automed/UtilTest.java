/*
 * Checks that Util.replaceAll and Util.split take their pattern as plain text, not a regular
 * expression, and that NumberToolkit.createNumberRanges splits an inclusive interval into ranges.
 */
package uk.ac.ic.doc.automed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import uk.ac.ic.doc.automed.util.NumberToolkit;

/** The string and number helpers the wire format and range partitioning rest on. */
class UtilTest {

    @Test
    void replaceAllAndSplitTakeThePatternLiterally() {
        assertEquals("a|b|c", Util.replaceAll("a.*b.*c", ".*", "|"));
        // Two ~~~ delimiters back to back leave an empty middle element.
        assertArrayEquals(new String[] { "p", "", "q" }, Util.split("p~~~~~~q", "~~~"));
        assertArrayEquals(new String[] { "x[1]" }, Util.split("x[1]", "|"));
    }

    @Test
    void splitWithALimitKeepsTheRestWhole() {
        assertArrayEquals(new String[] { "name", "body|with|bars" }, Util.split("name|body|with|bars", "|", 2));
    }

    @Test
    void numberRangesCoverTheDomainWithoutOverlap() {
        // The eight numbers 3..10 split as 3-5, 6-8 and 9-10, ends inclusive, the last range
        // shorter; a one-number domain gives a single range.
        int[][] r = NumberToolkit.createNumberRanges(3, 10, 3);
        assertArrayEquals(new int[][] { { 3, 5 }, { 6, 8 }, { 9, 10 } }, r);
        assertEquals(1, NumberToolkit.createNumberRanges(1, 1, 5).length);
    }
}
