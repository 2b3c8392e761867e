package uk.ac.ic.doc.automed.wrappers.xsdomobject;

/**
 * A named, typed part of the object model of an XML Schema document (XSDOM), as
 * XMLSchemaBuilder builds it from a schema of the xmlschema model; a tree shows it by its name.
 */
public class XSDOMObject {

    /**
     * Both are final, so a node's name and type are fixed once built.
     */
    private final String name, type;

    /** An object with no name or type, as a tree node made by hand holds. */
    public XSDOMObject() {
        this(null, null);
    }

    protected XSDOMObject(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String toString() {
        // An object made with the no-argument constructor returns null here.
        return name;
    }
}
