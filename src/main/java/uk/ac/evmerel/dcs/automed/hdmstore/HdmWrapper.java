package uk.ac.evmerel.dcs.automed.hdmstore;

import java.util.ArrayList;
import java.util.LinkedList;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.AccessMethod;
import uk.ac.ic.doc.automed.reps.Protocol;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.wrappers.AutoMedQuery;
import uk.ac.ic.doc.automed.wrappers.AutoMedResult;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapperFactory;
import uk.ac.ic.doc.automed.wrappers.DataSourceException;
import uk.ac.ic.doc.belvirix.qproc.QuerySubGoal;

public class HdmWrapper extends AutoMedWrapper {
	HdmStore hdmStore;
	private static final String HDM_PROTOCOL_NAME="hdm";	

	
	//register the wrapper
	static{
		// Runs once when the class loads and registers this wrapper under the "hdm" protocol. The
		// class name passed to class$ must match this class's package and name.
		AutoMedWrapper.registerWrapper(class$("uk.ac.evmerel.dcs.automed.hdmstore.HdmWrapper"),
				Protocol.assertProtocol(HDM_PROTOCOL_NAME), "uk.ac.evmerel.dcs.automed.hdmstore.HdmWrapper", null);	
	}
	
	HdmWrapper(){
		super();
	}
	
	/**
	 * Constructor
	 * @param am
	 * @param password
	 * @throws DataSourceException
	 */
	public HdmWrapper(AccessMethod am,String password) throws DataSourceException{
		super();
		this.am = am;
		
        //If the password is null, it means we need to look one up.
        if (password == null){
        	this.password = am.getPassword();
        }else{
            this.password = password;
        }
        
        this.url = am.getURL();
        this.s = am.getSchema();
        this.username = am.getUsername();
        this.driver = am.getDBDriver();
        
        this.awf = getDefaultWrapperFactory();
        
        // connect() reads am, so am must be assigned first. connect() also replaces the s set
        // above with the schema looked up by name.
        connect();
        
        cacheWrapper() ;
	}
	
	/**
	 * get the name of the schema and make a connection
	 * to the HDM store for that schema
	 */
	protected void connect() {
		String schemaName = am.getSchema().getName();
		// This local shadows the field. The field is only assigned through setHdmStore.
		HdmStore hdmStore = new HdmStore();
		hdmStore.connect(schemaName, password);
		// Must come before setSchema, whose not-found branch logs through hdmStore.debug.
		setHdmStore(hdmStore);
		setSchema(schemaName);
	}
	
	/**
	 * Perform an IQL query on the HDMStore
	 * @param iql ASGNode
	 * @return ASGNode
	 * @throws DataSourceException
	 */
	public ASG executeIQL(ASG iql) throws DataSourceException {
		Cell result = null;
		LowLevelWrapperHdm llw = new LowLevelWrapperHdm(hdmStore);
		
		try {
			String query = iql.root().text().trim();
			
			//trim any leading schema name, the llw 
			//assumes there is no string before the indicator
			int braLoc = query.indexOf(':');
			if (braLoc != -1)
				if (braLoc < query.length()-1)
					query = query.substring(braLoc+1);
			
			// Any failure here, including an unknown type, is reported as the same
			// DataSourceException message.
			LinkedList iqlResult = llw.query(s.getName(),query);
			ASG res = EdgeElement.toASG(iqlResult);
			return res;
		} 
		catch (Exception ex) { throw new DataSourceException("Failed to execute the IQL query");}
		
	}
	
	/**
	 * Perform a non-IQL query on the hdmStore
	 * UNDER CONSTRUCTION
	 */
	public AutoMedResult executeLocalQuery(AutoMedQuery arg0)
			throws DataSourceException {
		return null;
	}
	
	/**
	 * called by the connect method to set the class
	 * variable hdmStore
	 * @param hs
	 */
	public void setHdmStore(HdmStore hs) {
		hdmStore=hs;
	}
	
	/**
	 * called by the connect method to set the class
	 * variable s
	 * @param name
	 */
	public void setSchema(String name) {
		try {
			s = Schema.getSchema(name);
			
		} catch (NotFoundException e) {
			hdmStore.debug.msg("Couldnt find a schema called "+name);
		}
	}

