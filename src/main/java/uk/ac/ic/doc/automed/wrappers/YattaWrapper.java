/*
 * Exposes a semistructured text source, read line by line from a URL, as an AutoMed data source
 * described by rootnode, yattanode and sequence schema objects. Construction turns the schema into
 * a tree of scheme nodes, turns that tree into a state graph whose edges encode each node's
 * cardinality, and walks the graph over the source lines. During the walk each line is matched
 * against the regular-expression patterns stored for the schemes, which builds a second tree
 * holding the data values. Queries on a scheme are answered from that data tree as pairs of parent
 * value and node value, typed by the parent's and the node's declared types. The pattern and group
 * maps, the scheme tree, the state graph and the data tree are fields filled during construction
 * and read by the later query methods.
 */
package uk.ac.ic.doc.automed.wrappers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.SchemeInfo;
import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.AccessMethod;
import uk.ac.ic.doc.automed.reps.Protocol;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.ssd.SSDFormat;
import uk.ac.ic.doc.automed.ssd.SSDPattern;
import uk.ac.ic.doc.belvirix.qproc.QuerySubGoal;

/**
 * <p><code>YattaWrapper</code> is a subclass of <code>AutoMedWrapper</code>
 * for accessing a Yatta repository.</p>
 */

public class YattaWrapper extends AutoMedWrapper {

	// Driver name.
	private final static String driverString =
		"uk.ac.ic.doc.automed.wrapper.YattaWrapper";
	
	// Wrapper protocol
	private final static String protocolName = "yatta";
	
	/**
	 * Construct names that tell schema objects apart. A rootnode definition holds name and type. A
	 * yattanode definition holds parent, name, type and cardinality. A sequence object references
	 * two sibling yattanode objects in order.
	 */
	private String ROOT_CONSTRUCT 	  = "rootnode";
	private String YATTANODE_CONSTRUCT = "yattanode";
	private String SEQUENCE_CONSTRUCT = "sequence";
	/**
	 * The rootnode schema object found by getYattaRootNode; its scheme string names the level-0
	 * node of the scheme tree.
	 */
	private SchemaObject yn_root;
	/**
	 * SSD format registered for the schema; it supplies each schema object's pattern and group
	 * number through its OBID.
	 */
	private SSDFormat sf;
	private int nid = 0;
	/**
	 * Reader over the source. Each connect call replaces it with a fresh one, so every walk over
	 * the data starts at the first line.
	 */
	private BufferedReader ssdBuffer;
	/**
	 * Tree of scheme nodes mirroring the yattanode hierarchy, with list children ordered by
	 * sequence objects; node values stay null here.
	 */
	private YattaTree yattaschema;
	/**
	 * Tree of data nodes built from the source lines. Each node copies scheme and level from its
	 * scheme node and carries either a captured value or a generated numeric id.
	 */
	private YattaTree yattadata;
	/**
	 * State graph derived from yattaschema. After eliminateTempNode, no temp state is reachable
	 * from its start marker.
	 */
	private StateGraph stategraph;
	
	private  HashMap sobj_sp = new  HashMap();  // key = sobj (Schema Object) ; value = sp (SSD Pattern)
	private HashMap sobj_gno = new HashMap();	// key = sobj ; value = groupNo
	
	StateGraphNode pointer;
	static {AutoMedWrapper.registerWrapper(YattaWrapper.class,
			Protocol.assertProtocol(protocolName),
			driverString,
			null);}

	/**
	 * Builds nothing: schema, format and trees stay unset.
	 */
	public YattaWrapper(){}
	
	/**
	 * <p>Answer a string representing the name of the Java implementation
	 * of this wrapper.</p>
	 * @return the driver name "uk.ac.ic.doc.automed.wrapper.YattaWrapper".
	 */

	public static String getDriver() {
		return driverString;
	}
	
	/**
	 * <p>Constructor with access method and driver information.</p>
	 * @param accessMethod the access method giving the Schema and URL of the data source.
	 * @param driverName the name of the wrapper's implementing class.
	 */

	public YattaWrapper(AccessMethod accessMethod, String driverName)throws DataSourceException{
		
		// The access method supplies both the schema that drives parsing and the URL that connect
		// opens.
		s = accessMethod.getSchema();
		url = accessMethod.getURL();
		
		sf = SSDFormat.getSSDFormatBySchema(s);
		
		// Metadata is built only for a schema that has objects. Errors while building it are
		// printed rather than thrown, so construction continues; when this block is skipped,
		// yattadata stays null.
		try{ if(s.getSchemaObjects().length != 0){
				sf.updateSSDPatterns();
				readMetaData();
			}}
		catch (AutoMedException ame) { ame.printStackTrace();}
		catch (SQLException sqle) { sqle.printStackTrace();}
		catch (IOException ioe) { ioe.printStackTrace();}
		
		//querying data in Yatta
		
		connect();
		cacheWrapper();
	}		
	
	/**
	 * Opens the URL with java.net.URL and wraps its stream in a BufferedReader. Any failure,
	 * including a malformed URL, is rethrown as DataSourceException with the cause attached.
	 */
	protected void connect() throws DataSourceException {
		try{ 
		URL urls = new URL(url);
		InputStream urlStream = urls.openStream();				
		ssdBuffer = new BufferedReader(new InputStreamReader(urlStream));
		}		
		catch ( Exception e) {
			throw new DataSourceException("Failed to open URL " + url, e );
		} //endcatch
		if ( debug >= 5 ) System.out.println( "Connecting to " + url + " as "
			+ username + " password=****" );		
	}


	/**
	 * These steps must run in this order. Patterns are needed while reading data, the scheme tree
	 * feeds the state graph, and temp states must be collapsed first because the matching loop in
	 * createYattaData reads the YattaNode of every successor other than start and end, and temp
	 * states carry none.
	 */
	protected void readMetaData() throws AutoMedException, SQLException, IOException {
		// Pre-computing here 
		
		yn_root = getYattaRootNode(s);		
		PatternInfo();
		createYattaSchema();					
		createStateGraph(yattaschema);
		stategraph.eliminateTempNode();
		createYattaData(stategraph);		
	}	


