package it.zenvetec.cs.belief;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Evidence combination as the matching modules' mass potentials use it. */
class BeliefTest {

    private final Frame frame = new Frame(new String[] { "a", "b", "c" });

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

        MassPotential m = Belief.combine(new MassPotential[] { m1, m2 });
        assertEquals(0.3, m.getEvidence(prop()), 1e-9);   // conflict {a} with {b}
        m.normalize();
        assertFalse(m.getFocalSets().contains(prop()));
        assertEquals(3 / 7.0, m.getEvidence(prop(0)), 1e-9);
        assertEquals(2 / 7.0, m.getEvidence(prop(1)), 1e-9);
        assertEquals(2 / 7.0, m.getEvidence(prop(0, 1, 2)), 1e-9);

        BeliefFunction bel = m.toBeliefFunction();
        assertEquals(5 / 7.0, bel.getBelief(prop(0, 1)), 1e-9);
        assertEquals(1.0, bel.getBelief(prop(0, 1, 2)), 1e-9);
    }
}
