/*
 * Forwards a query, or a request for a schema object definition, from this peer to a named remote
 * peer through the QEP of the owning peer. It turns each failure into the exception type its
 * caller declares. getQueryResults unwraps the reply message into an ASG through
 * QueryResultDescription, while getSODefinition returns nothing and only maps errors. Both methods
 * cast the inherited peer to Peer, so the getter must wrap a Peer, as Peer.getQueryAggregator
 * does.
 */
package uk.ac.ic.doc.belvirix.p2p;

import java.io.IOException;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.p2p.AutoMedPeer;
import uk.ac.ic.doc.automed.p2p.QueryGetter;
import uk.ac.ic.doc.automed.p2p.QueryResultDescription;
import uk.ac.ic.doc.automed.p2p.UnsuccessfulReplyException;
import uk.ac.ic.doc.automed.p2p.communication.CommunicationException;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.belvirix.qproc.QueryDescription;
import uk.ac.ic.doc.belvirix.qproc.QueryResultException;
import uk.ac.ic.doc.belvirix.qproc.QuerySubGoal;

/**
 * Query getter that propagates queries and schema object definition
 * requests to other peers through the peer's QEP.
 */
public class AdvancedQueryGetter extends QueryGetter {

	public AdvancedQueryGetter (AutoMedPeer peer) {
		super(peer);
	}
	
	public ASG getQueryResults(String peerName, String host, QueryDescription query) throws UnsuccessfulReplyException, CommunicationException, QueryResultException {
		// A ClassCastException is thrown here if this getter was built over an AutoMedPeer that is
		// not a Peer.
		Peer myPeer = (Peer) this.peer;
		
		boolean continueFurther = true;
		
		Logger.debug("AdvancedQueryGetter", "getQueryResults()", "Extended Peer", 20,1);
		
		try {
			if (continueFurther) {
				// PeerProcessDescription takes the host first and then the peer name, which is the
				// reverse of this method's parameter order.
				AbstractMessage queryResult = myPeer.getQEP().sendQuery(
						query,
						new AutoMedPeer.PeerProcessDescription(host, peerName));

				return new QueryResultDescription(queryResult).getResult();
			} else {
				throw new QueryResultException("Stop propagating query further due to not meeting expected query indicator");
			}
		} catch (AutoMedException e) {
			// Both the AutoMedException case and the IOException case below keep the original
			// exception as the cause.
			throw new UnsuccessfulReplyException(
					"Failed to propagate query from peer due to "
							+ e.getMessage(), e);
		} catch (IOException e) {
			throw new CommunicationException(
					"Failed to propagate query from peer due to "
							+ e.getMessage(), e);
		}
	}
	
	public void getSODefinition (QuerySubGoal subgoal,
			String peerName, String host)
					throws CommunicationException, QueryResultException {
		
		Peer myPeer = (Peer) this.peer;
		
		try {
			// An IOException is rethrown with its own message, and a rejected reply becomes a
			// QueryResultException that names the target peer.
			myPeer.getQEP().requestSODefinition(subgoal,
					new AutoMedPeer.PeerProcessDescription(host, peerName));
			
		   } catch (IOException e) {
		   		throw new CommunicationException(e.getMessage(), e);
		   } catch (UnsuccessfulReplyException e) {
		   		throw new QueryResultException(
	     	    "Failed to get schema object definition from peer "+peerName, e);
		   }

	}
	
}
