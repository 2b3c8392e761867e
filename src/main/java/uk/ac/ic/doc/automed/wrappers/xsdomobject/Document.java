package uk.ac.ic.doc.automed.wrappers.xsdomobject;

import java.util.ArrayList;

/**
 * An XML Schema document: the root element, the complex types it declares and the opening of the
 * schema element, with its namespace.
 */
public class Document {

    private Element root;

    /**
     * The caller's list is kept, not copied, so addRootType also adds to it and getRootTypes
     * returns it live.
     */
    private final ArrayList types;

    /**
     * Starts empty; each addPI appends another opening tag, so two calls give two schema openings.
     */
    private String pi = "";

    /** @param types the ComplexTypes */
    public Document(Element root, ArrayList types) {
        this.root = root;
        this.types = types;
    }

    public Element getRoot() {
        return root;
    }

    public void setRoot(Element root) {
        this.root = root;
    }

    public void addRootType(ComplexType type) {
        types.add(type);
    }

    public ArrayList getRootTypes() {
        return types;
    }

    /** @return the complex type named <code>type</code> (<i>name</i><code>_type</code>), or null */
    public ComplexType getRootType(String type) {
        // Matches on the type name, not the element name, and the first match wins. Every entry
        // must be a ComplexType or the cast fails.
        for (int i = 0; i < types.size(); i++) {
            if (((ComplexType) types.get(i)).getType().equals(type)) {
                return (ComplexType) types.get(i);
            }
        }
        return null;
    }

    /** Opens the schema element, with the XML Schema namespace given for the xsd prefix. */
    public void addPI(String namespace) {
        pi += "<xsd:schema xmlns:xsd=\"" + namespace + "\">\n";
    }

    /** @return the opening of the schema element, which the outputter closes */
    public String getPI() {
        return pi;
    }
}
