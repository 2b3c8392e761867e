/*
 * Builds a mass potential for each schema-element pair by comparing the Averages objects of its
 * two elements. A pair gets 900 for H and 100 for ¬H only when both Averages exist, the data-type
 * patterns are equal and the Averages compare equal. Every other case gets an even 500/500. One
 * result per pair goes to setUSRs in input order.
 */
package uk.ac.ic.doc.automed.matching.modules.probability.binary;

import it.zenvetec.cs.belief.MassPotential;
import it.zenvetec.cs.belief.Proposition;
import it.zenvetec.cs.belief.TreeMassPotential;

import uk.ac.ic.doc.automed.matching.Averages;
import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.UncertainSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

/**
 * StatisticsModule.java
 */

public class StatisticsModule extends AbstractModule
{

  public static int MAX_CHARS = 200;

  public static final char[] features =
  {' ', ',', '_', '.', '-', '(', ')'};

  /**
   * StatisticsModule is the constructor for the StatisticsModule.
   * 
   * @param sePairs
   *                SchemaElement pairs to reason over.
   */
  public StatisticsModule(SchemaElementPair[] sePairs) throws UninstantiatedException
  {

    UncertainSchemaElementPair[] usrArray = new UncertainSchemaElementPair[sePairs.length];

    for (int i = 0; i < sePairs.length; i++)
    {

      SchemaElement first = sePairs[i].getFirstElement();
      SchemaElement second = sePairs[i].getSecondElement();

      // getDtPattern returns an Integer and the type test below uses equals, so two distinct
      // Integer objects holding the same pattern still count as one type.
      Integer leftType = first.getDtPattern();
      Integer rightType = second.getDtPattern();

      Averages left = first.getAverages();
      Averages right = second.getAverages();

      Proposition h = new Proposition(frame);
      h.set(6); // i.e. H

      Proposition h1 = new Proposition(frame);
      h1.set(3);

      Proposition ha = new Proposition(frame);
      ha.set(2);

      Proposition hb = new Proposition(frame);
      hb.set(4);

      Proposition hc = new Proposition(frame);
      hc.set(5);

      Proposition not_h = new Proposition(frame);
      not_h.set(0); // i.e. ¬H

      MassPotential mp = new TreeMassPotential(frame);

      // A null Averages on either side leaves nothing to compare, so the pair falls to the even
      // split.
      if (left != null && right != null)
      {
        if (leftType.equals(rightType))
        {
          // Whether two elements' statistics match is decided entirely by Averages.equals, so
          // changing that method changes which pairs get 900/100.
          if (left.equals(right))
          {
            mp.addEvidence(h, 900);
            mp.addEvidence(not_h, 100);

            usrArray[i] = new UncertainSchemaElementPair(sePairs[i], mp);
          }
          else if (!left.equals(right))
          {
            mp.addEvidence(not_h, 500);
            mp.addEvidence(h, 500);

            usrArray[i] = new UncertainSchemaElementPair(sePairs[i], mp);

          }
          else
          {
            mp.addEvidence(not_h, 500);
            mp.addEvidence(h, 500);

            usrArray[i] = new UncertainSchemaElementPair(sePairs[i], mp);
          }
        }
        else
        {
          mp.addEvidence(not_h, 500);
          mp.addEvidence(h, 500);

          usrArray[i] = new UncertainSchemaElementPair(sePairs[i], mp);
        }
      }
      else
      {
        mp.addEvidence(not_h, 500);
        mp.addEvidence(h, 500);

        usrArray[i] = new UncertainSchemaElementPair(sePairs[i], mp);
      }
    }

    setUSRs(usrArray);

  }
}
