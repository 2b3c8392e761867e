/*
 * Answers peer queries through a single shared instance. performQuery builds a P2P processor
 * configuration and sends an XQuery straight to the processor. For IQL it consults the per-schema
 * query cache (exact match, then rewriting over cached views), executes whatever is still
 * unanswered against the source schemas, and may store the new result. _result and _resultDebug
 * hold the last call's answer and trace and are reset at the start of every performQuery.
 * getSODefinition gathers definition queries for a schema object by following the transformations
 * that produce it.
 */
package uk.ac.ic.doc.belvirix.qproc;

import java.util.ArrayList;
import java.util.List;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessor;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.qproc.IQueryMediator;
import uk.ac.ic.doc.automed.qproc.P2PQueryProcessorConfiguration;
import uk.ac.ic.doc.automed.qproc.cache.CacheManager;
import uk.ac.ic.doc.automed.qproc.cache.CachePolicy;
import uk.ac.ic.doc.automed.qproc.cache.CacheTK;
import uk.ac.ic.doc.automed.qproc.cache.DefaultQueryCache;
import uk.ac.ic.doc.automed.qproc.cache.IQueryCache;
import uk.ac.ic.doc.automed.qproc.eval.QueryEvaluationConfiguration;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.Transformation;
import uk.ac.ic.doc.automed.reps.TransformationAbstraction;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.cache.CacheIntegrityException;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.automed.wrappers.DataSourceException;

public class QueryMediator implements IQueryMediator {
	
	//========================================
	//
	//           CLASS ATTRIBUTES
	//
	//========================================
	public static final int LANG_STANDARD = 101;
	public static final int LANG_XQUERY = 102;
	private static QueryMediator _mediator=null; // singleton
	private int _language = LANG_STANDARD; // of the queries performQuery runs
	//========================================
	//
	//           INSTANCE ATTRIBUTES
	//
	//========================================
	private ASG _query;
	/**
	 * Built from the raw query text; its string form is the cache key for exact lookups and for
	 * storing new results. _query, by contrast, may be swapped for the remainder query.
	 */
	private ASG _extQuery;
	/**
	 * resetResult swaps in a new list on each performQuery, so a list already returned to a caller
	 * is not cleared by a later call.
	 */
	private List _result;
	//debug variables
	private String _resultDebug="";
	
	//========================================
	//
	//           CONSTRUCTORS AND ACCESSOR METHODS
	//
	//========================================
	private QueryMediator(){
		_result = new ArrayList();
	}
	
	public static QueryMediator getMediatorInstance(){
		// Created on first use; every later call returns this same object, so the query language
		// and last result are shared by all callers.
		if(_mediator==null) _mediator = new QueryMediator();
		return _mediator;
	}
	
	/**
	 * Sets the language, LANG_STANDARD (IQL) or LANG_XQUERY, of the queries performQuery runs from now on.
	 */
	public void setQueryLanguage(int language){
		_language = language;
	}
	
	
	//========================================
	//
	//           PUBLIC METHODS
	//
	//========================================	
	
	/**
	 * Process and evaluate an incoming peer query, over the data source schemas pathways join the
	 * schema to, or over the schema itself if it is a data source schema (one this peer wrapped).
	 */
	public List performQuery(QueryDescription qSpec, String schemaId) throws QueryProcessingException, AutoMedException{
		Schema sc = Schema.getSchema(schemaId);
		// A type 3 schema is its own single source; any other schema is answered over its attached
		// type 3 schemas.
		Schema[] scs = sc.getType() == 3 ? new Schema[] {sc} : sc.getAttachedSchemas(3);
		return performQuery(qSpec, sc, scs);
	}
	
