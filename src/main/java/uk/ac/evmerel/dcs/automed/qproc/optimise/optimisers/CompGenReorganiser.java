package uk.ac.evmerel.dcs.automed.qproc.optimise.optimisers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.SchemeInfo;

/**
 * Regroups the generators of each comprehension by the schema name of their source, so that
 * several generators over one schema become a single generator over an inner comprehension.
 */
public class CompGenReorganiser extends Optimiser{

	/**
	 * Set by reorganiseComp when some group gets more than one qualifier; reset only at the start
	 * of optimise.
	 */
	private boolean hadEffect;
	
	/**
	 * For help traverse ASG and get all schemes in a subtree.
	 * @param cell the root of subtree
	 * @param schemeList the list to which all schemes found during the traversal are added
	 */
	private void getSchemes(Cell cell, LinkedList schemeList) {
		// Null children end the recursion, so a missing branch contributes no schemes.
		if(cell!=null){
			// A scheme is collected as a leaf; its children are not searched.
			if (cell.isScheme()) {
				schemeList.add(cell);
			} else {
				getSchemes(cell.l(), schemeList);
				getSchemes(cell.r(), schemeList);
			}
		}
	}
	
	/**
	 * @param cell the root of subtree
	 * @return if only one schemaName exists, return the schemaName; return "-1" if the subtree refers to more than 1 datasource of {@link SchemeInfo}, and "-2" if it contains no schemes
	 */
	private String dsCount(Cell cell){
		LinkedList<Cell> schemeList = new LinkedList<Cell>();
		getSchemes(cell, schemeList);
		// An empty list means the subtree has no schemes and gives "-2".
		if(!schemeList.isEmpty()){
			String schemaName = ((SchemeInfo)schemeList.getFirst().data()).getSchemaName();
			for(Cell c : schemeList){
				SchemeInfo si =  (SchemeInfo)c.data();
				// One differing schema name is enough to return "-1" at once.
				if(!si.getSchemaName().equals(schemaName)){
					logger.finest("Subtree contains more than 1 datasources: " + new ASG(cell));
					return "-1";
				}
			}
			return schemaName;
		}
		return "-2";  
	}

