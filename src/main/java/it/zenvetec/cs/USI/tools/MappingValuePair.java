package it.zenvetec.cs.USI.tools;

/**
 * A candidate semantic mapping (a SemanticMappingConstants index) with its plausibility or
 * belief. Equality is identity, so pairs with equal values stay apart in a set.
 */
public class MappingValuePair {
    private int mapping;
    private double value;

    /**
     * mapping is stored without a range check against the SemanticMappingConstants values.
     */
    public MappingValuePair(int mapping, double value) {
        this.mapping = mapping;
        this.value = value;
    }

    public int getMapping() {
        return mapping;
    }

    public double getValue() {
        return value;
    }
}