	/*	
	 *  SSD pattern and group no for the schema objects
	 * */
	private void PatternInfo() throws 
		AutoMedException, SQLException, IOException {
		
		sf.getSFID();
				
		// Only non-sequence objects are fetched. The loop starts at index 1, and index 0 is
		// handled after it.
		SchemaObject sobj[] = getSchemaObjects(s,true);

			for (int i=1; i < sobj.length; i++)
			{	String sobje_type = getSOBJType(sobj[i]);
				// A collection scheme (list, set or bag) takes the pattern and group number of its
				// child whose cardinality is - or k; if several children qualify, the last one
				// scanned overwrites the others. Every other scheme uses the pattern registered
				// for its own OBID.
				if (sobje_type.equals("list")|sobje_type.equals("set")|sobje_type.equals("bag"))
			{	
				SchemaObject sobje[] = getChildrenOfSchemaObject(sobj[i]);
				
				for (int ii=0; ii < sobje.length; ii++){	
					String card = getSOBJCard(sobje[ii]);
					if (card.equals("-") | card.equals("k"))	
					{	int oid = sobje[ii].getOBID();	
						int spid = sf.getSPIDByOBID(oid);
						Integer groupNo = new Integer(sf.getGroupNoByOBID(oid));
						SSDPattern sp = sf.getSSDPatternBySPID(spid);
						sobj_sp.put(sobj[i], sp);
						sobj_gno.put(sobj[i], groupNo);
					}
				}
			}
			else{int oid = sobj[i].getOBID();	
			  	 int spid = sf.getSPIDByOBID(oid);
			  	 Integer groupNo = new Integer(sf.getGroupNoByOBID(oid));
			  	 SSDPattern sp = sf.getSSDPatternBySPID(spid);
			  	 sobj_sp.put(sobj[i], sp);
			  	 sobj_gno.put(sobj[i], groupNo);
			   }
			}
		
			// The object at index 0 copies the pattern and group number of its first yattanode
			// child. It therefore needs at least one child, and that child must already be in the
			// maps from the loop above.
			SchemaObject rsobj = sobj[0];
			SchemaObject sobje[] = getChildrenOfSchemaObject(sobj[0]);
			SSDPattern sp = (SSDPattern) sobj_sp.get(sobje[0]);
			Integer groupNo =(Integer) sobj_gno.get(sobje[0]);
			sobj_sp.put(rsobj,sp);
			sobj_gno.put(rsobj,groupNo);
	}
	
	// non-sequence schema objects if b, else the sequence schema objects
	private SchemaObject[] getSchemaObjects(Schema s, boolean b){
			Vector sobj_v = new Vector();
			Vector sobj_s = new Vector();
	  		SchemaObject[] sobj = s.getSchemaObjects();
	  		
	  		for (int i=0; i < sobj.length;i++)
	  		{	  			
	  			 if (sobj[i].getConstruct().getName().equals(SEQUENCE_CONSTRUCT))
	  			  {sobj_s.addElement(sobj[i]);}
	  			 else sobj_v.addElement(sobj[i]);	  		
	  		}
	  		if (b)
	  			return toSchemaObjectArray(sobj_v);
	  		else return toSchemaObjectArray(sobj_s);	
		}
	
	/**
	 * Copies the Vector into an array in the same order; an empty Vector gives an empty array.
	 */
	private SchemaObject[] toSchemaObjectArray (Vector vsobj){		
		SchemaObject[] arr_sobj = new SchemaObject[vsobj.size()];
		for (int i =0 ; i < vsobj.size(); i++)
			arr_sobj[i]=(SchemaObject)vsobj.elementAt(i);
		return arr_sobj;
	} 
	
	/**
	 *   Building YattaSchema
	 * */
//	 Creating schema from the root node getting all the children.
	 private void createYattaSchema() throws NotFoundException{
		// The root scheme node gets level 0 and every other node takes its level from
		// getSOBJLevel, so data nodes can later be attached by level difference.
		YattaNode root = new YattaNode(yn_root.getSchemeNamesString(),0);	
		yattaschema = new YattaTree(root);
		createYattaSchema(root);
	}
	 
	 /**
	  * Builds the subtree below node depth first. Children are yattanode objects whose parent is
	  * this node's scheme; each child is expanded before the array is stored on node, and parent
	  * links are set last.
	  */
	 private void createYattaSchema(YattaNode node) throws NotFoundException{
		Vector c = new Vector();		
		String nodes = node.getNodeSchemeString();
		SchemaObject scheme = s.getSchemaObject(nodes);		
		SchemaObject[] children = getChildrenOfSchemaObject(scheme);
		String type = getSOBJType(scheme);
		
		// Only a root named root with type list is flagged ordered here; other nodes are flagged
		// when their parent's type is list.
		if (getSOBJName(scheme).equals("root")&&getSOBJType(scheme).equals("list"))
				node.setOrdered(true);		
		// A leaf returns before setChildrenNodes, so its children stay null; insertState and the
		// tree walks test for that.
		if (children.length == 0) return;		
		for (int i=0; i< children.length; i++){
			YattaNode n = new YattaNode(children[i].getSchemeNamesString(),getSOBJLevel(children[i]));
			if (type.equals("list")) n.setOrdered(true);
			c.addElement(n);	
			}
		
		// The array is sized before reordering, so OrderChildrenNodes must return as many nodes as
		// it receives.
		YattaNode[] cn = new YattaNode[c.size()];		
		if (type.equals("list"))		
			c = OrderChildrenNodes(c);
		
		for (int i=0; i < c.size(); i++){
			cn[i] = (YattaNode) c.elementAt(i);
			createYattaSchema(cn[i]);
		}		
		node.setChildrenNodes(cn);
		
		for (int i=0 ; i <cn.length; i++)
			cn[i].setParent(node);
	}
			
	/**
	 * Scans the whole schema on each call. The parameter shadows the field, so the schema is
	 * reached through this.s. Only yattanode objects are returned, in schema order.
	 */
	private SchemaObject[] getChildrenOfSchemaObject(SchemaObject s){
			Vector sobj = new Vector();
			SchemaObject sos[] = this.s.getSchemaObjects();
			for (int i=0; i< sos.length; i++){
				SchemaObject so = sos[i];				
				if (so.getConstruct().getName().equals(YATTANODE_CONSTRUCT))
					if (s.equals(getSOBJParent(so)))
						sobj.addElement(so);
			}
		return toSchemaObjectArray(sobj);
	}
	
