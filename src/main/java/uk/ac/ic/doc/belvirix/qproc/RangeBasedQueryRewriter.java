package uk.ac.ic.doc.belvirix.qproc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASGComprehensionMiniCon;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.NumberToolkit;
import uk.ac.ic.doc.automed.wrappers.AutoMedInteger;
import uk.ac.ic.doc.automed.wrappers.AutoMedType;
import uk.ac.ic.doc.automed.wrappers.SQLQuery;

/**
 * The implementation of the range basedd query rewriter method
 * for range predicates on an integer-valued attribute.
 * @see QueryRewriter
 *
 */
public class RangeBasedQueryRewriter extends QueryRewriter {
	
	/**
	 * The extent of a BAV sequence. 
	 */
	private ASG _extent;
	
	/**
	 * The storage for query analysis results required for query 
	 * rewriting.
	 */
	private QueryAnalyser _qa;
	
	/**
	 * Creates an instance of RangeBasedQueryRewriter for a query.
	 * 
	 * @param query an ASG representing a query
	 * @param extent an ASG representing the extent of a BAV transformation 
	 * sequence
	 */
	public RangeBasedQueryRewriter(ASG query, ASG extent) {
		this.query = query;
		_extent = extent;
	}
	
	/**
	 * Creates an instance of RangeBasedQueryRewriter for query 
	 * anaysis results.
	 */
	public RangeBasedQueryRewriter(QueryAnalyser qa, ASG extent) {
		this.query = qa.getASG();
		_qa = qa;
		_extent = extent;
	}
	
	/**
	 * Animates the query analyser to analyse a query.
	 */
	public QueryAnalyser analyse() throws QueryRewriterException, QueryIntegrityException {
		// Analysis runs at most once per rewriter. An analyser passed to the constructor is reused
		// as given and is not analysed again here.
		if(_qa == null) {
			_qa = new QueryAnalyser(query);
			_qa.analyse();
		}
		return _qa;
	}
	
	/**
	 * Returns the query analyser.
	 * @return the query analyser
	 */
	public QueryAnalyser getQueryAnalyser() {
		return _qa;
	}
	
	/* (non-Javadoc)
	 * To allow range predicate on an integer-valued attribute 
	 * to be run on an encrypted BAV extent, this method rewrites a query 
	 * of the following form:
	 * 
	 * q(x1,x2,...,xn) :- S(y1,...,yk,xi,yi2,...,yim) AND f(xi) [1..p]
     * where f(xi) = xi >= lower and xi <= upper
     * 
     * per p ranges into p queries of the form:
     *  
	 * q(x1,x2,...,xn) :- S(y1,...,yk,xi,yi2,...,yim) AND xi >= low(k) 
     * and xi <= up(k) 
	 *   
     * where k = 1..p
	 * @see uk.ac.ic.doc.belvirix.qproc.QueryRewriter#rewrite()
	 */
	public QueryRewriterResult rewrite() throws QueryRewriterException {
		
		// rewrite() reads only the cached analyser. Call analyse() first, or build the rewriter
		// from a QueryAnalyser.
		if(_qa == null) 
			throw new QueryRewriterException(
				"Query analysers have not been initialised. You must run the analyser first."
			);

		QueryRewriterResult result = new RangeBasedQueryRewriterResult();
		
		// pick up one sub-goal (that is, a head var) to process each time
		List subGoals = _qa.getSubGoals();
		// Shared by all sub-goals, so a variable that occurs in several sub-goals is rewritten
		// only for the first one. Its range definitions are recorded under that sub-goal's first
		// field.
		Stack processed = new Stack();
		try {
			for(int i = 0; i < subGoals.size(); i++) {
				QuerySubGoal goal = (QuerySubGoal)subGoals.get(i);
				// position of the variable within the sub-goal
			    int j = -1;
				List vars = goal.getVariables();
				for(Iterator vi = vars.iterator(); vi.hasNext(); ) {
					QueryVariable var = (QueryVariable)vi.next();
					j++;
					if(processed.contains(var)) // with caution, can avoid duplication 
						continue;
					Logger.debug(RangeBasedQueryRewriter.class.getSimpleName(), "rewrite()", "Processing var " + var.getName(), 21, 8);
					processed.add(var);
					// Only head variables that carry range functions are split. All other
					// variables are skipped and only logged.
					int ind = _qa.getHeadVarIndex(var.getName());
					if(ind != -1) {
						if(_qa.hasFunctions(var)) {
							AutoMedType[] range = getValueRange(var);
							AutoMedType low = range[0];
							AutoMedType up = range[1];
							Logger.debug(RangeBasedQueryRewriter.class.getSimpleName(), "rewrite()", "scheme " + goal.toString() + "; range = [" + low.toString() + "," + up.toString() + "]", 21, 8);
							if(low.isNumeric()) {
								// rewrite query
								int ilow = (int)low.doubleValue();
								int iup = (int)up.doubleValue();
								// The length of the bit string for the width iup - ilow is passed
								// to createAutoMedNumberRanges and decides how the sub-ranges are
								// cut.
								String bitString = NumberToolkit.getBitString(iup - ilow);
								AutoMedType[][] sredefs = NumberToolkit.createAutoMedNumberRanges(ilow, iup, bitString.length());
								// record the sub-range definitions of the attribute
								result.addRangeDef(goal.getFields()[0], sredefs);
								// additional operation: group all values per sub-range - get extent of corresponding Q[i] 
								ASG[] grouped = groupValueByRanges(ind, sredefs);
								for(int n = 0; n < sredefs.length; n++) {
									int slow = (int)sredefs[n][0].doubleValue();
									int sup = (int)sredefs[n][1].doubleValue();
									Logger.debug(RangeBasedQueryRewriter.class.getSimpleName(), "rewrite()", "scheme " + goal.toString() + "; sub-range " + n + ":  [" + slow + "," + sup + "]", 21, 8);
									// we now have to produce Q[i]
									QueryFunction f1 = new QueryFunction(SQLQuery.GREATERTHANEQUAL, var, new AutoMedInteger(slow, Integer.SIZE));
									QueryFunction f2 = new QueryFunction(SQLQuery.LESSTHANEQUAL, var, new AutoMedInteger(sup, Integer.SIZE));
									List sg = new ArrayList();
									sg.add(f1);
									sg.add(f2);
									// Each sub-query starts from its own copy, so replacing
									// functions leaves the analysed ASG and the other sub-queries
									// unchanged.
									ASG r = _qa.getASG().copyOfASG();
									ASGComprehensionMiniCon.replaceFunctions(r, var, sg);
									Logger.debug(RangeBasedQueryRewriter.class.getSimpleName(), "rewrite()", "sub-query: " + r.toString(), 21, 8);
									// update the result
									AutoMedType[] srange = new AutoMedType[2];
									srange[0] = sredefs[n][0];
									srange[1] = sredefs[n][1];
									result.addEntry(r, grouped[n], srange);
								} //~n
							} else if(low.isLiteral()) {
									
							}
						} else
							Logger.debug(RangeBasedQueryRewriter.class.getSimpleName(), "rewrite()", "var " + var.getName() + " has no functions --> skipped", 21, 8);
					} else 
						Logger.debug(RangeBasedQueryRewriter.class.getSimpleName(), "rewrite()", "var " + var.getName() + " is not a head var --> skipped", 21, 8);
				} //~vi
			} //~i
		} catch(QueryResultException ex) {
			Logger.error("Unable to process ASG extent " + _extent.toString(), ex);
			throw new QueryRewriterException("Unable to process ASG extent: " + ex.getMessage(), ex);
		}
		return result;
	}
	
