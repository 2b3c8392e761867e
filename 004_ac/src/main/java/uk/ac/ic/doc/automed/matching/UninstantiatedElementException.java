package uk.ac.ic.doc.automed.matching;

/**
 * This class represents a matching exception raised when
 * using an uninstantiated schema element.
 */
public class UninstantiatedElementException extends MatchException
{
    /**
     * The basic constructor.
     */
    public UninstantiatedElementException()
    {
		// Being a MatchException, this is caught by any handler written for MatchException.
		super();
    }

    /**
     * Creates an <code>UninstantiatedElementException</code>
     * with a given message.
     *
     * @param	message	the message
     */
    public UninstantiatedElementException(String message)
    {
		super(message);
    }
}
