package uk.ac.ic.doc.automed.tml;

/**
 * The pathway optimiser's kinds of move of a TML within a {@link TempPathway}.
 */
public class PathwayOptimiser {

    /** Moves the TML at j to just after the one at i (any other kind puts it just before j). */
    public static final int MOVE_J_TO_AFTER_I = 1;
}
