package uk.ac.ic.doc.automed.reps;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * An exception thrown when an operation is not allowed to be performed.
 */
public class IllegalOperationException extends AutoMedException
{
	/**
	 * Simple constructor 
	 * @param message the string detailing the problem.
	 */
	public IllegalOperationException(String message) 
    {
		super(message);
    }


    /**
     * Exception chaining constructor.
     * @param message the string detailing the problem.
     * @param cause the exception that necessitates the throwing of this one.
     *
     * @see Throwable#Throwable(String, Throwable)
     */
	public IllegalOperationException(String message, Throwable cause)
	{
		// The cause is kept so the underlying failure travels with this exception.
		super(message, cause);
	}
}
