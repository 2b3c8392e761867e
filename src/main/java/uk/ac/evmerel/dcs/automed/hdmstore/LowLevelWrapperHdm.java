/*
 * Reads the instances of one HDM node or edge type from an HdmStore and returns them as a list. A
 * node type yields the store's node instances directly. For an edge type, edgeQuery expands each
 * span from getEdgeInstances by fetching its component spans and recursing into any that are not
 * nodes. Each edge therefore becomes a nested EdgeElement tree whose leaves hold node values and
 * data types.
 */
package uk.ac.evmerel.dcs.automed.hdmstore;

import java.io.IOException;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.ListIterator;

import uk.ac.ic.doc.automed.reps.Schema;

public class LowLevelWrapperHdm {
	HdmStore hdmStore;
	
	public LowLevelWrapperHdm(HdmStore hdmStore) {
		this.hdmStore=hdmStore;
	}
	
	public LinkedList query(String schemaName, String itemToRetrieve) 
	throws HdmStoreException,Exception,SQLException,IOException {
	
		Schema s = Schema.getSchema(schemaName);
		int SID = s.getSID();
		
		LinkedList instances = null;
		
		// Node types are checked first, so a name that is both a node type and an edge type is
		// returned as nodes; a name that is neither raises HdmStoreException.
		if (hdmStore.nodeTypeExists(itemToRetrieve))
			instances = hdmStore.getNodeInstances(itemToRetrieve);
		else if (hdmStore.edgeTypeExists(itemToRetrieve)) {
			instances = new LinkedList();
			LinkedList nodeEdges = hdmStore.getEdgeInstances(itemToRetrieve);
			ListIterator li = nodeEdges.listIterator(0);
			while (li.hasNext()) {
				Span span = (Span)li.next();
				int HID = span.hid();
				int SID_pk = span.id();
				LinkedList elements = edgeQuery(HID,SID_pk);
				instances.add(new EdgeElement(span.type(),elements));
			}
		}
		else
			throw new HdmStoreException("LowLevelWrapperHdm:"+
					"its not a node and its not an edge: "+itemToRetrieve);
		

		return instances;
	}
	
	private LinkedList edgeQuery(int HID,int SID_pk) 
	throws HdmStoreException,Exception,SQLException,IOException 	{
		
		LinkedList nodeInstances = new LinkedList();
		
		LinkedList spans = hdmStore.getSpans(HID,SID_pk);
		ListIterator li2 = spans.listIterator(0);
		while (li2.hasNext()) {
			EdgeElement ee;
			Span span = (Span)li2.next();
			if (span.isNode())
				ee = new EdgeElement(span.type(),span.value(),span.dataType());
			else {
				LinkedList recElements = edgeQuery(span.hid(),span.id());
				ee = new EdgeElement(span.type(),recElements);
			}
			nodeInstances.add(ee);
		}
		return nodeInstances;
	}

}
