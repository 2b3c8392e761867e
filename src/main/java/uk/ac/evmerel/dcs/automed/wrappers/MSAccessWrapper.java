package uk.ac.evmerel.dcs.automed.wrappers;

import java.sql.Connection;

import uk.ac.ic.doc.automed.reps.AccessMethod;
import uk.ac.ic.doc.automed.reps.Protocol;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapperFactory;
import uk.ac.ic.doc.automed.wrappers.DataSourceException;
import uk.ac.ic.doc.automed.wrappers.SQLWrapper;

/**
 * <p/>
 * Title: MSAccessWrapper
 * </p>
 */
public class MSAccessWrapper extends SQLWrapper {

    static {
        AutoMedWrapper.registerWrapper(MSAccessWrapper.class,
                Protocol.assertProtocol("jdbc"),
                "sun.jdbc.odbc.JdbcOdbcDriver",
                "jdbc:odbc:");
    }

    public MSAccessWrapper() {
    }

    public MSAccessWrapper(AccessMethod AM, String passPhrase) throws DataSourceException {
        super(AM, passPhrase);
    }

    protected AutoMedWrapperFactory getDefaultWrapperFactory() {
        return new MSAccessWrapperFactory();
    }

    /**
     * Return an SQL escaped schema identifier. If the identifier contains any
     * uppercase characters we assume the user wants an exact match with a
     * quoted SQL identifier.
     *
     * @param id the identifier to escape
     * @return the escaped SQL identifier
     */

    public String escapedSQLID(Object id) {
        String str = id.toString();
        // An all-lowercase identifier is returned bare, so "orders" stays as is while "Orders"
        // becomes "\"Orders\"".
        return (str.toLowerCase().equals(str)) ? str : "\"" + str + "\"";
    }

    Connection getConnection() {
        return con;
    }

}
