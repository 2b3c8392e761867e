package uk.ac.ic.doc.automed.matching;

/**
 * This class represents a matching exception raised when
 * a schema object cannot be made into a schema element.
 */
public class InvalidElementException extends MatchException
{
    /**
     * Creates an <code>InvalidElementException</code>
     * with a given message.
     *
     * @param	message	the message
     */
    public InvalidElementException(String message)
    {
		// Being a MatchException, it is also caught by handlers written for matching errors in
		// general.
		super(message);
    }
}
