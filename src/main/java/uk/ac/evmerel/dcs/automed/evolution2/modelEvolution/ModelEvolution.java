/*
 * Abstract base for model evolutions whose evolution category is 3. Its default processEvolution
 * ignores its argument and returns null, so a subclass must override it to produce a result.
 */
package uk.ac.evmerel.dcs.automed.evolution2.modelEvolution;

import uk.ac.evmerel.dcs.automed.evolution2.Evolution;
import uk.ac.evmerel.dcs.automed.evolution2.schemaEvolution.SchemaEvolutionException;

public abstract class ModelEvolution implements Evolution {

    protected int evolutionType = 3;

    public int getEvolutionType()
    {
        return this.evolutionType;
    }

    public Object processEvolution(Object o) throws SchemaEvolutionException {
        return null;
    }
}
