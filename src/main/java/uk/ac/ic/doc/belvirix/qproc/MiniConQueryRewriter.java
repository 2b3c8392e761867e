package uk.ac.ic.doc.belvirix.qproc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;

/**
 * Rewrites a query over a set of views using MiniCon descriptions (MCDs).
 */
public class MiniConQueryRewriter extends QueryRewriter {

	/**
	 * Contains analysis data
	 */
	protected QueryAnalyser queryAnalyser;
	
	/**
	 * An array of analysed views
	 */
	protected QueryAnalyser[] viewAnalysers;
	
	/**
	 * List of MCDs
	 */
	protected List mcds; //MiniConDescription

	public MiniConQueryRewriter(ASG query, List views) {
		this.query = query;
		this.views = views;		
		mcds = new ArrayList();
	}
	
	public MiniConQueryRewriter(ASG query, QueryAnalyser[] viewAnalysers) {
		this.query = query;
		this.viewAnalysers = viewAnalysers;
		mcds = new ArrayList();
	}
	
	
	public QueryAnalyser analyse() throws QueryRewriterException, QueryIntegrityException {

		// create & analyse 
		queryAnalyser = new QueryAnalyser(query);
		queryAnalyser.analyse();
		
		// analyse each available view
		if(viewAnalysers == null) {
			viewAnalysers = new QueryAnalyser[views.size()];
			try {
				
				for(int i=0; i < viewAnalysers.length; i++) {
					viewAnalysers[i] = new QueryAnalyser(new ASG((String)views.get(i)));
					viewAnalysers[i].analyse();
				}
				
			} catch (Exception e) {
				throw new QueryRewriterException("Failed to create ASG object from view", e);
			}
		} else {
			// we already have a list of analysed queries 
			// - lets convert them into a list of strings, which are used for  reporting output.
			this.views = new ArrayList();
			for(int i=0; i<viewAnalysers.length; i++) {
				views.add(viewAnalysers[i].getQueryString());
			}
			
		}
		
		return queryAnalyser;
		
	}
	
	public QueryAnalyser getQueryAnalyser() {
		return queryAnalyser;
	}
			
