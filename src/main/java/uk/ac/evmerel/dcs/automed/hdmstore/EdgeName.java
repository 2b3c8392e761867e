package uk.ac.evmerel.dcs.automed.hdmstore;

/**
 * The name of an edge type, <code>worksIn</code>, with the type itself,
 * <code>&lt;&lt;worksIn,person,dept&gt;&gt;</code>.
 */
public class EdgeName {

    /**
     * HdmStore.use fills this with the name parsed from the scheme text and the type with the
     * whole scheme text.
     */
    private final String name;

    private final String type;

    public EdgeName(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String name() {
        return name;
    }

    public String type() {
        return type;
    }
}
