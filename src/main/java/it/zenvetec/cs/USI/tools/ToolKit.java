/*
 * Scores candidate correspondences from the mass potential of each UncertainSchemaElementPair and
 * searches for the k most likely whole mappings. plausibility and belief score one given
 * assignment as a product over positions. The order methods sort each position's candidate scores
 * into tables, which likelihood and the two top-k searches read. The searches grow a tree of
 * TopKNode objects and share state through the static TopKNode.orderedMappings and the public
 * inconsistencies counter; each search run resets both.
 */
package it.zenvetec.cs.USI.tools;

import it.zenvetec.cs.belief.Frame;
import it.zenvetec.cs.belief.MassPotential;
import it.zenvetec.cs.belief.Proposition;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.UncertainSchemaElementPair;
import uk.ac.ic.doc.automed.reps.Schema;

public class ToolKit {
    private Frame frame;
    /**
     * Number of rejections getTopKConsistent allows; it examines at most this plus k candidates.
     */
    private int maxNumOfInconsistencies=200;
    /**
     * Count of candidates the consistency check rejected in the latest search; each search sets it
     * to zero first.
     */
    public int inconsistencies;

    public ToolKit(Frame frame) {
        this.frame = frame;
    }

    public ToolKit(Frame frame, int maxNumOfInconsistencies) {
        this.frame = frame;
        this.maxNumOfInconsistencies=maxNumOfInconsistencies;
    }

    /**
     * For each position i, sums the mass of every focal set in mapping[i]'s potential that
     * intersects the singleton {test[i]}, then multiplies these sums. mapping needs at least
     * test.length entries, and an empty test gives 1. Example: masses 0.5 on {2} and 0.3 on {2,4}
     * give 0.8 for candidate 2.
     */
    public double plausibility(UncertainSchemaElementPair[] mapping, int[] test) {
        double pl = 1;
        int i;
        Proposition prop = new Proposition(frame);

        for (i = 0; i < test.length; i++) {
            double temp = 0;
            // The same Proposition is reused, so it is cleared before each singleton is set.
            prop.unsetAll();
            prop.set(test[i]);
            MassPotential massPotential = mapping[i].getMassPotential();

            for (Iterator iterator = massPotential.getFocalSets().iterator(); iterator.hasNext();) {
                Proposition focalSet = (Proposition) iterator.next();
                if (focalSet.intersects(prop))
                    temp += massPotential.getEvidence(focalSet);
            }
            pl *= temp;
        }
        return pl;
    }


    /**
     * Same product and input rules as plausibility, but each factor sums only the focal sets that
     * pass the subset test against the singleton, not the intersection test.
     */
    public double belief(UncertainSchemaElementPair[] mapping, int[] test) {
        double pl = 1;
        int i;
        Proposition prop = new Proposition(frame);

        for (i = 0; i < test.length; i++) {
            double temp = 0;
            prop.unsetAll();
            prop.set(test[i]);
            MassPotential massPotential = mapping[i].getMassPotential();

            for (Iterator iterator = massPotential.getFocalSets().iterator(); iterator.hasNext();) {
                Proposition focalSet = (Proposition) iterator.next();
                if (focalSet.subset(prop))
                    temp += massPotential.getEvidence(focalSet);
            }
            pl *= temp;
        }
        return pl;
    }

    /**
     * Scores an assignment relative to the top-ranked one: each position multiplies in
     * value[rank]/value[0] from its row, so choosing every top candidate gives 1. Example: row
     * values 0.8, 0.4 with mapping[i] at rank 1 give a factor of 0.5. Each mapping[i] must appear
     * in its row, or the search runs past the row's end.
     */
    public double likelihood(MappingValuePair[][] orderedPlausibilities, int[] mapping) {
        double likelihood = 1;

        for (int i = 0; i < mapping.length; i++) {
            // A zero top value would make the ratio below divide by zero, so the result becomes 0,
            // and later factors leave it at 0.
            if (orderedPlausibilities[i][0].getValue() == 0) {
                likelihood = 0;
            } else {
                int j = 0;
                while (mapping[i] != orderedPlausibilities[i][j].getMapping()) {
                    j++;
                }
                if (j != 0) {
                    likelihood *= orderedPlausibilities[i][j].getValue() / orderedPlausibilities[i][0].getValue();
                }
            }
        }

        return likelihood;
    }



