package uk.ac.ic.doc.automed.p2p;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.p2p.communication.CommunicationException;
import uk.ac.ic.doc.automed.qproc.IQueryAggregator;
import uk.ac.ic.doc.belvirix.qproc.QueryDescription;
import uk.ac.ic.doc.belvirix.qproc.QueryResultException;
import uk.ac.ic.doc.belvirix.qproc.QuerySubGoal;

/**
 * Gets the results of queries from the peers that implement a schema, by asking them to answer
 * the query (ask|query with the IQL text).
 */
public class QueryGetter implements IQueryAggregator {

	protected AutoMedPeer peer;

	/**
	 * @param peer the local peer
	 */
	public QueryGetter(AutoMedPeer peer) {
		this.peer = peer;
	}

	/**
	 * @param peerName the peer that answers the query
	 * @param host its host
	 * @param schema the schema the query is over
	 * @param iql the query
	 * @return the result, or null if there is none
	 */
	public ASG getQueryResults(String peerName, String host, String schema, String iql)
			throws UnsuccessfulReplyException, CommunicationException {
		try {
			// A null result means the peer replied with the text "null" for no result.
			return peer.getMessageHandler().requestQuery(peerName, host, schema, iql).getResult();
		} catch (UnsuccessfulReplyException e) {
			throw e;
		} catch (CommunicationException e) {
			throw e;
		} catch (AutoMedException e) {
			throw new UnsuccessfulReplyException("Query " + iql + " at peer " + peerName + " failed", e);
		}
	}

	/**
	 * Sends the query of the description, as IQL text, to the peer.
	 */
	public ASG getQueryResults(String peerName, String host, QueryDescription qd) throws UnsuccessfulReplyException,
			CommunicationException, QueryResultException {
		return getQueryResults(peerName, host, qd.getSchemaName(), qd.getQuery());
	}

	/**
	 * A plain peer answers queries only: it gives no definitions of schema objects, so the subgoal
	 * is left as it is.
	 */
	public void getSODefinition(QuerySubGoal sg, String peerName, String host) throws CommunicationException,
			QueryResultException {
	}
}
