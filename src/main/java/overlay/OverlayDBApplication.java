package overlay;

import utils.AutoMedUtils;

/**
 * Using the overlay as a DB
 */

public class OverlayDBApplication {

	/**
		Init
	*/
	public OverlayDBApplication(){
		// Prints a greeting banner on construction.
		AutoMedUtils.banner("hello");
	}

}
