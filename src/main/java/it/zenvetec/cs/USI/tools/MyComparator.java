package it.zenvetec.cs.USI.tools;

import java.util.Comparator;

/**
 * Orders MappingValuePairs by value, highest first, so that index 0 holds the best candidate.
 */
public class MyComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        // The arguments are swapped to sort in descending order. NaN, which Double.compare ranks
        // highest, sorts first.
        return Double.compare(((MappingValuePair) o2).getValue(), ((MappingValuePair) o1).getValue());
    }
}
