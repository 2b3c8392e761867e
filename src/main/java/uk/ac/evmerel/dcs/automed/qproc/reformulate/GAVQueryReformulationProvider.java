package uk.ac.evmerel.dcs.automed.qproc.reformulate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import uk.ac.evmerel.dcs.automed.qproc.GQPFormatter;
import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.QProcLogger;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.IQLUtility;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.qproc.iql.SchemeInfo;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.qproc.refo.QueryReformulationException;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.Scheme;
import uk.ac.ic.doc.automed.reps.Transformation;

public class GAVQueryReformulationProvider
{
	protected Logger logger = QProcLogger.getLogger(); 
	protected Schema sourceSchema;
	protected Schema[] targetSchemata;
	protected HashMap viewmap;
	private QueryProcessorConfiguration _qpc;

	//for use by subclasses
	protected GAVQueryReformulationProvider() {}
	
	/**
	 * Constructor.
	 * 
	 * @param srcSchema
	 * @param tarSchemata
	 * @throws QueryReformulationException 
	 */
	
	public GAVQueryReformulationProvider(Schema srcSchema, Schema[] tarSchemata) throws QueryReformulationException
	{
		this(srcSchema,tarSchemata, new QueryProcessorConfiguration());
	}
	
	/**
	 * Constructor.
	 * 
	 * @param srcSchema
	 * @param tarSchemata
	 * @param qpc
	 * @throws QueryReformulationException 
	 */
	
	public GAVQueryReformulationProvider(Schema srcSchema, Schema[] tarSchemata, 
			QueryProcessorConfiguration qpc) throws QueryReformulationException
	{
		_qpc = qpc;
		this.sourceSchema = srcSchema;
		this.targetSchemata = tarSchemata;
		buildViews();
	}
	
	/**
	 * Builds the view map by following the shortest pathways from the source schema to each target schema.
	 */
	protected void buildViews() throws QueryReformulationException 
	{
		try 
		{
			// With no targets the loop makes one empty pass. The map then keeps only the identity
			// definitions built below.
			int ns = targetSchemata.length;
			Schema[][] paths = new Schema[ns][];
			for (int j=0; j<ns; j++)
				paths[j] = sourceSchema.findShortestPath(targetSchemata[j]);
			viewmap = new HashMap();
			//populate LHS of map (get all schemeDNs that could appear in paths to any of the targets)
			populateViewMapLHS(sourceSchema);
			//populate RHS of map
			boolean[] terminated = new boolean[ns];
			boolean all_paths_terminated = false;
			int i=0;
			HashMap toCheckBranching;
			
			//loop through all steps for all targets.
			while (!all_paths_terminated) //while not all paths have terminated 
			{
				toCheckBranching = new HashMap();
				for(int index=0; index<ns; index++)
				{
					if(paths[index].length > i+1)          //if not already finished
					{
						// Paths that share the step paths[index][i] to paths[index][i+1] are
						// deduplicated here. A second path with the same pair gets add() false and
						// is marked terminated for this step only, so each distinct transformation
						// is applied once. terminated is recomputed on every pass.
						HashSet existing = (HashSet)toCheckBranching.get(paths[index][i]);
						if(existing != null)
							terminated[index] = !existing.add(paths[index][i+1]); 
						else
						{
							HashSet tspaths = new HashSet();
							tspaths.add(paths[index][i+1]);
							toCheckBranching.put(paths[index][i], tspaths);
							terminated[index] = false;
						}
					} 
					else
					{
						//this path has terminated
						terminated[index] = true;
					}	
				}
				Schema curSchema;
				//now toCheckBranching contains all the schemas at step i, and the schemas at step i+1 reached from each one
				for (Iterator it = toCheckBranching.keySet().iterator(); it.hasNext();)
				{
					 curSchema = (Schema)it.next(); //this is the schema for which a branch is taking place
					 HashSet pathsToBranch = (HashSet)toCheckBranching.get(curSchema);
					 int npaths = pathsToBranch.size();//this is how many paths are involved in the branching
					 // More than one distinct next schema means the views fork here. Every scheme
					 // cell on curSchema is replaced by a combination over all successors. With a
					 // single successor the schema reference is just renamed.
					 if(npaths > 1)
					 {
						//replace occurrences of sid in viewdefs with (++) nodes.
						Cell vdi;
						for(Iterator it2 = viewmap.values().iterator(); it2.hasNext(); ) 
						{
							vdi = (Cell)it2.next();
							branch(vdi, curSchema, pathsToBranch.toArray());
						}
					 }
					 else
					 {
						//replace refs to curSchema with the name of the other schema
						Cell vdi;
						for(Iterator it2 = viewmap.values().iterator(); it2.hasNext(); ) 
						{
							vdi = (Cell)it2.next();
							changeSchemaRef(vdi, curSchema, (Schema)pathsToBranch.toArray()[0]);
						}
					 }
				}
				all_paths_terminated = true;
				for (int n=0; n<ns; n++)
				{
					if(!terminated[n]) //if not all paths terminated yet
					{
						all_paths_terminated = false;
							// Must run after the branch/rename pass above, which has already moved
							// scheme references to paths[n][i+1]; processTransformation builds its
							// match key with that later schema's name.
							processTransformation(paths[n][i], paths[n][i+1]);
					}
				}
      
				i++;
			}
			
			//unify condition-free parts of the view definitions
			unifyViewDefinitions();
			
				showViewMap();
			
			updateSchemeInfoInViewMap();
		}
		catch(IntegrityException e)
		{
			throw new QueryReformulationException("Exception while building views.", e);
		}
		catch(NotFoundException e)
		{
			throw new QueryReformulationException("Exception while building views.", e);				
		}
	}
	
	
	//dumps the view map
	private void showViewMap() 
	{
		Map.Entry ent;
		logger.finest("-------------------- QUERY REFORMULATOR VIEWMAP ---------------------");
		for (Iterator it = viewmap.entrySet().iterator(); it.hasNext(); )
		{
			ent = (Map.Entry)it.next();
		}
		logger.finest("---------------------------------------------------------------------");
	}
	
