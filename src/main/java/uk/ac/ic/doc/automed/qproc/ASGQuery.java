package uk.ac.ic.doc.automed.qproc;

import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.ic.doc.automed.reps.PersistentKey;
import uk.ac.ic.doc.belvirix.qproc.QueryDescription;

/**
 * The class defines a persistent IQL Abstract Syntax Graph (ASG). 
 * This representation is suitable for query distributed evaluation and query caching
 * 
 *
 */
public class ASGQuery extends ASG {
	private String _queryID;
	private QueryDescription _queryDesc;
	
	/**
	 * Leaves root unset; copyOfASG assigns root directly after using this.
	 */
	protected ASGQuery(){
	}
	
	/**
	 * 
	 * @param query an IQL query expression in string
	 * @throws Exception
	 */
	private ASGQuery(String query) throws Exception{
		super(query);
	}

	/**
	 * 
	 * @param query an IQL query expressiom represented by a Cell Object
	 * the Cell class mainly exist to avoid duplidate translation invovled in parser.
	 * 
	 * @throws Exception
	 */
	private ASGQuery(Cell query) throws Exception{
		super(query);
	}
	
	/**
	 * Constructors are private, so this is the only way to build a query from text. Any parse or
	 * graph failure is rethrown as QueryFormatException with the original cause kept.
	 */
	public static ASGQuery newQueryInstance(String query) throws QueryFormatException{
		try {
			return new ASGQuery(query);
		} catch (Exception e) {
			throw new QueryFormatException("Failed to instantiate an ASG graph for query due to "+e.getMessage(), e);
		}
	}	
	
	public static ASGQuery newQueryInstance(Cell query) throws QueryFormatException{
		try {
			return new ASGQuery(query);
		} catch (Exception e) {
			throw new QueryFormatException("Failed to instantiate an ASG graph for query due to "+e.getMessage(), e);
		}
	}
	
	/**
	 * Takes the root of the parent's copy and hands the same query id and description objects to
	 * the new instance.
	 */
	public ASG copyOfASG(){
		ASG a = super.copyOfASG();
		ASGQuery ma = new ASGQuery();
		ma.root = a.root();
		ma.setQueryID(_queryID);
		ma.setQueryDescription(_queryDesc);
		return ma;
	}
	
	public String getQueryID() {
		return _queryID;
	}
	
	public QueryDescription getQueryDescription(){
		return _queryDesc;
	}
	
	public void setQueryID(String queryID) {
		_queryID = queryID;
	}
	
	public void setQueryDescription(QueryDescription d){
		_queryDesc = d; 
	}
	
	/**
	 * The key comes from the root's ID, so queries whose roots share an ID map to the same
	 * persistent key.
	 */
	public PersistentKey getKey() {
		return new PersistentKey(root.getID(), ASGQuery.class);
	}
	
	public Map getPersistentAttributes() {
		return root.getPersistentAttributes();
	}
}
