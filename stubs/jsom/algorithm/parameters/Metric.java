// Stand-in written for this project: replaces jsom.algorithm.parameters.Metric of the JSOM
// self-organising map library, which no package registry serves.
package jsom.algorithm.parameters;

import jsom.data.Pattern;

/**
 * A similarity between two patterns: the larger the value, the closer the patterns. The
 * training algorithm picks as winner the node whose model scores highest against the input.
 */
public interface Metric {

	/**
	 * @param a a pattern
	 * @param b a pattern of the same kind and length
	 * @return their similarity; larger is closer
	 */
	double compare(Pattern a, Pattern b);
}