    /**
     * Order plausibility for mapping, in descending order
     * @param mapping UncertainSchemaElementPairs
     * @return the Mapping element plus the plausability
     */

    public MappingValuePair[][] orderPlausibilities(UncertainSchemaElementPair[] mapping) {
        // Each row holds candidates 0 to 5 for one pair, each with its singleton plausibility, in
        // MyComparator's order.
        MappingValuePair[][] orderedPlausibilities = new MappingValuePair[mapping.length][6];
        for (int i = 0; i < mapping.length; i++) {
            Set s = new HashSet();
            for (int m = 0; m < 6; m++) {

                double temp = 0;
                MassPotential massPotential = mapping[i].getMassPotential();

                for (Iterator iterator = massPotential.getFocalSets().iterator(); iterator.hasNext();) {
                    Proposition focalSet = (Proposition) iterator.next();
                    Proposition prop = new Proposition(frame);
                    prop.set(m);
                    if (focalSet.intersects(prop))
                        temp += massPotential.getEvidence(focalSet);
                }
                s.add(new MappingValuePair(m, temp));
            }

            // The copy reads c1[0] to c1[5], so it relies on the set holding six pairs.
            Object[] c1 = s.toArray();
            Arrays.sort(c1,new MyComparator());

            for(int j=0; j<6; j++)
                orderedPlausibilities[i][j]=(MappingValuePair)c1[j];
        }
    return orderedPlausibilities;
    }

    /**
     * Order plausibility for mapping, in descending order, special for two possible mappings
     * @param mapping UncertainSchemaElementPairs
     * @return the Mapping element plus the plausability
     */

        public MappingValuePair[][] orderPlausibilitiesTwoRelationships(UncertainSchemaElementPair[] mapping) {
        // Label 0 scores candidate 0 and label 1 scores all other candidates as one group.
        MappingValuePair[][] orderedPlausibilities = new MappingValuePair[mapping.length][2];
        for (int i = 0; i < mapping.length; i++) {
            Set s = new HashSet();
            double zeroTotal=0;
            double oneTotal=0;
                MassPotential massPotential = mapping[i].getMassPotential();
                for (Iterator iterator = massPotential.getFocalSets().iterator(); iterator.hasNext();) {
                    Proposition focalSet = (Proposition) iterator.next();
                    Proposition prop = new Proposition(frame);
                    prop.unsetAll();

                    prop.set(0);
                    if (focalSet.intersects(prop))
                        zeroTotal += massPotential.getEvidence(focalSet);

                    // every element except 0
                    prop.setAll();
                    prop.unset(0);
                    // A focal set holding 0 and another element passes both tests. For example,
                    // mass 0.4 on {0,3} adds 0.4 to both totals, so the totals can sum above 1.
                    if (focalSet.intersects(prop))
                        oneTotal += massPotential.getEvidence(focalSet);
                }
                s.add(new MappingValuePair(0, zeroTotal));
                s.add(new MappingValuePair(1, oneTotal));

            Object[] c1 = s.toArray();
            Arrays.sort(c1,new MyComparator());

            for(int j=0; j<2; j++)
                orderedPlausibilities[i][j]=(MappingValuePair)c1[j];
        }
    return orderedPlausibilities;
    }

    /**
     * Order belief for mapping, in descending order
     * @param mapping UncertainSchemaElementPairs
     * @return the Mapping element plus the belief
     */

    public MappingValuePair[][] orderBeliefs(UncertainSchemaElementPair[] mapping) {
        // Same six-candidate table as orderPlausibilities, but each score uses the subset test
        // that belief uses.
        MappingValuePair[][] orderedPlausibilities = new MappingValuePair[mapping.length][6];
        for (int i = 0; i < mapping.length; i++) {
            Set s = new HashSet();
            for (int m = 0; m < 6; m++) {

                double temp = 0;
                MassPotential massPotential = mapping[i].getMassPotential();

                for (Iterator iterator = massPotential.getFocalSets().iterator(); iterator.hasNext();) {
                    Proposition focalSet = (Proposition) iterator.next();
                    Proposition prop = new Proposition(frame);
                    prop.set(m);
                    if (focalSet.subset(prop))
                        temp += massPotential.getEvidence(focalSet);
                }
                s.add(new MappingValuePair(m, temp));
            }

            Object[] c1 = s.toArray();
            Arrays.sort(c1,new MyComparator());

            for(int j=0; j<6; j++)
                orderedPlausibilities[i][j]=(MappingValuePair)c1[j];
        }
    return orderedPlausibilities;
    }

