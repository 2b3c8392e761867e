package uk.ac.ic.doc.automed.wrappers.xsdomobject;

/**
 * An element declaration: its name, type and how often it occurs.
 */
public class Element extends XSDOMObject {

    private final int minOccurs;

    /**
     * maxOccurs is either one or unbounded, so a bound such as 3 cannot be held. minOccurs is
     * stored as given, unchecked.
     */
    private final boolean maxUnbounded;

    /** An element that occurs once. */
    public Element(String name, String type) {
        this(name, type, 1, false);
    }

    /** @param maxUnbounded whether it may occur any number of times (else once at most) */
    public Element(String name, String type, int minOccurs, boolean maxUnbounded) {
        super(name, type);
        this.minOccurs = minOccurs;
        this.maxUnbounded = maxUnbounded;
    }

    public int getMinOccurs() {
        return minOccurs;
    }

    /** @return whether maxOccurs is unbounded */
    public boolean getMaxOccurs() {
        return maxUnbounded;
    }

    /** @return the name of the key the element refers to: none, as the model declares no keyrefs */
    public String getKeyRef() {
        return null;
    }
}
