/*
 * Holds a query, the name of the schema it is phrased against, and the list of peer names it has
 * passed through. It is built either directly or from an AbstractMessage whose content map has the
 * keys peer_list, query and schema. getAbstractMessage writes those same keys back under the
 * broker_all performative, so a message survives the round trip. getForwardMessage rewrites the
 * query for another schema and returns a new message with this peer appended to the path.
 */
package uk.ac.ic.doc.automed.p2p.messages.applicationlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.reformulate.GAVQueryReformulationProvider;
import uk.ac.ic.doc.automed.p2p.AutoMedPeer;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.MalformedMessageException;
import uk.ac.ic.doc.automed.p2p.util.Util;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.util.Logger;

public class BrokerAllQuery implements ApplicationMessage{

	private List path;
	private String query;
	private String schema;
	
	public BrokerAllQuery(List path,String query,String schema) {
		this.path = path;
		this.query = query;
		this.schema = schema;
		
	}
	
	public BrokerAllQuery(AbstractMessage message)throws MalformedMessageException{
		// The content keys read here must match those written by getAbstractMessage; a failed
		// lookup surfaces as MalformedMessageException.
		Map cont = message.getContent();
		this.path = (List)Util.getNotNullObject(cont, "peer_list");
		this.query = Util.getNotNullString(cont,"query");
		this.schema = Util.getNotNullString(cont,"schema");
		
	}
	
	//This method is to mediate the query to the other peer and forward the query
	public BrokerAllQuery getForwardMessage(String schemaName) {
		try { 
			// The parsed ASG is reformulated in place from this message's schema towards the
			// single target schema, and asg.toString() then yields the rewritten query.
			ASG asg = new ASG(query);
			Schema sch = Schema.getSchema(this.schema); 
			Schema[] schemaArr;
			Schema sch2 = Schema.getSchema(schemaName);
			schemaArr =   new Schema[1];
			schemaArr[0]= sch2;
			GAVQueryReformulationProvider reformulator = new GAVQueryReformulationProvider(sch,schemaArr);
			reformulator.reformulate(asg, null); 
			String origQuery = asg.toString();
			// Strips the target schema's prefix from the rewritten text, so with schemaName "s2" a
			// fragment "s2:x" becomes "x".
			String newQuery = uk.ac.ic.doc.automed.Util.replaceAll(origQuery,schemaName+":","");
			Logger.debug("Converted query from "+origQuery+" to "+newQuery);
			// copy of the path so far, extended by this peer
			List list = new ArrayList(path);
			list.add(AutoMedPeer.getAutoMedPeer().getName());
			return new BrokerAllQuery(list,newQuery,schemaName);
			
		}catch (Exception e) { 
 			// A failure in parsing, schema lookup or reformulation is logged and turned into a
 			// null return, so callers must check for null before forwarding.
 			Logger.error(e);
			return null;
		}
		
		
	}
	
	
	public List getPath() {
		return path;
	}
	
	public String getQuery() {
		return query;
	}
	
	public String getSchema() {
		return schema;
	}
	
	public String getPerformative() {
		return "broker_all";
	}
	
	public String getContext() {
		return "query";
	}
	
	public ApplicationMessage createFrom(AbstractMessage msg){
	
		return null;
	}
	
	/**
	 * Sender and receiver are both "any" and the context is "query", matching getContext.
	 */
	public AbstractMessage  getAbstractMessage(){
		Map cont = new HashMap();
		cont.put("query",query);
		cont.put("schema",schema);
		cont.put("peer_list",path);
		return Util.getMessage("broker_all",
				"any","any","query",cont);
	}
	

}