	/**
	 * For each sub-query Q[i] in the given set of queries, a list of 
	 * extents Extent[i] are generated, which is a group of sub-set of the 
	 * extent of an original BAV sequence which meets the corresponding 
	 * range in the storage server.
	 * 
	 * @param attrInd the head index of the attribute whose values are being examined
	 * @param ranges a list of sub-ranges defined for re-distributing data 
	 * in the storage server
	 * @return a list of ASG objects which represent the extent of each 
	 * individual sub-query
	 */
	private ASG[] groupValueByRanges(int attrInd, AutoMedType[][] ranges) throws QueryResultException {
		// The whole extent is loaded into memory before grouping.
		List extent = QueryResultProducer.getAllTuples(_extent);
		List[] eib = new List[ranges.length];
		Logger.debug(RangeBasedQueryRewriter.class.getSimpleName(), "groupValueByRanges()", "attribute head-index " + attrInd + ": ", 21, 8);
		for(Iterator ti = extent.iterator(); ti.hasNext(); ) {
			List tuple = (List)ti.next();		
			// The value at attrInd must be a String holding a number. A null value or an
			// unparsable one throws an unchecked exception, which the catch in rewrite() does not
			// handle.
			double v = Double.parseDouble((String)tuple.get(attrInd));
			Logger.debug(RangeBasedQueryRewriter.class.getSimpleName(), "groupValueByRanges()", "value = " + v + ": ", 21, 10);
			boolean grouped = false;
			// The first matching range wins, so a value lying on a shared boundary goes to the
			// lower index.
			for(int i = 0; i < ranges.length; i++) {
				double rstart = ranges[i][0].doubleValue();
				double rend = ranges[i][1].doubleValue();
				if(rstart <= v && v <= rend) {
					Logger.debug(RangeBasedQueryRewriter.class.getSimpleName(), "groupValueByRanges()", "in range = [" + rstart + ", " + rend + "]: ", 21, 10);
					List e = eib[i];
					if(e == null) {
						e = new ArrayList();
						eib[i] = e;
					}
					e.add(tuple);
					grouped = true;
					break;
				}
			}			
			// A value outside every sub-range aborts the whole grouping.
			if(!grouped)
				throw new QueryResultException("Could not find a range for tuple " + tuple.toString());
		} //~ti
		// A slot stays null when its range received no tuples or when its IQL failed to parse.
		ASG[] res = new ASG[eib.length];
		for(int i = 0; i < eib.length; i++) {
			List e = eib[i];
			if(e != null) {
				StringBuffer iql = QueryResultProducer.getIQLString(e);
				try {
					res[i] = new ASG(iql.toString());
				} catch(ParseException ex) {
					Logger.error("Failed to create an ASG instance from a tuple list", ex);
				}
			}
		}
		return res;
	}
	
	private String[] getSubQueries() {
		return null;
	}
	
	/**
	 * Gets the range of values of an attribute.
	 * @param var the query sub-goal whose functions are being examined
	 * @return an array of two AutoMedType objects
	 */
	public AutoMedType[] getValueRange(QuerySubGoal var) {
		if(_qa.getFunctions().size() == 0)
			return null;
		return QueryFunction.getValueRange(_qa.getFunctions(var));
	}
	
	/**
	 * Gets the range of values of an attribute.
	 * @param var the query variable representing the attribute being examined
	 * @return an array of two AutoMedType objects
	 */
	public AutoMedType[] getValueRange(QueryVariable var) {
		// Returns null when the analyser holds no functions at all.
		if(_qa.getFunctions().size() == 0)
			return null;
		return QueryFunction.getValueRange(_qa.getFunctions(var));
	}
}