	/** Create a new Generator for optimised query, newly created Generator is looks like:
	 *  Gen {y,z} (Comp (Gen primes.Person.ssn primes.Person) & (Gen primes.Person.type <<100144>>primes.Student))
	 * @param vars the variables bound by the grouped qualifiers
	 * @param qualList the grouped qualifiers
	 * @param comprehensionType the comprehension constructor to use
	 * @return the single qualifier if there is only one, otherwise the new generator
	 */
	private Cell createNewGen(ArrayList vars, ArrayList qualList, String comprehensionType){
		// A group of one keeps its bare qualifier instead of being wrapped in a new generator.
		if (qualList.size()==1)
			return (Cell) qualList.get(0);
		logger.finest("new1: " + vars);
		for (int i=0; i<qualList.size(); i++)
			logger.finest("qual: " + new ASG((Cell)qualList.get(i)));
		Cell head = createNewHead(vars);
		Cell comps = createNewComp(head, qualList,comprehensionType);
		//Copy Comp, comps has no sister cells
		logger.finest("new2: " + new ASG(comps));
		try{
			// "Gen $x $y" parses as (Gen $x) $y, so l().r() is the pattern slot and r() the source
			// slot.
			Cell generator = new ASG("Gen $x $y").root();
			// A copy, because the same head cell already ends the chain in comps.
			generator.l().set_r(head.copyOfGraph());
			generator.set_r(comps);
			return generator;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**create a new head of a comprehension for example head might look like: {x,y}, x,y are distinct variables from qualifiers of a comprehension 
	 * @param list ArrayList of variable names
	 * @return the cell representing a list of variables
	 */
	private Cell createNewHead(ArrayList list){
		// Removes duplicates and keeps first-seen order, e.g. [x, y, x] gives "{x,y}"; an empty
		// list gives "{}".
		ArrayList list1 = new ArrayList();
		for(int i=0; i<list.size(); i++){
			if(!list1.contains(list.get(i)))
				list1.add(list.get(i));
		}
		String x = "{";
		for(int i=0; i<list1.size(); i++){
			x += (String)list1.get(i);
			if(i<list1.size()-1)
				x += ",";
		}
		x += "}";		
		try{
			Cell head = new ASG(x).root();
			return head;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/** This method is for creating a chain of comprehensions, one per qualifier.
	 * Each Comp holds one qualifier and the next Comp of the chain, except for the 
	 * final Comp whose right side is the given head.
	 * @param head the head of the final Comp, which looks like this: {x,y}
	 * @param quals the list of qualifiers to be joined in a chain
	 * @return the top Comp of the chain; all other comps are accessible from this one
	 */
	
	private Cell createNewComp(Cell head, ArrayList quals, String comprehensionType){
		try{
			// Each comprehension parses as (C $x) $y: l().r() holds the qualifier and r() the rest
			// of the chain.
			Cell comps = new ASG(comprehensionType+" $x $y").root();
			Cell current_comps = comps;
			for (int i=0; i<quals.size(); i++)
			{
				// Qualifiers are copied so the new chain shares no qualifier cells with the query
				// they came from.
				Cell theQualifier = ((Cell)quals.get(i)).copyOfGraph();
				current_comps.l().set_r(theQualifier);
				// The head is attached uncopied. With an empty quals list the loop never runs and
				// the $x and $y placeholders remain.
				if (i==quals.size()-1) 
					current_comps.set_r(head);//head
				else 
				{
					current_comps.set_r(new ASG(comprehensionType+" $x $y").root());
					current_comps = current_comps.r();
				}
			}
			comps.setOptimisationAnnotation(11);
			return comps;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns variable names in left-to-right order, duplicates kept; any other leaf contributes
	 * nothing.
	 */
	private ArrayList getAllVariableFromCell(Cell x){
		ArrayList all = new ArrayList();
		if (x.isVarOrSysVar()){
			all.add(x.text());
			return all;
		}
		else if (x.isApply()){
			all.addAll(getAllVariableFromCell(x.l()));
			all.addAll(getAllVariableFromCell(x.r()));
		}
		return all;
	}
	
	/** This is the main method of forming new optimised query, this method does following:
	 * it groups the generators of the comprehension by their data source, collecting the variables
	 * they bind with {@link #getAllVariableFromCell(Cell)}; <br>
	 * it attaches each predicate to every group binding all of its variables; <br>
	 * it builds one new generator per group using {@link #createNewComp(Cell, ArrayList, String)}; <br>
	 * mimic of cell is called to transform the original query into new one.
	 * 
	 * @param cell
	 * @param comprehensionType
	 * @return true if the comprehension was reorganised
	 */
	private boolean reorganiseComp(Cell cell,String comprehensionType){	
		if (!cell.representsComprehension())
			return false;
		logger.finest("CompGen: " + new ASG(cell));
		// var maps each schema name to the pattern variables of its generators, duplicates
		// included.
		HashMap m = new HashMap();			// schema name -> qualifiers
		HashMap var = new HashMap();
		// Keeps schema names in first-seen order, since HashMap iteration order is unspecified.
		ArrayList keyList = new ArrayList();
		// Generators without a single schema, and predicates that fit no group; they stay at the
		// outer level.
		ArrayList finalQuals = new ArrayList();
		
		Cell tail;
		// separate the different qualifier into one different ArrayList.
		for (tail=cell; tail.continuesChainOf(cell); tail=tail.r()){//comprehension chain
			Cell qual = tail.l().r();//qualifier
			logger.finest("Qualifier: " + new ASG(qual));
			
			if (qual.representsGenerator()) {		//Gen v_x q_x
				String key = null;
				if (qual.r().isScheme())		// Gen v_x <<s>>		(is scheme)
					key = ((SchemeInfo)qual.r().data()).getSchemaName();
				else						// Gen v_x q_x
					key = dsCount(qual.r());
					
				logger.finest("Qualifier schema name: " + key);
				// Mixed-source or scheme-less generators are optimised on their own and left
				// ungrouped.
				if (key.equals("-1")|| key.equals("-2") ) {
					optimise(tail.l().r());
					finalQuals.add(tail.l().r());
					continue;
				}
				else {
					if (m.containsKey(key)) {
						ArrayList x = (ArrayList)m.get(key);
						x.add(qual);
						ArrayList y = (ArrayList)var.get(key);
						y.addAll(getAllVariableFromCell(qual.l().r()));
					}
					else {
						ArrayList x = new ArrayList();		// new generator and its associated qualifiers
						x.add(qual);
						m.put(key, x);
						ArrayList y = new ArrayList();
						y.addAll(getAllVariableFromCell(qual.l().r()));
						var.put(key, y);
						keyList.add(key);
					}
				}
				logger.finest("genMap: " + m);
			}
		}
		logger.finest("keylist: "+ keyList.size() + " " +keyList);
		// With zero or one schema there is nothing to split, and the query is left unchanged.
		if (keyList.size()<=1)
			return false;

		// After this loop tail is the head again, which line 260 reuses.
		tail = cell;
		// deal with predicates in the query. 
		for (; tail.continuesChainOf(cell); tail=tail.r()){//comprehension chain
			Cell qual = tail.l().r();//qualifier
			if (qual.representsFunction()){
				
				ArrayList allVar = getAllVariableFromCell(qual);
				boolean ifadd = true;
				for (int i=0; i<keyList.size(); i++){
					// A predicate goes into every group whose variables cover all of its own, so
					// it can be duplicated. A predicate without variables goes into every group. A
					// predicate that no group covers stays outside.
					if (((ArrayList) var.get((String)keyList.get(i))).containsAll(allVar)){
						((ArrayList) m.get((String)keyList.get(i))).add(qual);
						ifadd = false;
						logger.finest("True: " + new ASG(tail));
						logger.finest("" + var.get((String)keyList.get(i)));
						logger.finest("" + allVar);
					}
					else{
						logger.finest("False: " + new ASG(tail));
						logger.finest("" + var.get((String)keyList.get(i)));
						logger.finest("" + allVar);
					}
				}
				if (ifadd)
					finalQuals.add(qual);//qual		
			}
		}
		for (int i=0; i<finalQuals.size(); i++)
			logger.finest("list: " + new ASG((Cell)finalQuals.get(i)));
		
		ArrayList newQuals = new ArrayList();
		//here is to form the new optimised query
		for (int i=0; i<keyList.size(); i++){
			ArrayList tempList = (ArrayList) m.get((String)keyList.get(i));
			if (tempList.size()>1){
				newQuals.add(createNewGen((ArrayList) var.get((String)keyList.get(i)), tempList,comprehensionType));
				hadEffect = true;
			}
			else{
				newQuals.add((Cell)tempList.get(0));
				if (!hadEffect)
					hadEffect = false;
			}
		}
		
		// Ungrouped generators were added in the first pass and predicates in the second, so all
		// of these come after the grouped generators.
		newQuals.addAll(finalQuals);
		Cell newCell = createNewComp(tail, newQuals,comprehensionType);
		// Rewrites the cell in place, so parents keep their reference to it.
		cell.mimicThisCell(newCell);
		return hadEffect;
	}
	
	/*Recursive version*/
	boolean optimiseHelp(Cell cell) {		
		if (cell.representsComprehension()){
			// Subqueries in generator sources and member arguments are reorganised before the
			// enclosing comprehension.
			Cell chain = cell;
			for (; chain.continuesChainOf(cell); chain=chain.r()){//The chain of comprehensions.
				Cell qual = chain.l().r();//qualifier
				if (qual.representsGenerator())						//Gen x t
					optimiseHelp(qual.r());							
				else if (qual.representsFunction("member",2))		//member x t
					optimiseHelp(qual.l().r());						
				else if (qual.representsFunction("not",1) && qual.r().representsFunction("member",2))	//not (member x t)
					optimiseHelp(qual.r().l().r());
				else if (qual.representsFunction("not",3) && qual.l().l().r().text().equals("member")) // not ( Function @X List)
					optimiseHelp(qual.l().r());
			}
			if (chain.isCompHead())		// a comprehension standing as the head is reorganised on its own
				optimiseHelp(chain);
			// The rebuilt chain uses the same comprehension kind as the original.
			if (cell.representsListComprehension())	
				reorganiseComp(cell,"LComp");			
			else if (cell.representsBagComprehension())			
				reorganiseComp(cell,"BComp");			
			else if (cell.representsSetComprehension())			
				reorganiseComp(cell,"SComp");
			else
				throw new RuntimeException("Unexpected.");
		} else if (cell.isApply()) {
			optimiseHelp(cell.l());
			optimiseHelp(cell.r());
		}
		return hadEffect;
	}

	/**the main method
	 *  Groups the generators of every comprehension in the subtree by data source.
	 *  @param cell
	 *  @return true if any comprehension was reorganised
	 */
	boolean optimise(Cell cell){
		// Reset so the result reflects only this call.
		hadEffect =false;
		optimiseHelp(cell);
		if (hadEffect)
			logger.fine("CompGen had effect.\n" + new ASG(cell));
		return hadEffect;
	}
	
}
