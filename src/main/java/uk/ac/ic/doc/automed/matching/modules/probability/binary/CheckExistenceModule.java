/*
 * Scores how likely two schema elements are to match by testing whether sampled instance values of
 * one are found among the instances of the other. Three constructors share this idea. The list and
 * array constructors each sample one value per element in both directions, building two 0/1 degree
 * tables for setBidirectionalDegrees. The pair constructor draws five samples per side for each
 * given pair and turns the hit counts into match/not-match mass evidence, which it hands to
 * setUSRs. Evidence masses always add up to 1000.
 */
package uk.ac.ic.doc.automed.matching.modules.probability.binary;

import it.zenvetec.cs.belief.MassPotential;
import it.zenvetec.cs.belief.Proposition;
import it.zenvetec.cs.belief.TreeMassPotential;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import uk.ac.ic.doc.automed.matching.MatchException;
import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.UncertainSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.Util;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

/**
 * <p>Title: AutoMed - Semi-automatic, schema matching</p>
 *
 * <p>Description:
 *  This module compares the intersection of instances of two columns, e.g., columns p1.a and p2.b 
 *  using the equality predicate. If the intersection is "high" then 
 *    m(p1.a matches p2.b) = high and m(p1.a not_matches p2.b) = low
 *    m(p1.a not_matches p2.b) = high and m(p1.a matches p2.b) = low
 *    
 *  The value of high & low depends on the size (and what generally should be the same thing ... the 
 *  number of instances in the intersection. 
 *  The value of unknown = (1-high)
 *  </p>
 */


public class CheckExistenceModule extends AbstractModule {

  /** Arraylist version of list */
  public CheckExistenceModule(ArrayList a, ArrayList b) throws
      UninstantiatedException, MatchException {
    // Each call samples from the elements of its first list, so a-to-b and b-to-a are computed
    // separately and can disagree.
    Hashtable aTob = getExistenceDegrees(a, b);
    Hashtable bToa = getExistenceDegrees(b, a);
    setBidirectionalDegrees(aTob, bToa);
  }

  /** Array version of list */
  public CheckExistenceModule(SchemaElement[] a, SchemaElement[] b) throws
      UninstantiatedException, MatchException {
    // Same two-direction process as the list constructor, with arrays in place of lists.
    Hashtable aTob = getExistenceDegrees(a, b);
    Hashtable bToa = getExistenceDegrees(b, a);
    setBidirectionalDegrees(aTob, bToa);
  }

