// Stand-in written for this project: replaces com.wcohen.secondstring.Jaccard from the old
// SecondString package name; hands on to com.wcohen.ss.Jaccard.
package com.wcohen.secondstring;

import com.wcohen.secondstring.tokens.SimpleTokenizer;

/**
 * Jaccard similarity of the token sets of two strings: the number of shared tokens divided by
 * the number of distinct tokens in either string, from 0 (nothing shared) to 1 (same set).
 * For example "customer name" and "name of customer" share 2 of 3 tokens, giving 0.667.
 */
public class Jaccard extends AbstractStringDistance {

	/**
	 * @param tokenizer splits each string into the tokens that are compared
	 */
	public Jaccard(SimpleTokenizer tokenizer) {
		super(new com.wcohen.ss.Jaccard(tokenizer));
	}
}
