/*
 * Runs AlgoPerfExp with the text file path Set1B2020.txt, bank2 as second argument, bank1 as
 * third, and null fourth.
 */
package uk.ac.evmerel.dcs.automed.xml.experiments.other.set1;

import uk.ac.evmerel.dcs.automed.xml.experiments.subclass.AlgoPerfExp;

public class Set1B20x20 {
    
    public static void main(String[] args) {
        AlgoPerfExp.main(new String[]{"C:/www06/Set1B2020.txt", AlgoPerfExp.filePath+"/set1/bank2.xml", AlgoPerfExp.filePath+"/set1/bank1.xml", null});
    }    
}
