package uk.ac.ic.doc.automed.matching;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * This class represents an exception raised while matching
 * schema elements.
 */
public class MatchException extends AutoMedException
{
    /**
     * The basic constructor.
     */
    public MatchException()
    {
		// Creates an exception with no message. The subclasses here all pass one through the
		// String constructor.
		super();
    }

    /**
     * Creates a <code>MatchException</code>
     * with a given message.
     *
     * @param	message	the message
     */
    public MatchException(String message)
    {
		super(message);
    }
}
