package uk.ac.evmerel.dcs.automed.qproc.annotate;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.QProcLogger;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.SchemeInfo;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;

/**
 * Finds the largest sub-queries that one data source can answer and replaces each, in place, by
 * the call <code>$wrapper W Q</code> of the source's wrapper W on the sub-query Q. A sub-query is
 * answerable when all its schemes belong to one schema that has a wrapper, and the wrapper's
 * query parser accepts the sub-query's text. The rest of a comprehension, which may use the
 * variables of the generators before it, is no sub-query of its own.
 */
public class FragmentProcessor {

	private static Logger logger = QProcLogger.getLogger();

	/** The data sources to annotate for; null for the schemas the schemes name. */
	private final Schema[] dataSources;

	/** schema name -> its wrapper (AutoMedWrapper), or the name itself if it has none */
	private final Map wrappers = new HashMap();

	public FragmentProcessor() {
		this(null);
	}

	FragmentProcessor(Schema[] dataSources) {
		this.dataSources = dataSources;
	}

	public void process(ASG q) throws QueryAnnotationException {
		try {
			// annotate must run first, because wrapFragments reads each cell's annotation to skip
			// the COMP_ARG cells.
			q.root().annotate(q.root(), false);
		} catch (QProcException e) {
			throw new QueryAnnotationException("Cannot annotate " + q, e);
		}
		wrapFragments(q.root());
	}

	private void wrapFragments(Cell c) throws QueryAnnotationException {
		// Only applications, schemes and lambdas can hold a sub-query, so constants and variables
		// stay as they are.
		if (c == null || !c.isApply() && !c.isScheme() && !c.isLambda())
			return;
		// A COMP_ARG cell is never wrapped as a whole, but its children still are.
		if (c.getAnnotation() != Cell.COMP_ARG) {
			AutoMedWrapper w = answeringWrapper(c);
			if (w != null) {
				// The sub-query is copied first, because mimicThisCell overwrites c itself with
				// the wrapper call.
				Cell query = c.copyOfGraph();
				logger.finer("[FragmentProcessor] " + new ASG(query) + " goes to the wrapper of " + schemaOf(c));
				c.mimicThisCell(new Cell(new Cell(new Cell(Cell.SYSVARIABLE, "$wrapper"), new Cell(Cell.CONSTRUCTOR, (Object) w)),
						query));
				// The parts of a wrapped cell are not visited, so only the largest answerable
				// sub-query is sent.
				return;
			}
		}
		wrapFragments(c.l());
		wrapFragments(c.r());
	}

	/**
	 * @return the wrapper that answers c, or null.
	 */
	private AutoMedWrapper answeringWrapper(Cell c) throws QueryAnnotationException {
		String schema = schemaOf(c);
		if (schema == null || schema.length() == 0)
			return null;
		AutoMedWrapper w = wrapper(schema);
		if (w == null)
			return null;
		try {
			w.getQueryParser(new ASG(c)).parse();
			return w;
		} catch (Exception | Error e) { // a generated parser's lexer rejects text with an Error
			return null;
		}
	}

	/**
	 * @return the schema all schemes of c name, "" if they name several, null if c has none.
	 */
	private static String schemaOf(Cell c) {
		if (c == null)
			return null;
		if (c.isScheme()) {
			String s = ((SchemeInfo) c.data()).getSchemaName();
			// A scheme with no schema name gives "", so no sub-query that holds it goes to any
			// wrapper.
			return s == null ? "" : s;
		}
		String l = schemaOf(c.l()), r = schemaOf(c.r());
		// For example, schemes of S and S give S, S and T give "", and S beside a constant gives
		// S.
		if (l == null)
			return r;
		if (r == null || l.equals(r))
			return l;
		return "";
	}

	private AutoMedWrapper wrapper(String schemaName) throws QueryAnnotationException {
		// Each schema is looked up only once. A schema without a wrapper is stored as its own
		// name, so that miss is remembered too.
		if (!wrappers.containsKey(schemaName)) {
			Object w = schemaName;
			try {
				Schema s = null;
				// With given data sources, only a listed schema of that name counts, and the last
				// match wins.
				if (dataSources == null)
					s = Schema.getSchema(schemaName);
				else
					for (int i = 0; i < dataSources.length; i++)
						if (dataSources[i].getName().equals(schemaName))
							s = dataSources[i];
				// Only the first access method's wrapper is used.
				if (s != null && s.getAccessMethods().length > 0)
					w = AutoMedWrapper.getAutoMedWrapper(s.getAccessMethods()[0]);
			} catch (Exception e) {
				throw new QueryAnnotationException("Cannot find the wrapper of schema " + schemaName, e);
			}
			wrappers.put(schemaName, w);
		}
		Object w = wrappers.get(schemaName);
		return w instanceof AutoMedWrapper ? (AutoMedWrapper) w : null;
	}
}
