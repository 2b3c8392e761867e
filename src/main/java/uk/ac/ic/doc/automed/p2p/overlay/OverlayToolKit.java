package uk.ac.ic.doc.automed.p2p.overlay;

import java.math.BigInteger;

import ow.id.ID;

import uk.ac.ic.doc.automed.util.LogController;
import uk.ac.ic.doc.automed.util.NumberToolkit;

/**
 * A toolkit class to assist with operations in overlays
 * eg configuration of the overlay
 * @see uk.ac.ic.doc.automed.p2p.overlay.OverlayController
 */
public class OverlayToolKit {
	public static final int MAX_KEY_SIZE = 20;

    private OverlayToolKit() {
    }


    /**
	 * Returns a configured ID that is the SHA-1 hash
	 * of the timestamp
	 * @return A 20 byte key/ID
	 */
	public static ID createRandomID() {
		// Calls within the same millisecond produce the same ID.
		long current = System.currentTimeMillis();
		return createIDFromString(current+"");
	}
	
	/**
	 * Returns SHA-1 hash of given String
	 * @param seed String to be hashed
	 * @return Returns 20 byte ID
	 */
	public static ID createIDFromString(String seed) {
		// getBytes uses the platform default charset, so seeds with non-ASCII characters can hash
		// differently across platforms.
		return ID.getSHA1BasedID(seed.getBytes());
	}
	
	/**
	 * Returns a configured ID of max length from a long number
	 * @param number Number to be used to configure the ID
	 * @return Returns a 20byte ID
	 */
	public static ID createIDFromNumber(long number) {
		// The number is placed in a 20-byte ID (MAX_KEY_SIZE), the same length as the SHA-1 based
		// IDs.
		return ID.getID(BigInteger.valueOf(number), MAX_KEY_SIZE);
	}

	/**
	 * Obtains the loggers of the routing, messaging and DHT layers.
	 */
	public static void configureLogging() {
		LogController.getLogger("routing");
		LogController.getLogger("messaging");
		LogController.getLogger("dht");
	}
	
	
	/**
	 * Prints the ranges from createNumberRanges(3, 10, 3), each as [start,end].
	 */
	public static void main(String[] args) {
		int from = 3;
		int to = 10;
		int increm = 3;
		int[][] nr = NumberToolkit.createNumberRanges(from,to,increm);
		System.out.println("Test ranges for createNumberRanges("+from+","+to+","+increm+") are:");
		for(int i=0;i<nr.length;i++) {
			System.out.println("["+nr[i][0]+","+nr[i][1]+"]");
		}
		
	}

}
