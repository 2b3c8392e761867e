/*
 * Runs AlgoPerfExp with null first and fourth arguments, AIS2_52 as second and AIS1_150 as third
 * document.
 */
package uk.ac.evmerel.dcs.automed.xml.experiments.other.set0;

import uk.ac.evmerel.dcs.automed.xml.experiments.subclass.AlgoPerfExp;

public class SetA150x52 {
    
    public static void main(String[] args) {
        AlgoPerfExp.main(new String[]{null, AlgoPerfExp.filePath+"/paper/set1/AIS2_52.xml", AlgoPerfExp.filePath+"/paper/set1/AIS1_150.xml", null});
    }    
}