    /**
     * With ER set, runs the consistency-checked search, building a same-schema relationship table
     * from each schema. Otherwise it runs the unchecked search, where twoRelationships must match
     * the table's row width (2 or 6).
     */
    public TopKNode[] getTopKProbability(int k,
                                         MappingValuePair[][] orderedPlausibilityIndexes,
    ObjectIndexes[] entityIndexes,
    ObjectIndexes[] relationshipIndexes,
    SchemaElement[] entityElement,
    SchemaElement[] relationshipElement,
    boolean ER,
    boolean twoRelationships,
    Schema schemaOne,
    Schema schemaTwo)

     {
         if (ER)
             return getTopKConsistent(k, orderedPlausibilityIndexes, entityIndexes,
                                      relationshipIndexes, entityElement,
                                      relationshipElement, new SameSchemaRelationshipsTable(schemaOne),
                                      new SameSchemaRelationshipsTable(schemaTwo));
         else
             return getTopK(k,orderedPlausibilityIndexes,entityIndexes,
                     relationshipIndexes,entityElement, relationshipElement, twoRelationships);
    }

    public TopKNode[][] getTopKInterval(int k,
                                        MappingValuePair[][] orderedBeliefIndexes,
                                        MappingValuePair[][] orderedPlausibilityIndexes,
    ObjectIndexes[] entityIndexes,
    ObjectIndexes[] relationshipIndexes,
    SchemaElement[] entityElement,
    SchemaElement[] relationshipElement,
    boolean ER) {
        TopKNode[][] beliefPlausibility=null;
        return beliefPlausibility;
    }

    public TopKNode[][] getTopKInterval(int k,
                        MappingValuePair[][] orderedBeliefIndexes,
                        MappingValuePair[][] orderedPlausibilityIndexes,
    ObjectIndexes[] entityIndexes,
    ObjectIndexes[] relationshipIndexes,
    SchemaElement[] entityElement,
    SchemaElement[] relationshipElement,
    boolean ER,
    boolean twoRelationships,
    Schema schemaOne,
    Schema schemaTwo) {

        TopKNode[][] TopK = new TopKNode[2][];

        if (ER) {
            TopK[0] = getTopKConsistent(k, orderedBeliefIndexes, entityIndexes,
                                        relationshipIndexes, entityElement,
                                        relationshipElement, new SameSchemaRelationshipsTable(schemaOne),
                                        new SameSchemaRelationshipsTable(schemaTwo));
            // Each run reassigns TopKNode.orderedMappings and resets inconsistencies, so
            // afterwards both hold the plausibility run's state.
            TopK[1] = getTopKConsistent(k, orderedPlausibilityIndexes,
                                        entityIndexes, relationshipIndexes,
                                        entityElement,
                                        relationshipElement, new SameSchemaRelationshipsTable(schemaOne),
                                        new SameSchemaRelationshipsTable(schemaTwo));
        } else {
            TopK[0]=getTopK(k,orderedBeliefIndexes,entityIndexes,
                 relationshipIndexes,entityElement, relationshipElement, twoRelationships);
            TopK[1]=getTopK(k,orderedPlausibilityIndexes,entityIndexes,
                    relationshipIndexes,entityElement, relationshipElement, twoRelationships);
        }
        return TopK;
    }

