package uk.ac.ic.doc.automed.matching.modules.probability.senary;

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
 * Compares the data type of two elements.
 */
public class DataTypeModule extends AbstractModule {
    /**
     * Not read by the code shown.
     */
    Hashtable patterns = new Hashtable();

    /**
     * Creates a new instance of DataTypeModule.
     * @param sers The SchemaElementPairs between which we want to assign evidences.
     * @throws UninstantiatedException Any exception relating to uninstantiated elements.
     */
    public DataTypeModule(SchemaElementPair[] sers) throws UninstantiatedException {

        // One slot per pair; every branch fills slot i.
        UncertainSchemaElementPair uSRs[] = new UncertainSchemaElementPair[sers.length];

        for(int i = 0; i < sers.length; i++){
            SchemaElement temp1 = sers[i].getFirstElement();
            SchemaElement temp2 = sers[i].getSecondElement();
            // Patterns are Integer objects; equals compares values here, but the == tests below
            // compare references.
            Integer temp1DTPattern = temp1.getDtPattern();
            Integer temp2DTPattern = temp2.getDtPattern();
            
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
            // Same pattern weights exist_x_y most: 550 + 4 × 100 + 50 = 1000.
            if(temp1DTPattern.equals(temp2DTPattern)){
                /*
                 * If both temp1 and temp2 are the same type.
                 */
                mp.addEvidence(exist_x_y, 550d);
                mp.addEvidence(exist_y_x, 100d);
                mp.addEvidence(exist_x_y_y_x, 100d);
                mp.addEvidence(exist_x_y_pos, 100d);
                mp.addEvidence(exist_y_x_pos, 100d);
                mp.addEvidence(star, 50d);
                uSRs[i] = new UncertainSchemaElementPair(sers[i],mp);
            }
            else{
                // Tested before the ELSE/CHAR cases, so a NUMCHAR first element takes precedence
                // over them.
                if(temp1DTPattern == SchemaElement.NUMCHAR){
                    /*
                     * If we have a number then we can say with high probability that
                     * the elements exist connects to each other.
                     */
                    mp.addEvidence(exist_y_x, 700d);
                    mp.addEvidence(exist_x_y_pos, 175d);
                    mp.addEvidence(exist_y_x_pos, 175d);
                    mp.addEvidence(star, 50d);
                    uSRs[i] = new UncertainSchemaElementPair(sers[i],mp);
                }
                else if(temp2DTPattern == SchemaElement.NUMCHAR){
                    /*
                     * If we have a number then we can say with high probability that
                     * the elements exist connects to each other.
                     */
                    mp.addEvidence(exist_x_y_y_x, 700d);
                    mp.addEvidence(exist_x_y_pos, 175d);
                    mp.addEvidence(exist_y_x_pos, 175d);
                    mp.addEvidence(star, 50d);
                    uSRs[i] = new UncertainSchemaElementPair(sers[i],mp);
                }
                else if((temp1DTPattern == SchemaElement.ELSE)&&(temp2DTPattern == SchemaElement.CHAR)){
                    /*
                     * If we have an element of type 'else' and another of type
                     * 'string' then the first could be contained in the latter.
                     */
                    mp.addEvidence(exist_x_y_y_x, 500d);
                    mp.addEvidence(exist_x_y, 100d);
                    mp.addEvidence(exist_y_x, 100d);
                    mp.addEvidence(exist_x_y_pos,100d);
                    mp.addEvidence(exist_y_x_pos,100d);
                    mp.addEvidence(star,100d);
                    uSRs[i] = new UncertainSchemaElementPair(sers[i],mp);
                }
                else if((temp2DTPattern == SchemaElement.ELSE)&&(temp1DTPattern == SchemaElement.CHAR)){
                    /*
                     * If we have an element of type 'string' and another of type
                     * 'else' then the latter could be contained in the first.
                     */
                    mp.addEvidence(exist_y_x, 500d);
                    mp.addEvidence(exist_x_y, 100d);
                    mp.addEvidence(exist_x_y_y_x, 100d);
                    mp.addEvidence(exist_x_y_pos,100d);
                    mp.addEvidence(exist_y_x_pos,100d);
                    mp.addEvidence(star,100d);
                    uSRs[i] = new UncertainSchemaElementPair(sers[i],mp);
                }
                else{
                    /*
                     * If the elements are incomparable with respect to data type then
                     * most of the mass stays uncommitted.
                     */
                    mp.addEvidence(star, 700d);
                    mp.addEvidence(exist_y_x_pos, 300d);
                    uSRs[i] = new UncertainSchemaElementPair(sers[i],mp);
                }
            }
        }
        this.setUSRs(uSRs);
    }
}
