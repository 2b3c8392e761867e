package uk.ac.ic.doc.automed.wrappers;

/**
 * The kind of a node of a query tree, such as {@link SQLQuery#SELECT} or
 * {@link SQLQuery#LESSTHAN}; a comparison's text is its operator, as IQL and SQL write it.
 */
public class AutoMedQueryToken {

    private final String text;

    /**
     * Package-private, so tokens are made only within this package.
     */
    AutoMedQueryToken(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