    /**
     * Best-first search that keeps only the candidates the entity consistency check accepts. It
     * stops after k acceptances, after maxNumOfInconsistencies + k candidates, or when the root's
     * value is zero.
     */
    private TopKNode[] getTopKConsistent(int k, MappingValuePair[][] orderedPlausibilityIndexes,
    ObjectIndexes[] entityIndexes, ObjectIndexes[] relationshipIndexes,
                                         SchemaElement[] entityElement, SchemaElement[] relationshipElement,
                                         SameSchemaRelationshipsTable schemaOneRelationships,
                                         SameSchemaRelationshipsTable schemaTwoRelationships)

{

        // Ranks per position are taken from the first row, so the table needs at least one row.
        int size=orderedPlausibilityIndexes[0].length;

    // declare ordered_plausabilities as TopKNode static variable
    TopKNode.orderedMappings = orderedPlausibilityIndexes;

    EntityRelationshipConsistencyTable entityRelationshipConsistencyTable=new EntityRelationshipConsistencyTable();

    EntityEntityConsistencyTable entityEntityConsistencyTable=new EntityEntityConsistencyTable();

    TopKNode[] TopK = new TopKNode[k];

    int true_k = k;
    inconsistencies=0;
    // Example: with k = 3 and the default of 200, the post-decrement reaches 0 on pass 204, so at
    // most 203 candidates are examined.
    int candidatesRemaining=maxNumOfInconsistencies+k;

    // The node constructors and toMappingArray read the static table, so it is set first. The
    // temporary node has no changed positions, so rootLikelihood is 1, or 0 if some row's top
    // value is zero.
    double rootLikelihood=likelihood(orderedPlausibilityIndexes,new TopKNode(0,
                     orderedPlausibilityIndexes.length,size).toMappingArray());
    TopKNode root = new TopKNode(rootLikelihood,
                          0,size);

    TopKNode node;

    while (true_k > 0) {
          if (candidatesRemaining--==0)
              break;
          node=root;

          // The root's stored value is its own likelihood, so this exits when the top-ranked
          // assignment scores zero.
          if (node.getMaxLikelihoodInSubtree()==0)
              break;
          // Descends through the best child of each visited node to the first unvisited one, which
          // is the best candidate not yet taken.
          while (node.isVisited()) {
              node = node.getMaxChild();
          }

          // A rejected candidate still uses up a pass and is still expanded below, so its variants
          // stay reachable.
          if (entityEntityConsistencyTable.isConsistent(node.toMappingArray(),entityElement,relationshipElement,schemaOneRelationships,schemaTwoRelationships))
          {
              TopK[k-true_k]= node;
              true_k--;
          } else {
              inconsistencies++;
          }

          node.setVisited(true);
          // Children change only positions from minChildToCreate onward, and each child's
          // minChildToCreate is the position it changed. So each rank combination has one path:
          // {0:1, 2:1} comes from changing 0 then 2, never 2 then 0.
          for (int t = node.getMinChildToCreate(); t<orderedPlausibilityIndexes.length;t++)
              node.newChild(t);

          // Each node up the path takes its best child's value, so the taken node no longer
          // attracts the next descent.
          while (node.getParent() != null) {
              node.setMaxLikelihoodInSubtree(node.getMaxChild().getMaxLikelihoodInSubtree());
              node = node.getParent();
          }
      }
    // copy into an array of the correct size
    TopKNode[] entopk = new TopKNode[k-true_k];
    // The result holds fewer than k nodes when the search stopped early.
    for (int i=0;i<entopk.length;i++)
        entopk[i]= TopK[i];
    return entopk;
}

    /**
     * Same search as getTopKConsistent with no consistency check and no candidate cap; every node
     * reached is kept, up to k.
     */
    private TopKNode[] getTopK(int k,MappingValuePair[][] ordered_plausabilities,
                      ObjectIndexes[] relationIndexes, ObjectIndexes[] attributeIndexes,
                      SchemaElement[] entityElement, SchemaElement[] relationshipElement,
                      boolean twoRelationshipMapping) {

        // Ranks per position must match the table's row width.
        int size;
        if (twoRelationshipMapping)
            size=2;
        else
            size=6;

        TopKNode.orderedMappings = ordered_plausabilities;
        TopKNode[] TopK = new TopKNode[k];

        int true_k = k;
        inconsistencies=0;

        double rootLikelihood=likelihood(ordered_plausabilities,new TopKNode(0,
                ordered_plausabilities.length,size).toMappingArray());

        TopKNode root = new TopKNode(rootLikelihood,
                                     0,size);

        TopKNode node;

        while (true_k > 0) {

            node=root;

           if (node.getMaxLikelihoodInSubtree()==0)
                   break;
            while (node.isVisited()) {
                node = node.getMaxChild();
            }


           TopK[k-true_k]= node;
           true_k--;

           node.setVisited(true);
           for (int t = node.getMinChildToCreate(); t<ordered_plausabilities.length;t++)
               node.newChild(t);

           while (node.getParent() != null) {
               node.setMaxLikelihoodInSubtree(node.getMaxChild().getMaxLikelihoodInSubtree());
               node = node.getParent();
           }
       }
        // copy into an array of the correct size
        TopKNode[] entopk = new TopKNode[k-true_k];
        for (int i=0;i<entopk.length;i++)
            entopk[i]= TopK[i];

        return entopk;
    }
}
