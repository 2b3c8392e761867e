package uk.ac.ic.doc.automed.wrappers;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * A data source could not be reached, read or queried by its wrapper.
 */
public class DataSourceException extends AutoMedException {

    public DataSourceException(String msg) {
        super(msg);
    }

    public DataSourceException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * @return <code>e</code> itself if it is a DataSourceException, else a new one with the
     *         message and <code>e</code>'s message, caused by <code>e</code>
     */
    public static DataSourceException newDataSourceException(String msg, Exception e) {
        // Passing a DataSourceException through unchanged keeps its message from being prefixed
        // twice.
        if (e instanceof DataSourceException) {
            return (DataSourceException) e;
        }
        // If e has no message, the text ends in "null".
        return new DataSourceException(msg + ": " + e.getMessage(), e);
    }
}
