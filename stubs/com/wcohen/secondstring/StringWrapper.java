// Stand-in written for this project: replaces com.wcohen.secondstring.StringWrapper from the old
// SecondString package name, holding a string prepared by the served com.wcohen.ss library.
package com.wcohen.secondstring;

/**
 * A string prepared by one {@link AbstractStringDistance} for scoring. It keeps the raw string
 * and the form the served <code>com.wcohen.ss</code> distance prepared from it (for example the
 * token bag of a Jaccard distance), so the preparation is done once however often the wrapper
 * is scored.
 */
public class StringWrapper {

	private final String string;
	private final com.wcohen.ss.api.StringWrapper prepared;
	private final com.wcohen.ss.AbstractStringDistance preparedBy;

	StringWrapper(String string, com.wcohen.ss.api.StringWrapper prepared,
			com.wcohen.ss.AbstractStringDistance preparedBy) {
		this.string = string;
		this.prepared = prepared;
		this.preparedBy = preparedBy;
	}

	/**
	 * Returns the prepared form to hand to <code>distance</code>. A wrapper prepared by another
	 * distance is prepared again from its raw string, since each distance expects its own form.
	 */
	com.wcohen.ss.api.StringWrapper preparedFor(com.wcohen.ss.AbstractStringDistance distance) {
		if (distance == preparedBy)
			return prepared;
		return distance.prepare(string);
	}

	/**
	 * Returns the raw string this wrapper was prepared from.
	 */
	public String toString() {
		return string;
	}
}
