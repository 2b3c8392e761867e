/*
 * Holds a named construct with an integer type code, a query string and an optional link to
 * another ExtendedConstruct. All four values are set once in the constructor and only read back
 * through getters. The four constants are the type codes defined here; the constructor stores
 * whatever int it is given.
 */
package uk.ac.evmerel.dcs.automed.evolution2;

public class ExtendedConstruct {

    public final static int APPEARS_WITH_SAME_SEMANTICS              = 1;
    public final static int APPEARS_WITH_DIFFERENT_SEMANTICS         = 2;
    public final static int DOES_NOT_APPEAR_BUT_CAN_BE_DERIVED       = 3;
    public final static int DOES_NOT_APPEAR_AND_CANNOT_BE_DERIVED    = 4;

    private String _name;
    private int _type;
    private String _query;
    private ExtendedConstruct _ec;

    /**
     * Arguments are stored exactly as passed, with no null or range checks, so ec may be null and
     * type may fall outside 1 to 4.
     */
    public ExtendedConstruct(String name, int type, String query, ExtendedConstruct ec) {
        _name = name;
        _ec   = ec;
        _type = type;
        _query = query;
    }

    public String getName() {
        return _name;
    }

    public ExtendedConstruct getExtendedConstruct() {
        return _ec;
    }

    public int getType() {
        return _type;
    }

    public String getQuery() {
        return _query;
    }
}