	public QueryRewriterResult rewrite() throws QueryRewriterException {
		
		if(this.queryAnalyser == null) {
			throw new QueryRewriterException("Query analysers have not been initialised. You must run the analyser first.");
		}
		
		List qSubGoals = queryAnalyser.getSubGoals();
		List vSubGoalList;
		QuerySubGoal qSubGoal, vSubGoal;
		QueryAnalyser vAnalyser;
		List unmappedSubGoals = new ArrayList();
		
		// Step 1. Examine each select sub goal in the query and find all MCDs .
		// Each sub goals are examined in a query order.
		// But not yet any combination of MCDs.
		boolean foundMCD = false; // track status for each sub goal
		for (Iterator iter = qSubGoals.iterator(); iter.hasNext();) {
			qSubGoal = (QuerySubGoal)iter.next();
			
			foundMCD = false;			
			for (int i = 0; i < viewAnalysers.length; i++) {
				vAnalyser = (QueryAnalyser)viewAnalysers[i];
				
				// initialise an MCD for this view
				MiniConDescription mcd = new MiniConDescription(vAnalyser);
				
				// get the LEAST restrictive mapping to this sub-goal  (ie most minimal over-constraining)
				vSubGoalList = vAnalyser.getSubGoals();
				vSubGoal = getLeastRestrictiveMapping(qSubGoal,vSubGoalList);
				
				if (vSubGoal != null) {
					mcd.addASubGoal(vSubGoal);
				} else {
					continue;
				}

				// Step 1.2 check for shared variables in the selected sub goal				
				List sharedVars = getSharedVariables(qSubGoal);
				System.out.println(
								new StringBuffer().append("shared vars: ")
								.append(sharedVars!=null?
										new StringBuffer().append(sharedVars.size()).append("").toString() : "").toString());
								  
				List localSubGoalCoverage = null;
				if (sharedVars != null) {
					// Here the view's analyser is passed, so inside getMinimumCoverage the
					// parameter named queryAnalyser hides the field and refers to the view.
					localSubGoalCoverage = getMinimumCoverage(sharedVars, vAnalyser);
					
					// Does this MCD cover all shared variables 
					if(localSubGoalCoverage == null) {
						continue;
					}
					
					mcd.addSubGoals(localSubGoalCoverage);
				}
				
				// check constants...
				Logger.debug("MiniCon", "rewrite", 
								new StringBuffer().append("Checking CONSTANTS for MCD: ").append(mcd.toString()).toString(),21,5);
				Map results = checkConstants(queryAnalyser, mcd);
				if(results == null) {
					continue;
				}
				
				// check comparison predicates...
				Logger.debug("MiniCon", "rewrite", 
								new StringBuffer().append("Checking PREDICATES for MCD: ").append(mcd.toString()).toString(),21,5);				
				results = checkComparisonPredicates(queryAnalyser, mcd);				
				if(results == null) {
					continue;
				}

				// no constants or predicated prevent us from proceeding so add the MCD to the list
				Logger.debug("MiniCon", "rewrite", 
								new StringBuffer().append("***** Found MCD: ").append(mcd.toString()).toString(),21, 5);
				// mcds is never cleared, so a second call to rewrite() still holds the MCDs found
				// by the first.
				mcds.add(mcd);
				foundMCD = true;
			}
			
			// track which sub-goals we are unable to map to views
			if(!foundMCD) {
				unmappedSubGoals.add(qSubGoal);
			}
		}
	
		QueryRewriterResult result = null;
		if(mcds.size() == 0) {
			throw new RewritingNotExistException("No MCDs exist for the selected query");
		} else {
			result = new QueryRewriterResult();
		}
		
		// Step 2: Create possible conjunctive queries by combining MCDs together.
		// we ignore remaining queries that can't be mapped to views
		List coveredSubGoals = subtractList(qSubGoals, unmappedSubGoals);
		
		List viewsets = this.createConjunctiveQueries(mcds, coveredSubGoals);	
		
		String remainderQuery = null;
		
		if(viewsets == null) {
			// This query cannot be created
			throw new RewritingNotExistException("No conjunctive queries can be created");
		} else {
			refineConjunctiveQueries(viewsets, result);
		}
		
		// add any unmapped sub goals after query
		String containmentQuery = createQueryFromSubGoals(coveredSubGoals);
		
		// Set only when some, but not all, sub-goals are unmapped; if none are mapped, mcds is
		// empty and the throw above is reached first.
		if(unmappedSubGoals.size()>0 && unmappedSubGoals.size() < qSubGoals.size()) {		
			remainderQuery = createQueryFromSubGoals(unmappedSubGoals);
		} 
		result.setRemainderQuery(remainderQuery);
		result.setContainmentQuery(containmentQuery);
		
		result.createOutputQuery();		
		
		return result;
	}	
	
	/**
	 * Attempts to map the specified query sub-goal to one of the view sub-goals in the list
	 * @return the first view sub-goal that is mappable to the query sub-goal, or null
	 */
	protected QuerySubGoal getLeastRestrictiveMapping(QuerySubGoal queryGoal, List viewGoals) {
		
		Iterator iter2 = viewGoals.iterator();
		QuerySubGoal viewGoal = null;
		QuerySubGoal vSubGoalLeastRestrictive = null; 
		
		while(iter2.hasNext()) {
			viewGoal = (QuerySubGoal)iter2.next();
			if( viewGoal.isMappableTo(queryGoal) ) {
				vSubGoalLeastRestrictive = viewGoal;
				break;
			}
		}
		
		return vSubGoalLeastRestrictive;
	}
	
