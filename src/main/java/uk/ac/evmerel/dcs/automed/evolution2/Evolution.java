package uk.ac.evmerel.dcs.automed.evolution2;

/**
 * Encapsulates the contract for evolving a schema, the data of a data source or a model.
 */
public interface Evolution {

    /**
     * Carries out the evolution on the given input; what the input and the result are is left to
     * the implementing class.
     */
    public Object processEvolution(Object o) throws EvolutionException;

    /**
     * @return 1 for schema, 2 for data and 3 for model evolution.
     */
    public int getEvolutionType();
}