	/**
	 * perform an IQL insert into the HdmStore
	 * @param asg
	 * @return boolean
	 * @throws DataSourceException
	 */
	public boolean insertIQL(ASG asg) throws DataSourceException {
		//set the type of the item the insert is about
		//returns the top-level edges/nodes
		String typeName = (String)asg.root().r().data();
		// 110 selects the node branch below and 101 the edge branch. The type counts as an edge
		// only when edgeTypeExists reports it.
		int nodeOrEdge = 110;
		
		if (hdmStore.edgeTypeExists(typeName))
			nodeOrEdge=101;
		
		if (!validQuery(asg))
			return false;
		
		//add the edge to its corresponding table
		// if it doesnt already exist
		ArrayList edges = ASG.fromASGList(asg.root().l().r());
		// Stops at the first failed add and returns false. Items added earlier in the list stay in
		// the store.
		for (int i = 0; i<edges.size(); i++) {
			Cell edge = (Cell)edges.get(i);
			ArrayList values = ASG.fromASGTuple(edge);
			if (nodeOrEdge==110) {
				// Only the first tuple element is used as the node value.
				Cell node = (Cell)values.get(0);
				// Existing nodes are skipped, so duplicates in the input are not an error.
				if (!hdmStore.nodeExists(typeName,node.text())){
					boolean added = hdmStore.addNode(typeName,node.text());
					hdmStore.debug.msg("inserted "+node.text());
					if (!added)
						return false;
				}
				hdmStore.debug.msg("done "+node.text());
			}
			else {
				String[] edgeValues = new String[values.size()];
				for (int x = 0; x < values.size(); x++) {
					Cell n = (Cell)values.get(x);
					edgeValues[x] = n.text();
				}
				Edge e = new Edge(typeName,edgeValues);
				// Duplicate edges are detected by comparing edgeValueAsString.
				if (!hdmStore.edgeInstanceExists(typeName,e.edgeValueAsString())) {
					hdmStore.debug.msg("edge gonna be added");
					if (!hdmStore.addEdge(e))
						return false;
				}
				else
					hdmStore.debug.msg("edge already exists "+e.edgeValueAsString());
			}
		}
		return true;
	}	
	
	/**
	 * Perform an IQL delete from the HdmStore.
	 * Deleting an edge just removes rows from its
	 * table, deleting a node removes
	 * rows from its table AND any edges in which that node
	 * appears.  Cascading deletes on the constraints handle
	 * the removal of node spans in node edges
	 * @param asg
	 * @return boolean
	 * @throws DataSourceException
	 */
	public boolean deleteIQL(ASG asg) throws DataSourceException {
		String typeName = (String)asg.root().r().data();
		int nodeOrEdge = 110;
		if (hdmStore.edgeTypeExists(typeName))
			nodeOrEdge = 101;
		
		if (!validQuery(asg))
			return false;
		
		ArrayList edges = ASG.fromASGList(asg.root().l().r());
		// As with insert, the first failed delete returns false, and items already deleted stay
		// removed.
		for (int i = 0; i<edges.size(); i++) {
			Cell edge = (Cell)edges.get(i);
			ArrayList values = ASG.fromASGTuple(edge);
			if (nodeOrEdge==110) {
				Cell node = (Cell)values.get(0);
				// Nodes that are not present are skipped rather than treated as failures.
				if (hdmStore.nodeExists(typeName,node.text())){
					boolean deleted = hdmStore.deleteNode(typeName,node.text());
					hdmStore.debug.msg("deleted "+node.text());
					if (!deleted)
						return false;
				}
				hdmStore.debug.msg("done "+node.text());
			}
			else {
				String[] edgeValues = new String[values.size()];
				for (int x = 0; x < values.size(); x++) {
					Cell n = (Cell)values.get(x);
					edgeValues[x] = n.text();
				}
				Edge e = new Edge(typeName,edgeValues);
				// Missing edges are skipped and only logged.
				if (hdmStore.edgeInstanceExists(typeName,e.edgeValueAsString())) {
					hdmStore.debug.msg("edge gonna be deleted");
					if (!hdmStore.deleteEdge(e.type(),e.edgeValueAsString()))
						return false;
				}
				else
					hdmStore.debug.msg("edge wasnt there "+e.edgeValueAsString());
			}
		}
		return true;
	}
	
	/**
	 * validQuery checks that ASGs supplied to 
	 * the IQL insert/delete methods are syntactically correct
	 * returns true if the query is as expected, false otherwise
	 * The handled IQL looks like :
	 * Apply(<subtraction function>,Apply(List,<list of tuples to remove>),<name of edge/node to remove from>)
	 * @param asg
	 * @return boolean
	 */
	public boolean validQuery(ASG asg) {
		if (!asg.root().isApply())
			return false;
		Cell c1 = asg.root().l();
		if (!c1.isApply())
			return false;
		Cell f = c1.l();
		if (!f.isFunction())
			return false;
		if (!"sub".equals(f.data()))
			return false;
		Cell nt = asg.root().l().r();	//name/tuples
		if (!nt.representsList())
			return false;
		Cell sc = asg.root().r();
		if (!sc.isScheme())
			return false;
		String scheme = (String)sc.data();
		// The target scheme must already be a known edge or node type in the store.
		if ((!hdmStore.edgeTypeExists(scheme)) && (!hdmStore.nodeTypeExists(scheme)))
			return false;
		return true;
	}
	
	protected AutoMedWrapperFactory getDefaultWrapperFactory() {
		return new HdmWrapperFactory();
	}

	public String getProtocolName() {
		return HDM_PROTOCOL_NAME;
	}

	public void getSODefinition(QuerySubGoal arg0)
			throws DataSourceException {
		
		
	}

	static Class hdmWrapperClass;
	/**
	 * Looks the class up once and reuses the cached Class after that. A missing class is rethrown
	 * as NoClassDefFoundError with the original cause attached.
	 */
	static Class class$(String s) {
	      try {
	            Class class1;
	            if(hdmWrapperClass == null) {
	            	class1 = Class.forName(s);
	            	hdmWrapperClass = class1;
	            } else {
	            	class1 = hdmWrapperClass;
	        }
	        return class1;
	      } catch(ClassNotFoundException classnotfoundexception) {
	          throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
	      }
	  }
}
