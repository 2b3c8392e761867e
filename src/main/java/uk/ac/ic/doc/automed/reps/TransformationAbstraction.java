package uk.ac.ic.doc.automed.reps;

import java.util.HashMap;
import java.util.Map;

/**
 * A transformation as peers describe it to each other, by the names of its schemas and objects
 * rather than by repository ids: what {@link Transformation#getPersistentAttributes()} gives.
 */
public class TransformationAbstraction implements PersistentObject {

    private final Map attributes;

    public TransformationAbstraction(Transformation t) {
        // getPersistentAttributes builds a new map on each call, so it is kept without copying.
        attributes = t.getPersistentAttributes();
    }

    /** @param attributes what {@link #getPersistentAttributes()} gave, e.g. read back from another peer */
    public TransformationAbstraction(Map attributes) {
        // Copied so later changes to the caller's map do not change this abstraction.
        this.attributes = new HashMap(attributes);
    }

    public PersistentKey getKey() {
        // Keyed by schema names rather than sids, so repositories whose schemas share names give
        // the same key.
        return new PersistentKey(attributes.get("from_schema") + ":" + attributes.get("to_schema"),
                TransformationAbstraction.class);
    }

    /** @see Transformation#getPersistentAttributes() */
    public Map getPersistentAttributes() {
        // A copy, so callers cannot change the stored attributes.
        return new HashMap(attributes);
    }

    /** @return one line: action, schemas, object and function, as <code>add er_ct -&gt; er_ct_1 &lt;&lt;atm&gt;&gt; [...]</code> */
    public String debugString() {
        // Add, extend and rename have a to_object and show it. Delete and contract have only a
        // from_object, and an ident has neither.
        Object object = attributes.containsKey("to_object") ? attributes.get("to_object") : attributes.get("from_object");
        return attributes.get("action") + " " + attributes.get("from_schema") + " -> " + attributes.get("to_schema")
                + (object == null ? "" : " " + object)
                + (attributes.containsKey("function") ? " " + attributes.get("function") : "");
    }

    public String toString() {
        return debugString();
    }
}
