package uk.ac.ic.doc.automed.reps;

/**
 * One element of a schema object's scheme: a string (a name), or a reference to another schema
 * object.
 */
public class Scheme {

    private final Object value;

    /**
     * @param value a String, or the SchemaObject referred to
     */
    public Scheme(Object value) {
        this.value = value;
    }

    public boolean isString() {
        return value instanceof String;
    }

    /** @return the schema object referred to, or null if this element is a string */
    public SchemaObject getRefSchemaObject() {
        return isString() ? null : (SchemaObject) value;
    }
}
