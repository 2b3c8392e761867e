/*
 * Raised by OverlayController when a DHT cannot be built or joined, optionally with its cause.
 */
package uk.ac.ic.doc.automed.p2p.overlay;

import uk.ac.ic.doc.automed.AutoMedException;

public class OverlayException extends AutoMedException{

	public OverlayException(String msg,Throwable e) {
		super(msg,e);
	}
	
	public OverlayException(String msg) {
		super(msg);
	}
}
