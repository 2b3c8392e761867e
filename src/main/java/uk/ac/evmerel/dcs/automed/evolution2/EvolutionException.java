package uk.ac.evmerel.dcs.automed.evolution2;

/**
 * Checked base exception for evolution failures, carrying a message or the failure that caused it.
 */
public class EvolutionException extends Exception {

    public EvolutionException(String s) {
        super(s);
    }

    /**
     * Keeps the original failure as the cause, along with its stack trace.
     */
    public EvolutionException(Throwable cause) {
        super(cause);
    }
}
