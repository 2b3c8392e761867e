package uk.ac.ic.doc.automed.matching.modules.probability.senary;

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
 * Assigns evidences relating to matched or unmatched elements.
 */
public class CheckExistenceModule extends AbstractModule {
    
    /**
     * Assigns evidences relations between elements of two Schemas that
     * are part of constraints.
     * @param S1 The Schema elements of first Schema that are part of constraints.
     * @param S2 The Schema elements of second Schema that are part of constraints.
     * @throws MatchException Any exception that occurs during a match.
     * @throws UninstantiatedException Any exception relating to uninstantiated elements.
     */
    public CheckExistenceModule(ArrayList S1, ArrayList S2)
            throws UninstantiatedException, MatchException {
        // Set origin to be S1.
        Hashtable origin = this.getExistenceDegrees(S1, S2);
        
        // Set target to be S2.
        Hashtable target = this.getExistenceDegrees(S2, S1);
        
        // Set bidirectional mappings.
        this.setBidirectionalDegrees(origin, target);
    }
    
    /**
     * Assigns evidences relations between elements of two Schemas.
     * @param S1 The Schema elements of first Schema (probably to be an instantiated Schema).
     * @param S2 The Schema elements of second Schema (probably to be an instantiated Schema).
     * @throws MatchException Any exception that occurs during a match.
     * @throws UninstantiatedException Any exception relating to uninstantiated elements.
     */
    public CheckExistenceModule(SchemaElement[] S1, SchemaElement[] S2)
            throws UninstantiatedException, MatchException {
        // Set origin to be S1.
        Hashtable origin = this.getExistenceDegrees(S1, S2);
        
        // Set target to be S2.
        Hashtable target = this.getExistenceDegrees(S2, S1);
        
        // Set bidirectional mappings.
        this.setBidirectionalDegrees(origin, target);
    }
    
    

