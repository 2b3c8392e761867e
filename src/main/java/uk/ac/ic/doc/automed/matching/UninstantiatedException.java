package uk.ac.ic.doc.automed.matching;

/**
 * This class represents a matching exception raised when
 * using an uninstantiated schema element, or module degrees
 * not calculated yet.
 */
public class UninstantiatedException extends MatchException
{
    /**
     * The basic constructor.
     */
    public UninstantiatedException()
    {
		// Being a MatchException, this is caught by any handler written for MatchException.
		super();
    }

    /**
     * Creates an <code>UninstantiatedException</code>
     * with a given message.
     *
     * @param	message	the message
     */
    public UninstantiatedException(String message)
    {
		// The message is passed up unchanged, so a handler for MatchException can report it.
		super(message);
    }
}
