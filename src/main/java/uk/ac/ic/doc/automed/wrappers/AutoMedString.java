package uk.ac.ic.doc.automed.wrappers;

/**
 * A string value; its text is the IQL string constant, in quotes (Null for SQL's NULL).
 */
public class AutoMedString extends AutoMedType {

    private final String value;

    public AutoMedString(String value) {
        this.value = value;
    }

    public int getType() {
        return STRING;
    }

    public Object getValue() {
        return value;
    }

    public double doubleValue() {
        return Double.parseDouble(value);
    }

    public String toString() {
        // A value holding a quote goes in IQL's other quotes, as '...' cannot hold one.
        return value == null ? "Null" : value.indexOf('\'') < 0 ? "'" + value + "'" : "\"" + value + "\"";
    }
}
