/*
 * Builds a mass potential for each schema-element pair from how its two elements' length ranges
 * compare, or, for numeric elements, their number ranges. Range.compare yields a code, and fixed
 * tables map codes 1 to 5 to masses for H and ¬H, with lower codes giving H more mass. Pairs
 * missing a length range get 500/500. The results, one per pair in input order, go to setUSRs.
 */
package uk.ac.ic.doc.automed.matching.modules.probability.binary;

import it.zenvetec.cs.belief.MassPotential;
import it.zenvetec.cs.belief.Proposition;
import it.zenvetec.cs.belief.TreeMassPotential;

import uk.ac.ic.doc.automed.matching.Range;
import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.UncertainSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

/**
 * PrecisionModule.java
 */

public class PrecisionModule extends AbstractModule
{
  /**
   * PrecisionModule is the constructor for the PrecisionModule.
   * 
   * @param sePairs
   *                SchemaElement pairs to reason over.
   */
  public PrecisionModule(SchemaElementPair[] sePairs) throws UninstantiatedException
  {

    UncertainSchemaElementPair[] usrArray = new UncertainSchemaElementPair[sePairs.length];

    for (int i = 0; i < sePairs.length; i++)
    {

      SchemaElement first = sePairs[i].getFirstElement();
      SchemaElement second = sePairs[i].getSecondElement();

      Integer leftType = first.getDtPattern();
      Integer rightType = second.getDtPattern();

      Range l = first.getLengthRange();
      Range r = second.getLengthRange();

      Range nl = first.getNumRange();
      Range nr = second.getNumRange();

      Proposition h = new Proposition(frame);
      h.set(6); // i.e. H

      Proposition not_h = new Proposition(frame);
      not_h.set(0); // i.e. ¬H

      MassPotential mp = new TreeMassPotential(frame);

      // Both length ranges must exist. result is computed here even for numeric pairs, which then
      // use the number ranges instead.
      if (l != null && r != null)
      {

        int result = l.compare(r);

        if (leftType.equals(rightType))
        {
          // Numeric pairs of the same type use a steeper table than the text tables: code 1 gives
          // 800/200 here against 700/300 for text.
          if (leftType == SchemaElement.NUM)
          {

            int numResult = nl.compare(nr);

            // Codes 2 and 3 share 700/300 here, and a code outside 1 to 5 adds no evidence to mp.
            if (numResult == 5)
            {
              mp.addEvidence(not_h, 500);
              mp.addEvidence(h, 500);

            }
            else if (numResult == 4)
            {
              mp.addEvidence(not_h, 400);
              mp.addEvidence(h, 600);

            }
            else if (numResult == 3)
            {
              mp.addEvidence(not_h, 300);
              mp.addEvidence(h, 700);

            }
            else if (numResult == 2)
            {
              mp.addEvidence(not_h, 300);
              mp.addEvidence(h, 700);

            }
            else if (numResult == 1)
            {
              mp.addEvidence(not_h, 200);
              mp.addEvidence(h, 800);
            }

          }
          else
          {

            // A shared type other than NUM, CHAR or NUMCHAR adds no evidence at all.
            if (leftType == SchemaElement.CHAR || leftType == SchemaElement.NUMCHAR)
            {

              if (result == 5)
              {
                mp.addEvidence(not_h, 500);
                mp.addEvidence(h, 500);

              }
              else if (result == 4)
              {
                mp.addEvidence(h, 600);
                mp.addEvidence(not_h, 400);

              }
              else if (result == 2)
              {
                mp.addEvidence(h, 650);
                mp.addEvidence(not_h, 350);

              }
              else if (result == 3)
              {
                mp.addEvidence(h, 650);
                mp.addEvidence(not_h, 350);

              }
              else if (result == 1)
              {
                mp.addEvidence(h, 700);
                mp.addEvidence(not_h, 300);
              }

            }
          }
        }
        else
        {

          // Pairs of differing types still use the length-range table, the same one used for
          // matching text types.
          if (result == 5)
          {
            mp.addEvidence(not_h, 500);
            mp.addEvidence(h, 500);

          }
          else if (result == 4)
          {
            mp.addEvidence(h, 600);
            mp.addEvidence(not_h, 400);

          }
          else if (result == 2)
          {
            mp.addEvidence(h, 650);
            mp.addEvidence(not_h, 350);

          }
          else if (result == 3)
          {
            mp.addEvidence(h, 650);
            mp.addEvidence(not_h, 350);

          }
          else if (result == 1)
          {
            mp.addEvidence(h, 700);
            mp.addEvidence(not_h, 300);
          }

        }

        usrArray[i] = new UncertainSchemaElementPair(sePairs[i], mp);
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

  /**
   * Counts how many divisions by 10 bring n down to 1 or below. For example, 100 goes to 10 then 1
   * and gives 2, and 250 goes to 25, 2.5 then 0.25 and gives 3. Any n of 1 or less gives 0.
   */
  private int base(double n)
  {

    double val = n;
    int base = 0;

    while (val > 1)
    {
      val = val / 10;
      base++;
    }

    return base;

  }

}
