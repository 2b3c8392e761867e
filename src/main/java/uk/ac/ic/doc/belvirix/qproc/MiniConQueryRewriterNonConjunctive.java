package uk.ac.ic.doc.belvirix.qproc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.util.Logger;

/**
 * Using the MiniCon algorithm to return non-conjunctive rewritings
 * of a query.
 * i.e. rewritings equivalent to the queries unions or disjunctions
 *      involving different but equivalent to the original query
 *      query sub-expressions.
 */
public class MiniConQueryRewriterNonConjunctive extends MiniConQueryRewriter {

    /**
     * Constructor for creating a classical (no global) MiniCon non-conjunctive query rewriter object.
     * @param query The ASG of the query
     * @param views The list of {@link uk.ac.ic.doc.belvirix.qproc.QueryAnalyser} objects representing the available views
     */
    public MiniConQueryRewriterNonConjunctive(ASG query, List views) {
        super(query,views);
    }


    /**
     * Constructor for creating a classical (no global) MiniCon non-conjunctive query rewriter object.
     * @param query The ASG of the query
     * @param views The array of {@link uk.ac.ic.doc.belvirix.qproc.QueryAnalyser} objects representing the available views
     */
    public MiniConQueryRewriterNonConjunctive(ASG query, QueryAnalyser[] views) {
        super(query, views);
    }

    /**
     * Overrided method to create non-conjunctive rewritings
     * of the MCDs. A non-conjunctive combination is equivalent to the original query's sub-expression
     * but only when ALL its MCDs are combined.
     *
     * @param mcds the {@link MiniConDescription} objects representing the query
     * @param queryGoals the {@link uk.ac.ic.doc.belvirix.qproc.QuerySubGoal} that represent the query
     * @return a list containing lists of {@link MiniConDescription} objects
     *         representing the non-conjunctive rewritings
     */
    protected List createConjunctiveQueries(List mcds, List queryGoals) {
        return createNoneConjunctiveQueries(mcds, queryGoals);
    }

    /**
     * Creates non-conjunctive combinations
     * of the MCDs, which correspond to query sub-expressions (disjunctions)
     * equivalent to the original query's sub-expression.
     * A non-conjunctive combination is equivalent to the original query's sub-expression
     * but only when ALL its MCDs are combined.
     *
     * @param mcds the {@link MiniConDescription} objects representing the query
     * @param queryGoals the {@link uk.ac.ic.doc.belvirix.qproc.QuerySubGoal} that represent the query
     * @return a list containing list of {@link MiniConDescription} objects
     *         representing the non-conjunctive rewritings, or null if there are none
     */
    protected List createNoneConjunctiveQueries(List mcds, List queryGoals) {
        List rewritings = new ArrayList();
        List goals = new ArrayList();
        List combination = new ArrayList();

        for (Iterator iterator = mcds.iterator(); iterator.hasNext();) {
            MiniConDescription mcd = (MiniConDescription) iterator.next();
            Logger.debug("MiniCon",
                         "createNoneConjunctiveQueries()",
                         "Creating rewritings from MCD:\n"+mcd,
                         21,
                         8);

            goals.addAll(mcd.getSubGoals());
            combination.add(mcd);

            // The goals list can hold duplicates. The test is containment of all the query goals,
            // not equality with them.
            if(contains(goals, queryGoals)) {
                rewritings.add(combination);
                // New lists are created rather than cleared because the previous combination is
                // already stored in rewritings.
                goals = new ArrayList();
                combination = new ArrayList();
            } else {
                Logger.debug("MiniCon",
                         "createNoneConjunctiveQueries()",
                         "NOT Added <- Does not cover all query sub-goals",
                         21,
                         8);

            }
        }

        // The caller treats null as meaning that no rewriting exists, so an empty result is turned
        // into null.
        if(rewritings.isEmpty()) return null;

        return rewritings;
    }

}
