/*
 * Collects result strings together with the names of the peers that produced them. The two lists
 * are kept in step by index. addResult appends one pair, while addResults and appendQuery
 * concatenate whole lists. buildAbstractMessage sends both lists under the tell_broker
 * performative, and the AbstractMessage constructor reads them back from the same keys.
 */
package uk.ac.ic.doc.automed.p2p.messages.applicationlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.MalformedMessageException;
import uk.ac.ic.doc.automed.p2p.util.Util;

/**
 * Carries query results back together with the peers that produced them.
 */
public class TellBrokerQuery  {

	
	/**
	 * Parallel lists: peers.get(i) names the peer that produced result.get(i).
	 */
	List result;
	List peers;
	
	/**
	 * Starts with two empty mutable lists, so addResult can be called straight away.
	 */
	public TellBrokerQuery() {
		this(new ArrayList(),new ArrayList());
	}
	public TellBrokerQuery(List results,List peers) {
		this.result = results;
		this.peers = peers;
	}
	
	public TellBrokerQuery(AbstractMessage msg)throws MalformedMessageException{
		
		Map content = msg.getContent();
		result = (List)Util.getNotNullObject(content, "result");
		peers = (List)Util.getNotNullObject(content,"peer_list");
	}
	
	public void addResult(String results,String peerName) {
		this.result.add(results);
		this.peers.add(peerName);
	}
	
	/**
	 * Index alignment holds only if the two argument lists have the same length.
	 */
	public void addResults(List results,List peers) {
		this.result.addAll(results);
		this.peers.addAll(peers);
	}
	
	public  AbstractMessage buildAbstractMessage(){
		Map content = new HashMap();
		content.put("result",result);
		content.put("peer_list",peers);
		AbstractMessage msg = 
			Util.getMessage("tell_broker","any","any",
					"query",content);
		return msg;
	}
	
	public List getPeers() {
		return peers;
	}
	
	
	public List getResult() {
		return result;
	}
	public void appendQuery(TellBrokerQuery query) {
		this.addResults(query.getResult(),query.getPeers());
	}
	
	public String toString() {
		StringBuffer bf = new StringBuffer();
		bf.append("");
		for(int i=0;i<result.size();i++) {
			Object item = result.get(i);
			Object peer = "unknown";
			// If there are fewer peers than results, the extra results are labelled "unknown". For
			// example, results [a, b] with peers [p] print "p: a" and then "unknown: b"; an empty
			// result list gives an empty string.
			if(peers.size()>i) {
				peer = peers.get(i);
			}
			bf.append(peer+": "+item+"\n");
		}
		return bf.toString();
	}
}
