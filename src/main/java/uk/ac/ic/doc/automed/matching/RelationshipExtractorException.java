package uk.ac.ic.doc.automed.matching;

/**
 * This class represents a matching exception raised when
 * relationships between schema elements cannot be extracted.
 */
public class RelationshipExtractorException extends MatchException
{
    /**
     * Creates a <code>RelationshipExtractorException</code>
     * with a given message.
     *
     * @param	message	the message
     */
    public RelationshipExtractorException(String message)
    {
		// Raised as a MatchException subclass, so general matching handlers also catch it.
		super(message);
    }
}