    /**
     * Assigns evidences relations between elements of two Schemas.
     * @param sers The SchemaElementPairs between which we want to assign evidences.
     * @throws MatchException Any exception that occurs during a match.
     * @throws UninstantiatedException Any exception relating to uninstantiated elements.  
     */
    public CheckExistenceModule(SchemaElementPair[] sers)
            throws UninstantiatedException, MatchException{

        // One result slot per input pair; every branch below fills slot i, so the array handed to
        // setUSRs has no null entries.
        UncertainSchemaElementPair uSRs[] = new UncertainSchemaElementPair[sers.length];

        for(int i = 0; i < sers.length; i++){
            SchemaElement temp1 = sers[i].getFirstElement();
            SchemaElement temp2 = sers[i].getSecondElement();
            int temp1InstanceLength = temp1.numOfInstances();
            int temp2InstanceLength = temp2.numOfInstances();
            /*
             * Instantiate infrastructure.
             */
            Proposition exist_x_y = new Proposition(frame);
            // Proposition indices are shared by every module here: 0 star, 1 exist_x_y, 2
            // exist_x_y_y_x, 3 exist_y_x, 4 and 5 the two weaker propositions. Changing one index
            // here without the others breaks combination.
            exist_x_y.set(1);
            Proposition exist_y_x = new Proposition(frame);
            exist_y_x.set(3);
            Proposition exist_x_y_y_x = new Proposition(frame);
            exist_x_y_y_x.set(2);
            Proposition strong_pos_exist_x_y = new Proposition(frame);
            strong_pos_exist_x_y.set(4);
            Proposition strong_pos_exist_y_x = new Proposition(frame);
            strong_pos_exist_y_x.set(5);
            Proposition star = new Proposition(frame);
            star.set(0);

            // Each pair gets its own potential, since evidence added to it accumulates.
            MassPotential mp =  new TreeMassPotential(frame);

            // Sampling needs at least one instance on each side; otherwise the else branch spreads
            // the mass instead.
            if((temp1InstanceLength > 0) && (temp2InstanceLength > 0)){
                // Five samples per direction, so each count ranges from 0 to 5 and equals i_max
                // only when every sample was found.
                int i_max = 5;
                boolean x_in_y, y_in_x;
                x_in_y = y_in_x = false;
                int x_in_y_count = 0;
                int y_in_x_count = 0;
                for(int j = 0; j < i_max; j++){
                    // Samples are drawn with replacement, so the same instance may be tested more
                    // than once.
                    String x = getRandomInstance(temp1);
                    String y = getRandomInstance(temp2);
                    boolean x_found = temp2.containsInstance(x);
                    boolean y_found = temp1.containsInstance(y);
                    if(x_found){
                        x_in_y_count++;
                    }
                    if(y_found){
                        y_in_x_count++;
                    }
                    /*
                     * x_in_y (y_in_x) holds as soon as at least one sampled
                     * instance is found in the other element.
                     */
                    x_in_y = x_in_y || x_found;
                    y_in_x = y_in_x || y_found;
                }
                // Masses in every branch total 1000, for example 525 + 150 + 150 + 150 + 25 =
                // 1000, so branches stay comparable when combined.
                if(x_in_y && y_in_x){
                    if(x_in_y_count == y_in_x_count){
                        if(x_in_y_count == i_max){
                            /*
                             * Every sample was found in both directions.
                             */
                            mp.addEvidence(exist_x_y, 525d);
                            mp.addEvidence(exist_x_y_y_x, 150d);
                            mp.addEvidence(exist_y_x, 150d);
                            mp.addEvidence(strong_pos_exist_x_y, 150d);
                            mp.addEvidence(star, 25d);
                        }
                        else{
                            // Equal but partial counts, such as 3 and 3, fall here and commit 900
                            // to strong_pos_exist_x_y.
                            mp.addEvidence(strong_pos_exist_x_y, 900d);
                            mp.addEvidence(star, 100d);
                        }
                    }
                    else if(x_in_y_count > y_in_x_count){
                        if(x_in_y_count == i_max){
                            /*
                             * Every sample of x was found in y.
                             */
                            mp.addEvidence(exist_x_y_y_x, 650d);
                            mp.addEvidence(strong_pos_exist_x_y, 250d);
                            mp.addEvidence(star, 100d);
                        }
                        else{
                            mp.addEvidence(strong_pos_exist_x_y, 900d);
                            mp.addEvidence(star, 100d);
                        }
                    }
                    else if(x_in_y_count < y_in_x_count){
                        if(y_in_x_count == i_max){
                            /*
                             * Every sample of y was found in x.
                             */
                            mp.addEvidence(exist_y_x, 650d);
                            mp.addEvidence(strong_pos_exist_x_y, 250d);
                            mp.addEvidence(star, 100d);
                        }
                        else{
                            mp.addEvidence(strong_pos_exist_x_y, 900d);
                            mp.addEvidence(star, 100d);
                        }
                    }
                    uSRs[i] = new UncertainSchemaElementPair(sers[i],mp);
                }
                else{
                    // Reached only when exactly one direction or neither found a match; the counts
                    // of the failing side are zero.
                    if(x_in_y == true && y_in_x == false){
                        // With the other side at zero, a full count of 5 gives the same split as
                        // the unequal-count branch above, 650/250/100.
                        if(x_in_y_count < i_max){
                            mp.addEvidence(strong_pos_exist_x_y, 900d);
                            mp.addEvidence(star, 100d);
                        }
                        else{
                            mp.addEvidence(exist_x_y_y_x, 650d);
                            mp.addEvidence(strong_pos_exist_x_y, 250d);
                            mp.addEvidence(star, 100d);
                        }

                    }
                    else if(x_in_y == false && y_in_x == true){
                        if(y_in_x_count < i_max){
                            mp.addEvidence(strong_pos_exist_x_y, 900d);
                            mp.addEvidence(star, 100d);
                        }
                        else{
                            mp.addEvidence(exist_y_x, 650d);
                            mp.addEvidence(strong_pos_exist_x_y, 250d);
                            mp.addEvidence(star, 100d);
                        }
                        
                    }
                    else if(x_in_y == false && y_in_x == false){
                        /*
                         * No sample was found in either direction.
                         */
                        mp.addEvidence(strong_pos_exist_y_x, 400d);
                        mp.addEvidence(star, 400d);
                        mp.addEvidence(strong_pos_exist_x_y, 200d);
                    }
                    uSRs[i] = new UncertainSchemaElementPair(sers[i],mp);
                }
            }
            else{
                /*
                 * If one of the elements has no instances then we can't compare
                 * them so spread the mass almost evenly.
                 */
                mp.addEvidence(star, 175d);
                mp.addEvidence(exist_x_y_y_x, 165d);
                mp.addEvidence(strong_pos_exist_x_y, 165d);
                mp.addEvidence(exist_y_x, 165d);
                mp.addEvidence(strong_pos_exist_y_x, 165d);
                mp.addEvidence(exist_x_y, 165d);
                uSRs[i] = new UncertainSchemaElementPair(sers[i],mp);
            }
        }
        // Order of uSRs follows the order of sers.
        this.setUSRs(uSRs);
    }
    
