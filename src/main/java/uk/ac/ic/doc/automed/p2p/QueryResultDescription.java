package uk.ac.ic.doc.automed.p2p;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.p2p.tree.ASGObjectBuilder;
import uk.ac.ic.doc.automed.p2p.tree.AutoMedTreeException;
import uk.ac.ic.doc.automed.p2p.tree.Root;

/**
 * The result of a query, as a peer's reply (tell) holds it: an object tree of the result ASG under
 * "result", or the text "null" for no result.
 */
public class QueryResultDescription {

	private ASG result;

	/**
	 * @throws IllegalReplyException if the reply holds neither
	 */
	public QueryResultDescription(AbstractMessage reply) throws IllegalReplyException {
		Object tree = reply.getContent().get("result");
		if (tree instanceof Root) {
			try {
				// Only the first object built from the tree is used, and it must be an ASG or the
				// cast throws ClassCastException.
				result = (ASG) new ASGObjectBuilder((Root) tree).createAutoMedObjectsFromTree().get(0);
			} catch (AutoMedTreeException e) {
				throw new IllegalReplyException(reply.getContext(), "The query result cannot be read: " + e.getMessage());
			}
		} else if (!"null".equals(tree)) {
			throw new IllegalReplyException(reply.getContext(), "The reply holds no query result");
		}
	}

	/**
	 * @return the result, or null if there is none
	 */
	public ASG getResult() {
		return result;
	}
}