	/* 
	 * re-order the children nodes (if any) following the sequence
	 * schema objects that link them
	 * */
	private Vector OrderChildrenNodes (Vector c) throws NotFoundException{
		// Chains children through sequence objects. Each sequence maps its first referenced object
		// to its second, the head is a key that never appears as a value, and the result follows
		// the links from there. Example: children A, B, C with sequences (A,B) and (B,C) give
		// links A to B and B to C and head A; two more steps then add B and C. With zero or one
		// child the input Vector is returned as it is.
		int size = c.size();
		Vector result = new Vector();
		if (size > 1){ 
			HashMap pair = new HashMap(size);
			HashMap spair = new HashMap(size);
		
			for (int i=0 ; i < size; i++){
				YattaNode node = (YattaNode) c.elementAt(i);
				pair.put((Object)s.getSchemaObject(node.getNodeSchemeString()),(Object) node);				
				}
		
			SchemaObject[] schemes = getSchemaObjects(s,false);
				
			for (int i=0; i < schemes.length; i++){	
				SchemaObject[] pair_schemes = SequenceOfSchemaObject(schemes[i]);
		
				// Only sequences that start at one of these children are kept, so sequences among
				// other parents' children are ignored.
				if(pair.containsKey(pair_schemes[0]))
					spair.put(pair_schemes[0],pair_schemes[1]);	
				}
		
			SchemaObject start = null;
		
			for (Iterator it = spair.entrySet().iterator();it.hasNext();){
				Map.Entry pairs = (Map.Entry) it.next();
				SchemaObject key = (SchemaObject)pairs.getKey();
				SchemaObject value = (SchemaObject)pairs.getValue();		
				if (!spair.containsValue(key)) start = key;
				}
		
			int seq = 0; 	
			result.insertElementAt((YattaNode) pair.get(start),seq);
			seq++;
		
			SchemaObject so = (SchemaObject)spair.get(start);		
			// Runs once per link, so n children joined by n-1 links give n entries in total.
			for (int i=0; i < spair.size(); i++){		
			result.insertElementAt((YattaNode)pair.get(so),seq); 
			so = (SchemaObject)spair.get(so);
			seq++;
			}
		}
		else result = c;
				
	return result;
	}
		
	/**
	 * Treats a sequence object's referenced objects as its two linked children, first then second.
	 */
	private SchemaObject[] SequenceOfSchemaObject (SchemaObject so) throws NotFoundException{	
	  return so.getReferencedSchemaObjects();
	}
 
   /**
    *    Build Yatta State Graph from YattaSchema
    * */
	private void createStateGraph(YattaTree ys) throws NotFoundException{		
		// start and end are plain markers. The root scheme state sits between them, and
		// insertState fills in everything below it.
		StateGraphNode start = new StateGraphNode("start");
		StateGraphNode end   = new StateGraphNode("end");				
		stategraph = new StateGraph(start);
		YattaNode root = ys.getRootNode();		
		StateGraphNode rootState = new StateGraphNode(root.getNodeSchemeString());		
		rootState.setValue(root);		
		insertState(rootState,start,end);		
	}
	
	/**
	 * Links parent to child, then threads child's scheme children in order, wrapping each one in
	 * its own temp_start and temp_end pair, and finally links the last tail to diff. Example: for
	 * node X with children a (cardinality *) and b (cardinality -), the edges are X to ts_a, ts_a
	 * to a, a to te_a, te_a to ts_b, ts_b to b, b to te_b and te_b to diff. The star adds ts_a to
	 * te_a and te_a to ts_a.
	 */
	private void insertState(StateGraphNode child, 
			StateGraphNode parent, StateGraphNode diff) throws NotFoundException{		
		YattaNode node = child.getValue();
		SchemaObject scheme = s.getSchemaObject(node.getNodeSchemeString());
		parent.setNextState(child);
		YattaNode[] cn = node.getChildrenNodes();		
		
		if(cn != null){			
		for(int i=0; i < cn.length; i++){			
			YattaNode n = cn[i];								
			SchemaObject sobj = s.getSchemaObject(n.getNodeSchemeString());			
			StateGraphNode state = new StateGraphNode(n.getNodeSchemeString());						
			state.setValue(n);
			StateGraphNode start = new StateGraphNode("temp_start "+ n.getNodeSchemeString());
			StateGraphNode end = new StateGraphNode("temp_end "+ n.getNodeSchemeString());		
			child.setNextState(start);		
			String cardinality = getSOBJCard(sobj);
			insertState(state,start,end);	
		
			// Cardinalities -, k and _ mean exactly once and add no edge. * adds both a skip edge
			// and a repeat edge, + adds only the repeat edge and ? adds only the skip edge. Any
			// other value is treated as exactly once.
			if(!cardinality.equals("-") && !cardinality.equals("k") && !cardinality.equals("_"))
			{	
				if(cardinality.equals("*")){			
					start.setNextState(end);
					end.setNextState(start);	
					}
					else if(cardinality.equals("+")){					
						end.setNextState(start);				
						}
						else if(cardinality.equals("?")){			
							start.setNextState(end);				
						}
			}
			// The next sibling, or diff, is chained after this child's temp_end, which keeps
			// siblings in schema or sequence order.
			child = end;
			}
		}		
		child.setNextState(diff); 	
	}
		
	private void createYattaData (StateGraph sg) 
							throws NotFoundException, DataSourceException{		
		// Reopens the source so that parsing starts at the first line.
		connect();
		// After temp collapse, the first successor of start is the root scheme state.
		StateGraphNode startnode = (StateGraphNode) sg.getStartNode().getNextNodes().elementAt(0);		
		createYattaData(ssdBuffer, startnode);		
	}
	
