package uk.ac.evmerel.dcs.automed.hdmstore;

/**
 * One position of an edge's path: a node (type <code>person</code>, value <code>alice</code>)
 * or another edge (its type <code>&lt;&lt;worksIn,person,dept&gt;&gt;</code> and its
 * {@link Edge#edgeValueAsString() value}). In the store it is a row of edge_span: whether it is
 * a node or an edge ({@link HdmStore#nodeSpan} or {@link HdmStore#edgeSpan}), the id of that
 * node or edge (-1 until known) and the hid of the store.
 */
public class Span {

    private char edgeOrNode;

    private int id = -1;

    /**
     * 0 for spans built with the type/value constructors.
     */
    private int hid;

    private String type;

    private String value;

    /**
     * Set only by populateNodeValue, so it is null for edge spans.
     */
    private String dataType;

    /** A span to be filled in by {@link #populateNodeValue} and {@link #populateDatabaseId}. */
    public Span() {
    }

    /** A span of an edge's path before it is looked up in the store. */
    public Span(String type, String value) {
        this.type = type;
        this.value = value;
    }

    /** A span read from the store, whose type, value and datatype are still to be read. */
    public Span(char edgeOrNode, int id, int hid) {
        this.edgeOrNode = edgeOrNode;
        this.id = id;
        this.hid = hid;
    }

    /** A span of the given type read from the store. */
    public Span(String type, char edgeOrNode, int id, int hid) {
        this(edgeOrNode, id, hid);
        this.type = type;
    }

    /** Sets what the span is in the store: a node or an edge, and its id. */
    public void populateDatabaseId(char edgeOrNode, int id) {
        this.edgeOrNode = edgeOrNode;
        this.id = id;
    }

    /** Sets the value, datatype and type of a node span. */
    public void populateNodeValue(String value, String dataType, String type) {
        this.value = value;
        this.dataType = dataType;
        this.type = type;
    }

    /** Sets the edge type of an edge span. */
    public void populateEdgeValue(String edgeType) {
        this.type = edgeType;
    }

    public boolean isNode() {
        return edgeOrNode == HdmStore.nodeSpan;
    }

    public char edgeOrNode() {
        return edgeOrNode;
    }

    public int id() {
        return id;
    }

    public int hid() {
        return hid;
    }

    public String type() {
        return type;
    }

    public String value() {
        return value;
    }

    public String dataType() {
        return dataType;
    }

    /** @return the span as text, <code>n 3 person alice</code> */
    public String display() {
        // Unset fields print as their defaults, e.g. a Span("person", "alice") shows id -1.
        return edgeOrNode + " " + id + " " + type + " " + value;
    }
}
