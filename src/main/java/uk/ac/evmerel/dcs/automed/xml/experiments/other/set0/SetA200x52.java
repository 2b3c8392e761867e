/*
 * Runs AlgoPerfExp with null first and fourth arguments, AIS2_52 as second and AIS1_200 as third
 * document.
 */
package uk.ac.evmerel.dcs.automed.xml.experiments.other.set0;

import uk.ac.evmerel.dcs.automed.xml.experiments.subclass.AlgoPerfExp;

public class SetA200x52 {
    
    public static void main(String[] args) {
        AlgoPerfExp.main(new String[]{null, AlgoPerfExp.filePath+"/paper/set1/AIS2_52.xml", AlgoPerfExp.filePath+"/paper/set1/AIS1_200.xml", null});
    }    
}
