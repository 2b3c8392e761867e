package uk.ac.ic.doc.automed.wrappers.xsdomobject;

import java.util.ArrayList;

/**
 * A named complex type, <i>name</i><code>_type</code>: a sequence of child elements and its
 * attributes.
 */
public class ComplexType extends XSDOMObject {

    /**
     * The getters return these lists themselves, so a caller that adds to them changes this type
     * directly.
     */
    private final ArrayList children = new ArrayList(), attributes = new ArrayList();

    public ComplexType(String name) {
        // The type is always the name plus "_type", which is the text Document.getRootType
        // matches.
        super(name, name + "_type");
    }

    public void addChild(Element e) {
        children.add(e);
    }

    /** Adds Elements. */
    public void addChild(ArrayList elements) {
        children.addAll(elements);
    }

    /** Adds Attributes. */
    public void addChildAttributes(ArrayList attributes) {
        this.attributes.addAll(attributes);
    }

    public ArrayList getChildren() {
        return children;
    }

    public ArrayList getChildAttributes() {
        return attributes;
    }

    /** @return the attribute that keys the type: none, as the model declares no keys */
    public XSDOMObject getPrimaryKey() {
        return null;
    }
}