	/**
	 * Walks the state graph over the source lines. From the current state, each successor's
	 * pattern is tried against the current line, and the first successor that matches decides the
	 * step. A step into a collection scheme adds a data node with a generated id; a step into any
	 * other scheme adds a node holding the captured group. ps and gnii remember the last pattern
	 * and group matched.
	 */
	private void createYattaData(BufferedReader buffer, StateGraphNode starts) throws NotFoundException{		
  		 	String l=null;
  		 	StateGraphNode state = starts, tempstate = null;
  		 	SSDPattern sp,ps = null;
  		 	// Local counter, separate from the field of the same name. Generated ids start at 1
  		 	// and rise by one per collection node, while the data root gets 0.
  		 	int gno,nid=1,gnii = 0;
  		 	YattaNode pn = null;
  		 	String keyset = new String(), pnid="";
  		 	
  		try{ 	l = buffer.readLine();
  		 	while(l != null){
  		 	YattaNode n = state.getValue();  		 	
  		 	SchemaObject scheme = s.getSchemaObject(n.getNodeSchemeString());  		 	
  		 	String pnt = getSOBJType(scheme);		
  		 	// Whenever the current state is the root scheme, a new data tree with root value 0 is
  		 	// started and becomes the attach point.
  		 	if (getSOBJName(scheme).equals("root")){
  		 		YattaNode rootnode = new YattaNode(n,"0");
  		 		yattadata = new YattaTree(rootnode);
  		 		pn = rootnode;  		 	
  		 		}
  		 	// a line matched here is processed again from the new state before the next line is read
  		 	boolean matched = false;
  		 	// Successors are tried in edge order. The start and end markers carry no YattaNode and
  		 	// are skipped.
  		 	Enumeration e = state.getNextNodes().elements();  		 	
  		 	
  		 	while(e.hasMoreElements()){  		 		
  		 		tempstate = (StateGraphNode) e.nextElement();
  		 		if(tempstate.getName().equals("end")) continue;
  				if(tempstate.getName().equals("start")) continue;
  		 		YattaNode cn = tempstate.getValue();
  		 		String cationString = cn.getNodeSchemeString();  		 	  		 	
  	 		 	SchemaObject cs = s.getSchemaObject(cationString);
  	 		 	String csob = getSOBJType(cs);  	 		 	  	 		 
  		 		if (csob.equals("list")|csob.equals("set")|csob.equals("bag")){
  		 			sp = (SSDPattern) sobj_sp.get(cs);
  	 		 		// Unboxes the stored group number, so every scheme reachable here needs
  	 		 		// entries in both maps from PatternInfo.
  	 		 		gno =(Integer) sobj_gno.get(cs);
  	 		 		Pattern pattern = Pattern.compile(sp.getPatternValue());	    			
  	 		 		Matcher matcher = pattern.matcher(l);	 		 		

  	 		 		// A match always ends the search at this successor through the break below,
  	 		 		// whether or not the state moves.
  	 		 		if(matcher.find()){		 		 			
  	 		 			// Moves on to the next successor when both pattern and group equal the
  	 		 			// last ones matched and this successor is not the first one; a first
  	 		 			// successor is always eligible.
  	 		 			if (!(sp != ps | gno != gnii | state.getNextNodes().elementAt(0) == tempstate))
		 		 			continue;
  	 		 			// A move is allowed from the start or end marker, from the root scheme, or
  	 		 			// into a collection that is not the current scheme's parent. A step back
  	 		 			// up into the current parent on the same line is refused.
  	 		 			if (state.getName().equals("start") || state.getName().equals("end")
  	 		 					|| getSOBJName(scheme).equals("root") || !cs.equals(getSOBJParent(scheme))){
  	 		 				state = tempstate;
  	 		 	 			ps = sp;
  	 		 	 			gnii = gno;  	 		 		
  	 		 	 			// Collection nodes get the next generated id as their value; for
  	 		 	 			// example, the first list entry seen becomes 1 and the next becomes 2.
  	 		 	 			pnid = String.valueOf(nid);
  	 		 	 			nid++;  			
                            if (pnid != null){
                        	   YattaNode mn = new YattaNode(cn, pnid); 			 		 	 		 
                               setDataYattaNodePandC(pn,mn); 
                               pn = mn;								
  								}
                            matched = true;
  	 		 			}
  	 		 	 		break;	
  	 		 			}	
  		 			}	
  		 		
  		 		else {
  		 			sp =(SSDPattern) sobj_sp.get(cs);
  		 			gno =(Integer) sobj_gno.get(cs);
  		 			Pattern pattern = Pattern.compile(sp.getPatternValue());	    			
 	 		 		Matcher matcher = pattern.matcher(l);
   		 		
  		 			if(matcher.find()){		 		 				
  		 				// Moves when the pattern or group differs from the last match, or when
  		 				// this is the first successor and not the current state itself; otherwise
  		 				// the next successor is tried.
  		 				if (sp != ps | gno != gnii | (state.getNextNodes().elementAt(0) == tempstate && tempstate != state))
  		 					state = tempstate;
  		 				else continue;
  		 				ps= sp;
  		 				gnii = gno;  		 				
      		 			// The value is the capture group numbered by the scheme's group number.
      		 			// For example, a pattern whose group 1 captures the text after name=
      		 			// yields abc from the line name=abc. A group that took no part gives null
      		 			// and no node is added, though the state has already moved.
      		 			String key= matcher.group(gno);    
      		 			if(key != null){       		 		
      		 				YattaNode mn = new YattaNode(cn,key);      		 			
 	        			  setDataYattaNodePandC(pn,mn);
 	        			  pn = mn;
      		 				}
      		 			matched = true;
      		 			break;
  		 				}
  		 			}
  		 	}
  		 	// The same line is tried again from the new state, so one line can drive several
  		 	// steps, such as into a collection and then into its leaf.
  		 	if (matched) continue;
  		 	// The next line is read only when no successor matched. A null line ends the walk,
  		 	// leaving whatever tree has been built so far.
  		 	l = buffer.readLine();
  		 	if(l != null){
  		 	// The fresh line is tried against the current successors without the repeat checks, so
  		 	// its first match moves the state; the outer loop then retries that line from the new
  		 	// state.
  		 	e = state.getNextNodes().elements();  		 	
  		 	while(e.hasMoreElements()){  		 		
  		 		tempstate = (StateGraphNode) e.nextElement();
  		 		if(tempstate.getName().equals("end")) continue;
  		 		YattaNode cn = tempstate.getValue();
  		 		String cationString = cn.getNodeSchemeString();  		 	  		 	
  	 		 	SchemaObject cs = s.getSchemaObject(cationString);
  	 		 	String csob = getSOBJType(cs);	
  	 		 		if (csob.equals("list")|csob.equals("set")|csob.equals("bag")){
	  		 			sp = (SSDPattern) sobj_sp.get(cs);
	  		 			YattaNode[] children = cn.getChildrenNodes();
  	 		 			gno =(Integer) sobj_gno.get(cs);
  	 		 			Pattern pattern = Pattern.compile(sp.getPatternValue());	    			
  	 		 			Matcher matcher = pattern.matcher(l);	 		
  	 		 			if(matcher.find()){		 		 			
  	 		 					state = tempstate;	
  	 		 					ps = sp;
  	 		 					gnii = gno;
  	 		 					pnid = String.valueOf(nid);
  	 		 					nid++;  						
  	 		 					if (pnid != null){
  	 		 						YattaNode mn = new YattaNode(cn,pnid);			 		 	 		 
  	 		 						setDataYattaNodePandC(pn,mn); 
			 		 				pn = mn;  	 		 							
  	 		 						}  
  	 		 					break;
  	 		 			}
  	 		 		}	  	 		 		
	  		 		else {
	  		 			sp =(SSDPattern) sobj_sp.get(cs);
	  		 			gno =(Integer) sobj_gno.get(cs);
	  		 			Pattern pattern = Pattern.compile(sp.getPatternValue());	    			
	 	 		 		Matcher matcher = pattern.matcher(l);
	 	 		 		
	  		 			if(matcher.find()){	  		 			
	  		 				state = tempstate;
	  		 				ps = sp;
	  		 				gnii = gno;
	      		 			String key= matcher.group(gno);    
	      		 			if(key != null){   
	      		 				YattaNode mn = new YattaNode(cn,key);
	 	        			    setDataYattaNodePandC(pn,mn);
	 	        			    pn = mn;
	      		 				}            
      		 			break;
  		 				}  		 		
	  		 		}
	  	 		 }
  		 	}
  		 }  	
  		
  		}
  		 catch(IOException e) 
			 {e.printStackTrace();}
			}	
	
