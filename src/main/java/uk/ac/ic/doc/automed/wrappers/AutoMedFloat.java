package uk.ac.ic.doc.automed.wrappers;

/**
 * A floating point value, held in 64 bits whatever size (32 or 64) the source gives it.
 */
public class AutoMedFloat extends AutoMedType {

    private final double value;

    /**
     * The bits are not kept: a 32-bit value widened to double may print extra digits, e.g. 0.1f
     * prints as 0.10000000149011612.
     */
    public AutoMedFloat(double value, int bits) {
        this.value = value;
    }

    /** The value of the text of an IQL number constant. */
    public AutoMedFloat(String text) {
        // Text that is not a number throws NumberFormatException.
        this(Double.parseDouble(text), 64);
    }

    public int getType() {
        return FLOAT;
    }

    public Object getValue() {
        return Double.valueOf(value);
    }

    public double doubleValue() {
        return value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
