package uk.ac.ic.doc.automed.qproc;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.p2p.UnsuccessfulReplyException;
import uk.ac.ic.doc.automed.p2p.communication.CommunicationException;
import uk.ac.ic.doc.belvirix.qproc.QueryDescription;
import uk.ac.ic.doc.belvirix.qproc.QueryResultException;
import uk.ac.ic.doc.belvirix.qproc.QuerySubGoal;

/** 
 * 
 * The interface is for results aggregation on the originate peer. 
 * 
 */
public interface IQueryAggregator {

	 /**
	  * The method returns the results of a query on the an instance schema hosted by a peer. 
	  * Note that the query is in compiled form, no reformulation is felt necessary within the method. 
	  *  
	  * @param pid	the id of the peer
	  * @param sid	the id of the source schema that the query targets at
	  * @param query	a query expression formatted in Base64.
	  * @param command	indicator used for sending a command to the provider peer
	  * @return	the query result if the query successfully evaluated
	  * @throws UnsuccessfulReplyException
	  * @throws CommunicationException
	  */
	public ASG getQueryResults(String pid, 
			                   String sid, 
			                   String query, 
			                   String command) throws UnsuccessfulReplyException, CommunicationException;
		
	/**
	 * The method returns the results of {@link uk.ac.evmerel.dcs.automed.qproc.iql.ASG} for a SQ in
	 * {@link uk.ac.ic.doc.belvirix.qproc.QueryDescription}
	 * 
	 * @param pid	the id of the provider peer 
	 * @param sid	the id of the source schema that the query targets at
	 * @param qd	The description of the query
	 * @return	the query result
	 * @throws UnsuccessfulReplyException
	 * @throws CommunicationException
	 */
	public ASG getQueryResults(String pid, 
                               String sid, 
                               QueryDescription qd) throws UnsuccessfulReplyException, CommunicationException, QueryResultException;
	
	
	/**
	 * Get the source schema objects that a SQ furmulated against one particular remote source schema 
	 * can be mapped onto. 
	 * 
	 *  @param sg				The description of the query subgoal
	 *  @param pid				the id of the provider peer
	 * 	@param sid				the id of the source schema that the SQ should be reformulated against
	 *  @throws QueryResultException
	 *  @throws CommunicationException
	 */
	public void getSODefinition(QuerySubGoal sg, 
			                    String pid, 
			                    String sid)throws CommunicationException, QueryResultException;
}
