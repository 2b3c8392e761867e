/*
 * Checks Dempster's rule of combination on a three-element frame, the belief function derived from
 * it, the mirroring of subset and superset consistency checks, the top-K ranking of mapping
 * choices, and the semantic relationship of two nodes whose links form a cycle. Every proposition
 * the tests build comes from the shared frame through the prop helper.
 */
package it.zenvetec.cs.belief;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static it.zenvetec.cs.USI.tools.SemanticMappingConstants.*;

import it.zenvetec.cs.USI.checker.CCGtGt_0GtNotA11;
import it.zenvetec.cs.USI.tools.EntityRelationshipConsistencyTable;
import it.zenvetec.cs.USI.tools.InternalSemanticRelationshipNode;
import it.zenvetec.cs.USI.tools.MappingValuePair;
import it.zenvetec.cs.USI.tools.ToolKit;
import it.zenvetec.cs.USI.tools.TopKNode;

import org.junit.jupiter.api.Test;

/** Evidence combination as the matching modules' mass potentials use it, and the checks on its results. */
class BeliefTest {

    private final Frame frame = new Frame(new String[] { "a", "b", "c" });

    /**
     * Builds the subset of frame holding the given element indices; prop() with no arguments is
     * the empty set, which holds the conflict mass.
     */
    private Proposition prop(int... elements) {
        Proposition p = new Proposition(frame);
        for (int e : elements)
            p.set(e);
        return p;
    }

    @Test
    void dempsterRuleMovesConflictOutOnNormalising() {
        MassPotential m1 = new TreeMassPotential(frame);
        m1.addEvidence(prop(0), 0.6);
        m1.addEvidence(prop(0, 1, 2), 0.4);
        MassPotential m2 = new TreeMassPotential(frame);
        m2.addEvidence(prop(1), 0.5);
        m2.addEvidence(prop(0, 1, 2), 0.5);

        // Products of the two masses: {a} with {b} meet in the empty set, 0.6*0.5=0.3; {a} with
        // the whole frame gives {a} 0.3; the frame with {b} gives {b} 0.2; the frame with itself
        // gives 0.2.
        MassPotential m = Belief.combine(new MassPotential[] { m1, m2 });
        assertEquals(0.3, m.getEvidence(prop()), 1e-9);   // conflict {a} with {b}
        // Normalising divides by 1-0.3=0.7, so 0.3 becomes 3/7 and each 0.2 becomes 2/7.
        m.normalize();
        assertFalse(m.getFocalSets().contains(prop()));
        assertEquals(3 / 7.0, m.getEvidence(prop(0)), 1e-9);
        assertEquals(2 / 7.0, m.getEvidence(prop(1)), 1e-9);
        assertEquals(2 / 7.0, m.getEvidence(prop(0, 1, 2)), 1e-9);

        BeliefFunction bel = m.toBeliefFunction();
        // Belief in {a,b} sums the focal sets inside it, {a} and {b}: 3/7+2/7=5/7.
        assertEquals(5 / 7.0, bel.getBelief(prop(0, 1)), 1e-9);
        assertEquals(1.0, bel.getBelief(prop(0, 1, 2)), 1e-9);
    }

    @Test
    void supersetCheckersMirrorTheirSubsetCells() {
        EntityRelationshipConsistencyTable t = new EntityRelationshipConsistencyTable();
        assertTrue(t.isConsistent(SUB, SUP, SUB, 1, 2, 0, 2, 1, 5, 1, 5));
        // The same cells with SUB and SUP swapped and the two groups of four numbers exchanged
        // must give the same answer.
        assertTrue(t.isConsistent(SUP, SUB, SUP, 1, 5, 1, 5, 1, 2, 0, 2));
        assertTrue(new CCGtGt_0GtNotA11().check(1, 0, 2, 1, 1, 0, 2, 1));
    }

    @Test
    void topKScalesAMovedPositionOnce() {
        double[][] values = { { 0.9, 0.8, 0.8, 0.1, 0.1, 0.1 }, { 1.0, 0.85, 0.1, 0.1, 0.1, 0.1 } };
        MappingValuePair[][] rows = new MappingValuePair[2][6];
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 6; j++)
                rows[i][j] = new MappingValuePair(j, values[i][j]);
        TopKNode[] top = new ToolKit(frame).getTopKProbability(4, rows, null, null, null, null, false, false, null, null);
        assertEquals("{0=2}", top[2].getMappings().toString());
        // 0.8/0.9 is the value at position 2 over row 0's best value 0.9, applied once.
        assertEquals(0.8 / 0.9, top[2].getLikelihood(), 1e-9);
        assertEquals("{1=1}", top[3].getMappings().toString());
    }

    @Test
    void foreignKeysInACycleStillGiveARelationship() {
        InternalSemanticRelationshipNode a = new InternalSemanticRelationshipNode("a");
        InternalSemanticRelationshipNode b = new InternalSemanticRelationshipNode("b");
        a.addChild(b);
        b.addParent(a);
        b.addChild(a);
        a.addParent(b);
        // Each node is both parent and child of the other; the call must still return, here with
        // SUP.
        assertEquals(SUP, a.getSemanticRelationship(b));
    }
}
