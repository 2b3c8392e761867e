package uk.ac.ic.doc.belvirix.qproc;

import java.util.Iterator;
import java.util.List;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Rewrites a query with one of the query rewriters, chosen by a mode:
 * <ul>
 *   <li>2 - over views, with {@link MiniConQueryRewriter}</li>
 *   <li>3 - over views, into unions of views, with {@link MiniConQueryRewriterNonConjunctive}</li>
 *   <li>5 - over views such as cached queries, with {@link MiniConQueryRewriterAdaptive}</li>
 *   <li>10 - over an extent, into sub-ranges, with {@link RangeBasedQueryRewriter}</li>
 * </ul>
 * The rewriter engine is initialised with the views (or the extent),
 * then {@link #rewrite()} gives the rewriting. The results of the views
 * found can be merged into one answer with {@link #produceIQLResult(List)}.
 */
public class QueryRewriteProcessor {
	private Schema _schema;
	private ASG _query;
	private QueryAnalyser _queryAnalyser;
	private int _mode;
	private QueryRewriter _rewriter;
	private String _resultString;
	private ASG _resultASG;

	/**
	 * Creates a processor for a query.
	 * @param schema the schema the query is issued on, or <code>null</code>
	 * @param query the query
	 * @param mode the rewriting mode
	 */
	public QueryRewriteProcessor(Schema schema, ASG query, int mode) {
		_schema = schema;
		_query = query;
		_mode = mode;
	}

	/**
	 * Creates a processor for an analysed query.
	 * @param schema the schema the query is issued on, or <code>null</code>
	 * @param queryAnalyser the analyser of the query
	 * @param mode the rewriting mode
	 */
	public QueryRewriteProcessor(Schema schema, QueryAnalyser queryAnalyser, int mode) {
		// The analyser's ASG becomes the query. The analyser is kept so that mode 10 can hand it
		// to the rewriter and not analyse the query a second time.
		this(schema, queryAnalyser.getASG(), mode);
		_queryAnalyser = queryAnalyser;
	}

	/**
	 * Initialises a rewriter over views (modes 2, 3 and 5) and analyses
	 * the query.
	 * @param views the analysers of the views
	 * @throws QueryRewriterException if the mode does not rewrite over
	 * views, or the query cannot be analysed
	 */
	public void initRewriterEngine(QueryAnalyser[] views) throws QueryRewriterException {
		// Only modes 2, 3 and 5 build a rewriter here. Any other mode, 10 included, throws and
		// leaves any earlier rewriter in place.
		switch (_mode) {
		case 2:
			_rewriter = new MiniConQueryRewriter(_query, views);
			break;
		case 3:
			_rewriter = new MiniConQueryRewriterNonConjunctive(_query, views);
			break;
		case 5:
			_rewriter = new MiniConQueryRewriterAdaptive(_query, views);
			break;
		default:
			throw new QueryRewriterException("Mode " + _mode + " does not rewrite over views");
		}
		// The query is analysed as soon as the engine exists, so rewrite() can rely on the
		// rewriter having its analyser.
		analyse();
	}

	/**
	 * Initialises a rewriter over an extent (mode 10) and analyses the query.
	 * @param extent the extent, a list of tuples
	 * @throws QueryRewriterException if the mode does not rewrite over an
	 * extent, or the query cannot be analysed
	 */
	public void initRewriterEngine(ASG extent) throws QueryRewriterException {
		if (_mode != 10)
			throw new QueryRewriterException("Mode " + _mode + " does not rewrite over an extent");
		// Passing the stored analyser lets RangeBasedQueryRewriter return it as it is, without
		// analysing again.
		_rewriter = _queryAnalyser != null ?
			new RangeBasedQueryRewriter(_queryAnalyser, extent) :
			new RangeBasedQueryRewriter(_query, extent);
		analyse();
	}

	private void analyse() throws QueryRewriterException {
		try {
			// This overwrites any analyser given to the constructor with the one the rewriter
			// returns. In mode 10 with an analyser, the two are the same object.
			_queryAnalyser = _rewriter.analyse();
		} catch (QueryIntegrityException ex) {
			throw new QueryRewriterException("Failed to analyse query " + _query, ex);
		}
		// The schema name is set only when a schema was given. Otherwise the analyser keeps
		// whatever name it already had.
		if (_schema != null)
			_queryAnalyser.setSchemaName(_schema.getName());
	}

	/**
	 * Rewrites the query with the initialised rewriter.
	 * @return the rewriting found
	 * @throws QueryRewriterException if the rewriter engine has not been
	 * initialised, or no rewriting exists
	 */
	public QueryRewriterResult rewrite() throws QueryRewriterException {
		if (_rewriter == null)
			throw new QueryRewriterException(
				"The rewriter engine has not been initialised. You must call initRewriterEngine first.");
		return _rewriter.rewrite();
	}

	/**
	 * Merges the results of the views of a rewriting, tuple by tuple, into
	 * one answer.
	 * @param results a list of result ASGs, each a list of tuples
	 * @throws QueryResultException if the results have different numbers
	 * of tuples, or the answer is not valid IQL
	 * @see QueryResultProducer#join()
	 */
	public void produceIQLResult(List results) throws QueryResultException {
		QueryResultProducer producer = new QueryResultProducer(results);
		// join() must run before getIQLString(), which reads the joined tuples.
		producer.join();
		_resultString = producer.getIQLString();
		try {
			// Parsing the text back checks that it is valid IQL. If parsing fails, _resultString
			// already holds the new text but _resultASG keeps its earlier value.
			_resultASG = new ASG(_resultString);
		} catch (ParseException ex) {
			throw new QueryResultException("Failed to parse the produced result " + _resultString, ex);
		}
	}

	/**
	 * Returns the IQL text of the answer made by {@link #produceIQLResult(List)}.
	 * @return the IQL text of the answer
	 */
	public String getResultString() {
		return _resultString;
	}

	/**
	 * Returns the answer made by {@link #produceIQLResult(List)}.
	 * @return the ASG of the answer
	 */
	public ASG getResultASG() {
		return _resultASG;
	}

	/**
	 * Appends IQL results or queries with <code>++</code>, e.g. the list
	 * [a, b, c] gives <code>a ++ b ++ c</code>.
	 * @param results a list of ASGs or IQL texts
	 * @return the IQL text appending them all
	 */
	public static String joinIQLResult(List results) {
		StringBuffer sb = new StringBuffer();
		// The separator goes only between items. An empty list gives "", one item gives just its
		// text, and each item is added by its toString().
		for (Iterator it = results.iterator(); it.hasNext();) {
			sb.append(it.next());
			if (it.hasNext())
				sb.append(" ").append(Util.IQL_UNION).append(" ");
		}
		return sb.toString();
	}
}
