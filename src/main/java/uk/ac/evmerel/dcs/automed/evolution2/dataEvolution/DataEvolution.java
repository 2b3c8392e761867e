/*
 * Abstract base for data evolutions that fixes the general evolution category at 2, which
 * getEvolutionType reports.
 */
package uk.ac.evmerel.dcs.automed.evolution2.dataEvolution;

import uk.ac.evmerel.dcs.automed.evolution2.Evolution;

public abstract class DataEvolution implements Evolution {

    protected int evolutionType = 2;

    public int getEvolutionType()
    {
        return this.evolutionType;
    }

}
