package uk.ac.ic.doc.automed.wrappers;

import uk.ac.ic.doc.automed.reps.AccessMethod;
import uk.ac.ic.doc.automed.reps.Protocol;

public class PostgresWrapper extends SQLWrapper {
    
    public PostgresWrapper() {
        
    }
    
    public PostgresWrapper(AccessMethod ds, String s) throws DataSourceException {
        super(ds, s);
    }
    
    protected AutoMedWrapperFactory getDefaultWrapperFactory() {
        return new PostgresWrapperFactory();
    }
    
    /** Escapes a SQL identifier, e.g. by surrounding it by "", but only when needed.
     * 
     * @param object
     * @return The escaped identifier
     */
    public String escapedSQLID(Object object) {
        // Quoting happens only when lowercasing changes the text: "Person" becomes "\"Person\"",
        // while "person" is returned bare, as Postgres folds unquoted names to lower case.
        String string = object.toString();
        // Postgres automatically lowercases identifiers
        // Postgres does not escape identifiers which are all lowercase
        if (!string.toLowerCase().equals(string)) {
            // String contains characters which need to be escaped
            return "\"" + string + "\"";
        }
        return string;
    }

    static {
        // Registered under "jdbc" with the Postgres driver class, for URLs starting
        // "jdbc:postgresql:".
        AutoMedWrapper.registerWrapper(PostgresWrapper.class, Protocol.assertProtocol("jdbc"),
            "org.postgresql.Driver", "jdbc:postgresql:");
    }

}
