package uk.ac.evmerel.dcs.automed.hdmstore;

import java.util.ArrayList;
import java.util.List;

/**
 * An instance of an HDM edge type: the type is the edge's scheme,
 * <code>&lt;&lt;worksIn,person,dept&gt;&gt;</code>, whose first element is the edge's name and
 * the others the types of the nodes (or edges) it joins; the values are those of the nodes (or,
 * for an edge, its {@link #edgeValueAsString()}) in the same order.
 */
public class Edge {

    private final String type;

    private final String name;

    private final List path = new ArrayList();

    private final String valueAsString;

    /**
     * values must not outnumber the scheme's elements after the name, or elements.get throws. For
     * <<worksIn,person,dept>> with values alice and cs, the spans pair person with alice and dept
     * with cs, and the tuple text is {alice,cs}.
     */
    public Edge(String type, String[] values) {
        this.type = returnInternalSeperators(type);
        List elements = elements(this.type);
        name = (String) elements.get(0);
        StringBuffer s = new StringBuffer("{");
        for (int i = 0; i < values.length; i++) {
            path.add(new Span((String) elements.get(i + 1), values[i]));
            s.append(i > 0 ? "," : "").append(values[i]);
        }
        valueAsString = s.append("}").toString();
    }

    /**
     * @return the type as the store keeps edge types, the scheme text of the schema object:
     *         in brackets, its elements separated by commas with no blanks
     */
    public static String returnInternalSeperators(String type) {
        String t = type.trim();
        // A bare type gets brackets first, so "worksIn , person" becomes <<worksIn,person>>.
        // Blanks beside commas and just inside the brackets are removed.
        if (!t.startsWith("<<")) t = "<<" + t + ">>";
        return t.replaceAll("\\s*,\\s*", ",").replaceAll("<<\\s+", "<<").replaceAll("\\s+>>", ">>");
    }

    /** @return the elements of a scheme, split at the commas outside nested schemes */
    private static List elements(String scheme) {
        List elements = new ArrayList();
        // The scheme must start with << and end with >>, because two characters are cut from each
        // end by position.
        String inner = scheme.substring(2, scheme.length() - 2);
        int depth = 0;
        int start = 0;
        for (int i = 0; i < inner.length(); i++) {
            // A nested scheme raises depth, so its commas do not split. For "e,<<a,b>>,c" the
            // elements are e, <<a,b>> and c.
            if (inner.startsWith("<<", i)) depth++;
            else if (inner.startsWith(">>", i)) depth--;
            else if (inner.charAt(i) == ',' && depth == 0) {
                elements.add(inner.substring(start, i));
                start = i + 1;
            }
        }
        elements.add(inner.substring(start));
        return elements;
    }

    public String name() {
        return name;
    }

    public String type() {
        return type;
    }

    /** @return the spans of the edge, one per value, in order */
    public List path() {
        return path;
    }

    /** @return the values as one tuple, <code>{alice,cs}</code>, as the store keeps it */
    public String edgeValueAsString() {
        return valueAsString;
    }
}
