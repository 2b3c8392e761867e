// Stand-in written for this project: replaces jsom.algorithm.parameters.BasicPatternSelector of
// the JSOM self-organising map library, which no package registry serves.
package jsom.algorithm.parameters;

import java.util.Random;

import jsom.data.Data;

/**
 * Picks a training input uniformly at random at each iteration.
 */
public class BasicPatternSelector implements PatternSelector {

	private static final BasicPatternSelector INSTANCE = new BasicPatternSelector();

	/** java.util.Random is safe to share between threads. */
	private final Random random = new Random();

	private BasicPatternSelector() {
	}

	/**
	 * @return the selector; one object serves all callers
	 */
	public static BasicPatternSelector getInstance() {
		return INSTANCE;
	}

	public int select(Data data, int iteration) {
		return random.nextInt(data.count());
	}
}
