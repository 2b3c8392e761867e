package uk.ac.ic.doc.automed.tml;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * A pathway cannot be optimised, or written back to the repository as it stands.
 */
public class NotOptimisableException extends AutoMedException {

    /**
     * TempPathway.writeToRepository throws this while its pathway is still intact.
     */
    public NotOptimisableException(String msg) {
        super(msg);
    }
}
