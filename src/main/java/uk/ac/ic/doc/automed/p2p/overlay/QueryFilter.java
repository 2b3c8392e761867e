package uk.ac.ic.doc.automed.p2p.overlay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ow.dht.ValueInfo;
import ow.dht.advanced.EntryFilter;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.db.DBRecordWithConstraints;
import uk.ac.ic.doc.automed.wrappers.AutoMedFloat;
import uk.ac.ic.doc.automed.wrappers.AutoMedString;
import uk.ac.ic.doc.automed.wrappers.AutoMedType;
import uk.ac.ic.doc.automed.wrappers.SQLQuery;
import uk.ac.ic.doc.belvirix.qproc.QueryAnalyser;
import uk.ac.ic.doc.belvirix.qproc.QueryFunction;
import uk.ac.ic.doc.belvirix.qproc.QueryIntegrityException;
import uk.ac.ic.doc.belvirix.qproc.QueryResultProducer;
import uk.ac.ic.doc.belvirix.qproc.QueryRewriteProcessor;
import uk.ac.ic.doc.belvirix.qproc.QueryRewriterResult;
import uk.ac.ic.doc.belvirix.qproc.QueryVariable;

/**
 * This class is used by overlay network access nodes to check
 * whether their cache contains i) Candidate entries to be
 * returned as a result to this node, ii) Candidates to be 
 * returned to other nodes at retrieval
 * 
 */
public class QueryFilter implements EntryFilter {
	/**
	 * The query every cached entry is checked against. It is set only by the constructor.
	 */
	private ASG _query = null;

	public QueryFilter(ASG query){
		this._query = query;
	}
	
	
	/**
	 * This method is here because EntryFilter demands it.
	 * But we only dealing with Sets
	 */
	public Serializable filter(Serializable object){

		Logger.debug("QueryFilter", "filter(Serializable)", 
				"This method should ONLY BE USED FOR TESTING because it checks query containment for each cached object!",20,2);
		// Wraps the single object so the set-based filter does the containment check. Only the
		// first surviving element is returned, or null when nothing survives.
		Set entries = new HashSet();
		entries.add(object);
		Set results = filter(entries);

		if(results!=null && results.size()>0)
			return (Serializable)results.iterator().next();
		return null;
	}


	/**
	 * This method is called by the DHT to filter a set of objects that 
	 * satisfy the hash value, but maybe not this query.
	 */
	public Set filter(Set entries){

		// Sized to the number of entries and filled in iteration order through count.
		QueryAnalyser[] queries = new QueryAnalyser[entries.size()];
		QueryRewriteProcessor queryRewriter = new QueryRewriteProcessor(null, _query, 3);
		QueryRewriterResult results = null;

		Map valueMap = new HashMap();
		Set filtered = new HashSet();
		
		Logger.debug("QueryFilter", "filter()", "Checking result containment over local tuple set:\n"+"Query:" +_query,20,1);

		int count=0;
		for(Iterator i=entries.iterator(); i.hasNext();){
			ValueInfo info = (ValueInfo)i.next();
			DBRecordWithConstraints tuple = (DBRecordWithConstraints)info.getValue();
			// Keyed by the tuple's query so that views returned by the rewriter can be mapped
			// back to the ValueInfo they came from.
			valueMap.put(tuple.getQuery(),info);

			
			Logger.debug("QueryFilter", "filter()", "Tuple: "+tuple.toString(),20,10);

			try{
				QueryAnalyser qa = new QueryAnalyser(tuple.getQuery());
				qa.analyse();
				queries[count++]=qa;
			}catch(QueryIntegrityException e){
				Logger.error("QueryFilter", "filter()", e.getMessage(), e);
			}
		}
		if(count<queries.length){
			queries = Arrays.copyOf(queries, count);
		}

		StringBuffer b = new StringBuffer();
		try {

			// The engine must be initialised with the analysed entry queries before rewrite() is
			// called.
			queryRewriter.initRewriterEngine(queries);
			results = queryRewriter.rewrite();

			if (results != null) {
				for(int i=0;i<results.length();i++){
					List viewSet = results.getViewSet(i);

					b.append("cached view set: " + i + "\n");
					for(Iterator j = viewSet.iterator(); j.hasNext(); ){
						ASG view = (ASG) j.next();
						filtered.add(valueMap.get(view));
						b.append("\t"+view + "\n");
					}

				}
			} else
				b.append("Not found!");

		} catch (AutoMedException e) {
			Logger.error("QueryFilter", "filter()", e.getMessage(), e);
		}			

		Logger.debug("QueryFilter", "filter()", "Result:\n"+b.toString(), 20,5);
		
		// A view found may hold tuples outside the query's ranges: only those meeting the query's
		// conditions are returned.
		Set restricted = new HashSet();
		for (Iterator i = filtered.iterator(); i.hasNext();) {
			try {
				ValueInfo info = restrict((ValueInfo)i.next());
				if (info != null) restricted.add(info);
			} catch (AutoMedException e) {
				Logger.error("QueryFilter", "filter()", e.getMessage(), e);
			}
		}
		// Analysis and rewrite errors are logged, not thrown, so the returned set may be empty but
		// is never null.
		return restricted;
	}

	/**
	 * Returns the entry with only the tuples whose values in the view's head meet the query's
	 * conditions on the same fields, or null if no tuple does.
	 */
	private ValueInfo restrict(ValueInfo info) throws AutoMedException {
		DBRecordWithConstraints rec = (DBRecordWithConstraints)info.getValue();
		QueryAnalyser query = new QueryAnalyser(_query), view = new QueryAnalyser(rec.getQuery());
		query.analyse();
		view.analyse();
		List tuples = QueryResultProducer.getAllTuples(rec.getTuple());
		List functions = query.getFunctions() == null ? new ArrayList() : query.getFunctions();
		for (Iterator f = functions.iterator(); f.hasNext();) {
			QueryFunction qf = (QueryFunction)f.next();
			for (Iterator h = view.getHeadVars().iterator(); h.hasNext();) {
				QueryVariable v = (QueryVariable)h.next();
				if (!v.getBoundFields().equals(qf.getVariable().getBoundFields())) continue;
				int k = view.getHeadVarIndex(v.getName());
				for (Iterator t = tuples.iterator(); t.hasNext();) {
					String val = (String)((List)t.next()).get(k);
					AutoMedType e = val.startsWith("'") || val.startsWith("\"") ? new AutoMedString(val.substring(1, val.length() - 1)) : new AutoMedFloat(val);
					if (!new QueryFunction(SQLQuery.EQUAL, new QueryVariable(v.getName()), e).isConsistentWith(qf)) t.remove();
				}
			}
		}
		return tuples.isEmpty() ? null : new ValueInfo(new DBRecordWithConstraints(rec.getQuery(),
				new ASG(QueryResultProducer.getIQLString(tuples).toString())), info.getTTL(), info.getSecret());
	}

}