	/**
	 * For every scheme in the schema (should be used on source schema), 
	 * add all its DNs to the data structure. Only schema objects of
	 * construct class 1, 2 or 3 are added.
	 */
	private void populateViewMapLHS(Schema schema)
	{
		SchemaObject[] sobjs = schema.getSchemaObjects();
		for(int i=0; i<sobjs.length; i++)
		{
			SchemaObject sobj = sobjs[i];
			int snodesType = sobj.getConstruct().getConstructClass();
			
			// Only construct classes 1, 2 and 3 get entries. checkFinalConstructs tests against
			// the same filter.
			if(snodesType==1
			|| snodesType==3
			|| snodesType==2)
			{				
				String label = sobj.getSchemeNamesString(true);
				// Each scheme is stored under both forms of its name, as two separate cells. Every
				// later rewrite walks all map values, so both copies stay in step. Initially each
				// scheme is defined as itself in the source schema.
				viewmap.put(label, new Cell(5, new SchemeInfo(schema.getName(),label)));
				label = sobj.getSchemeNamesString(false);
				viewmap.put(label, new Cell(5, new SchemeInfo(schema.getName(),label)));
			}
		}
	}
	
	private void unifyViewDefinitions() throws QueryReformulationException
	{ 
		try
		{
			Object[] viewdefs = viewmap.values().toArray();
			for (int i=0; i<viewdefs.length; i++)
			{
				ASG G = new ASG((Cell)viewdefs[i]);
				G.unify();
				((Cell)viewdefs[i]).mimicThisCell(G.root());
			}	
		}
		catch(QProcException e)
		{
			throw new QueryReformulationException("Exception while unifying view definitions.", e);
		}
	}
	
	//for every scheme in the view map, make sure that its scheme info includes a construct and model name.
	private void updateSchemeInfoInViewMap() throws NotFoundException
	{
		Map.Entry ent;
		for (Iterator it = viewmap.entrySet().iterator(); it.hasNext(); )
		{
			ent = (Map.Entry)it.next();
			updateSchemeInfo((Cell)ent.getValue());
		}
	}
	
	private void updateSchemeInfo(Cell node) throws NotFoundException
	{
		// Recursion stops at scheme leaves, so a scheme's children are never visited.
		if(node == null)
			return;
		else if(node.data() instanceof SchemeInfo)
		{
			SchemeInfo si = (SchemeInfo)node.data();
			Schema s = Schema.getSchema(si.getSchemaName());
			
			
			String sidString = si.getSchemeNamesString(false);
			try
			{
				SchemaObject snodes = s.getSchemaObject(sidString);
				Construct cons = snodes.getConstruct();
				si.setConstructName(cons.getName());
				si.setModelName(cons.getModel().getName());
			}
			catch (NotFoundException nfe)
			{
				// A missing scheme is ignored on purpose. Reformulation still proceeds with
				// partial scheme info.
				; //scheme not found in schema: construct and model names stay unset
			}
		}
		else
		{
			updateSchemeInfo(node.l());
			updateSchemeInfo(node.r());
		}
	}
	