	/**
	 * Performs a query on the given schema and its source schemas,
	 * using the query cache where the cache policy allows it.
	 */
	public List performQuery(QueryDescription qSpec, Schema schema, Schema[] toSchemas) throws QueryProcessingException, AutoMedException{
		Logger.debug("QueryMediator","performQuery()","" +toSchemas.length + " source schemas found for query:\n " + qSpec.getQuery(),20, 1);
		
		// Must run first so that no query, result or debug text from the previous call leaks into
		// this one.
		resetResult(); //cleanup instance attributes
		
		QueryProcessorConfiguration config = new P2PQueryProcessorConfiguration();
		// The evaluation configuration built from the quality indicator also supplies the cache
		// policy consulted below.
		QueryEvaluationConfiguration qConfig = new QueryEvaluationConfiguration(qSpec.getQualityIndicator());
		config.setQueryEvaluationConfig(qConfig); //the decision policy for query evaluation
		config.setQueryLanguage(_language);
		// An XQuery path is no IQL: the processor translates it over the XMLDSS of the schema's
		// XML wrapper and answers it from the sources, with no query cache.
		if(_language==LANG_XQUERY){
			// The wrapper is chosen from the schema's first access method. The processor's return
			// value becomes the only element of the result list.
			Object xqResult = new QueryProcessor().process(qSpec.getQuery(), AutoMedWrapper.getAutoMedWrapper(schema.getAccessMethods()[0]), schema, toSchemas, "++", config);
			_resultDebug += "source result: " + xqResult;
			_result.add(xqResult);
			return _result;
		}
		_query = qSpec.getASGQuery();
		_extQuery = new ASG( qSpec.getQuery() );
		
		//check cache policy
		CachePolicy policy = qConfig.getCachePolicy();
		// The returned action is tested as flags with CacheTK.isAction. An action of exactly 8
		// bypasses the cache, leaving queryCache null and exactResult null.
		int action = policy.evaluateAction("gui", 100, qConfig);
		ASG exactResult = null;
		String remainderQuery = null;
		StringBuffer result = new StringBuffer();
		
		IQueryCache queryCache = null;
		
		if(action!=8){
			
			// One cache per host name and schema name, here always the local host.
			queryCache = CacheManager.getQueryCache("localhost", schema.getName());
			
			//check for exact match 
			exactResult = queryCache.getExactQuery(_extQuery.toString());
			
			// An exact hit is used only when the action carries flag 1 or 2. Containment rewriting
			// is tried only on a miss with flag 64.
			if(exactResult!=null && CacheTK.isAction(action, new int[]{1, 2})){
				Logger.debug("QueryMediator","performQuery()","Found exact match of query in cache:\n\tresult = " + exactResult + ". \nHappy with the result (action = " + action +"), returning now.",20, 8);
				_result.add(exactResult);
			}else if(exactResult==null && CacheTK.isAction(action, 64)){
				//perform containment check against the cached queries
				Logger.debug("QueryMediator","performQuery()","Run query containment checking (action = " + action + ")...",20, 8);
				
				try{
					// On success the result string is the part already answered by cached views.
					// The remainder query, if not null, is what still has to be sent to the
					// sources.
					QueryRewriterResult qrRes = queryCache.rewrite(_query, schema, 5);
					if(qrRes!=null && qrRes.getResultString()!=null){
						exactResult = new ASG(qrRes.getResultString()); //first partial result
						remainderQuery = qrRes.getRemainderQuery();
						
						//==prepare debug message
						result.append("*****************************************************\n");
						result.append("Rewriting over cached views output:");
						result.append("\n\toutput query: " + qrRes.createOutputQuery());
						result.append("\n\tcached result:" + qrRes.getResultString());
						result.append("\n\tremainder query: " + remainderQuery);
						result.append("\n\tresult query: " + qrRes.createResultQuery());
						result.append("\n*******************************************************\n\n");
						//=end
						Logger.debug("QueryMediator","performQuery()","Found rewriting: \n " + result.toString(),20, 8);
						_resultDebug += result.toString();
						
						_result.add(exactResult);
					}
				}catch(QueryRewriterException rex){
					// With no rewriting, exactResult stays null, so the whole query is executed
					// below.
					Logger.debug("QueryMediator","performQuery()","Query containment: no rewritings exist for query",20, 5);
				}
			}
		}
		
		//now we go on with the execution of the (pruned) query
		
		if(exactResult==null || (exactResult!=null && (CacheTK.isAction(action,4) || remainderQuery!=null))){
			// Execution runs on a cache miss, or when a cached result exists and either flag 4 is
			// set or a remainder is left. Example: an exact hit with neither flag 4 nor a
			// remainder skips straight to returning the cached result.
			Logger.debug("QueryMediator","executeQuery()","BEFORE query execution:\n\t" + this.getDebugInf() +"\nschema: "+schema, 20, 10);
			// After a partial rewrite, only the remainder is sent to the sources.
			if(remainderQuery!=null)
				_query= new ASG(remainderQuery);
			// Nothing is returned; the same ASG object is later stored as the source result.
			executeQuery(_query, schema, toSchemas, null, null, config);
			Logger.debug("QueryMediator","performQuery()","AFTER query execution:\n\t" + this.getDebugInf(),20, 8);
			
			//re-evaluate the cache policy to decide whether the result is stored
			action=policy.evaluateAction("gui", 101, qConfig);
			if(_query!=null){
				// Only a full miss is stored: the text key with its analyser metadata, mapped to
				// the executed ASG. Results that combine cache and sources are not cached.
				if(CacheTK.isAction(action, 16) && exactResult ==null){
					queryCache.addQueryResult(queryCache.addQuery(_extQuery.toString(), new QueryAnalyser(_extQuery)), _query);
					Logger.debug("QueryMediator","performQuery()","Added query result to cache:\n\t" + _query,20, 8);
				}
				_result.add(_query);
				// Here _result holds two entries, the cached part then the source part.
				// joinIQLResult merges them into one IQL string, and the list is replaced by that
				// single ASG. Example: [cached, source] becomes [joined].
				if(remainderQuery!=null && exactResult!=null){
					String res = QueryRewriteProcessor.joinIQLResult(_result);
					_result.clear();
					_result.add(new ASG(res));
					_resultDebug +="cached result:"+exactResult 
									+ "\nsource result: "+_query.toString()
									+ "\njoin result:"+new ASG(res);
				}else
					_resultDebug +="cached result:"+exactResult 
									+ "\nsource result: "+_query.toString();
			}else{
				// The cached partial result stands in as the answer. _result keeps only the entry
				// added during the rewrite.
				_query=exactResult;
				_resultDebug +="cached result:"+exactResult 
									+ "\nremainder query (failed to execute): "+remainderQuery;
			}
		}else{
			// Answered from the cache alone; _result already holds the exact or rewritten result.
			_resultDebug +="cached result: "+exactResult;
		}
		
		return _result;
	}
	