	/**
	 * Attaches c under the node one level above it on the path from p, climbing (p level - c level
	 * + 1) parents from p. p at level 2 and c at level 3 climb zero times, so c becomes p's child.
	 * Equal levels climb once, making c a sibling of p. p at 3 and c at 1 climb three times, up to
	 * the level-0 root. A root-scheme c is left unattached.
	 */
	private void setDataYattaNodePandC(YattaNode p, YattaNode c) throws NotFoundException{		
			SchemaObject s = this.s.getSchemaObject(c.getNodeSchemeString());
				if (getSOBJName(s).equals("root")) return;
		
				int l = c.getLevel();
				int pl = p.getLevel();
				int off = pl - l;			
				YattaNode parent = p;

				for(int i = 0; i < off+1; i++)
					parent = parent.getParent();
			
				c.setParent(parent);
				parent.addChildNode(c);			
			}
	
	/**
	 * The name is at definition index 0 for a rootnode and index 1 for a yattanode; any other
	 * construct gives null.
	 */
	private String getSOBJName(SchemaObject s){
		String scheme_construct = s.getConstruct().getName();
		Object[] definition = s.getSchemeDefinition();
		String name = null;
		if (scheme_construct.equals(ROOT_CONSTRUCT))
			name = (String)definition[0];
		else if (scheme_construct.equals(YATTANODE_CONSTRUCT))
			name = (String)definition[1];
	return name;	
	}
	
	/**
	 * The type is at definition index 1 for a rootnode and index 2 for a yattanode, and is null
	 * otherwise. Callers compare it with list, set, bag, string, integer and float.
	 */
	private String getSOBJType(SchemaObject s){
		String scheme_construct = s.getConstruct().getName();
		String scheme_type = null;
		Object[] definition = s.getSchemeDefinition();
		
		if (scheme_construct.equals(ROOT_CONSTRUCT))
			scheme_type = (String)definition[1];
		
		else if (scheme_construct.equals(YATTANODE_CONSTRUCT))
			scheme_type = (String)definition[2];
		
		return scheme_type;
	}
	
	/**
	 * A rootnode always reports _, a yattanode reports its definition index 3, and any other
	 * construct gives an empty string, which matches none of the cardinalities insertState tests.
	 */
	private  String getSOBJCard (SchemaObject s){
		String scheme_cardinality = new String();
		String  scheme_construct = s.getConstruct().getName();		
		 Object [] definition = s.getSchemeDefinition();
		
		 if (scheme_construct.equals(ROOT_CONSTRUCT))
			scheme_cardinality = "_";
		
		else if (scheme_construct.equals(YATTANODE_CONSTRUCT))
			scheme_cardinality = (String)definition[3];
				
		return scheme_cardinality;	
		}
	
	/**
	 * Only a yattanode has a parent, stored at definition index 0; a rootnode or any other
	 * construct gives null.
	 */
	private SchemaObject getSOBJParent(SchemaObject s){
		String scheme_construct = s.getConstruct().getName();
		SchemaObject parent = null;
		Object[] definition = s.getSchemeDefinition();
		
		if (scheme_construct.equals(ROOT_CONSTRUCT))
			parent = null;
		
		else if (scheme_construct.equals(YATTANODE_CONSTRUCT))
			parent = (SchemaObject)definition[0];		
		
		return parent;
		}

	/**
	 * Counts yattanode ancestors by following the first referenced object until a non-yattanode is
	 * reached. Example: for b under a under the root, b refers to a (a yattanode, count becomes 2)
	 * and a refers to the root, so b is at level 2; a direct child of the root is at level 1.
	 */
	private int getSOBJLevel(SchemaObject s){
		int l = 1;
		SchemaObject so = (SchemaObject)s.getReferencedSchemaObjects()[0];		
		String construct = so.getConstruct().getName();

		while(construct.equals(YATTANODE_CONSTRUCT)){		
			so = (SchemaObject)so.getReferencedSchemaObjects()[0];		
			construct = so.getConstruct().getName();
			l++;
		}	
	return l;
	}

	public Schema getWrapperSchema(){return s;}
	
	public SSDFormat getSSDFormat(){ return sf;}
	
	public String getSSDSource(){return url;}
	
	/**
	 * Returns the last rootnode object in schema order, or null if the schema has none.
	 */
	public SchemaObject getYattaRootNode(Schema s){
		SchemaObject r = null;
		SchemaObject[] sobj = s.getSchemaObjects();
		
		for (int i=0; i < sobj.length; i++){
			if (sobj[i].getConstruct().getName().equals(ROOT_CONSTRUCT)){
				r = sobj[i];	
			}
		}
	return r;	
	}
	
