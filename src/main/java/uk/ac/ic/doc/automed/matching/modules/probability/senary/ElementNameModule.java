package uk.ac.ic.doc.automed.matching.modules.probability.senary;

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
 * Compares the names of two elements.
 */
public class ElementNameModule extends AbstractModule{

    /**
     * Assigns probability degrees reflecting the semantic 'closeness' between
     * names of elements in two Schemas.
     * @param S1 The Schema elements of first Schema that are part of constraints.
     * @param S2 The Schema elements of second Schema that are part of constraints.
     */
    public ElementNameModule(ArrayList S1, ArrayList S2) {
        // Set origin to be S1.
        Hashtable origin = ElementNameModule.getNameComparisonDegrees(S1, S2);
        
        // Set target to be S2.
        Hashtable target = ElementNameModule.getNameComparisonDegrees(S2, S1);
        
        // Set bidirectional mappings.
        this.setBidirectionalDegrees(origin, target);
    }
    
    /**
     * Assigns probability degrees reflecting the semantic 'closeness' between
     * names of elements in two Schemas.
     * @param S1 The Schema elements of first Schema.
     * @param S2 The Schema elements of second Schema.
     */
    public ElementNameModule(SchemaElement[] S1, SchemaElement[] S2){
        // Set origin to be S1.
        Hashtable origin = ElementNameModule.getNameComparisonDegrees(S1, S2);
        
        // Set target to be S2.
        Hashtable target = ElementNameModule.getNameComparisonDegrees(S2, S1);
        
        // Set bidirectional mappings.
        this.setBidirectionalDegrees(origin, target);
    }

    /**
     * Assigns probability degrees reflecting the semantic 'closeness' between
     * names of elements in two Schemas.
     * @param s1s2 The SchemaElementPairs between which we want to assign the degree.
     * @throws UninstantiatedException Any exception relating to uninstantiated elements.
     */
    public ElementNameModule(SchemaElementPair[] s1s2) throws UninstantiatedException {

        // One slot per pair; filled after the branch chain so every entry is set.
        UncertainSchemaElementPair uSRs[] = new UncertainSchemaElementPair[s1s2.length];

        for(int i = 0; i < s1s2.length; i++){
            SchemaElement temp1 = s1s2[i].getFirstElement();
            SchemaElement temp2 = s1s2[i].getSecondElement();
            String temp1Name = temp1.getName();
            String temp2Name = temp2.getName();
            /*
             * Instantiate infrastructure.
             */
            Proposition exist_x_y = new Proposition(frame);
            exist_x_y.set(1);
            Proposition exist_y_x = new Proposition(frame);
            exist_y_x.set(3);
            Proposition exist_x_y_y_x = new Proposition(frame);
            exist_x_y_y_x.set(2);
            Proposition exist_x_y_pos = new Proposition(frame);
            exist_x_y_pos.set(4);
            Proposition exist_y_x_pos = new Proposition(frame);
            exist_y_x_pos.set(5);
            Proposition star = new Proposition(frame);
            star.set(0);

            MassPotential mp =  new TreeMassPotential(frame);
            // Names are compared case-sensitively and exactly; a null name throws.
            if(temp1Name.equals(temp2Name)){
                // Masses total 1000: 750 + 5 × 50.
                mp.addEvidence(exist_x_y, 750d);
                mp.addEvidence(exist_y_x, 50d);
                mp.addEvidence(exist_x_y_y_x, 50d);
                mp.addEvidence(exist_x_y_pos, 50d);
                mp.addEvidence(exist_y_x_pos, 50d);
                mp.addEvidence(star, 50d);
            }
            else if(temp1Name.indexOf(temp2Name) >= 0){
                mp.addEvidence(exist_x_y_y_x, 500d);
                mp.addEvidence(exist_x_y, 100d);
                mp.addEvidence(exist_y_x, 100d);
                mp.addEvidence(exist_y_x_pos,100d);
                mp.addEvidence(exist_x_y_pos,100d);
                mp.addEvidence(star,100d);
            }
            else if(temp2Name.indexOf(temp1Name) >= 0){
                mp.addEvidence(exist_y_x, 500d);
                mp.addEvidence(exist_x_y, 100d);
                mp.addEvidence(exist_x_y_y_x, 100d);
                mp.addEvidence(exist_x_y_pos,100d);
                mp.addEvidence(exist_y_x_pos,100d);
                mp.addEvidence(star,100d);
            }
            else{
                // Unrelated names spread mass nearly evenly: 175 + 5 × 165 = 1000.
                mp.addEvidence(star, 175d);
                mp.addEvidence(exist_x_y_y_x, 165d);
                mp.addEvidence(exist_x_y_pos, 165d);
                mp.addEvidence(exist_y_x, 165d);
                mp.addEvidence(exist_y_x_pos, 165d);
                mp.addEvidence(exist_x_y, 165d);
            }
            /*
             * Instantiate the USR for each of the different values.
             */
            uSRs[i] = new UncertainSchemaElementPair(s1s2[i],mp);
        }
        this.setUSRs(uSRs);
    }
    
    
    /**
     * Returns the degree elements have their names 'related'.
     * @param originElements The origin elements of the Schemas.
     * @param targetElements The target elements of the Schemas.
     * @return The degree of relation between the elements names.
     */
    private static Hashtable getNameComparisonDegrees(SchemaElement[] originElements, SchemaElement[] targetElements) {
        SchemaElement testElement1, testElement2;
        String testElementName1, testElementName2;



        Hashtable ht = new Hashtable();

        for(int i = 0; i < originElements.length; i++){
            // Set the name of the comparison element.
            testElement1 = originElements[i];
            testElementName1 = testElement1.getName();

            for(int j = 0; j < targetElements.length; j++){
                // Set the name of the comparison element.
                testElement2 = targetElements[j];
                testElementName2 = testElement2.getName();

                // Create the hashtable key.
                SchemaElementPair key = new SchemaElementPair(testElement1, testElement2);

                // If the names are equal then assign 1.
                if(testElementName1.equals(testElementName2)){
                    // Put the element in the hashtable.
                    ht.put(key, new Double(1.0));
                }
                // If the substring in 1 then assign 1.
                else if(testElementName1.indexOf(testElementName2) >= 0){
                    // Put the element in the hashtable.
                    ht.put(key, new Double(1.0));
                }
                // If the substring in 2 then assign 0.2.
                else if(testElementName2.indexOf(testElementName1) >= 0){
                    ht.put(key, new Double(0.2));
                }
                // Otherwise it is not important at all.
                else{
                    ht.put(key, new Double(0.0));
                }
            }
        }
        // Called in both directions, so each unordered pair is scored twice with swapped roles
        // before setBidirectionalDegrees.
        return ht;
    }
    
