// Stand-in written for this project, part of the embedded XML:DB driver that replaces the
// eXist client (see DatabaseImpl): a compiled XQuery.
package org.exist.xmldb;

import org.xmldb.api.base.CompiledExpression;

import net.sf.saxon.s9api.XQueryExecutable;

/**
 * An XQuery compiled by Saxon for one collection's query engine. The compiled form is not
 * changed by running it (each run starts a new evaluation), so it can be executed any number
 * of times and {@link #reset()} has nothing to undo.
 */
final class LocalCompiledExpression implements CompiledExpression {

	private final XQueryExecutable executable;
	private final QueryEngine engine;

	LocalCompiledExpression(XQueryExecutable executable, QueryEngine engine) {
		this.executable = executable;
		this.engine = engine;
	}

	XQueryExecutable getExecutable() {
		return executable;
	}

	QueryEngine getEngine() {
		return engine;
	}

	public void reset() {
	}
}