	protected List getSharedVariables(QuerySubGoal queryGoal) {
		
		List sharedVars = queryGoal.getSharedVariables();
			
		List headVars = queryAnalyser.getHeadVars();		
		List retainVars = null;
		
		// filter the shared variables to return only those already mapped to the head
		if(sharedVars != null) {
			
			for(Iterator iterVar = sharedVars.iterator(); iterVar.hasNext();) {
				QueryVariable qVar = (QueryVariable)iterVar.next();
				if( headVars.contains(qVar) ) {
					// Returns null rather than an empty list when nothing is retained, so callers
					// skip the coverage step instead of checking for empty.
					if(retainVars == null) {
						retainVars = new ArrayList();
					}
					retainVars.add(qVar);
				}
			}
		}
		
		return retainVars;
	}
	
	/**
	 * Check if query subgoal can be mapped to existing local view (i.e. non-distributed).
	 * Algorithm looks for matching sub goals in the target rewriting queries and mark 
	 * the sub gaols if match is found.
	 * @return the sub-goals needed to cover the shared variables, or null if the view cannot cover them
	 */
	protected List getMinimumCoverage(List sgVarList, QueryAnalyser queryAnalyser) {
		
		// first test - fail if the local view does not provide a minimum coverage of
		// detector sub goals
		List localSubGoalCoverage = null;
		int depth = 1;
		Iterator vIter = sgVarList.iterator();
		
		List headVars = queryAnalyser.getHeadVars();

		while(vIter.hasNext()) {
			QueryVariable testVar = (QueryVariable)vIter.next();
			
			Logger.debug("MiniCon", "getMinimumCoverage()", 
							new StringBuffer().append("query shared var: ").append(testVar).toString(),21, 8);
							
			// have we already mapped the variable to one of the head variable?
			if( headVars.contains(testVar.getName()) ) {
				Logger.debug("MiniCon", "getMinimumCoverage()", "-> IS in view head",21, 5);
										
				if(localSubGoalCoverage == null) {
					// An empty but non-null list means the view's head already exposes the
					// variable, so no extra sub-goals are needed.
					localSubGoalCoverage = new ArrayList();
				}				
				continue; 
			} 
			Logger.debug("MiniCon", "getMinimumCoverage()", "-> not in view head",21, 5);
			
			// if not, then we must find all sub goals associated with it
			// in the target view in order to remain valid.
			List coverageSubGoals = testVar.getSubGoals();
			if( !queryAnalyser.containsSubGoal(coverageSubGoals) ) {
				
				Logger.debug("MiniCon", "getMinimumCoverage()", 
								new StringBuffer().append("-> View does NOT contain all sub-goals of ").append(testVar).toString(), 21, 5);
				
				// forget this view - it cannot be used.
				localSubGoalCoverage = null;
				break;
			}

			if(localSubGoalCoverage == null) {
				localSubGoalCoverage = new ArrayList();
			}							
			Logger.debug("MiniCon", "getMinimumCoverage()", 
							new StringBuffer().append("-> BUT view contains all sub-goals of ").append(testVar).toString(),21, 5);

			localSubGoalCoverage.addAll(coverageSubGoals);
									
		}
				
		// An empty input list also returns null.
		return localSubGoalCoverage;
	}
	
	
	/**
	 * Checks that the constants of the query can be mapped to constant variables of the view in the MCD.
	 * @return map of query constant variables to view constant variables, or null on an inconsistent constant
	 */
	protected Map checkConstants(QueryAnalyser queryAnalyser, MiniConDescription mcd) {

		// Status codes: 1 = mapped and consistent, 0 = not mappable, -1 = inconsistent; only -1 at
		// the end yields null.
		int anyConstantMisMatch = -1;
		Map constVMap = new HashMap();
		
		List qConstVars = queryAnalyser.getConstantVariables();
		List vConstVars = mcd.getConstantVariables();

		if(	qConstVars!=null && vConstVars!= null) {

			for(Iterator qvIter = qConstVars.iterator(); qvIter.hasNext(); ) {
				QueryVariable qVar = (QueryVariable)qvIter.next();
				
				// does the view contain variable constrained to the same value as query?	
				for(Iterator vvIter = vConstVars.iterator(); vvIter.hasNext(); ) {
					QueryVariable vVar = (QueryVariable)vvIter.next();
					
					Logger.debug("MiniCon", "checkConstants()", 
									new StringBuffer().append("qvar: ").append(qVar)
									              .append("\n").append("mcd_var: ")
									              .append(vVar).toString(), 21, 8);
								
					if( qVar.isMappableTo(vVar)) {
						// yes we can map to this constant, but if we are not in the head,
						// make sure they are consistent
						if( mcd.getHeadVars().contains(qVar.getName()) ||
						    qVar.isConsistentWith(vVar)) {
							anyConstantMisMatch = 1;
						    constVMap.put(qVar,vVar);
						} else {
							anyConstantMisMatch = -1;
						}						
					} else {
						anyConstantMisMatch = 0;
					}
					
					// Stops at the first view variable that maps, whether consistent or not; only
					// an unmappable one moves on to the next.
					if(anyConstantMisMatch != 0) {
						break;
					}
				}
				if(anyConstantMisMatch == -1) {
					break;
				}
			}
		} else {
			anyConstantMisMatch = 0;
		}
		
		if(anyConstantMisMatch == -1) {
			constVMap = null;
		}
		
		return constVMap;
	}
	
