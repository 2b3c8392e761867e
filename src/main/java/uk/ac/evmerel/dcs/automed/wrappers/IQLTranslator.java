package uk.ac.evmerel.dcs.automed.wrappers;

import java.util.HashMap;
import java.util.logging.Logger;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.QProcLogger;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;

public abstract class IQLTranslator {
	
	    // set when translating an ASG
	    public ASG headPattern;
	    public boolean aggregateQuery; // true if there is an aggregation function on the outside of the query
	    public String aggregateIQLFunction; // the IQL aggregation function or null
	    public boolean collectionQuery;
        public IQLTranslator parentTranslator;

		protected Logger logger = QProcLogger.getLogger();
		
		/**
		 * Resets state through initialise before translating, then pushes this translator's
		 * variable aliases up to every ancestor.
		 */
		public String translate(ASG query) throws QProcException {
			initialise();
			String result = translate(query.root());
		    updateParent();
		    logger.fine("Partial OGSA-SQL query: " + result);
		    return result;
		}
		
	    void updateParent() {
	    	// Recurses up the parent chain, so each ancestor's varAsMap ends up holding the
	    	// entries of all nested translators below it.
	    	if (parentTranslator!=null) { // we are a nested query with a parent - update the parent
	    		parentTranslator.varAsMap.putAll(varAsMap);
                logMaps();
	    		parentTranslator.updateParent();
	    	}	
	    }
    
	    public void logMaps() {
	        logger.finest("\nVarConsMap: "+varConsMap+"\nVarAsMap: "+varAsMap+"\nCompSubComp: "+compSubCompMap+"\nMemberMap: "+memberMap);        
	    }
	    
		public abstract String translate(Cell comp) throws QProcException;
		
		protected abstract void initialise();
	
		// Maps used for mapping constructors from to tables in the relational data source 
			/* Data structures to support mapping HDM constructs.
		     */
    
		    /* Map of free variables (Entities and Integer constants) to IQL constructors
		     * Note, if two variables in a comprehension are joined  
		     * e.g. [{x,y}| {x,a} <- <<e,f>>; {y,b} <- <<g,h>>] then they are both keys in 
		     * varConsMap and both variables map to the same IQL constructor.    
		     */
		    public HashMap varConsMap; // Variable => IQL Cell (denoting a Scheme or Subtree)
		    public HashMap varAsMap; // Variable => String ala Var => Var_x
		    
		    public HashMap memberMap; // updated each time a tables scheme is encountered.
		    
		/*    Map of Comprehension id numbers to appropriate variable = IQL constructor
		 * partial where clauses e.g. <<1,2>> = <<3,4>>
		 */      
		    public HashMap compSubCompMap;

		   
		   /**
		    * @return the headPattern
		    */
		   public final ASG getHeadPattern() {
		       return headPattern;
		   }
		   
		   /**
		    * @return the aggregateQuery
		    */
		   public final boolean isAggregateQuery() {
		       return aggregateQuery;
		   }
		   
		   /**
		    * @return the collectionQuery
		    */
		   public final boolean isCollectionQuery() {
		       return collectionQuery;
		   }

		   public final HashMap getVarConsMap() {
			   return varConsMap;
		   }
		  
		   /**
		    * Despite its name, this returns memberMap, not varAsMap.
		    */
		   public final HashMap getAsMap() {
			   return memberMap;
		   }
		    
		    
		   public final HashMap getCompSubCompMap() {
			   return compSubCompMap;
		   }

		   public final HashMap getVarAsMap() {
			   return varAsMap;
		   }		   
		
}
