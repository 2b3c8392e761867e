/*
 * Turns the data type patterns of each given pair of schema elements into match/not-match mass
 * evidence, one uncertain pair per input pair, handed to setUSRs. The cases run in order from most
 * to least compatible patterns: equal patterns, either side NUMCHAR, ELSE against CHAR in either
 * order, then everything else. Each case's two masses add up to 1000.
 */
package uk.ac.ic.doc.automed.matching.modules.probability.binary;

import it.zenvetec.cs.belief.MassPotential;
import it.zenvetec.cs.belief.Proposition;
import it.zenvetec.cs.belief.TreeMassPotential;

import java.util.Hashtable;

import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.UncertainSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

/**
 * A matcher module that compares the data type patterns of two schema elements.
 */

public class DataTypeModule extends AbstractModule {


  Hashtable patterns = new Hashtable();


  public DataTypeModule(SchemaElementPair[] pairs) throws
      UninstantiatedException {
    UncertainSchemaElementPair[] usrArr = new UncertainSchemaElementPair[pairs.
        length];
    for (int i = 0; i < pairs.length; i++) {
      SchemaElementPair pair = pairs[i];
      SchemaElement s1 = pair.getFirstElement();
      SchemaElement s2 = pair.getSecondElement();
      // Each pattern must be non-null, because s1Pattern.equals below would throw on null.
      Integer s1Pattern = s1.getDtPattern();
      Integer s2Pattern = s2.getDtPattern();
      // The propositions and potential are rebuilt for each pair so evidence stays per pair.
      Proposition matchProp = new Proposition(frame);
      matchProp.set(6);
      Proposition notMatchProp = new Proposition(frame);
      notMatchProp.set(0);
      MassPotential potential = new TreeMassPotential(frame);
      // Equal patterns give only a mild lean to match, 600 against 400.
      if (s1Pattern.equals(s2Pattern)) {
        potential.addEvidence(matchProp, 600);
        potential.addEvidence(notMatchProp, 400);
        usrArr[i] = new UncertainSchemaElementPair(pairs[i], potential);
      }
      else if (s1Pattern == SchemaElement.NUMCHAR) {
        potential.addEvidence(matchProp, 550);
        potential.addEvidence(notMatchProp, 450);
        usrArr[i] = new UncertainSchemaElementPair(pairs[i], potential);
      }
      else if (s2Pattern == SchemaElement.NUMCHAR) {
        potential.addEvidence(matchProp, 550);
        potential.addEvidence(notMatchProp, 450);
        usrArr[i] = new UncertainSchemaElementPair(pairs[i], potential);
      }
      else if (s1Pattern == SchemaElement.ELSE &&
               s2Pattern == SchemaElement.CHAR) {
        potential.addEvidence(matchProp, 525);
        potential.addEvidence(notMatchProp, 475);
        usrArr[i] = new UncertainSchemaElementPair(pairs[i], potential);
      }
      else if (s1Pattern == SchemaElement.CHAR &&
               s2Pattern == SchemaElement.ELSE) {
        potential.addEvidence(matchProp, 525);
        potential.addEvidence(notMatchProp, 475);
        usrArr[i] = new UncertainSchemaElementPair(pairs[i], potential);
      }
      else {
        //set to notMatch
        potential.addEvidence(notMatchProp, 800);
        // Any remaining combination is the only case that favours not-match, 800 against 200.
        potential.addEvidence(matchProp, 200);
        usrArr[i] = new UncertainSchemaElementPair(pairs[i], potential);
      }
    }
    // Every branch fills usrArr[i], so the whole array is set before it is passed on.
    setUSRs(usrArr);
  }


}