    /**
     * Assigns evidences for mapping of one element against others.
     * @param originElements The origin elements of the Schemas.
     * @param targetElements The target elements of the Schemas.
     * @return The existence degrees of all the element pairs.
     * @throws MatchException Any exception that occurs during a match.
     */
    private static Hashtable getExistenceDegrees(SchemaElement[] originElements, SchemaElement[] targetElements) throws MatchException{
        // The test values.
        SchemaElement testElement1, testElement2;
        String testInstance1;
        
        // Set up our hashtable.
        Hashtable ht = new Hashtable();
        for(int i = 0; i < originElements.length; i++){
            testElement1 = originElements[i];
            
            // If the test element is not instantiated, continue with next one.
            if(testElement1.numOfInstances() > 0){
                // If it all possible, get a random element in test.
                try{
                    // One instance is drawn per origin element and reused against every target.
                    testInstance1 = testElement1.getRandomInstance();
                }
                // We should never get this as we tested the size before.
                catch(UninstantiatedException uE){
                    // Guarded by the size test above; if it still fails, the element is skipped
                    // rather than aborting.
                    System.err.println("Should never happen.");
                    uE.printStackTrace();
                    continue;
                }
                
                // Keys are ordered (origin, target); the reversed call builds the opposite order
                // for setBidirectionalDegrees.
                for(int j = 0; j < targetElements.length; j++){
                    // Set the comparison element.
                    testElement2 = targetElements[j];

                    // If the second element is not instantiated, continue with next one.
                    if(testElement2.numOfInstances() > 0){
                        // Make a schemaElementPair of the two.
                        SchemaElementPair key = new SchemaElementPair(testElement1, testElement2);

                        // If the instance of 1 is in 2 then it is important.
                        if(testElement2.containsInstance(testInstance1)){
                            // Put the element in the hashtable.
                            ht.put(key, new Double(1.0));
                        }
                        // Otherwise it is not important at all.
                        else{
                            ht.put(key, new Double(0.0));
                        }
                    }
                }
            }
        }
        return ht;
    }
    
    /**
     * Assigns evidences for mapping of one element against others.
     * @param originElements The origin elements of the Schemas.
     * @param targetElements The target elements of the Schemas.
     * @return The existence degrees of all the element pairs.
     * @throws MatchException Any exception that occurs during a match.
     */
    private static Hashtable getExistenceDegrees(ArrayList originElements, ArrayList targetElements) throws MatchException{
        // The test elements.
        SchemaElement testElement1, testElement2;
        
        // The test instances.
        String testInstances;
        
        // Set up the resulting hashtable.
        Hashtable ht = new Hashtable();
        for(Iterator i1 = originElements.iterator(); i1.hasNext();){
            testElement1 = (SchemaElement) i1.next();
            
            // If the test element is not instantiated, continue with next one.
            if(testElement1.numOfInstances() > 0){
                // If it all possible, get a random element in test.
                try{
                    testInstances = testElement1.getRandomInstance();
                }
                // We should never get this as we tested the size before.
                catch(UninstantiatedException uE){
                    System.err.println("Should never happen.");
                    uE.printStackTrace();
                    continue;
                }
                
                for(Iterator i2 = targetElements.iterator(); i2.hasNext();){
                    // Set the comparison element.
                    testElement2 = (SchemaElement) i2.next();

                    // If the second element is not instantiated, continue with next one.
                    if(testElement2.numOfInstances() > 0){
                        // Make a schemaElementPair of the two.
                        SchemaElementPair key = new SchemaElementPair(testElement1, testElement2);

                        // If the instance of 1 is in 2 then it is important.
                        if(testElement2.containsInstance(testInstances)){
                            // Put the element in the hashtable.
                            ht.put(key, new Double(1.0));
                        }
                        // Otherwise it is not important at all.
                        else{
                            ht.put(key, new Double(0.0));
                        }
                    }
                }
            }
        }
        return ht;
    }
    
    /**
     * Builds a composite key: attached elements' values at the same random row, each followed by
     * "+", then the element's own value. Example: two attached elements with "a" and "b" plus own
     * "c" give "a+b+c". Attached elements are assumed to hold at least as many instances as this
     * one.
     */
    private String getRandomInstance(SchemaElement e) throws MatchException{
        // One index is used for all arrays so the parts come from the same row.
        int rand = Util.random(e.numOfInstances());
        String instances[] = e.getInstances();
        SchemaElement attach[] = e.getAttachedElements();
        String result = "";
        for(int i = 0; i < attach.length; i++){
            result += attach[i].getInstances()[rand] + "+";
        }
        result += instances[rand];
        return result;
    }
}
