package uk.ac.evmerel.dcs.automed.wrappers;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;

/**
 * IQL to Data Source appropriate query language translation exception.
 * <p/>
 * Title: TranslationException
 * </p>
 */
public class TranslationException extends QProcException {
    private static final long serialVersionUID = 1L;

    public TranslationException(String message) {
        super(message);
    }

    public TranslationException(String message, Exception e) {
        super(message);
        // The cause is attached through initCause because the superclass constructor used takes
        // only a message.
        this.initCause(e);
    }
}
