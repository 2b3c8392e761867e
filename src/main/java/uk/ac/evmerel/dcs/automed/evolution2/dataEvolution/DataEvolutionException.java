/*
 * Exception for data evolution failures that only hands its message to EvolutionException.
 */
package uk.ac.evmerel.dcs.automed.evolution2.dataEvolution;

import uk.ac.evmerel.dcs.automed.evolution2.EvolutionException;

public class DataEvolutionException extends EvolutionException {

    public DataEvolutionException(String s) {
        super(s);
    }
}