	protected Map checkComparisonPredicates(QueryAnalyser queryAnalyser, MiniConDescription vqa) {
		
		int anyConstantMisMatch = -1;
		Map constVMap = new HashMap();
		
		List qFunctions = queryAnalyser.getFunctions();
		List vFunctions = vqa.getFunctions();

		if(	qFunctions!=null && vFunctions!= null) {

			for(Iterator qvIter = qFunctions.iterator(); qvIter.hasNext(); ) {
				QueryFunction qVar = (QueryFunction)qvIter.next();
				
				// does the view contain a comparable function that is consistent with the query?	
				for(Iterator vvIter = vFunctions.iterator(); vvIter.hasNext(); ) {
					QueryFunction vVar = (QueryFunction)vvIter.next();
					
					Logger.debug("MiniCon", "checkComparisionPrecicates()", 
									new StringBuffer().append("qf=").append(qVar.toString())
												   .append("\n").append("vf=")
												   .append(vVar.toString()).toString(), 21, 8);									
					
					if(qVar.isComparableTo(vVar)) {
						if( qVar.isMutuallyConsistentWith(vVar) ) {
							anyConstantMisMatch = 1;
							constVMap.put(qVar,vVar);
						} else {
							anyConstantMisMatch = -1;
						}
					} else {
						anyConstantMisMatch = 0;
					}
					
					// This inner loop stops only on an inconsistency, so otherwise the status left
					// over is that of the last view function compared.
					if(anyConstantMisMatch == -1) {
						break;
					}
				}
				if(anyConstantMisMatch == -1) {
					break;
				}
			}
		} else {
			anyConstantMisMatch = 0;
		}
		
		if(anyConstantMisMatch == -1) {
			constVMap = null;
		}
		
		return constVMap;
	}

