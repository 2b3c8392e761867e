package uk.ac.ic.doc.automed.wrappers;

/**
 * A truth value; its text is the IQL constructor True or False.
 */
public class AutoMedBoolean extends AutoMedType {

    private final boolean value;

    public AutoMedBoolean(boolean value) {
        this.value = value;
    }

    public int getType() {
        return BOOLEAN;
    }

    public Object getValue() {
        return Boolean.valueOf(value);
    }

    public double doubleValue() {
        // True counts as 1 and False as 0.
        return value ? 1 : 0;
    }

    public String toString() {
        // IQL's capitalised constructors, not Java's true and false.
        return value ? "True" : "False";
    }
}
