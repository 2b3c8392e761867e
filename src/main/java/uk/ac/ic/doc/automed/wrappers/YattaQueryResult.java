package uk.ac.ic.doc.automed.wrappers;

/**
 * The (parent, child) value pairs a Yatta query gave.
 */
public class YattaQueryResult extends AutoMedResult {

    /**
     * arity is the attribute count of each tuple; executeYattaQuery passes 2.
     */
    public YattaQueryResult(int arity) {
        super(arity);
    }
}
