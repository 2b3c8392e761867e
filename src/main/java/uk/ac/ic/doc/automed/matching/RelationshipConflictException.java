package uk.ac.ic.doc.automed.matching;

/**
 * This class represents a matching exception raised when
 * the evidence gives conflicting relationships for one pair
 * of schema elements.
 */
public class RelationshipConflictException extends MatchException
{
    /**
     * Creates a <code>RelationshipConflictException</code>
     * with a given message.
     *
     * @param	message	the message
     */
    public RelationshipConflictException(String message)
    {
		// As a MatchException subclass, it is caught by any handler for matching errors.
		super(message);
    }
}