    /**
     * Returns the degree elements have their names 'related'.
     * @param originElements The origin elements of the Schemas.
     * @param targetElements The target elements of the Schemas.
     * @return The degree of relation between the elements names.
     */
    private static Hashtable getNameComparisonDegrees(ArrayList originElements, ArrayList targetElements) {
        SchemaElement testElement1, testElement2;
        String testElementName1, testElementName2;
        
        Hashtable ht = new Hashtable();

        for(Iterator i1 = originElements.iterator(); i1.hasNext();){
            // Set the name of the comparison element.
            testElement1 = (SchemaElement) i1.next();
            testElementName1 = testElement1.getName();
            
            for(Iterator i2 = targetElements.iterator(); i2.hasNext();){
                // Set the name of the comparison element.
                testElement2 = (SchemaElement) i2.next();
                testElementName2 = testElement2.getName();
                
                // Create the hashtable key.
                SchemaElementPair key = new SchemaElementPair(testElement1, testElement2);

                // If the names are equal then assign 1.
                if(testElementName1.equals(testElementName2)){
                    // Put the element in the hashtable.
                    ht.put(key, new Double(1.0));
                }
                // If the substring in 1 then assign 1.
                else if(testElementName1.indexOf(testElementName2) >= 0){
                    // Put the element in the hashtable.
                    ht.put(key, new Double(1.0));
                }
                // If the substring in 2 then assign 0.2.
                else if(testElementName2.indexOf(testElementName1) >= 0){
                    ht.put(key, new Double(0.2));
                }
                // Otherwise it is not important at all.
                else{
                    ht.put(key, new Double(0.0));
                }
            }
        }
        return ht;
    }
}