	/**
	 * The cast requires the query to be a YattaQuery, as executeIQL builds it.
	 */
	public AutoMedResult executeLocalQuery(AutoMedQuery aq) throws DataSourceException{
		return executeYattaQuery((YattaQuery)aq);
	}
	
	/**
	 * Answers a single-scheme query from the data tree. Each row is the pair of parent value and
	 * node value for one node of the scheme; attribute 1 is converted by the parent's type and
	 * attribute 2 by the scheme's type.
	 */
	public YattaQueryResult executeYattaQuery(YattaQuery yquery) 
			throws DataSourceException{
		
		Vector schemes = new Vector();
		Vector tuple_atom = new Vector();	
		HashMap vr = new HashMap();			
		String[] var = yquery.getQueryVariables();
		String qScheme = yquery.getQueryScheme();
	
		for (int i=0; i < var.length; i++){
			Vector v_var = new Vector();
			vr.put(var[i], v_var);
		}
				
		schemes.add(qScheme);
		
		SchemaObject so = null;
		
		try{
			so = s.getSchemaObject(qScheme);
		}
		catch(Exception ex){
			// Any lookup failure becomes an InconsistentException naming the scheme and the
			// schema.
			throw new InconsistentException("*** Failed to lookup " + qScheme + " in " + s);
			
		}
		
		SchemaObject so_parent = getSOBJParentByScheme(qScheme);
		// Types of the parent and of the scheme, matching the two columns of each row.
		String[] schemeTypes=new String[2];
		schemeTypes[0]= getSOBJType(so_parent);
		schemeTypes[1]= getSOBJType(so);
			
		Vector tempr = getDatafromYattaData(schemes);
		int numberOfTuples,tupleSize;
		numberOfTuples = tempr.size(); 
		tupleSize=2;
		YattaQueryResult yqr = new YattaQueryResult(tupleSize );	
		int tupleIndex =0;
		
		for(int i=0; i< numberOfTuples; i++){
			Vector temp = (Vector) tempr.elementAt(i);
			String p = (String) temp.elementAt(0);
			String c = (String) temp.elementAt(1);
			AutoMedTuple w = new AutoMedTuple(yqr,tupleIndex++,tupleSize);			
			// One attribute per query variable, and schemeTypes has two entries, so at most two
			// variables are supported. A type outside the handled ones leaves its attribute unset.
			// Collection values are generated ids and parse as integers; for example, a list
			// parent with id 3 over a string child abc gives (3, abc).
			for(int j=0; j < var.length; j++){
				if(schemeTypes[j].equals("string"))							
					w.setAttribute((j+1), new AutoMedString((String)temp.elementAt(j)));
				else if (schemeTypes[j].equals("integer")|schemeTypes[j].equals("list")|schemeTypes[j].equals("set")|schemeTypes[j].equals("bag"))
					w.setAttribute((j+1), new AutoMedInteger(Integer.valueOf((String)temp.elementAt(j)).intValue(), 32));
				else if (schemeTypes[j].equals("float"))
					w.setAttribute((j+1), new AutoMedFloat(Float.valueOf((String)temp.elementAt(j)).floatValue(), 32));
				}
		
			yqr.addAutoMedTuple(w);		
			}
	
		return yqr;
	}
	
	/**
	 * Resolves scheme names to schema objects, printing and skipping any name not found, then
	 * collects rows from the data tree in depth-first order.
	 */
	protected Vector getDatafromYattaData(Vector schemas) 
	{	int i, size = schemas.size(); 
		Vector result = new Vector();
		Vector schemaOB = new Vector(size);
		String scheme;
	 	try{
	 		for(i=0; i < size; i++){
	 			scheme = (String)schemas.elementAt(i);	 			
	 			schemaOB.addElement(s.getSchemaObject(scheme));
	 		}
	 	} 
	 	catch (NotFoundException nfe) 
	 	{nfe.printStackTrace(); }		
	 	
	 	result = yattadata.queryYattaNodeValues(schemaOB);	 	
	 	
		return result;
	}
	
	/**
	 * Turns an IQL query whose root cell is a scheme into a two-variable YattaQuery, runs it, and
	 * returns the rows as an ASG list of tuples. Any other root cell raises a RuntimeException. A
	 * scheme that is not found is printed, and the query then runs with an empty scheme string.
	 */
	public ASG executeIQL(ASG query)throws DataSourceException{
		String schemas = new String();
		try{
			Cell schemeCell = query.root();			
			if(!schemeCell.isScheme())
				throw new RuntimeException("Can't execute this.");
			SchemeInfo si = (SchemeInfo)schemeCell.data();
			String scheme = si.getScheme();
			SchemaObject schObj = s.getSchemaObject(scheme);
			schemas = schObj.getSchemeNamesString(true);
		}catch(NotFoundException nfe){
			System.out.println(nfe);
		}
					
		YattaQuery  yq  = new YattaQuery(new Object[]{"x","y"},schemas);					
		AutoMedResult result = executeLocalQuery(yq);
		ArrayList outList = new ArrayList();
				
		while(result.next()){
			AutoMedTuple tuple=result.getAutoMedTuple();
			ArrayList outTuple = new ArrayList();
			for(int i=1;i<=tuple.size();i++)
				outTuple.add(new Cell(13,tuple.getAttribute(i)));	
			outList.add(ASG.toASGTuple(outTuple).root());
		}
		return ASG.toASGList(outList);
	}
	
	
	/**
	 * Scans the schema for the object equal to the named one and returns its parent. Gives null
	 * when the name is unknown or the object is not a yattanode.
	 */
	private SchemaObject getSOBJParentByScheme (String scheme){	
		SchemaObject parent = null;
	
		try{
		SchemaObject sobj = s.getSchemaObject(scheme);
	
		SchemaObject sobjs[] = s.getSchemaObjects();
	
		for (int i=0; i < sobjs.length; i++){
			if (sobjs[i].equals(sobj))		
			parent = getSOBJParent(sobjs[i]);
			}
		}
		catch(NotFoundException nfe){nfe.printStackTrace();}
				
		return parent;
	}
	
	// Empty implementation of an AutoMedWrapper abstract method.
	