	/**
	 * Combines disjoint MCDs into view sets that together cover all the given query sub-goals.
	 * @return list of view sets (lists of MCDs), or null if none could be created
	 */
	protected List createConjunctiveQueries(List mcds, List qSubGoals) {
		
		List cqList = null;
		List coveredSubgoals = new ArrayList();
		List compoundMCD = new ArrayList(); // each cq is a combination of some MCDs 
		MiniConDescription prevMCD = null;

		// join MCDs into complete conjunctive queries		
		for(Iterator mcdIter = mcds.iterator(); mcdIter.hasNext(); ) {
			
			MiniConDescription mcd = (MiniConDescription)mcdIter.next();
			Logger.debug("MiniCon", "createConjunctiveQueries()", 
							new StringBuffer().append("processing MCD \n").append(mcd.toString()).toString(),21, 8);
			
			// Does the MCD have any equivalent sub-goals with the last one?
			if(prevMCD != null && !mcd.isDisjointWith(prevMCD)) {
				Logger.debug("MiniCon", "createConjunctiveQueries()", "REMOVED <- NOT DISJOINT with previous MCD",21, 8);
			} else {
				Logger.debug("MiniCon", "createConjunctiveQueries()", "ADDED <- DISJOINT with previous MCD",21, 8);
				coveredSubgoals.addAll( mcd.getSubGoals() ); // keep adding to this until we satisfy condition below
				compoundMCD.add(mcd);
				
				// Once the accumulated sub-goals include every query sub-goal, the set is stored
				// and a new one begins, with no previous MCD; a set still incomplete when the loop ends is dropped.
				if(this.contains(coveredSubgoals, qSubGoals)) {
					if(Debugger.atSectionDebugLevel(21, 1)) {
						Logger.debug("MiniConQueryRewriter", "createConjuctiveQueries()", "**** FOUND a cached view set");
					}
					if(cqList == null) {
						cqList  = new ArrayList();
					}
					cqList.add( compoundMCD );
					coveredSubgoals = new ArrayList();
					compoundMCD = new ArrayList();
					mcd = null;
				}
			}
			
			prevMCD = mcd;
		}
		
		// Null, not an empty list, when no complete set was formed; rewrite() relies on this.
		return cqList;
	}
	
	protected void refineConjunctiveQueries(List viewsets, QueryRewriterResult ret) {
		ASG rewritingQuery;
		List rewritingSubGoals;
		
		for(Iterator iter = viewsets.iterator(); iter.hasNext(); ) {
			rewritingSubGoals = new ArrayList();
			List viewset = (List)iter.next();
			
			// Mutates the view set in place, the same list object held in viewsets.
			removeSharedAtomMCD(viewset);
			
			for(Iterator iter1 = viewset.iterator(); iter1.hasNext(); ) {
				
				MiniConDescription vAnalyser = (MiniConDescription)iter1.next();
				rewritingQuery = vAnalyser.getView();
				
				// A view used by several MCDs in one set is added once, judged by ASG equals.
				if(rewritingSubGoals.contains(rewritingQuery)) {
					Logger.debug("MiniCon", "refineConjunctiveQueries()", 
									new StringBuffer().append("REMOVED due to duplication:\n").append(rewritingQuery).toString(), 21, 8);
					
					continue;
				}
				
				Logger.debug("MiniCon", "refineConjunctiveQueries()", 
								new StringBuffer().append("ADDED:\n").append(rewritingQuery).toString(), 21, 8);
				
				rewritingSubGoals.add(rewritingQuery);
			}
			
			ret.addViewSet(rewritingSubGoals);
			
					
		}
		
	}

