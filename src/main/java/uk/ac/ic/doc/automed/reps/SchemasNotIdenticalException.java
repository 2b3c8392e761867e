package uk.ac.ic.doc.automed.reps;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * Two schemas that an ident transformation was to join do not hold objects of the same names.
 */
public class SchemasNotIdenticalException extends AutoMedException {

    private final Schema fromSchema;

    private final Schema toSchema;

    private final SchemaObject[] fromObjectsUnmatched;

    private final SchemaObject[] toObjectsUnmatched;

    /**
     * @param fromUnmatched the objects of <code>from</code> that <code>to</code> has none of the same name for
     * @param toUnmatched the objects of <code>to</code> that <code>from</code> has none of the same name for
     */
    public SchemasNotIdenticalException(Schema from, Schema to, SchemaObject[] fromUnmatched,
            SchemaObject[] toUnmatched) {
        // The message reads both arrays' lengths, so neither may be null. An empty array means
        // every object on that side has a match.
        super("Schemas " + from + " and " + to + " differ: " + fromUnmatched.length + " and " + toUnmatched.length
                + " objects unmatched");
        fromSchema = from;
        toSchema = to;
        // The arrays are kept as given, and the getters return these same arrays.
        fromObjectsUnmatched = fromUnmatched;
        toObjectsUnmatched = toUnmatched;
    }

    public Schema getFromSchema() {
        return fromSchema;
    }

    public Schema getToSchema() {
        return toSchema;
    }

    public SchemaObject[] getFromObjectsUnmatched() {
        return fromObjectsUnmatched;
    }

    public SchemaObject[] getToObjectsUnmatched() {
        return toObjectsUnmatched;
    }
}