	//Find the transformation between s1 and s2 and set the corresponding view definitions:
	private void processTransformation(Schema s1, Schema s2) 
	throws 	NotFoundException, QueryReformulationException {
		Transformation transf = Transformation.getTransformation(s1, s2);
		int action = transf.getActionFrom(s1);
		// Only action codes 2, 5 and 3 change view definitions. Every other action leaves the map
		// untouched.
		if(action == 2 || action == 5 || action==3)
		{
			if (action==3)
			{
				//for renames, get both schemaobjects
				Scheme[] snodes1 = transf.getSchemaObject(s1).getSchemeObjects();
				Scheme[] snodes2 = transf.getSchemaObject(s2).getSchemeObjects();
				
				// Renames pair schemes by position, so both schema objects must list the same
				// number of schemes. Both sides are keyed on s2 because the references have
				// already been moved there.
				for (int i=0; i<snodes1.length; i++)
				{
					//get scheme info s1
					SchemeInfo si1 = new SchemeInfo( s2.getName(), snodes1[i].getRefSchemaObject().getSchemeNamesString(true) );
					SchemeInfo si2 = new SchemeInfo( s2.getName(), snodes2[i].getRefSchemaObject().getSchemeNamesString(true) );
					//get scheme info s2
					//go to all cells with a cons1 node of this type and replace with cons2.
					//nb this probably over-generalises because ALL cells get checked every time.
					Object[] viewdefs = viewmap.values().toArray();
					for(int k = 0; k < viewdefs.length; k++){
						replace(si1, new Cell(5, si2), (Cell)viewdefs[k]);
					}
				}		
				
			}
			else
			{
				SchemaObject snodes = transf.getSchemaObject(s1);
				SchemeInfo con1 = new SchemeInfo( s2.getName(), snodes.getSchemeNamesString(true) );
				String f = transf.getFunction();
				logger.finest("del/con1: "+snodes.getLabel());
				logger.finest("del/con2: "+con1.getSchemeNamesString(false));
				logger.finest("del/con3: "+f);
				Cell con2 = null;
				if(f != null)
				{
					try
					{
						if(f.startsWith("Range"))
						{
							con2 = new ASG(f).root(); 
							// Only range semantics 11, 12 and 13 are accepted. 12 keeps the
							// l().r() subtree of the parsed function, 13 keeps r(), and 11 keeps
							// the whole expression. Any other value throws.
							if(_qpc.getRangeSemantics() == 12)
							{
								con2 = new ASG(con2.l().r()).root();
							} else if(_qpc.getRangeSemantics() == 13)
							{
								con2 = new ASG(con2.r()).root();
							} else if(_qpc.getRangeSemantics() == 11)
							{
								con2 = new ASG(f).root(); 
							} else
								throw new QueryReformulationException("Unexpected functionType: " + _qpc.getRangeSemantics());
							logger.finest("del/con3.5: "+con2);
						}
						else
						{
							con2 = new ASG(f).root(); 
						}
						// Schemes in a parsed function carry no schema name. They are pinned to s2
						// so later steps match them like any other reference.
						replaceNullSchemaRefs(con2, s2.getName());
					}
					catch(ParseException pe)
					{
							throw new QueryReformulationException("Cannot parse query: " + f, pe);
					}
				}
				else
				{
					// With no stored function, the definition falls back to the default query for
					// the configured range semantics.
					con2 = IQLUtility.getDefaultQuery(_qpc.getRangeSemantics());
				}
				//replace occurrences of con1 in viewdefs with con2.
				//nb this probably over-generalises because ALL cells get checked.
				Object[] viewdefs = viewmap.values().toArray();
				for(int k = 0; k < viewdefs.length; k++)
				{
					replace(con1, con2, (Cell)viewdefs[k]);
				}
			}
		}
	}
	

	
	//replaces all scheme names of unspecified schema ref with correct schema ref in n
	private void replaceNullSchemaRefs(Cell n, String correctSName)
	{
		if(n==null)
			return;
		if(n.isScheme())
		{
			SchemeInfo si = (SchemeInfo)n.data();
			if(si.getSchemaName() == null || si.getSchemaName().equals(""))
			{
				si.setSchemaName(correctSName);
			}
		}
		replaceNullSchemaRefs(n.l(), correctSName);
		replaceNullSchemaRefs(n.r(), correctSName);
	}
	