  /** Builds match/not-match evidence for each given pair of schema elements */
  public CheckExistenceModule(SchemaElementPair[] pairs) throws
      UninstantiatedException, MatchException {
    // Parallel to pairs: every branch below fills slot i, so no entry is left null.
    UncertainSchemaElementPair[] usrArr = new UncertainSchemaElementPair[pairs.
        length];
    for (int i = 0; i < pairs.length; i++) {
      SchemaElementPair pair = pairs[i];
      SchemaElement s1 = pair.getFirstElement();
      SchemaElement s2 = pair.getSecondElement();
      int s1NumInst = s1.numOfInstances();
      int s2NumInst = s2.numOfInstances();
      // New propositions and a new potential are built on the inherited frame for each pair, so
      // evidence from one pair never carries over to the next.
      Proposition matchProp = new Proposition(frame);
      matchProp.set(6);
      Proposition notMatchProp = new Proposition(frame);
      notMatchProp.set(0);
      MassPotential potential = new TreeMassPotential(frame);
      // Each side is sampled five times, and the counts below are compared against this value.
      int numCheck = 5;
      // If either element has no instances, nothing can be sampled, and the pair gets the neutral
      // 500/500 split in the else branch.
      if (s1NumInst>0&&s2NumInst>0){
        int numMatchedFromS1 = 0;
        int numMatchedFromS2 = 0;
        boolean assignedS1 = false;
        boolean assignedS2 = false;
        for (int j = 0; j < numCheck; j++) {
          // Each sample is a composite row value built by getRandomInstance, not just the
          // element's own value.
          String randomS1Id = getRandomInstance(s1);
          String randomS2Id = getRandomInstance(s2);
          // Despite the names, s1ContainsS2Val records whether s1's sampled value occurs in s2,
          // and s2ContainsS1Val whether s2's sampled value occurs in s1.
          boolean s1ContainsS2Val = s2.containsInstance(randomS1Id);
          boolean s2ContainsS1Val = s1.containsInstance(randomS2Id);
          if (s1ContainsS2Val)
            numMatchedFromS1++;
          if (s2ContainsS1Val)
            numMatchedFromS2++;
          // Works as a latch: the flag becomes true on the first hit and stays true, so after the
          // loop it means at least one of the five samples was found.
          assignedS1 = (!assignedS1
                        && !s1ContainsS2Val) ? false : true;
          assignedS2 = (!assignedS2
                        && !s2ContainsS1Val) ? false : true;
        }
        // When both sides had a hit, only one case gives 900/100: the s1 count is strictly greater
        // than the s2 count and below five. Every other combination gives 950/50. For example, 5
        // vs 5 gives 950/50, and 2 vs 2 also gives 950/50.
        if (assignedS1 && assignedS2) {
          if (numMatchedFromS1 == numMatchedFromS2) {
            if (numMatchedFromS1 == numCheck) {
              potential.addEvidence(matchProp, 950);
              potential.addEvidence(notMatchProp, 50);
            }
            else {
              potential.addEvidence(matchProp, 950);
              potential.addEvidence(notMatchProp, 50);
            }
          }
          else if (numMatchedFromS1 > numMatchedFromS2) {
            if (numMatchedFromS1 == numCheck) {
              potential.addEvidence(matchProp, 950);
              potential.addEvidence(notMatchProp, 50);
            }
            else {
              potential.addEvidence(matchProp, 900);
              potential.addEvidence(notMatchProp, 100);
            }
          }
          else if (numMatchedFromS1 < numMatchedFromS2) {
            if (numMatchedFromS2 == numCheck) {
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
          if (numMatchedFromS1 < numCheck) {
            potential.addEvidence(matchProp, 950);
            potential.addEvidence(notMatchProp, 50);
          } else {
            potential.addEvidence(matchProp, 950);
            potential.addEvidence(notMatchProp, 50);
          }
          usrArr[i] = new UncertainSchemaElementPair(pairs[i], potential);
        }
        else if (!assignedS1 && assignedS2) {
          if (numMatchedFromS2 < numCheck) {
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
          potential.addEvidence(matchProp, 500);
          potential.addEvidence(notMatchProp, 500);
          usrArr[i] = new UncertainSchemaElementPair(pairs[i], potential);
        }
      }
      else{
        potential.addEvidence(notMatchProp,500);
        potential.addEvidence(matchProp,500);
       usrArr[i] = new UncertainSchemaElementPair(pairs[i], potential);
      }
    }
    // Hands the per-pair evidence to the base class once every pair has been scored.
    setUSRs(usrArr);
  }

  /** Compares list of schema elements */
  private static Hashtable getExistenceDegrees(SchemaElement[] a,
      SchemaElement[] b) throws MatchException {
    // Maps each pair (a element, b element) to 1.0 if one randomly chosen instance of the a
    // element occurs in the b element, and to 0.0 otherwise. An element on either side with no
    // instances gets no entries at all.
    Hashtable result = new Hashtable();
    for (int i = 0; i < a.length; i++) {
      SchemaElement currentA = a[i];
      String someInstanceA = null;
      if (currentA.numOfInstances() > 0) {
        try {
          // Only one sample is drawn per a element and reused for every b element, so every pair
          // sharing that a element is judged on the same value.
          someInstanceA = currentA.getRandomInstance();
        }
        catch (UninstantiatedException ex) {
          // Should never happen -- this block is guarded
          System.err.println("Should never happen.");
          ex.printStackTrace();
          // If sampling fails, the error is printed and this a element is skipped, leaving its
          // pairs out of the table rather than stopping the whole comparison.
          continue;
        }
        for (int j = 0; j < b.length; j++) {
          SchemaElement currentB = b[j];
          if (currentB.numOfInstances() > 0) {
            SchemaElementPair pair = new SchemaElementPair(currentA, currentB);
            if (currentB.containsInstance(someInstanceA)) {
              result.put(pair, new Double(1.0));
            }
            else {
              result.put(pair, new Double(0.0));
            }
          }
        }
      }
    }
    return result;
  }

  /** Compares list of schema elements */
  private static Hashtable getExistenceDegrees(ArrayList a, ArrayList b) throws
      MatchException {
    // Same logic as the array version, over lists. Every item must be a SchemaElement or the cast
    // throws.
    Hashtable result = new Hashtable();
    for (Iterator iterA = a.iterator(); iterA.hasNext(); ) {
      SchemaElement currentA = (SchemaElement) iterA.next();
      String someInstanceA = null;
      if (currentA.numOfInstances() > 0) {
        try {
          someInstanceA = currentA.getRandomInstance();
        }
        catch (UninstantiatedException ex) {
          // Should never happen -- this block is guarded
          System.err.println("Should never happen.");
          ex.printStackTrace();
          continue;
        }
        for (Iterator iterB = b.iterator(); iterB.hasNext(); ) {
          SchemaElement currentB = (SchemaElement) iterB.next();
          if (currentB.numOfInstances() > 0) {
            SchemaElementPair pair = new SchemaElementPair(currentA, currentB);
            if (currentB.containsInstance(someInstanceA)) {
              result.put(pair, new Double(1.0));
            }
            else {
              result.put(pair, new Double(0.0));
            }
          }
        }
      }
    }
    return result;
  }

  private String getRandomInstance(SchemaElement s) throws MatchException {
    // One random row index is used for the main instances and for every attached element, so the
    // values come from the same row. Each attached instance array must be at least as long as the
    // main one.
    int rand = Util.random(s.numOfInstances());
    String[] mainInstances = s.getInstances();
    SchemaElement[] atts = s.getAttachedElements();
    String composedInstances = "";
    // Attached values come first, each followed by "+", then the main value. For example, attached
    // "7" and "x" with main "abc" give "7+x+abc".
    for (int i = 0; i < atts.length; i++) {
      String[] currentAttInstances = atts[i].getInstances();
      composedInstances += currentAttInstances[rand] + "+";
    }
    composedInstances += mainInstances[rand];
    return composedInstances;
  }



}
