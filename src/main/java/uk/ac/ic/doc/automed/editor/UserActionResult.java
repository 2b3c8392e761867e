package uk.ac.ic.doc.automed.editor;

import uk.ac.ic.doc.automed.reps.Schema;

/**
 * What a user action gives back to the {@link Gui}: the schemas it made, which the Gui opens.
 * An action that opens its own windows returns null.
 */
public class UserActionResult {

    private Schema[] schemas;

    public UserActionResult(Schema[] schemas) {
        // Kept as given, not copied.
        this.schemas = schemas;
    }

    public Schema[] getSchemas() {
        return schemas;
    }
}
