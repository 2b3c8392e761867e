package uk.ac.ic.doc.automed.wrappers;

/**
 * A value read from a data source, or a constant of a query sent to one. Its text is that of an
 * IQL constant, so that a query result made of these values prints as IQL.
 */
public abstract class AutoMedType {

    /** The kinds of value that {@link #getType()} gives. */
    public static final int INTEGER = 1, FLOAT = 3, BOOLEAN = 5, TIME = 6, STRING = 7;

    /** @return the kind of value: {@link #INTEGER}, {@link #FLOAT}, {@link #BOOLEAN}, {@link #TIME} or {@link #STRING} */
    public abstract int getType();

    /** @return the value as Java holds it: a Long, Double, Boolean, java.sql.Date or String */
    public abstract Object getValue();

    /** @return the value as a number (a string is parsed as one) */
    public abstract double doubleValue();

    /** @return whether the value is an integer or a float */
    public boolean isNumeric() {
        // Booleans and times are not numeric, though they still have a doubleValue.
        return getType() == INTEGER || getType() == FLOAT;
    }

    /** @return whether the value is a string */
    public boolean isLiteral() {
        // Only strings count as literals.
        return getType() == STRING;
    }
}