	public void getSODefinition(QuerySubGoal qsg)throws DataSourceException{}
	
	
	protected AutoMedWrapperFactory getDefaultWrapperFactory(){
		return new YattaWrapperFactory();}
	
	public String getProtocolName(){return protocolName;}
	
	/**
	 * One class serves both trees. Scheme nodes are built from a scheme string and a level and
	 * have no value; data nodes copy scheme and level from a scheme node and add a value. Parent
	 * links are set separately from the child arrays, so both must be set for upward navigation to
	 * work.
	 */
	private class YattaNode{
		private String scheme;
		private int level;
		private YattaNode parent;
		private YattaNode[] children;
		private String value;
		private boolean ordered = false; 
		
		public YattaNode(String s, int l){
			scheme = s;
			level = l;
		}
		
		/**
		 * Copies only scheme and level; setDataYattaNodePandC later fills in the data node's
		 * parent and children.
		 */
		public YattaNode (YattaNode n, String v){
			scheme = n.getNodeSchemeString();
			level  = n.getLevel();
			value = v;
		}
		
		public String getNodeSchemeString(){
			return scheme;
		}
		
		public int getLevel(){
			return level;
		}
		
		public YattaNode[] getChildrenNodes(){
			return children;
		}	
			
		public String getValue(){
			return value;
		}
		
		public YattaNode getParent(){
			return parent;
		}

		/**
		 * Pair of parent value and own value, the row shape that queries return; the node must
		 * have a parent.
		 */
		public Vector getRelationshipValue(){
			Vector v = new Vector(2);
			v.addElement(parent.getValue());
			v.addElement(value);
			return v;
		}
		
		public void setParent(YattaNode p){
			parent = p;
		}
		
		/**
		 * Grows the array by one per call and copies the old entries, so appending n children
		 * costs O(n squared) in total; insertion order is kept.
		 */
		public void addChildNode(YattaNode c){
				if (children == null){
					YattaNode[] cn = new YattaNode[1];
					cn[0] = c;
					children = cn;
				}
				else{				
					int i, oldSize = children.length;					
					YattaNode[] newCn = new YattaNode[oldSize+1];
					
					for(i=0; i < oldSize; i++)
						newCn[i] = children[i];
					
					newCn[i] = c;
					children = newCn;
					
					int nSize = children.length;
				}	
		}
		
		/**
		 * Replaces the whole array without setting the children's parent links.
		 */
		public void setChildrenNodes(YattaNode[] cn){
				children = cn;
		}		
		
		public void setValue(String v){
			value = v;
		}
		
		public void setOrdered(boolean b){
			ordered = b;
		}
		
		public boolean isOrdered(){
			return ordered;
		}		
	}

	/**
	 * Holds one tree and answers queries by depth-first walks. queryresult and resultTemp are
	 * reused across calls, so a tree answers one query at a time.
	 */
	private class YattaTree{
		private YattaNode root;
		private Vector queryresult = new Vector();
		private Vector resultTemp  = new Vector();
		private Vector orderedschemes = new Vector();
		
		public YattaTree(YattaNode n){
			root = n;
		}
		
		public YattaNode getRootNode(){
			return root;
		}
		
		/**
		 * Collects scheme strings in depth-first order, descending only through nodes whose scheme
		 * is in the given list.
		 */
		public Vector orderSchemes(Vector schemes){
			orderedschemes = new Vector();	
			orderSchemes(root,schemes);
			return orderedschemes;
		}

		public void orderSchemes(YattaNode pn, Vector schemes){
		
			YattaNode[] children = pn.getChildrenNodes();	
			if(children != null){
			for (int i=0; i < children.length ; i++){
				YattaNode cn = children[i];
				if(schemes.contains(cn.getNodeSchemeString())){
					orderedschemes.addElement(cn.getNodeSchemeString());
					orderSchemes(cn, schemes);
				}
			}
			}
		}
	
		/**
		 * Resets the result list, walks from the root and returns the rows collected.
		 */
		public Vector queryYattaNodeValues(Vector s){
		queryresult = new Vector();
		queryYattaNodeValues(root, s);
		return queryresult;
		}

		/**
		 * Buffers the pair of each child whose schema object is listed. Reaching the last listed
		 * scheme flushes the buffer into a row and does not descend further; otherwise the walk
		 * goes deeper, and children whose scheme is not listed are passed through. With the single
		 * scheme that executeYattaQuery passes, each matching node yields its own pair as one row.
		 */
		public void queryYattaNodeValues(YattaNode pn, Vector schemes){
		
		YattaNode[] children = pn.getChildrenNodes();
		
		try{	
		if(children != null){
			for (int i=0; i < children.length ; i++){
				YattaNode cn = children[i];	
				String cs = cn.getNodeSchemeString();
				SchemaObject sobj = s.getSchemaObject(cs);				
				
				if(schemes.contains(sobj)){
					resultTemp.addElement(cn.getRelationshipValue());
					if(((SchemaObject)schemes.elementAt(schemes.size()-1)).equals(sobj))
						getQueryResults();
					else queryYattaNodeValues(cn, schemes);
				}				
				else queryYattaNodeValues(cn, schemes);
			}
		}		
					
		}catch(NotFoundException nfe){nfe.printStackTrace();}
				
		}
	
	/**
	 * Emits the last buffered pair as one row and empties the buffer, so the next match starts
	 * afresh.
	 */
	public void getQueryResults(){
	
	Vector rt;
    String pv = new String();
	String cv = new String();
	Vector r = (Vector)resultTemp.elementAt(0);
	String prv = (String)r.elementAt(0);
						
		for(int k=1 ; k < resultTemp.size(); k++){		
			r = (Vector)resultTemp.elementAt(k);
			pv = (String)r.elementAt(0);
			cv = (String)r.elementAt(1);
			if (!cv.equals(prv)) continue;
		}
	queryresult.addElement(r);
	resultTemp.removeAllElements(); 
	}
	
	/**
	 * Debug dump to standard output. With b false it prints each scheme and its child count; with
	 * b true it prints each child's scheme, value and pair, which needs parent links set.
	 */
	public void travelsal(boolean b){
		travelsalNode(root,b);
	}
	
