/*
 * Checked exception for failures while building or reading AutoMed data trees, with message and
 * cause constructors.
 */
package uk.ac.ic.doc.automed.p2p.tree;

import uk.ac.ic.doc.automed.AutoMedException;

public class AutoMedTreeException extends AutoMedException {
	public AutoMedTreeException() {
	    super();
	}
    
    public AutoMedTreeException(String newMessage){
        super(newMessage);
    }
    
    /**
     * Wraps another exception as the cause, as createCell does for any failure it catches.
     */
    public AutoMedTreeException(Throwable exception){
        super(exception);
    }
    
    public AutoMedTreeException(String newMessage, Throwable exception){
        super(newMessage, exception);
    }
}
