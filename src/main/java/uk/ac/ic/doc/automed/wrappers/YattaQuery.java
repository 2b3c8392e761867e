package uk.ac.ic.doc.automed.wrappers;

/**
 * A query of a Yatta (semi-structured) source: the variables that the values of a scheme are
 * bound to, and the scheme's text.
 */
public class YattaQuery extends AutoMedQuery {

    private final String[] variables;

    private final String scheme;

    /**
     * Each variable is stored as its toString text, so a null element throws NullPointerException.
     */
    public YattaQuery(Object[] variables, String scheme) {
        this.variables = new String[variables.length];
        for (int i = 0; i < variables.length; i++) {
            this.variables[i] = variables[i].toString();
        }
        this.scheme = scheme;
    }

    /**
     * Returns the held array itself, so a caller's changes show in this query.
     */
    public String[] getQueryVariables() {
        return variables;
    }

    public String getQueryScheme() {
        return scheme;
    }
}