	//========================================
	//
	//          QUERY EXECUTION
	//
	//========================================
	private void executeQuery(ASG query, Schema schema, Schema[] toSchemas, DefaultQueryCache dCache, QueryRewriteProcessor qrp, QueryProcessorConfiguration config) throws CacheIntegrityException, QueryIntegrityException, AutoMedException{
		QueryProcessor qProc = new QueryProcessor();
		qProc.process(query, schema, toSchemas, "++", config);
	}
	
	//========================================
	//
	//          QUERY REWRITING
	//
	//========================================
	private void rewriteQuery(DefaultQueryCache qCache, QueryRewriteProcessor qrp) throws QueryRewriterException, AutoMedException{
		//get all query metadata objects
		Object[] qAnSet = qCache.getQueryMetadataObjects();
		// Every metadata object is cast to QueryAnalyser, so any other type fails here with a
		// ClassCastException.
		QueryAnalyser[] qAn = new QueryAnalyser[qAnSet.length];
		for(int i=0; i<qAn.length;i++){
			qAn[i]=(QueryAnalyser)qAnSet[i];
		}
		
		//init query rewriter processor
		qrp.initRewriterEngine(qAn);
		QueryRewriterResult res = qrp.rewrite();
		
		//debug var:
		List lstQueryRes = new ArrayList();
		StringBuffer resSt = new StringBuffer("Cached result for query: "+_extQuery.toString()+":\n");
		
		//get the cached query expressions of the first view set only
		int i=0;
		if(i<res.length()){
			//for view set
			List vs = res.getViewSet(i);
			resSt.append("cached view set: "+i+"\n");
			for(int cr=0; cr<vs.size(); cr++){
				ASG indexQuery=(ASG)vs.get(cr);
				// For each view query, the first query the cache holds under that view is
				// collected for result production.
				lstQueryRes.add(qCache.getQuery(indexQuery).get(0));
				
				resSt.append("\t" + indexQuery + "\n");
			}
			
		}
		
		Logger.debug("QueryMediator","performQuery()",resSt.toString(),20, 8);
		
		// Builds the IQL answer from the collected cached results. Its ASG becomes the next entry
		// of _result.
		qrp.produceIQLResult(lstQueryRes);
		
		//DEBUG:
		resSt.append("cached result:\n");
		resSt.append("\t"+qrp.getResultString());
		_result.add(qrp.getResultASG());
		_resultDebug += resSt.toString();
	}
	
	
	//========================================
	//
	//          QUERY FORMULATOR
	//
	//========================================
	/**
	 * Builds a query for a missing data object
	 */
	public void getSODefinition(QuerySubGoal subGoal) throws IntegrityException, DataSourceException{
		// Resolves the subgoal's text to a schema object in its known schema, then follows every
		// transformation whose target is that object.
		Schema sc = Schema.getKnownSchema(subGoal.getSchemaName());
		try{
			SchemaObject so = sc.getSchemaObject(subGoal.toString());
			Logger.debug("QueryMediator","getSODefinition()","schema object for "+subGoal.toString()+" is " + so.getOBID(),6, 8);
			
			//lookup in transformations
			Transformation[] trs = Transformation.getTransformationsToObject(so.getOBID());
			
			// A schema object that no transformation produces has no definition, so this is
			// reported as a DataSourceException.
			if(trs.length==0)
				throw new DataSourceException("No query definitions found for schema object "+subGoal.toString());
			for(int i=0; i<trs.length; i++){
				Transformation tr = trs[i];
				Schema[] trSchemas = tr.getSchemas();
				SchemaObject[] trSchemaObjects = tr.getReferencedSchemaObjects();
				
				Schema starterSchema = trSchemas[0];
				
				// Types 0 and 3 are handled locally by adding the transformation as a definition
				// query. Any other type hands off to the schema's wrapper.
				if(starterSchema.getType()!=0 && starterSchema.getType()!=3){
					//external wrapper protocols
					String schemePrefix = trSchemaObjects[0].getSchemeString(starterSchema);
					
					//only the first access method of the schema is used
					AutoMedWrapper amw = AutoMedWrapper.getAutoMedWrapper(starterSchema.getAccessMethods()[0]);
					Logger.debug("QueryMediator","getSODefinition()","Executing wrapper protocol = "+amw.getProtocolName()+" for definition of "+schemePrefix, 6, 8);
					
					// The wrapper gets a new subgoal built from the starter schema's name and the
					// first referenced object's scheme string, not the caller's subGoal.
					QuerySubGoal qsg = new QuerySubGoal(starterSchema.getName(),schemePrefix);
					amw.getSODefinition(qsg);
				}else{
					//local db
					Logger.debug("QueryMediator","getSODefinition()","Schema "+starterSchema.getName()+" is local to this peer (type = "+starterSchema.getType()+") --> def query = "+tr.getFunction() , 6, 8);
					
					subGoal.addDefQuery(new TransformationAbstraction(tr));
				}
				
			}
		}catch(NotFoundException ex){
			// A lookup failure in the repository is reported as a DataSourceException naming the
			// subgoal.
			throw new DataSourceException("Failed to get definition for schema object "+subGoal.toString() +" in the local repository");
		}
	}

	
	public String getExternalQuery() {
		return null;
	}
	
	public String getFormulatedQuery() {
		return null;
	}
	
	public String getProcessedQuery() {
		return null;
	}
	
	private ASG getProcessedASGQuery(){
		return null;
	}
	
	public String getLogicalOptimisedQuery() {
		return null;
	}
	
	public String getPhysicalOptimisedQuery() {
		return null;
	}
	
	private void resetResult(){
		_query =null;
		_extQuery =null;
		_result = new ArrayList();
		_resultDebug="";
	}
	
	public String getDebugInf(){
		// Needs _extQuery, which only the IQL path of performQuery sets. resetResult and the
		// XQuery path leave it null.
		String res = "QueryMediator for query "+_extQuery.toString();
		
		return res;
	}
	
	public String getDebugResult(){
		// The trace built up by the most recent performQuery, covering cached, source and joined
		// results.
		return _resultDebug;
	}
	
}
