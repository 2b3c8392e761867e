package uk.ac.ic.doc.automed.matching;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * This class represents an exception raised while integrating
 * schemas from the relationships between their elements.
 */
public class IntegratorException extends AutoMedException
{
    /**
     * Creates an <code>IntegratorException</code>
     * with a given message.
     *
     * @param	message	the message
     */
    public IntegratorException(String message)
    {
		super(message);
    }

    /**
     * Creates an <code>IntegratorException</code>
     * caused by another exception.
     *
     * @param	cause	the cause
     */
    public IntegratorException(Throwable cause)
    {
		// Lets lower-level exceptions, such as NotFoundException and TypeMismatchException, be
		// rethrown under the one type the integrator methods declare.
		super(cause);
    }
}
