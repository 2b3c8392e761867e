package uk.ac.ic.doc.automed.reps;

/**
 * One element of a schema object's scheme: a string (a name), or a reference to another schema
 * object.
 */
public class Scheme {

    private final Object value;

    /** The object standing for a string element, made when first asked for. */
    private SchemaObject stringObject;

    /**
     * @param value a String, or the SchemaObject referred to
     */
    public Scheme(Object value) {
        this.value = value;
    }

    public boolean isString() {
        return value instanceof String;
    }

    /**
     * @return the schema object referred to; for a string element, an object of no construct
     *         whose value is the string
     */
    public synchronized SchemaObject getRefSchemaObject() {
        if (!isString()) {
            // Any value that is not a String is cast here, so a value of another class fails with
            // ClassCastException.
            return (SchemaObject) value;
        }
        // Made on the first call and reused, so every call for a string element gives the same
        // object. The method is synchronized so two threads cannot each make one.
        if (stringObject == null) {
            stringObject = new SchemaObject((String) value);
        }
        return stringObject;
    }
}