	/**
	 * Creates a query with the variable to be used in the head escaped in comprehension braces and the sub
	 * goals separated by semicolons. Optional functions are appended to the end of the query.
	 * @return the query string
	 * @throws QueryRewriterException if a sub-goal is neither joined nor mapped to a head variable
	 */
	protected String createQueryFromSubGoals(List subGoals) throws QueryRewriterException {
		
		QuerySubGoal subGoal;
		QueryVariable qVar;
		List functions;
		
		StringBuffer sbGoals = new StringBuffer();
		Stack varStack = new Stack();
		StringBuffer sbHead = new StringBuffer();
		StringBuffer sbFuncs = new StringBuffer();
		boolean headVar;
		
		for(Iterator iterator = subGoals.iterator(); iterator.hasNext(); ) {
			subGoal = (QuerySubGoal)iterator.next();
			
			// find if any functions apply to these variables
			functions = queryAnalyser.getFunctions(subGoal);

			// we always assume table variable is 2nd in the list
			qVar = (QueryVariable)subGoal.getVariables().get(1); 
			headVar = queryAnalyser.isHeadVar(qVar); 		
			
			// varStack keeps each head variable in the head only once; a repeated head variable
			// still adds its sub-goal.
			if(	varStack.indexOf( qVar ) < 0 && headVar ) {
				// process table subGoal variables
				
				varStack.push(qVar);
				sbHead.append(sbHead.length()> 0 ? "," : "").append(qVar.toString());
				
			} else if(!headVar && !qVar.isShared()) {
				throw new QueryRewriterException(new StringBuffer().append("Subgoal ").append(subGoal)
						                                           .append(" is neither join with ")
						                                           .append("any other subgoals nor mapped to a head var")
						                                           .toString());				
			}

			sbGoals.append( sbGoals.length() > 0 ? ";" : "").append( subGoal.toIQLString() );
			
			// now process operator subGoal... the function needs to be translated into
			// an IQL query part that is separated from others by a semicolon.
			if(functions != null) {
				
				Iterator opIter = functions.iterator();
				while(opIter.hasNext()) {
					QueryFunction f = (QueryFunction)opIter.next();
					
					sbFuncs.append( sbFuncs.length() > 0 ? ";" : "").append( f.toIQLString() );
				}
			}
			
		}
				
		// construct query by string appending
		sbHead = sbHead.insert(0, "[{");
		// For head vars x,y, goals g1,g2 and function f1 this builds "[{x,y} | g1;g2;f1]";
		// functions always come after all sub-goals.
		sbHead.append("} | ").append(sbGoals).append( sbFuncs.length() > 0 ? ";" : "")
						     .append( sbFuncs )
						     .append("]");
		
		return sbHead.toString();
		
	}
	
	/**
	 * Trim the mcd list by removing MCDs whose view has a single sub-goal that shares its first field
	 * with a sub-goal of a view having several sub-goals.
	 */
	private void removeSharedAtomMCD(List mcds) {
		
		List removables = new ArrayList();
		int s = mcds.size();
		for (int i = 0; i < s; i++) {
			boolean removeQuery = false;
			MiniConDescription mcd = (MiniConDescription)mcds.get(i);
			
			// Only MCDs whose view has exactly one sub-goal can be removed; they are checked
			// against views with more than one, so an MCD is never compared with itself.
			if( mcd.getViewSubGoals().size() == 1 ) {
				QuerySubGoal checkGoal = (QuerySubGoal)mcd.getViewSubGoals().get(0);
				
				// check if another MCD contains this goal
					
				for(Iterator iterMCD = mcds.iterator(); iterMCD.hasNext(); ) {
					
					MiniConDescription testMCD = (MiniConDescription)iterMCD.next();
					if(testMCD.getViewSubGoals().size()>1) {
						for(Iterator iterSG = testMCD.getViewSubGoals().iterator(); iterSG.hasNext(); ) {
							QuerySubGoal testSubGoal = (QuerySubGoal)iterSG.next();
							
							if(testSubGoal.hasField(checkGoal.getFields()[0])) {
								removeQuery = true;
								break;
							}
						}
						if(removeQuery) {
							break;
						}
					}				
					
				}
				
			}
			
			if(removeQuery) {
				removables.add(mcd);
			}
		}
		
		// Removal waits until after the scan because the nested loop iterates over this same list.
		mcds.removeAll(removables);
	}
	
	protected boolean contains(List list1, List list2) {
		boolean contained;
		
		// Size check first: a shorter list1 cannot hold every item of list2 by this count; an
		// empty list2 gives true.
		if(list1.size() < list2.size()) {
			contained = false;
		} else {
			contained = true;
		
			Iterator iter2 = list2.iterator();
			while(iter2.hasNext()) {
				contained = false;
				Object itemToTest = iter2.next();
				
				Iterator iter1 = list1.iterator();
				while(iter1.hasNext()) {
					if( ((Object)iter1.next()).equals(itemToTest) ) {
						contained = true;
						break;
					}
				}
				
				if(!contained) {
					break;
				}
			}			
		}
		
		return contained;
	}
	
