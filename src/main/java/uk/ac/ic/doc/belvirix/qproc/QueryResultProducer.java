package uk.ac.ic.doc.belvirix.qproc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;

/**
 * Merges several ASG query results position by position into one list of tuples.
 */
public class QueryResultProducer {
	
	private List _asgResults; //of ASGs
	//the intermediate result
	//array of tuples
	private List _resultSet;
	private StringBuffer _sbIQL;
	
	public QueryResultProducer(List asgResults){
		this._asgResults = asgResults;
		this._resultSet=new ArrayList();
	};
	
	/**
	 * Every result must have the same number of tuples. Tuple i of each result is merged into
	 * tuple i, adding only values not yet present. For example, [{a,b}] and [{b,c}] give
	 * [{a,b,c}]. The first result's tuple lists are stored and extended in place. A null input
	 * returns null, and an empty one returns an empty list.
	 */
	public List join() throws QueryResultException{
		if(_asgResults==null) return null;
		
		//iterate over tuples in each ASG result 
		// and apply UNION semantics: append new, not existing vals
		// to existing elem x matching
		int nrTuples=-1;
		for(int i=0; i< this._asgResults.size(); i++){
			ASG res= (ASG)_asgResults.get(i);
			List tuples = QueryResultProducer.getAllTuples(res);
			if(nrTuples==-1){
				nrTuples=tuples.size();
			}else{
				if(nrTuples!=tuples.size()){
					throw new QueryResultException("The following result object has different number of tuples:\n "+res.toString()+"\nResult processing is terminated prematurely.");
				}
			}
			
			//iterate over each tuple element and join it 
			// with existing stored query result
			for(int tup=0; tup<nrTuples;tup++){
				List resT= (List)tuples.get(tup);
				List tupleCurRes = tup<_resultSet.size()?(List)_resultSet.get(tup):null;
				if(tupleCurRes==null){
					_resultSet.add(resT);
				}else{
					//make sure only new constants are appended
					Iterator it = resT.iterator();
					while(it.hasNext()){
						String k = (String)it.next();
						if(!tupleCurRes.contains(k))
							tupleCurRes.add(k);
					}
					_resultSet.set(tup,tupleCurRes);
				}
			}
		}
		
		return _resultSet;
	}
	
	/**
	 * Built once and cached. A later join is not reflected.
	 */
	public String getIQLString(){
		if(_sbIQL!=null) return _sbIQL.toString();
		_sbIQL = getIQLString(_resultSet);
		
		return _sbIQL.toString();
	}
	
	/**
	 * Two tuples a,b and c give "[{ a , b },{ c }]".
	 */
	public static StringBuffer getIQLString(List array){
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for(int i=0; i<array.size(); i++){
			List tup=(List)array.get(i);
			//tuple
			sb.append("{ ");
			for(int j=0; j<tup.size(); j++){
				sb.append((String)tup.get(j));
				if(j<tup.size()-1) sb.append(" , ");
			}
			sb.append(" }");
			if(i<array.size()-1) sb.append(",");
		}
		sb.append("]");
		
		return sb;
	}
	
	
	/**
	 * Collects the constant values of every Cons tuple in the result list.
	 */ 
	public static List getAllTuples(ASG asg){
		// Walks the right spine of the root until a constructor cell is reached. Each left child
		// that applies the Cons constructor yields one tuple.
		Cell query=asg.root();
		ArrayList aList = new ArrayList();
		
		Cell isCons=null;
		while(query != null && !query.isConstructor()){
			isCons = query.l();
			if(isCons.isApply()){
				Cell constructor = isCons.l();
				if(constructor.isConstructor("Cons")){
					ArrayList strs = new ArrayList();
					QueryResultProducer.getTuple(isCons.r(), strs);
					aList.add(strs);
				}
			}
			query =query.r();
		}
		
		return aList;
	}
	
	/**
	 * Recurses down left children and prepends each constant found on the right. For
	 * apply(apply(f,"a"),"b"), "b" is added first, then "a" goes in front, giving [a, b]. A cell
	 * that is not an apply ends the recursion.
	 */
	private static void getTuple(Cell query, List aList){
		if(aList==null) aList = new ArrayList();
		if(query.isApply()){
			Cell appR = query.r();
			if(appR.isConstant()){
				//prepend the constant so the values keep their left-to-right order
				aList.add(0,appR.text());
			}
			getTuple(query.l(),aList);
		}
	}
}
