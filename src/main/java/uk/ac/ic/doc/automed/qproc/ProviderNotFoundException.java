/*
 * Thrown when a provider cannot be found, with a message and an optional cause.
 */
package uk.ac.ic.doc.automed.qproc;

import uk.ac.ic.doc.automed.NotFoundException;

public class ProviderNotFoundException extends NotFoundException {
	public ProviderNotFoundException(String msg){
		super(msg);
	}
	
	public ProviderNotFoundException(String msg, Exception e){
		super(msg, e);
	}
}
