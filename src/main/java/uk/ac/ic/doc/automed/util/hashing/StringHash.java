package uk.ac.ic.doc.automed.util.hashing;

/**
 * Hashes a string into a range of <code>2^bits</code> values.
 */
public interface StringHash {

    /**
     * @param s    the string to hash
     * @param bits the number of bits of the result
     */
    int hash(String s, int bits);

    /** @return the name the provider is registered under */
    String getName();
}
