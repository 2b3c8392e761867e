/*
 * Scores each given pair of schema elements by sampling five instance values from each side and
 * finding the best token-based Jaccard similarity of each sample against all instances of the
 * other side. If any sample on either side scores above 0.8, the pair gets strong match evidence.
 * Otherwise the average best scores choose between milder evidence levels. The resulting uncertain
 * pairs go to setUSRs, and each evidence pair adds up to 1000.
 */
package uk.ac.ic.doc.automed.matching.modules.probability.binary;

import com.wcohen.secondstring.AbstractStringDistance;
import com.wcohen.secondstring.Jaccard;
import com.wcohen.secondstring.StringWrapper;
import com.wcohen.secondstring.tokens.SimpleTokenizer;

import it.zenvetec.cs.belief.MassPotential;
import it.zenvetec.cs.belief.Proposition;
import it.zenvetec.cs.belief.TreeMassPotential;

import java.util.ArrayList;

import uk.ac.ic.doc.automed.matching.MatchException;
import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.UncertainSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.Util;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

/**
 * <p>Description:
 *  This module compares sampled instances of two columns, e.g., columns p1.a and p2.b,
 *  using the Jaccard similarity. An instance counts as found in the other column when
 *  its best score there is above 0.8; otherwise the average best scores decide the evidence.
 *  </p>
 */


public class JaccardAtomicExistenceModule extends AbstractModule {



  public JaccardAtomicExistenceModule(SchemaElementPair[] pairs) throws
      UninstantiatedException, MatchException {
    // Token-set Jaccard from SecondString: the shared tokens divided by the union of tokens
    // produced by the simple tokenizer.
    AbstractStringDistance metric =
        new Jaccard(SimpleTokenizer.DEFAULT_TOKENIZER);

    UncertainSchemaElementPair[] usrArr = new UncertainSchemaElementPair[pairs.
        length];

    for (int i = 0; i < pairs.length; i++) {
      SchemaElementPair pair = pairs[i];
      SchemaElement s1 = pair.getFirstElement();
      SchemaElement s2 = pair.getSecondElement();
      int s1SingleNumInst = s1.numOfInstances();
      int s2SingleNumInst = s2.numOfInstances();
      // Instance arrays are fetched before the emptiness check, because scoreInstance compares
      // each sample against the whole other array.
      String[] s1Instances = s1.getInstances();
      String[] s2Instances = s2.getInstances();
      Proposition matchProp = new Proposition(frame);
      matchProp.set(6);
      Proposition notMatchProp = new Proposition(frame);
      notMatchProp.set(0);
      MassPotential potential = new TreeMassPotential(frame);
      // If either side has no instances there is nothing to sample, and the else branch gives
      // 500/500.
      if (s1SingleNumInst>0&&s2SingleNumInst>0) {
        int numCheck = 5;
        int numAbove0dot8FromS1 = 0;
        int numAbove0dot8FromS2 = 0;
        double sumJacardS1 = 0.0;
        double sumJacardS2 = 0.0;
        boolean assignedS1 = false;
        boolean assignedS2 = false;
        for (int j = 0; j < numCheck; j++) {
          // With addContext false, each sample is just the element's own value, with no attached
          // values prefixed.
          String randomS1Id = getRandomInstance(s1, false);
          String randomS2Id = getRandomInstance(s2, false);
          // maxS1 is the best score of s1's sample among s2's instances, and maxS2 the reverse.
          // Each is summed for the averages used when no sample passes 0.8.
          double maxS1 = scoreInstance(metric, randomS1Id, s2Instances);
          double maxS2 = scoreInstance(metric, randomS2Id, s1Instances);
          sumJacardS1 += maxS1;
          sumJacardS2 += maxS2;
          if (maxS1 > 0.8)
            numAbove0dot8FromS1++;
          if (maxS2 > 0.8)
            numAbove0dot8FromS2++;

          // Latch: the flag turns true on the first sample scoring above 0.8 and then stays true.
          assignedS1 = (!assignedS1
                        && !(maxS1 > 0.8)) ? false : true;
          assignedS2 = (!assignedS2
                        && !(maxS2 > 0.8)) ? false : true;
        }
        // Dividing by numCheck averages the five best scores. For example, best scores of 0.1,
        // 0.3, 0.2, 0.4 and 0.5 sum to 1.5, giving an average of 0.3.
        double avgJacardS2 = sumJacardS2 / numCheck;
        double avgJacardS1 = sumJacardS1 / numCheck;
        // As soon as either flag is set, every sub-branch below adds 950 match and 50 not-match,
        // whatever the counts are.
        if (assignedS1 && assignedS2) {
          if (numAbove0dot8FromS1 == numAbove0dot8FromS2) {
            if (numAbove0dot8FromS1 == numCheck) {
              potential.addEvidence(matchProp, 950);
              potential.addEvidence(notMatchProp, 50);
            }
            else {
              potential.addEvidence(matchProp, 950);
              potential.addEvidence(notMatchProp, 50);
            }
          }
          else if (numAbove0dot8FromS1 > numAbove0dot8FromS2) {
            if (numAbove0dot8FromS1 == numCheck) {
              potential.addEvidence(matchProp, 950);
              potential.addEvidence(notMatchProp, 50);
            }
            else {
              potential.addEvidence(matchProp, 950);
              potential.addEvidence(notMatchProp, 50);
            }
          }
          else if (numAbove0dot8FromS1 < numAbove0dot8FromS2) {
            if (numAbove0dot8FromS2 == numCheck) {
              potential.addEvidence(matchProp, 950);
              potential.addEvidence(notMatchProp, 50);
            }
            else {
              potential.addEvidence(matchProp, 950);
              potential.addEvidence(notMatchProp, 50);
            }
          }
          usrArr[i] = new UncertainSchemaElementPair(pairs[i], potential);
        }
        else if (assignedS1 && !assignedS2) {
          if (numAbove0dot8FromS1 < numCheck) {
            potential.addEvidence(matchProp, 950);
            potential.addEvidence(notMatchProp, 50);
          }
          else {
            potential.addEvidence(matchProp, 950);
            potential.addEvidence(notMatchProp, 50);
          }
          usrArr[i] = new UncertainSchemaElementPair(pairs[i], potential);
        }
        else if (!assignedS1 && assignedS2) {
          if (numAbove0dot8FromS2 < numCheck) {
            potential.addEvidence(matchProp, 950);
            potential.addEvidence(notMatchProp, 50);
          }
          else {
            potential.addEvidence(matchProp, 950);
            potential.addEvidence(notMatchProp, 50);
          }
          usrArr[i] = new UncertainSchemaElementPair(pairs[i], potential);
        }
        else if (!assignedS1 && !assignedS2) {
          // Prints the two averages to standard output for each pair that reaches this case.
          System.out.println("jaccard average scores: " + avgJacardS1 + " " +
                             avgJacardS2);
          // Both averages must exceed 0.2 for 600/400. If either is below 0.1, the result is
          // 300/700. Otherwise, for example with 0.3 and 0.15, it is 400/600.
          if (avgJacardS2 > 0.2 && avgJacardS1 > 0.2) {
            potential.addEvidence(matchProp, 600);
            potential.addEvidence(notMatchProp, 400);
          }
          else if (avgJacardS2 < 0.1 || avgJacardS1 < 0.1) {
            potential.addEvidence(matchProp, 300);
            potential.addEvidence(notMatchProp, 700);
          }
          else {
            potential.addEvidence(matchProp, 400);
            potential.addEvidence(notMatchProp, 600);
          }
          usrArr[i] = new UncertainSchemaElementPair(pairs[i], potential);
        }
      }
      else{
        potential.addEvidence(matchProp, 500);
        potential.addEvidence(notMatchProp,500);
        usrArr[i] = new UncertainSchemaElementPair(pairs[i], potential);
      }
    }
    setUSRs(usrArr);
  }

