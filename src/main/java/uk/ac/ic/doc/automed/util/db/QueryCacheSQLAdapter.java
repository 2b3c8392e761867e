/*
 * Stores cached query results as rows in a relational database through the connection it inherits.
 * put reads the query analyser from the cached item's metadata and collects the result tuples. For
 * each table the analyser names, it builds an INSERT column list from that table's head variables,
 * then issues one INSERT per tuple with every value written as a quoted string literal. A failed
 * insert is logged and the remaining rows are still attempted; close releases the inherited
 * connection.
 */
package uk.ac.ic.doc.automed.util.db;

import com.sleepycat.je.DatabaseEntry;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.cache.CacheItem;
import uk.ac.ic.doc.automed.util.persist.PersistentHandler;
import uk.ac.ic.doc.automed.util.persist.PersistentKey;
import uk.ac.ic.doc.belvirix.qproc.QueryAnalyser;
import uk.ac.ic.doc.belvirix.qproc.QueryResultProducer;
import uk.ac.ic.doc.belvirix.qproc.QueryVariable;

public class QueryCacheSQLAdapter extends DBEmbedded implements PersistentHandler {

    protected QueryCacheSQLAdapter(String url, String username, String password, Properties driverProperties)
            throws DBInstanceException {
        super(url, username, password, driverProperties);
    }

    public void put(PersistentKey key, Object value) {
        // so for simplicity we will ignore the schema for now
        String cacheKey = key.toString();
        QueryAnalyser analyser = (QueryAnalyser) ((CacheItem) value).getContentItem("metadata");
        String schemaName = analyser.getSchemaName();

        // Head variables in query order; their positions line up with the values inside each tuple
        // list, which is how a column's value is located below.
        List headerVars = analyser.getHeadVars();
        List tuples = QueryResultProducer.getAllTuples((ASG) value);
        // now we have the tuples naturally they need putting into the table
        // they came from
        // so first find the name(s) of the tables
        List tableNames = analyser.getTableNames();
        StringBuffer insertStatement = null;
        StringBuffer valuesClause = null;
        Stack insertStatements = new Stack();
        Iterator tableIt = tableNames.iterator();
        while (tableIt.hasNext()) {
            String table = (String) tableIt.next();
            // Maps each query variable to the column name it fills in this table.
            Map columnMap = analyser.getHeadVarsForTable(table);
            Iterator columnIt = columnMap.keySet().iterator();
            // Records the column order used in the INSERT list so the VALUES clause can be written
            // in the same order.
            String[] tableCols = new String[columnMap.size()];
            // see if we have seen this one before
            int index = insertStatements.indexOf(table);
            if (index < 0) {
                insertStatement = new StringBuffer("INSERT INTO " + table + "(");
                int i = 0;
                while (columnIt.hasNext()) {
                    String column = (String) columnMap.get((QueryVariable) columnIt.next());
                    tableCols[i++] = column;
                    insertStatement.append(column).append(",");
                }
                // remove tailing ,
                insertStatement.replace(insertStatement.length() - 1, insertStatement.length(), "");
                insertStatement.append(") ");
                insertStatements.push(insertStatement);
            } else {
                // grab the actual insert statement from the table and use it
                insertStatement = (StringBuffer) insertStatements.get(index);
            }
            // now we have our column headers we need our values
            Iterator tupleIt = tuples.iterator();
            while (tupleIt.hasNext()) {
                valuesClause = new StringBuffer(" VALUES(");
                List tupleValues = (List) tupleIt.next();
                for (int i = 0; i < tableCols.length; i++) {
                    // Looks the column name up in headerVars to get the position of its value in
                    // the tuple.
                    int index_ = headerVars.indexOf(tableCols[i]);
                    // quotes inside a value are doubled so they stay within the literal
                    valuesClause.append("'" + String.valueOf(tupleValues.get(index_)).replace("'", "''") + "'")
                            .append(",");
                }
                // remove tailing ,
                valuesClause.replace(valuesClause.length() - 1, valuesClause.length(), "");
                // With the trailing comma gone, tuple values 1 and O'Neil give the clause
                // VALUES('1','O''Neil').
                valuesClause.append(") ");
                StringBuffer statement = null;
                try {
                    // Copies the shared column prefix so that appending VALUES leaves the buffer
                    // reused by later tuples unchanged.
                    statement = new StringBuffer(insertStatement);
                    statement.append(valuesClause);
                    this.executeStatement(statement.toString());
                } catch (SQLException e) {
                    // statement is already built when executeStatement throws, so the log shows
                    // the full failing INSERT.
                    Logger.error("Failed to insert cached item into cache db\n Query: " + statement.toString(),
                            e);
                }
            }
        }

    }

    public Object get(PersistentKey key) {
        return null;
    }

    public void remove(PersistentKey key) {

    }

    public Iterator iterator() {
        DatabaseEntry key = new DatabaseEntry();
        DatabaseEntry value = new DatabaseEntry();
        return null;
    }

    public void removeAll() {
        // NOT IMPLEMENTED

    }

    public void close() {
        // Releases the connection opened by the inherited embedded-database class.
        super.closeConnection();
    }

}
