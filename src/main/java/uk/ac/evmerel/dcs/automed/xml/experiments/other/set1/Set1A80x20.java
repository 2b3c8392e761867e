/*
 * Runs AlgoPerfExp with the text file path Set1A8020.txt, bank1 as second argument, bank5 as
 * third, and null fourth.
 */
package uk.ac.evmerel.dcs.automed.xml.experiments.other.set1;

import uk.ac.evmerel.dcs.automed.xml.experiments.subclass.AlgoPerfExp;

public class Set1A80x20 {
    
    public static void main(String[] args) {
        AlgoPerfExp.main(new String[]{"C:/www06/Set1A8020.txt", AlgoPerfExp.filePath+"/set1/bank1.xml", AlgoPerfExp.filePath+"/set1/bank5.xml", null});
    }    
}