  /**
   * Returns the first score above 0.8 as soon as it is found, so that value is not necessarily the
   * overall maximum. Otherwise returns the highest score, or 0.0 when otherItems is empty.
   */
  public double scoreInstance(AbstractStringDistance metric, String sourceItem,
                              String[] otherItems) {
    StringWrapper s = metric.prepare(sourceItem);
    double max = 0.0;
    for (int i = 0; i < otherItems.length; i++) {
      // Each candidate is prepared on every call, so one pair costs up to ten full passes over the
      // other side's instances.
      StringWrapper t = metric.prepare(otherItems[i]);
      double current = metric.score(s, t);
      if (current > 0.8)
        return current;
      if (max < current)
        max = current;
    }
    return max;
  }

  /**
   * Uses the same 0.8 threshold as scoreInstance, but returns only whether some candidate passed,
   * and false for an empty array.
   */
  public boolean containsInstance(AbstractStringDistance metric,
                                String sourceItem, String[] otherItems) {
    StringWrapper s = metric.prepare(sourceItem);
    for (int i = 0; i < otherItems.length; i++) {
      StringWrapper t = metric.prepare(otherItems[i]);
      double current = metric.score(s, t);
      if (current > 0.8)
        return true;
    }
    return false;
  }

  private String getRandomInstance(SchemaElement s, boolean addContext) throws
      MatchException {
    // The same random row index selects the main value and, when context is requested, each
    // attached element's value. Attached arrays must therefore be at least as long as the main
    // one.
    int rand = Util.random(s.numOfInstances());
    String[] mainInstances = s.getInstances();
    SchemaElement[] atts = s.getAttachedElements();
    String composedInstances = "";
    if (addContext) {
      for (int i = 0; i < atts.length; i++) {
        String[] currentAttInstances = atts[i].getInstances();
        // With context, attached values lead, each followed by "+", and the main value comes last,
        // as in "7+x+abc".
        composedInstances += currentAttInstances[rand] + "+";
      }
    }
    composedInstances += mainInstances[rand];
    return composedInstances;
  }

  /**
   * Builds one string per row with the main value first, then "+", then the attached values joined
   * by "+". For example, "abc" with attached "1" and "2" gives "abc+1+2".
   */
  private String[] getFullInstances(SchemaElement s) {
    String[] mainInstances = s.getInstances();
    SchemaElement[] atts = s.getAttachedElements();
    ArrayList fullInstances = new ArrayList();
    String fullInstance = null;
    for (int i = 0; i < mainInstances.length; i++) {
      fullInstance = mainInstances[i];
      // The "+" is always appended, so with no attached elements each string ends in "+", as in
      // "abc+".
      fullInstance = "" + mainInstances[i] + "+";
      for (int j = 0; j < atts.length; j++) {
        String[] currentAttInstances = atts[j].getInstances();
        fullInstance += currentAttInstances[i];
        if (j != atts.length - 1)
          fullInstance += "+";
      }
      fullInstances.add(fullInstance);
    }
    return (String[]) fullInstances.toArray(new String[0]);
  }

}
