package uk.ac.ic.doc.automed.wrappers;

/**
 * An integer value; the size in bits (8, 16, 32 or 64) that the source gives it is not kept.
 */
public class AutoMedInteger extends AutoMedType {

    private final long value;

    public AutoMedInteger(long value, int bits) {
        this.value = value;
    }

    public int getType() {
        return INTEGER;
    }

    public Object getValue() {
        return Long.valueOf(value);
    }

    public double doubleValue() {
        // Longs beyond 2^53 lose precision as doubles, e.g. 2^53 + 1 becomes 2^53.
        return value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
