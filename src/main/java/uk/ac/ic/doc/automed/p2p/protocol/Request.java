/*
 * Models each peer-to-peer request kind as a subclass that carries its request name and body
 * fields. newRequest takes the request name and body parts split out by P2PProtocol.parseRequest
 * and builds the matching subclass; anything it does not recognise becomes Unknown. buildMessage
 * goes the other way, passing the name and getBodyParts to P2PProtocol.buildMessage to produce the
 * wire string. Callers tell kinds apart with the is* methods: each returns false here and is
 * overridden to return true in exactly one subclass.
 */
package uk.ac.ic.doc.automed.p2p.protocol;

import uk.ac.ic.doc.automed.util.Logger;

/**
 * Class that represents the P2P messaging requests.
 *
 */
public abstract class Request {

	public String request;

	/**
	 * A request is only matched when both the name and the exact number of body parts agree. For
	 * example, "request_query" with three parts fails the Query check and ends up as Unknown.
	 */
	public static Request newRequest(String requestName, String[] bodyParts) {

		if (requestName.equals(P2PConstants.REQUEST_SCHEMA)
				&& bodyParts.length == 1)
			return new Schema(bodyParts[0]);

		if (requestName.equals(P2PConstants.REQUEST_PATHWAY_TO_SOURCE)
				&& bodyParts.length == 1)
			return new PathwayToSource(bodyParts[0]);

		if (requestName.equals(P2PConstants.REQUEST_QUERY)
				&& bodyParts.length == 2)
			return new Query(bodyParts[0], bodyParts[1]);

		if (requestName.equals(P2PConstants.REQUEST_PATHWAY)
				&& bodyParts.length == 2)
			return new Pathway(bodyParts[0], bodyParts[1]);

		if (requestName.equals(P2PConstants.REQUEST_GET_PORT)
				&& bodyParts.length == 1)
			return new Port(bodyParts[0]);

		if (requestName.equals(P2PConstants.REQUEST_REGISTER_PEER)
				&& bodyParts.length == 2) {
			String name = bodyParts[0];
			String portString = bodyParts[1];

			try {

				// A port that is not a number, such as "abc", makes parseInt throw. The error is
				// logged and control falls through to the remaining checks, none of which match
				// "register_peer", so the result is Unknown.
				int port = Integer.parseInt(portString);
				return new Register(name, port);

			} catch (Exception e) {
				Logger.error(e.getMessage());
			}
		}

		if (requestName.equals(P2PConstants.REQUEST_REMOVE_PEER)
				&& bodyParts.length == 1)
			return new Remove(bodyParts[0]);

		// The fallback keeps the received name and parts unchanged, so rebuilding its message
		// repeats what arrived.
		return new Unknown(requestName, bodyParts);
	}

	public Request(String request) {
		this.request = request;
	}

	public boolean isSchema() {
		return false;
	}

	public boolean isPathway() {
		return false;
	}

	public boolean isPathwayToSource() {
		return false;
	}

	public boolean isRegister() {
		return false;
	}

	public boolean isPort() {
		return false;
	}

	public boolean isUnknown() {
		return false;
	}

	public boolean isRemove() {
		return false;
	}

	public boolean isQuery() {
		return false;
	}

	/**
	 * Joins the name and body with the two delimiters. For example, Query("s", "q") gives
	 * "request_query:::s~~~q".
	 */
	public String buildMessage() {
		return P2PProtocol.buildMessage(request, getBodyParts());
	}

	/**
	 * Returns the wire form, so logging a request shows the message as it would be sent.
	 */
	public String toString() {
		return buildMessage();
	}

	/**
	 * Each subclass must list its fields in the same order that newRequest reads them back by
	 * index. Reordering one side without the other swaps fields, such as fromSchema and toSchema.
	 */
	abstract String[] getBodyParts();

	public static class Schema extends Request {

		public String schema;

		public Schema(String schema) {
			super(P2PConstants.REQUEST_SCHEMA);
			this.schema = schema;
		}

		public boolean isSchema() {
			return true;
		}

		String[] getBodyParts() {
			String[] p = new String[] { schema };
			return p;
		}
	}

	public static class PathwayToSource extends Request {

		public String schema;

		public PathwayToSource(String schema) {
			super(P2PConstants.REQUEST_PATHWAY_TO_SOURCE);
			this.schema = schema;
		}

		public boolean isPathwayToSource() {
			return true;
		}

		String[] getBodyParts() {
			String[] p = new String[] { schema };
			return p;

		}
	}

	public static class Query extends Request {

		public String schema;
		public String query;

		public Query(String schema, String query) {
			super(P2PConstants.REQUEST_QUERY);
			this.schema = schema;
			this.query = query;
		}

		String[] getBodyParts() {
			String[] p = new String[] { schema, query };
			return p;
		}

		public boolean isQuery() {
			return true;
		}

	}

	public static class Pathway extends Request {

		public String fromSchema;
		public String toSchema;

		public Pathway(String fromSchema, String toSchema) {
			super(P2PConstants.REQUEST_PATHWAY);
			this.fromSchema = fromSchema;
			this.toSchema = toSchema;

		}

		public boolean isPathway() {
			return true;
		}

		String[] getBodyParts() {
			String[] p = new String[] { fromSchema, toSchema };
			return p;

		}
	}

	public static class Register extends Request {

		public String name;
		public int port;

		public Register(String name, int port) {

			super(P2PConstants.REQUEST_REGISTER_PEER);
			this.name = name;
			this.port = port;

		}

		public boolean isRegister() {
			return true;
		}

		String[] getBodyParts() {
			// The port travels as decimal text and is turned back into an int by Integer.parseInt
			// in newRequest.
			String[] parts = new String[] { name, String.valueOf(port) };
			return parts;
		}

	}

	public static class Port extends Request {

		public String peerName;

		public Port(String peerName) {
			super(P2PConstants.REQUEST_GET_PORT);
			this.peerName = peerName;

		}

		public boolean isPort() {
			return true;
		}

		String[] getBodyParts() {
			String[] parts = new String[] { peerName };
			return parts;
		}

	}

	public static class Remove extends Request {

		public String name;

		public Remove(String name) {
			super(P2PConstants.REQUEST_REMOVE_PEER);
			this.name = name;

		}

		public boolean isRemove() {
			return true;
		}

		String[] getBodyParts() {
			String[] parts = new String[] { name };
			return parts;
		}

	}

	public static class Unknown extends Request {

		public String[] parts;

		public Unknown(String request, String[] parts) {
			super(request);
			this.parts = parts;
		}

		public boolean isUnknown() {
			return true;
		}

		String[] getBodyParts() {
			return parts;
		}

	}
}
// end Request