	//replaces occurrences of si1 with q in n
	private void replace(SchemeInfo si1, Cell q, Cell n)
	{
		if(n == null)
			return;
		if(!n.isScheme())
		{
			//check branches
			replace(si1, q, n.l());
			replace(si1, q, n.r());
		}
		else
		{
			//check n
			SchemeInfo si2 = (SchemeInfo)n.data();
			if(si2.equals(si1))
			{
				logger.finest("equal: " + si2.getSchemeNamesString(true) + " and " + si1.getSchemeNamesString(true));
				logger.finest("si, q, root: " + si1.getSchemeNamesString(true) + ", " + new ASG(q) + ", " + new ASG(n));
				logger.finest("replace: changing " + new ASG(n) + " to " + new ASG(q));
				// Overwrites the matched leaf in place. Cells sharing this node see the change.
				n.mimicThisCell(q);
			}	
		}
	}
	
	//if n is a scheme whose schema reference is s1, change that reference to s2; otherwise check its branches
	private void changeSchemaRef(Cell n, Schema s1, Schema s2) throws NotFoundException
	{
		if(n == null)
			return;
		if(!n.isScheme())
		{
			changeSchemaRef(n.l(), s1, s2);
			changeSchemaRef(n.r(), s1, s2);
		}
		else
		{
			//check n
			SchemeInfo si = (SchemeInfo)n.data();
			// Schema.getSchema throws NotFoundException for an unknown schema name. That ends the
			// whole build.
			Schema oldref = Schema.getSchema(si.getSchemaName());
			if(oldref.equals(s1))
			{
				n.setData(new SchemeInfo(s2.getName(), si.getSchemeNamesString(false)));
			}
		}
	}
	
	/*
	 * Requires: the transformation between s1 and s2 from the original pathway on this branch 
	 * results in multiple paths to targets. This method should only be called once on any schema 
	 * at any level beyond the initial level on this branch.
	 * 
	 * Only check scheme schemas because the same scheme should only occur in one schema at a time.
	 */
	private void branch(Cell n, Schema s1, Object[] s2s) throws NotFoundException, QueryReformulationException
	{
		if(n == null)
			return;
		if(!n.isScheme())
		{
			branch(n.l(), s1, s2s);
			branch(n.r(), s1, s2s);
		}
		else if(n.isScheme())
		{
			//check n
			SchemeInfo si = (SchemeInfo)n.data();
			Schema oldref = Schema.getSchema(si.getSchemaName()); 
			// All view definitions are walked, so schemes that already point at another schema,
			// on a path that has diverged or at another fork of this step, are left as they are.
			if(!oldref.equals(s1))
			{
				return;
			}
			
			//for all target schemas: refer to the scheme in that schema and combine the references
			String sbf = si.getSchemeNamesString(false);
			Cell first = new Cell(5, new SchemeInfo(((Schema)s2s[0]).getName(), sbf)); 
			Cell second;
			// Builds a left-nested chain of binary applications. For successors [A,B,C] it gives
			// f(f(A,B),C), where f is the IQL_function property or "choose" for ident steps, and
			// "(++)" otherwise. The successors come from HashSet.toArray, so their order is
			// unspecified.
			for(int i = 1; i < s2s.length; i++)
			{
				second = new Cell(5, new SchemeInfo(((Schema)s2s[i]).getName(), sbf));
				Transformation trans = Transformation.getTransformation(s1, (Schema)s2s[i]);
				logger.finest("Transformation from " + s1.getName() + " to " + ((Schema)s2s[i]).getName());
				//if ident use the IQL function property (default choose), otherwise use append++:
				if(trans.getActionNameFrom(s1).equals("ident"))
				{
					logger.finest("  Action: ident");
					try
					{
						first = new Cell(new Cell(new Cell(8, trans.getProperty("IQL_function")), first), second);
						logger.finest("    Using PROPERTY_IQL_FUNCTION: " + trans.getProperty("IQL_function"));
					}
					catch(NotFoundException nfe)
					{
						first = new Cell(new Cell(new Cell(8, "choose"), first), second);
						logger.finest("    Using PROPERTY_IQL_FUNCTION_DEFAULT_VALUE: choose");
					}
				}
				else
				{
					logger.finest("  Action: not an ident, using append."); 
					first = new Cell(new Cell(new Cell(8, "(++)"), first), second);
				}
			}
			//replace node with the combination of all the schemes
			n.mimicThisCell(first);
		}
	}
	
	

