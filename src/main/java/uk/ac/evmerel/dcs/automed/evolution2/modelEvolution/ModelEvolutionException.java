/*
 * Exception for model evolution failures that only hands its message to EvolutionException.
 */
package uk.ac.evmerel.dcs.automed.evolution2.modelEvolution;

import uk.ac.evmerel.dcs.automed.evolution2.EvolutionException;

public class ModelEvolutionException extends EvolutionException {

    public ModelEvolutionException(String s) {
        super(s);
    }
}