	public void travelsalNode(YattaNode n, boolean b){
		System.out.println("YattaNode: "+ n.getNodeSchemeString());
	
		if(!b){
		YattaNode[] cnodes = n.getChildrenNodes();
		if(cnodes != null){		
			System.out.println("No. of children: "+
					n.getChildrenNodes().length);
	
			for(int i=0; i < cnodes.length; i++){
			YattaNode childnode = cnodes[i];
			travelsalNode(childnode,b);
			}
		}
		}
		else {
			YattaNode[] cnodes = n.getChildrenNodes();
			if(cnodes != null){			
			for(int i=0; i < cnodes.length; i++){
				YattaNode childnode = cnodes[i];
				System.out.println("Scheme: "+ childnode.getNodeSchemeString());
				System.out.println("Data: "+ childnode.getValue());
				System.out.println("Binary Relationship: "+ childnode.getRelationshipValue());			
				System.out.println();
				travelsalNode(childnode,b);			
					}
				}
			}
		}

	}
	
	/**
	 * Graph of states reachable from start; getAllStates rebuilds the states list on each call.
	 */
	private class StateGraph{		
		private StateGraphNode start;
		private Vector states;
		
		public StateGraph(StateGraphNode s){
			start = s;
		}
		
		public StateGraphNode getStartNode(){
			return start;
		}
		
		public Vector getAllStates(){
			states = new Vector();
			getAllStates(start);
			return states;
		}
		
		/**
		 * Depth-first collection guarded by the states list itself, so the cycles created by
		 * repeat edges terminate; each edge is also printed.
		 */
		public void getAllStates(StateGraphNode s){			
			if(states.contains(s))
			return;
			states.addElement(s);			
			Vector e = s.getNextNodes();			
			for(int i=0; i < e.size(); i++){
				StateGraphNode sn = (StateGraphNode) e.elementAt(i);
				System.out.println("This node "+s.getName()+"is a parent node of "+ sn.getName());
				getAllStates(sn);
			}			
		}
		
		/**
		 * Resets the visit flags so that travelsal prints each state once.
		 */
		public void setStateDefaultVisited(){	
			Vector states = getAllStates();
			System.out.println("state size: "+states.size());
			for(int i=0; i < states.size();i++){
				StateGraphNode temps = (StateGraphNode)states.elementAt(i);
				temps.setVisit(false);
			}
		}
		
		public void travelsal(){
			setStateDefaultVisited();
			travelsalNode(start);
		}
		
		public void travelsalNode(StateGraphNode s){
			if(s.isVisited()){
				System.out.println("StateGraphNode(false): "+s.getName());
				return;
			}	
			YattaNode yn = s.getValue();
			System.out.println("StateGraphNode: "+s.getName());
			System.out.println("No. of next state: "+
					s.getNextNodes().size());
			System.out.print(s.getName()+"-");
			s.setVisit(true);	
			if (yn == null)
			System.out.println("null");
			else
			System.out.println(yn.getNodeSchemeString());
			System.out.println();
			Vector e = s.getNextNodes();
			for(int i=0; i < e.size(); i++){
				StateGraphNode sn = (StateGraphNode) e.elementAt(i);	
				travelsalNode(sn);
			}					
		}
	
		/**
		 * Collapses temp states. Starting at start, each non-temp state's successors are replaced
		 * by the non-temp states reachable through runs of temp states, so temp states are no
		 * longer reachable from start. In the insertState example, X gets successors [a, b] and a
		 * gets [a, b]: the repeat comes first, then the next sibling.
		 */
		public void eliminateTempNode(){		
			Vector visitedst = new Vector();
			start.getNonTemps(visitedst);
		}
		
		
	}
	
	/**
	 * Graph state. Scheme states hold their scheme node as value; start, end and the temp pairs
	 * hold none. Successors keep insertion order, which createYattaData relies on when it treats
	 * the first successor specially.
	 */
	private class StateGraphNode{
		private String name;
		private YattaNode value = null;	
		private Vector nextNode = new Vector();		
		private boolean visit = false;
		
		public StateGraphNode(String s){ 
			name = s;
		}
		
		public StateGraphNode(String s , YattaNode y){
			name = s;
			value = y;
		}
		
		public void setNextState(StateGraphNode s){
			nextNode.addElement(s);
		}
		
		public void setValue(YattaNode v){
			value = v;
		}
		
		public void setVisit(boolean v){visit = v;}
				
		public String getName(){
			return name;
		}
		
		public YattaNode getValue(){
			return value;
		}
		
		public Vector getNextNodes(){
			return nextNode;
		}
		
		public boolean isVisited(){ return visit;}
		
		/**
		 * Temp states are recognised only by the name prefix temp, which the pairs made by
		 * insertState carry.
		 */
		public boolean isTempNode(){
			if(name.startsWith("temp")) return true;
			return false;
		}

		/**
		 * Returns the non-temp states reached from this one through temp states only, stopping at
		 * the first non-temp state on each path. c records visited states, so loops from * and +
		 * edges end and each state is returned at most once per shared c.
		 */
		public Vector viaNonTemps ( Vector c){			
			Vector r = new Vector();					
			if(c.contains(this)) return r;
			c.addElement(this);		
			if (!isTempNode()){
				r.addElement(this);
				return r;
			}
			Enumeration e = nextNode.elements();
			
			while(e.hasMoreElements()){
				StateGraphNode sn =(StateGraphNode) e.nextElement();
				r.addAll(sn.viaNonTemps(c));
			}
			return r;		
		}
	
		/**
		 * Rewrites this state's successors before checking c, so a state met twice is rewritten
		 * again, which leaves its already non-temp successors as they are. One c1 is shared by all
		 * successors, so a state reachable along several paths is listed only once, in the order
		 * first found.
		 */
		public void getNonTemps (Vector c){		
			Vector vs = new Vector();
			Vector c1 = new Vector();
			if (!isTempNode()){
				Enumeration e = nextNode.elements();
				while(e.hasMoreElements()){
					StateGraphNode s = (StateGraphNode) e.nextElement(); 
					vs.addAll(s.viaNonTemps(c1));
				}					
				nextNode = vs;
			}				
			if(c.contains(this)) return;
			c.addElement(this);						
			Enumeration e = nextNode.elements();
			while(e.hasMoreElements()){			
				StateGraphNode s =(StateGraphNode) e.nextElement();
				s.getNonTemps(c);
			}
		}
	}	
}
