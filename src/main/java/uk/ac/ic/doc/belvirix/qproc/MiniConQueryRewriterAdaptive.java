package uk.ac.ic.doc.belvirix.qproc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.util.Logger;

/**
 * MiniCon class adapted to be able to handle global variables (i.e. xmltagnames):
 * 1) adapted condition for H1 so that the mapping function is still a function for head variables even if
 * the MCD contains more then one sub-goal jointly mapped to head variables.
 * 2) allow for mapping one goal to the same head var more than once (useful for global schema to source map)
 */
public class MiniConQueryRewriterAdaptive extends MiniConQueryRewriter {

    /**
     * Constructor for creating a classical (no global) MiniCon query rewriter object.
     * @param query The ASG of the query
     * @param views The list of {@link uk.ac.ic.doc.belvirix.qproc.QueryAnalyser} objects representing the available views
     */
    public MiniConQueryRewriterAdaptive(ASG query, List views) {
        super(query,views);
    }

    /**
     * Constructor for creating a classical (no global) MiniCon query rewriter object.
     * @param query The ASG of the query
     * @param views The array of {@link uk.ac.ic.doc.belvirix.qproc.QueryAnalyser} objects representing the available views
     */
    public MiniConQueryRewriterAdaptive(ASG query, QueryAnalyser[] views) {
        super(query,views);
    }


    /**
     * Main method that runs the MiniCon algorithm.
     * @return a {@link QueryRewriterResult} object containing the query rewriting conditions
     * @throws QueryRewriterException When a rewriting cannot be found or it does not exist
     */
    public QueryRewriterResult rewrite() throws QueryRewriterException {
        // rewrite() depends on the analyser having been run first, because queryAnalyser stays
        // null until then and every later step reads the query's sub-goals from it.
        if(queryAnalyser==null) throw new
            QueryRewriterException("Query analysers have not been initialised. You must run the analyser first.");

        List queryGoals = queryAnalyser.getSubGoals();
        List unrwables = new ArrayList();
        // The inverted map is built once per rewrite so that getMinimumCoverage can find, for any
        // view sub-goal, the views that contain it, without rescanning every view for each shared
        // variable.
        Map viewMap = buildInvertedViewMap();
        boolean mcdFound = false;

        //Step 1: Generate MCD
        for(int q=0; q<queryGoals.size(); ++q) {
            QuerySubGoal queryGoal = (QuerySubGoal)queryGoals.get(q);
            // The flag is reset for each query goal, so a goal is counted as unrewritable only
            // when no view at all produced an MCD for it.
            mcdFound = false;
            for(int v=0; v<viewAnalysers.length; ++v) {
                QueryAnalyser view = viewAnalysers[v];
                MiniConDescription firstStage = new MiniConDescription(view);
                // The view is only a candidate when one of its sub-goals maps onto the query goal;
                // if nothing maps, no MCD is built and the goal gets no credit from this view.
                QuerySubGoal viewGoal = getLeastRestrictiveMapping(queryGoal, view.getSubGoals());

                if(viewGoal!=null) {
                    firstStage.addASubGoal(viewGoal);                    
                    List queryVars = getSharedVariables(queryGoal);


                    System.out.println("shared vars: " + ((queryVars!=null)?queryVars.size()+"":""));
                    if(queryVars!=null) {
                    //H1 algorithm
                        List secondStage = getMinimumCoverage(queryVars, view, viewMap);
                        // A null coverage means H1 cannot be met for some shared variable, so this
                        // view is dropped for the current goal and the constant and predicate
                        // checks are skipped.
                        if(secondStage==null) continue;
                        firstStage.addSubGoals(secondStage);
                    }

                    //lastly check constants and add mcd
                    Logger.debug("MiniConQueryRewriterAdaptive",
                             "rewrite",
                             "Checking CONSTANTS for MCD: "+firstStage.toString(),
                             21,
                             5);

                    // An MCD is kept only when it passes both the constants check and the
                    // comparison-predicates check, in that order; failing either leaves mcdFound
                    // unchanged for this view.
                    if(checkConstants(queryAnalyser,firstStage)!=null) {
                        Logger.debug("MiniConQueryRewriterAdaptive",
                             "rewrite",
                             "Checking PREDICATES for MCD: "+firstStage.toString(),
                             21,
                             5);

                        if(checkComparisonPredicates(queryAnalyser, firstStage)!=null) {
                            Logger.debug("MiniConQueryRewriterAdaptive",
                                 "rewrite",
                                 "***** Found MCD: "+firstStage.toString(),
                                 21,
                                 5);

                             // The mcds list is inherited and is never cleared here, so calling
                             // rewrite twice on the same object keeps the MCDs from the earlier
                             // run.
                             mcds.add(firstStage);
                             mcdFound = true;
                        }
                    }
                }
            }

            if(!mcdFound) {
                // Goals with no MCD are kept apart; they are later excluded from the conjunctive
                // rewriting and may form the remainder query.
                unrwables.add(queryGoal);
            }
        }

        //check we got at least one MCD
        if(mcds.size()==0) {
            // If every query goal ended up unrewritable, no MCD exists and the method stops here
            // rather than building empty rewritings.
            throw new RewritingNotExistException("No MCDs exist for the selected query");
        }

        QueryRewriterResult result = new QueryRewriterResult();
        List varMap = null;

        //Step 2: Create conjunctive queries
        List rwbles = subtractList(queryGoals, unrwables);
        List rewritings = createConjunctiveQueries(mcds, rwbles);
        String containmentQuery = null;
        String remainderQuery = null;

        //Step 3: Fix conjunctive queries (i.e. variable mapping) and create queries
        if(rewritings!=null) {
            refineConjunctiveQueries(rewritings,result);
            containmentQuery = createQueryFromSubGoals(rwbles);
            // A remainder query is built only when some goals, but not all of them, were
            // unrewritable; if none were, or all were, it stays null.
            if(unrwables.size()>0 && unrwables.size()<queryGoals.size()) {
                remainderQuery = createQueryFromSubGoals(unrwables);
            }
        } else {
            throw new RewritingNotExistException("No conjunctive queries can be created");
        }

        //add new info to the final result
        result.setRemainderQuery(remainderQuery);
        result.setContainmentQuery(containmentQuery);
        result.createOutputQuery();

        return result;
    }


