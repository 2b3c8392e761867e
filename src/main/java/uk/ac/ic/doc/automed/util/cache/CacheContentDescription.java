package uk.ac.ic.doc.automed.util.cache;

/**
 * A table view of a cache's content: column headers, rows, and which column holds each row's id.
 */
public class CacheContentDescription {

    private String[] headers;
    private Object[][] rowData;
    /**
     * Defaults to the first column.
     */
    private int idColumn = 0;

    public CacheContentDescription(String[] headers, Object[][] rowData) {
        setData(headers, rowData);
    }

    public void setData(String[] headers, Object[][] rowData) {
        // Both arrays are kept as given, so later changes by the caller show through the getters.
        this.headers = headers;
        this.rowData = rowData;
    }

    public String[] getHeaders() {
        return headers;
    }

    public Object[][] getRowData() {
        return rowData;
    }

    public int getIDColumn() {
        return idColumn;
    }

    public void setIDColumn(int idColumn) {
        this.idColumn = idColumn;
    }

    /** Removes every row; the headers stay. */
    public void clear() {
        // An empty array rather than null, so getRowData().length still works.
        rowData = new Object[0][];
    }
}