	/**
	 * Returns a new list containing the items of list1 that are not in list2. List2 is subtracted from list1
	 */
	protected List subtractList(List list1, List list2) {
		
		List list1MinusList2 = new ArrayList();
		
		for(Iterator iter = list1.iterator(); iter.hasNext(); ) {
			Object itemToTest = iter.next();
			
			// if this item is not contained in list 2, add it to the returning list.
			if(!list2.contains(itemToTest)) {
				list1MinusList2.add(itemToTest);
			}
		}
		
		return list1MinusList2;
	}
	
	protected class MiniConDescription {
		private QueryAnalyser _view;
		private List _subGoals;
		
		public MiniConDescription(QueryAnalyser viewQuery) {
			_view = viewQuery;
			_subGoals = new ArrayList();
		}
		
		public void addASubGoal(QuerySubGoal subGoal) {
			// Duplicates are detected by equals, so a sub-goal reached by several shared variables
			// is stored once.
			if(!_subGoals.contains(subGoal)) {
				_subGoals.add(subGoal);
			}
		}
		
		public void addSubGoals(List subGoals) {
			for(Iterator iter = subGoals.iterator(); iter.hasNext(); ) {
				Object subGoal = iter.next();
				if(!_subGoals.contains(subGoal)) {
					_subGoals.add(subGoal);
				}
			}				
		}
		
		public List getSubGoals() {
			return _subGoals;
		}
		
		public List getViewSubGoals() {
			return _view.getSubGoals();
		}
		
		public boolean isDisjointWith(MiniConDescription mcd) {
					
			boolean disjointElems = true;			
			
			// get sub goals of this MCD
			List thisMcdSubGoalList = this.getSubGoals();
			
			for(Iterator iterMCD=mcd.getSubGoals().iterator(); iterMCD.hasNext(); ) {
				QuerySubGoal sg = (QuerySubGoal)iterMCD.next();
				
				for(Iterator iterThisMCD=thisMcdSubGoalList.iterator(); iterThisMCD.hasNext(); ) {
					
					QuerySubGoal sgThisMCD = (QuerySubGoal)iterThisMCD.next();
					if(sg.equals(sgThisMCD)) {
						
						Logger.debug("MiniCon", "createConjunctiveQueries()", 
										new StringBuffer().append("sg1 ").append(sg.toString())
										              .append(" is equal to sg2 ")
										              .append(sgThisMCD.toString()).toString(),21, 10);
						
						disjointElems = false;
						break;
					}
				}
				
				if(!disjointElems) {
					break;
					
				}
			}			
			return disjointElems;
		}
		
		public List add(MiniConDescription mcd) {
			
			List newList = this.getSubGoals();
			
			// getSubGoals returns the internal list, so this grows this MCD's own sub-goals and
			// returns that same list.
			newList.addAll( mcd.getSubGoals() );
			return newList;
		}
		
		
		
		public String getViewAsString() {
			return _view.getQueryString();
		}
		
		public ASG getView() {
			return _view.getASG();
		}
		
		public List getConstantVariables() {
			return _view.getConstantVariables();
		}
		
		public List getHeadVars() {
			return _view.getHeadVars();
		}
		
		public List getFunctions() {
			return _view.getFunctions();
		}
		
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			
			buffer.append( new StringBuffer().append("\tview: ")
								             .append( _view.getQueryString() )
								             .append("\n").toString() );							
			for(Iterator iterSubGoal = _subGoals.iterator(); iterSubGoal.hasNext(); ) {
				QuerySubGoal sg = (QuerySubGoal)iterSubGoal.next();
				
				buffer.append( new StringBuffer().append("\tmin sub-goal: ")
												 .append( sg.toString() )
												 .append("\n").toString() );
			}
					
			return buffer.toString();
		}
	}
	
}
