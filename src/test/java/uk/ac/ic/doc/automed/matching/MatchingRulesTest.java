/*
 * Checks the result codes of Range.compare, how BidirectionalMap turns a pair of degrees into a
 * relationship, and how the relationship singletons rank by strength.
 */
package uk.ac.ic.doc.automed.matching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import uk.ac.ic.doc.automed.matching.relationships.Disjointness;
import uk.ac.ic.doc.automed.matching.relationships.Equivalence;
import uk.ac.ic.doc.automed.matching.relationships.Overlapness;
import uk.ac.ic.doc.automed.matching.relationships.Subset;
import uk.ac.ic.doc.automed.matching.relationships.Superset;

/** The range and degree rules the precision modules and the matching tool rest on. */
class MatchingRulesTest {

    /**
     * Boxes the bounds, since Range takes objects; strings work too, as the last compare shows.
     */
    private static Range r(double min, double max) {
        return new Range(Double.valueOf(min), Double.valueOf(max));
    }

    @Test
    void rangeCompareGivesItsFiveCodes() {
        // As the cases show: 1 for equal ranges, 2 where this lies inside the other, 3 for 1-5
        // against 2-5, 4 where they meet only at 5, 5 where they don't meet.
        assertEquals(1, r(1, 5).compare(r(1, 5)));
        assertEquals(2, r(2, 4).compare(r(1, 5)));
        assertEquals(3, r(1, 5).compare(r(2, 5)));
        assertEquals(4, r(1, 5).compare(r(5, 9)));
        assertEquals(5, r(1, 5).compare(r(6, 9)));
        assertEquals(2, new Range("b", "c").compare(new Range("a", "d")));
    }

    @Test
    void bidirectionalMapReadsBothDirections() {
        // With thresholds 0.85, 0.3 and 0.15: 0.9 and 1.0 give equivalence; 1.0 with 0.2 gives
        // subset and 0.0 with 0.9 superset; 0.2 and 0.2 give overlap, and 0.2 with 0.1, under
        // 0.15, gives disjointness.
        BidirectionalMap map = new BidirectionalMap(0.85, 0.3, 0.15);
        assertSame(Equivalence.INSTANCE, map.getRelationship(new BidirectionalDegree(0.9, 1.0)));
        assertSame(Subset.INSTANCE, map.getRelationship(new BidirectionalDegree(1.0, 0.2)));
        assertSame(Superset.INSTANCE, map.getRelationship(new BidirectionalDegree(0.0, 0.9)));
        assertSame(Overlapness.INSTANCE, map.getRelationship(new BidirectionalDegree(0.2, 0.2)));
        assertSame(Disjointness.INSTANCE, map.getRelationship(new BidirectionalDegree(0.2, 0.1)));
    }

    @Test
    void strengthOrdersTheRelationships() {
        // Equivalence outranks subset, superset outranks overlap and overlap outranks
        // disjointness, while subset is not stronger than superset.
        assertTrue(Equivalence.INSTANCE.isStronger(Subset.INSTANCE));
        assertTrue(Superset.INSTANCE.isStronger(Overlapness.INSTANCE));
        assertFalse(Subset.INSTANCE.isStronger(Superset.INSTANCE));
        assertTrue(Overlapness.INSTANCE.isStronger(Disjointness.INSTANCE));
    }
}