    //returns a map with key the goal and value a list with the views that maps to it
    private Map buildInvertedViewMap() {
        Map viewMap = new HashMap();
        for(int v=0; v<viewAnalysers.length; ++v) {
            QueryAnalyser view = viewAnalysers[v];
            List viewGoals = view.getSubGoals();

            for (Iterator iterator = viewGoals.iterator(); iterator.hasNext();) {
                Object g = iterator.next();
                List viewList = null;

                // A goal shared by several views collects every such view in one list rather than
                // the last view overwriting the earlier ones.
                if(viewMap.containsKey(g)) {
                    viewList = (List)viewMap.get(g);
                    viewList.add(view);
                } else {
                    viewList = new LinkedList();
                    viewList.add(view);
                    viewMap.put(g,viewList);
                }

            }
        }

        return viewMap;
    }



    /**
     * Returns a list with all subgoals that the passed in view is required to cover in order for it to form
     * a mcd (i.e. satisfy condition H1 of the algorithm). If the view cannot cover all its sub-goals then it
     * returns null.
     * @param variables the list of shared query variables to check (so that H1 is satisfied)
     * @param view the view to check for H1 conditions
     * @param viewMap map from each goal to the list of views containing it
     * @return a list with all the {@link uk.ac.ic.doc.belvirix.qproc.QuerySubGoal} that the view must be able to cover
     */
    protected List getMinimumCoverage(List variables, QueryAnalyser view, Map viewMap) {
        List coverage = null;
        boolean containAll = true;


        // The loop stops at the first variable that cannot be covered, since one failure already
        // makes the result null.
        for (Iterator i = variables.iterator(); i.hasNext() && containAll;) {
            QueryVariable qv = (QueryVariable) i.next();
            Logger.debug("MiniConQueryRewriterAdaptive",
                         "getMinimumCoverage()",
                         "query shared var: "+qv,
                         21,
                         8);

            // A variable that maps to a head variable of the view imposes no extra sub-goals.
            // Otherwise, every sub-goal that uses it must be covered, either by this view or by
            // another view.
            if(!view.isMappableToHeadVar(qv)) {
                Logger.debug("MiniConQueryRewriterAdaptive",
                         "getMinimumCoverage()",
                         "-> not in view head",
                         21,
                         5);

                List subGoalsOfVar = qv.getSubGoals();
                // These are the sub-goals of the variable that this view does not contain. If the
                // list is empty, the view covers them all on its own.
                List uncoveredSubGoalsOfVar = subtractList(subGoalsOfVar, view.getSubGoals());
                if(uncoveredSubGoalsOfVar.size()==0) {
                    if(coverage==null) {
                        coverage = new ArrayList();
                    }
                    Logger.debug("MiniConQueryRewriterAdaptive",
                                     "getMinimumCoverage()",
                                     "-> BUT view contains all sub-goals of "+qv,
                                     21,
                                     5);

                    coverage.addAll(subGoalsOfVar);
                } else {
                    int found = 0;
                    for (int j=0; j<uncoveredSubGoalsOfVar.size(); ++j) {
                        QuerySubGoal subGoal = (QuerySubGoal) uncoveredSubGoalsOfVar.get(j);
                        Logger.debug("MiniConQueryRewriterAdaptive",
                                 "getMinimumCoverage()",
                                 "-> Checking candidate view that is mapped to "+subGoal,
                                 21,
                                 8);

                        List candidateViewList = (List)viewMap.get(subGoal);
                        QueryAnalyser candidateView = null;
                        if(candidateViewList!=null && candidateViewList.size()>0) {
                            // Only the first view recorded for the sub-goal is tried, and all of
                            // its sub-goals are added to the coverage, not just the matching one.
                            candidateView = (QueryAnalyser) candidateViewList.get(0);
                        }

                        if(candidateView!=null) {
                            Logger.debug("MiniConQueryRewriterAdaptive",
                                 "getMinimumCoverage()",
                                 "\t Found: "+candidateView,
                                 21,
                                 8);                            
                            
                            ++found;
                            if(coverage==null) {
                                coverage = new ArrayList();
                            }
                            coverage.addAll(candidateView.getSubGoals());

                            // The variable's own sub-goals are added only once every uncovered
                            // sub-goal has found a candidate view.
                            if(found==uncoveredSubGoalsOfVar.size()) {
                                coverage.addAll(subGoalsOfVar);
                                break;
                            }
                        }
                    }

                    // If any uncovered sub-goal had no view in viewMap, H1 fails for this variable
                    // and the whole view is rejected.
                    if(found != uncoveredSubGoalsOfVar.size()) {
                        Logger.debug("MiniConQueryRewriterAdaptive",
                             "getMinimumCoverage()",
                             "-> View (and condidate views) do NOT contain all sub-goals of "+qv,
                             21,
                             5);                        


                        containAll = false;
                    }
                }
            } else {
                Logger.debug("MiniConQueryRewriterAdaptive",
                     "getMinimumCoverage()",
                     "-> IS in view head",
                     21,
                     5);

                // A head-mapped variable still forces a non-null result, so that the caller does
                // not read it as a failure.
                if(coverage==null) {
                    coverage = new ArrayList();
                }
            }            
        }

        if(!containAll) return null;

        return coverage;
    }


}
