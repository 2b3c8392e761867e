package uk.ac.ic.doc.automed.wrappers;

/**
 * The rows an SQL query gave.
 */
public class SQLResult extends AutoMedResult {

    /** @param columns the number of columns of the query */
    public SQLResult(int columns) {
        // The count comes from the result set's metadata in executeSQLQuery.
        super(columns);
    }
}
