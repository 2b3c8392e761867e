// Stand-in written for this project: replaces com.wcohen.secondstring.tokens.SimpleTokenizer
// from the old SecondString package name; hands on to com.wcohen.ss.tokens.SimpleTokenizer.
package com.wcohen.secondstring.tokens;

import java.util.Iterator;

import com.wcohen.ss.api.Token;
import com.wcohen.ss.api.Tokenizer;

/**
 * Splits strings into word tokens for token-based distances such as
 * {@link com.wcohen.secondstring.Jaccard}. It is a tokenizer of the served
 * <code>com.wcohen.ss</code> library, so a distance of that library can use it directly.
 */
public class SimpleTokenizer implements Tokenizer {

	/**
	 * The tokenizer the served library uses by default.
	 */
	public static final SimpleTokenizer DEFAULT_TOKENIZER =
		new SimpleTokenizer(com.wcohen.ss.tokens.SimpleTokenizer.DEFAULT_TOKENIZER);

	private final Tokenizer served;

	private SimpleTokenizer(Tokenizer served) {
		this.served = served;
	}

	public Token[] tokenize(String input) {
		return served.tokenize(input);
	}

	public Token intern(String s) {
		return served.intern(s);
	}

	@SuppressWarnings("rawtypes")
	public Iterator tokenIterator() {
		return served.tokenIterator();
	}

	public int maxTokenIndex() {
		return served.maxTokenIndex();
	}

	public String toString() {
		return served.toString();
	}
}
