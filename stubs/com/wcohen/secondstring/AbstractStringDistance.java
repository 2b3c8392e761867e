// Stand-in written for this project: replaces com.wcohen.secondstring.AbstractStringDistance
// from the old SecondString package name; hands on to com.wcohen.ss.AbstractStringDistance.
package com.wcohen.secondstring;

/**
 * A similarity measure between two strings. Strings are first prepared with
 * {@link #prepare(String)} and then compared with {@link #score(StringWrapper, StringWrapper)};
 * a higher score means more similar. The work is done by a distance of the served
 * <code>com.wcohen.ss</code> library, given by the subclass.
 */
public abstract class AbstractStringDistance {

	private final com.wcohen.ss.AbstractStringDistance served;

	/**
	 * @param served the <code>com.wcohen.ss</code> distance that does the scoring
	 */
	protected AbstractStringDistance(com.wcohen.ss.AbstractStringDistance served) {
		if (served == null)
			throw new NullPointerException("served distance was null");
		this.served = served;
	}

	/**
	 * Prepares a string for scoring with this distance.
	 *
	 * @param s the string; null is treated as the empty string
	 * @return the prepared string
	 */
	public StringWrapper prepare(String s) {
		if (s == null)
			s = "";
		return new StringWrapper(s, served.prepare(s), served);
	}

	/**
	 * Scores two prepared strings.
	 *
	 * @param s the first string, as returned by {@link #prepare(String)}
	 * @param t the second string, as returned by {@link #prepare(String)}
	 * @return the similarity of the two strings; higher is more similar. It is 0 where the
	 *         served distance has nothing to compare (for example Jaccard of two strings
	 *         without tokens, which it gives as NaN)
	 */
	public double score(StringWrapper s, StringWrapper t) {
		double score = served.score(s.preparedFor(served), t.preparedFor(served));
		return Double.isNaN(score) ? 0 : score;
	}

	/**
	 * Returns the name of the served distance.
	 */
	public String toString() {
		return served.toString();
	}
}
