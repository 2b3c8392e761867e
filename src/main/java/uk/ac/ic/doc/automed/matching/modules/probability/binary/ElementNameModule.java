/*
 * Scores schema-element similarity purely from element names, using exact equality and substring
 * containment, both case-sensitive. The list and array constructors build two degree tables,
 * a-to-b and b-to-a, for setBidirectionalDegrees. The pair constructor turns each given pair into
 * match/not-match mass evidence for setUSRs. Every pair of the two inputs gets an entry in the
 * degree tables, unlike modules that skip elements without instances.
 */
package uk.ac.ic.doc.automed.matching.modules.probability.binary;

import it.zenvetec.cs.belief.MassPotential;
import it.zenvetec.cs.belief.Proposition;
import it.zenvetec.cs.belief.TreeMassPotential;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.UncertainSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

/**
 * <p>Description: A matcher module that uses element names as criteria to infer the degree
 *   of similarity between two schema element.
 * </p>
 */

public class ElementNameModule
    extends AbstractModule
{

  /** Arraylist version of list */
  public ElementNameModule(ArrayList a, ArrayList b)
  {
    // The degree is not symmetric, so both directions are computed and combined by
    // setBidirectionalDegrees.
    Hashtable aTob = getNameComparisonDegrees(a, b);
    Hashtable bToa = getNameComparisonDegrees(b, a);
    setBidirectionalDegrees(aTob, bToa);
  }
  /** Array version of list */
  public ElementNameModule(SchemaElement[] a, SchemaElement[] b)
  {
    Hashtable aTob = getNameComparisonDegrees(a, b);
    Hashtable bToa = getNameComparisonDegrees(b, a);
    setBidirectionalDegrees(aTob, bToa);
  }

  /** Builds match/not-match evidence for each given pair of schema elements */
  public ElementNameModule(SchemaElementPair[] pairs) throws
      UninstantiatedException
  {
    UncertainSchemaElementPair[] usrArr = new UncertainSchemaElementPair[pairs.
        length];
    for (int i = 0; i < pairs.length; i++) {
      SchemaElementPair pair = pairs[i];
      SchemaElement s1 = pair.getFirstElement();
      SchemaElement s2 = pair.getSecondElement();
      String s1Name = s1.getName();
      String s2Name = s2.getName();
      Proposition matchProp = new Proposition(frame);
      matchProp.set(6);
      Proposition notMatchProp = new Proposition(frame);
      notMatchProp.set(0);
      MassPotential potential = new TreeMassPotential(frame);
      // Comparison is case-sensitive, so "Name" and "name" fall through to the later branches.
      if (s1Name.equals(s2Name)){
        potential.addEvidence(matchProp, 950);
        potential.addEvidence(notMatchProp, 50);
      }
      else if (s1Name.indexOf(s2Name) >= 0){
        potential.addEvidence(matchProp, 900);
        potential.addEvidence(notMatchProp, 100);
      }
      else if (s2Name.indexOf(s1Name) >= 0){
        potential.addEvidence(matchProp, 900);
        potential.addEvidence(notMatchProp, 100);
      }
      else{
        potential.addEvidence(matchProp, 500);
        potential.addEvidence(notMatchProp, 500);
      }
      // Slot i is filled after every branch, so the array is complete before setUSRs.
      usrArr[i] = new UncertainSchemaElementPair(pairs[i], potential);

    }
    setUSRs(usrArr);
  }


  /** Compares list of schema elements */
  private static Hashtable getNameComparisonDegrees(SchemaElement[] a,
      SchemaElement[] b)
  {
    // Degree from a to b: 1.0 when the names are equal or nameA contains nameB, 0.2 when only
    // nameB contains nameA, and 0.0 otherwise.
    Hashtable result = new Hashtable();
    for (int i = 0; i < a.length; i++) {
      SchemaElement currentA = a[i];
      String nameA = currentA.getName();
      for (int j = 0; j < b.length; j++) {
        SchemaElement currentB = b[j];
        String nameB = currentB.getName();
        SchemaElementPair pair = new
            SchemaElementPair(currentA, currentB);
        if (nameA.equals(nameB)) {
          result.put(pair, new Double(1.0));
        }
        else if (nameA.indexOf(nameB) >= 0) {
          result.put(pair, new Double(1.0));
        }
        else if (nameB.indexOf(nameA) >= 0) {
          result.put(pair, new Double(0.2));
        }
        else {
          result.put(pair, new Double(0.0));
        }
      }
    }
    return result;
  }


  private static Hashtable getNameComparisonDegrees(ArrayList a, ArrayList b)
  {
    // Same scoring as the array version, over lists. Items that are not SchemaElement cause a
    // ClassCastException.
    Hashtable result = new Hashtable();
    for (Iterator iterA = a.iterator(); iterA.hasNext(); ) {
      SchemaElement currentA = (SchemaElement) iterA.next();
      String nameA = currentA.getName();
      for (Iterator iterB = b.iterator(); iterB.hasNext(); ) {
        SchemaElement currentB = (SchemaElement) iterB.next();
        String nameB = currentB.getName();
        SchemaElementPair pair = new
            SchemaElementPair(currentA, currentB);
        if (nameA.equals(nameB)) {
          result.put(pair, new Double(1.0));
        }
        else if (nameA.indexOf(nameB) >= 0) {
          result.put(pair, new Double(1.0));
        }
        else if (nameB.indexOf(nameA) >= 0) {
          result.put(pair, new Double(0.2));
        }
        else {
          result.put(pair, new Double(0.0));
        }
      }
    }
    return result;
  }

}
