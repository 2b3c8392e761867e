package it.zenvetec.cs.belief;

/**
 * A commonality function over a Frame. No implementation builds one yet: the conversions
 * that return it give null.
 */
public interface CommonalityFunction {
}