	public void reformulate(ASG originalQuery, QueryProcessorConfiguration qpc) throws QueryReformulationException
	{
		LinkedList queue = new LinkedList();
		// Breadth-first walk over the query. Each scheme leaf is replaced by a copy of its view
		// definition, so the map itself is never altered. The replaced subtree is not queued, so
		// definitions are not expanded twice.
		for (queue.add(originalQuery.root()); !queue.isEmpty(); )
		{
			Cell qnode = (Cell)queue.removeFirst(); 
			if(qnode.isScheme())
			{
				//get entry from viewmap
				String label = ((SchemeInfo)qnode.data()).getSchemeNamesString(false);
				Cell def = (Cell)viewmap.get(label);
				if(def != null)
				{
					qnode.mimicThisCell(def.copyOfGraph());
				}
				else 
				{
					// Lists the source schema before failing, to show which schemes exist. A
					// scheme missing from the map aborts the whole reformulation.
					sourceSchema.listSchema();
					String msg = "Scheme " + qnode.text() + " not present in queried schema.";
					throw new QueryReformulationException(msg);
				}
			}	
			else {
				if (qnode.l() != null)
					queue.add(qnode.l());
				if (qnode.r() != null)
					queue.add(qnode.r());
			}
		}
	}
	
	
	public void finalize()
	{
		viewmap = null;
	}
	
	/*
	 * Test method: reports view map keys that are not final constructs of the source schema.
	 */
	private void checkFinalConstructs()
	{
		boolean allFound = true;
		Schema sSchema = sourceSchema;
		// Requires at least one target schema. Only the first target is printed, while the keys
		// are checked against the source schema alone.
		Schema sDist = targetSchemata[0];
		print("-------Testing if all source schema objects are covered by the LAV views-----");
		print("Source Schema Name: " + sSchema.getName());
		print("Target Schema Name: " + sDist.getName());
		SchemaObject sobjs[] = sSchema.getSchemaObjects();
		Set snodes = new HashSet();
		for(int i=0; i<sobjs.length; i++)
		{
			String label = sobjs[i].getSchemeNamesString(true);
			String sid = sobjs[i].getSchemeNamesString(false);
			int snodesType = sobjs[i].getConstruct().getConstructClass();
			if(snodesType==1
			 ||snodesType==3
			 ||snodesType==2)
			{	
				snodes.add(label);
				snodes.add(sid);
			}	
		}
		Iterator it = viewmap.keySet().iterator();
		String key;
		print("---Non-final constructs in GAV View Map----");
		while (it.hasNext())
		{
			key = (String)it.next();
			if(!snodes.contains(key))
			{
				allFound = false;
				print(key);
			}
		}
		if(allFound)
			print("All constructs found.");
		print ("---------Testing complete-----------");
	}
	
	
	private static void print(Object string) {
		System.out.println( string );
	}
	
	/*
	 * Testing GAVQueryReformulationProvider
	 */
	
	public static void main(String[] args) throws Exception
	{
		StreamHandler handler = new StreamHandler(System.out, new GQPFormatter()); 
		handler.setLevel(Level.FINEST);
		GAVQueryReformulationProvider gvqrp;
		
		gvqrp = new GAVQueryReformulationProvider(Schema.getSchema("s1sp"), new Schema[]{Schema.getSchema("s1")});
		// The handler is attached after construction, so logging from the view build is not shown
		// through it.
		gvqrp.logger.addHandler(handler);
		gvqrp.checkFinalConstructs();
		
		gvqrp = new GAVQueryReformulationProvider(Schema.getSchema("s1"), new Schema[]{Schema.getSchema("s1sp")});
		gvqrp.logger.addHandler(handler);
		gvqrp.checkFinalConstructs();
		
		gvqrp = new GAVQueryReformulationProvider(Schema.getSchema("s2sp"), new Schema[]{Schema.getSchema("s2")});
		gvqrp.logger.addHandler(handler);
		gvqrp.checkFinalConstructs();
		
		gvqrp = new GAVQueryReformulationProvider(Schema.getSchema("s3sp"), new Schema[]{Schema.getSchema("s3")});
		gvqrp.logger.addHandler(handler);
		gvqrp.checkFinalConstructs();
	}
}
