package uk.ac.ic.doc.automed.wrappers;

/**
 * One row of an {@link AutoMedResult}: its values, numbered from 1 as JDBC numbers columns. A
 * value never set (an SQL NULL of a type the wrapper does not map) is null.
 */
public class AutoMedTuple {

    private final AutoMedType[] values;

    /**
     * @param owner the result the row belongs to
     * @param rowIndex the row's place in it, from 0
     * @param arity the number of values
     */
    public AutoMedTuple(AutoMedResult owner, int rowIndex, int arity) {
        // All slots start as null; any slot never set stays null.
        values = new AutoMedType[arity];
    }

    public void setAttribute(int i, AutoMedType value) {
        // i runs from 1 to size(); 0, or anything above size(), throws
        // ArrayIndexOutOfBoundsException.
        values[i - 1] = value;
    }

    public AutoMedType getAttribute(int i) {
        return values[i - 1];
    }

    public int size() {
        return values.length;
    }
}
