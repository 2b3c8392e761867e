package uk.ac.ic.doc.automed;

/**
 * A repository integrity rule would be broken: a duplicate name, a bad scheme or a dangling
 * reference between two objects.
 */
public class IntegrityException extends AutoMedException {

    /**
     * @param msg what is wrong
     * @param objectKind the kind of repository object concerned, e.g. "Schema"
     * @param id1 the id of the object concerned
     * @param id2 the id of the other object involved, or -1 if there is none
     */
    public IntegrityException(String msg, String objectKind, int id1, int id2) {
        // A negative id2 leaves the second id out, e.g. (Schema 4) rather than (Schema 4, 9).
        super(msg + " (" + objectKind + " " + id1 + (id2 < 0 ? "" : ", " + id2) + ")");
    }
}
