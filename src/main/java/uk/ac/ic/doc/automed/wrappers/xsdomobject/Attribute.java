package uk.ac.ic.doc.automed.wrappers.xsdomobject;

/**
 * An attribute declaration of a complex type (required or not: the outputters write every
 * attribute alike, so that is not kept).
 */
public class Attribute extends XSDOMObject {

    /**
     * The required flag is dropped, so either value builds the same object.
     */
    public Attribute(String name, String type, boolean required) {
        super(name, type);
    }

    /** @return the name of the key the attribute refers to: none, as the model declares no keyrefs */
    public String getKeyRef() {
        return null;
    }
}
