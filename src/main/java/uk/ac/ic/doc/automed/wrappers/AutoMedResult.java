package uk.ac.ic.doc.automed.wrappers;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows a data source gave for a query, read in order with a cursor that starts before the
 * first row: <code>while (r.next()) r.getAutoMedTuple()</code>.
 */
public abstract class AutoMedResult {

    private final List tuples = new ArrayList();

    /**
     * -1 stands for before the first row; getAutoMedTuple there throws IndexOutOfBoundsException.
     */
    private int current = -1;

    /** @param arity the number of values in each row */
    protected AutoMedResult(int arity) {
    }

    /**
     * Rows added after reading has begun are still reached by next.
     */
    public void addAutoMedTuple(AutoMedTuple tuple) {
        tuples.add(tuple);
    }

    /** Moves the cursor back before the first row. */
    public void rewind() {
        current = -1;
    }

    /** @return whether the cursor moved on to another row */
    public boolean next() {
        // On the last row, or with no rows, the cursor stays where it is and false is returned.
        if (current + 1 >= tuples.size()) {
            return false;
        }
        current++;
        return true;
    }

    /** @return the row at the cursor */
    public AutoMedTuple getAutoMedTuple() {
        return (AutoMedTuple) tuples.get(current);
    }
}
