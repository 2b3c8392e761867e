package uk.ac.ic.doc.automed.ssd;

/**
 * One pattern of an {@link SSDFormat}: the text that marks where a schema object's data stands
 * in a semi-structured data source.
 */
public class SSDPattern {

    private final String patternValue;

    /**
     * Package-private, so only classes of this package, such as SSDFormat, create patterns.
     */
    SSDPattern(String patternValue) {
        this.patternValue = patternValue;
    }

    public String getPatternValue() {
        return patternValue;
    }

    public String toString() {
        return patternValue;
    }
}
