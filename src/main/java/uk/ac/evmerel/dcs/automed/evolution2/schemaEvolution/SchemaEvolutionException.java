/*
 * Exception for schema evolution failures that only hands its message to EvolutionException.
 */
package uk.ac.evmerel.dcs.automed.evolution2.schemaEvolution;

import uk.ac.evmerel.dcs.automed.evolution2.EvolutionException;

public class SchemaEvolutionException extends EvolutionException {

    public SchemaEvolutionException(String s) {
        super(s);
    }
}
