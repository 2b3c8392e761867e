package uk.ac.evmerel.dcs.automed.qproc.iql;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.QProcLogger;
import uk.ac.ic.doc.automed.reps.PersistentKey;
import uk.ac.ic.doc.automed.reps.PersistentObject;

/**
 * Wraps a graph of Cells reached from root; the persistent key and attributes come from the root
 * cell.
 */
public class ASG implements PersistentObject, Serializable
{
	protected static Logger logger = QProcLogger.getLogger();

	/** The root of the graph. */
	protected Cell root;

	/** Used for doing bookkeeping. */
	static long asgCreated = 0;
	static long asgDestroyed = 0;

	/** The 'collection size' of collections built by toASGList() and toASGCollection():
	 *  the number of items, multiplied by the tuple arity if the items are tuples.
	 */
	private long collectionSize;

	private static final int MAX_INDENT = 40;
	/**
	 * Slot i holds i spaces for i below MAX_INDENT; the last slot is 38 spaces plus '+', so deeper
	 * levels print as 38 spaces and '+'.
	 */
	private static final String[] indents = new String[MAX_INDENT + 1];
	static
	{
		StringBuffer s = new StringBuffer();
		for(int i = 0; i < MAX_INDENT; i++)
		{
			indents[i] = s.toString();
			s.append(' ');
		}
		indents[MAX_INDENT] = indents[MAX_INDENT - 2] + '+';
	}

	// ------------------------ constructors -----------------------------------

	/**
	 * Protected constructor; the caller is responsible for setting the root.
	 */
	protected ASG()
	{
		asgCreated++;
	}

	/**
	 * Creates a new ASG. The newly created object will contain a graph that contains some data
	 * existing in a graph connected to the <code>Cell</code> parameter. This method will create
	 * a deep copy of the graph connected to the <code>Cell</code>, so that the newly
	 * created ASG object version is completely decoupled from any graph that might be reachable
	 * from the <code>Cell</code>.
	 * @param root The root of the graph to be referenced by the newly created ASG object.
	 */
	public ASG(Cell root)
	{
		// Deep copy, so later edits to the caller's graph cannot reach this ASG and edits here
		// cannot reach the caller.
		this.root = root.copyOfGraph();
		asgCreated++;
	}

	/**
	 * Creates a new ASG by parsing a source string.
	 * @param text The source string to parse.
	 * @throws ParseException If an error occurs whilst parsing.
	 */
	public ASG(String text) throws ParseException
	{
		try
		{
			// Any failure, lexer or parser, becomes a ParseException carrying the source text; the
			// creation count rises only when parsing succeeds.
			QParser qparser = new QParser(new QLexer(new StringReader(text)));
			root = (Cell) qparser.parse().value;
			asgCreated++;
		}
		catch(Exception ex)
		{
			throw new ParseException("Cannot parse: " + text + "\n\tReason: " + ex.getMessage());
		}

	}

	/**
	 * Creates a new ASG by reading and parsing a file.
	 * @param file The file to parse.
	 */
	public ASG(File file) throws FileNotFoundException
	{
		try
		{
			// Parse failures here are printed, not thrown, so root stays null and the creation
			// count is unchanged.
			QParser qparser = new QParser(new QLexer(new FileInputStream(file)));
			root = (Cell) qparser.parse().value;
			asgCreated++;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Constructs an ASG representing a list. If the list contains tuples, it is assumed that
	 * all these tuples have the same 'arity'.
	 *  
	 * @param items an ArrayList containing the Cells for the items of the list
	 * @return ASG
	 */
	public static ASG toASGList(ArrayList items)
	{
		// build the list
		Cell listASG = new Cell(6, "Nil");
		// Built from the last item back, so item 0 ends at the head: [a,b] becomes (Cons a) ((Cons
		// b) Nil). The item cells are linked in, not copied.
		for(int i = items.size() - 1; i >= 0; i--)
		{
			listASG = new Cell(new Cell(new Cell(6, "Cons"), (Cell) items.get(i)), listASG);
		}

		ASG o = new ASG();
		o.root = listASG;

		// Handled separately because calculateSize reads item 0.
		if(items.size() == 0)
			o.collectionSize = 0;
		else
			o.collectionSize = calculateSize(items);

		return o;
	}

	/**
	 * Constructs an ASG representing a collection. If the collection contains tuples, it is assumed that
	 * all these tuples have the same 'arity'.
	 *  
	 * @param items an ArrayList containing the Cells for the items of the list
	 * @param contype the type of the resulting collection :
	 * one of 'List', 'Bag' or 'Set'
	 * @return ASG
	 */
	public static ASG toASGCollection(ArrayList items, String contype)
	{
		// build the collection
		String CONS;
		Cell listASG;

		// contype must be exactly "List", "Set" or "Bag"; anything else throws.
		if(contype.equals("List"))
		{
			CONS = "Cons";
			listASG = new Cell(6, "Nil");
		}
		else if(contype.equals("Set"))
		{
			CONS = "SCons";
			listASG = new Cell(6, "SNil");
		}
		else if(contype.equals("Bag"))
		{
			CONS = "BCons";
			listASG = new Cell(6, "BNil");
		}
		else
			throw new RuntimeException("Unexpected collection type " + contype);

		for(int i = items.size() - 1; i >= 0; i--)
		{
			listASG = new Cell(new Cell(new Cell(6, CONS), (Cell) items.get(i)), listASG);
		}

		ASG o = new ASG();
		o.root = listASG;

		if(items.size() == 0)
			o.collectionSize = 0;
		else
			o.collectionSize = calculateSize(items);

		return o;
	}

	/**
	 * Constructs an ASG representing a tuple.
	 *  
	 * @param items an ArrayList containing the Cells for the components of the tuple
	 * @return ASG
	 */
	public static ASG toASGTuple(ArrayList items)
	{
		// Builds left-nested applications with "Tuple"+n at the leftmost leaf; for 3 items that is
		// ((Tuple3 a) b) c. calculateSize reads the arity back from this text.
		if(items.size() < 1)
			throw new RuntimeException("Cannot create tuple with size " + items.size());

		Cell listASG = new Cell(6, "Tuple" + items.size());
		for(int i = 0; i < items.size(); i++)
		{
			listASG = new Cell(listASG, (Cell) items.get(i));
		}

		ASG o = new ASG();
		o.root = listASG;

		return o;
	}

	public static ArrayList fromASGCollection(ASG list) throws QProcException
	{
		return fromASGCollection(list.root);
	}

	public static ArrayList fromASGCollection(Cell o)
	{
		ArrayList l = new ArrayList();

		// Each cons node holds its item at l().r() and its tail at r(); any nil constructor ends
		// the walk, so List, Bag and Set all work. Items are copied.
		while(!o.isCollectionNilConstructor())
		{
			l.add(o.l().r().copyOfGraph()
			);
			o = o.r();
		}
		return l;
	}

	public static ArrayList fromASGList(ASG list)
	{
		return fromASGList(list.root);
	}

	public static ArrayList fromASGList(Cell o)
	{
		return fromASGCollection(o);
	}

	public static ArrayList fromASGTuple(ASG c) throws QProcException
	{
		return fromASGTuple(c.root);
	}

	public static ArrayList fromASGTuple(Cell cell)
	{
		// Recursion reaches the leftmost constructor first, so components come back in tuple
		// order. Anything other than an application or constructor throws.
		if(cell.isConstructor())
		{
			return new ArrayList();
		}
		else if(cell.isApply())
		{
			ArrayList l = fromASGTuple(cell.l());
			l.add(cell.r().copyOfGraph());
			return l;
		}
		else
			throw new RuntimeException("Not a tuple.");
	}

	/**
	 * Returns a list of schemes. Each element of the returned list is the string of
	 * (possibly multiple) scheme names of a scheme found in this ASG.
	 * 
	 * @param withSchemeHyttePrefixes True if schemes hytte prefixes should be preserved (where applicable).
	 * @return A list containing the scheme names strings.
	 */
	public ArrayList listOfSchemes(boolean withSchemeHyttePrefixes)
	{
		return listOfSchemes(root, withSchemeHyttePrefixes);
	}

	public static ArrayList listOfSchemes(ASG asg, boolean withSchemeHyttePrefixes)
	{
		return listOfSchemes(asg.root, withSchemeHyttePrefixes);
	}

	private static ArrayList listOfSchemes(Cell cell, boolean withSchemeHyttePrefixes)
	{
		ArrayList schemes = new ArrayList();
		makeListOfSchemes(schemes, cell, withSchemeHyttePrefixes);
		return schemes;
	}

	private static void makeListOfSchemes(ArrayList schemes, Cell root, boolean withSchemeHyttePrefixes)
	{
		// Left before right, so schemes are listed in order of appearance; repeats are kept.
		if(root.isApply() || root.isLambda())
		{
			makeListOfSchemes(schemes, root.l(), withSchemeHyttePrefixes);
			makeListOfSchemes(schemes, root.r(), withSchemeHyttePrefixes);
		}
		if(root.isScheme())
		{
			SchemeInfo si = (SchemeInfo) root.data();
			schemes.add(si.getSchemeNamesString(withSchemeHyttePrefixes));
		}
	}

	public Cell root()
	{
		return root;
	}

	/**
	 * @return An empty list.
	 */
	public static ASG emptyList()
	{
		ASG o = new ASG();
		o.root = new Cell(6, "Nil");
		return o;
	}

	/**
	 * @return An empty set.
	 */
	public static ASG emptySet()
	{
		ASG o = new ASG();
		o.root = new Cell(6, "SNil");
		return o;
	}

	/**
	 * @return An empty bag.
	 */
	public static ASG emptyBag()
	{
		ASG o = new ASG();
		o.root = new Cell(6, "BNil");
		return o;
	}

	/**
	 * Returns an empty collection of the specified type.
	 * @param collectionType The type of collection: Set, Bag or List.
	 * @return An empty collection of type collectionType
	 * @throws QProcException If collectionType is not a valid type.
	 */
	public static ASG emptyCollection(String collectionType) throws QProcException
	{
		if(collectionType.equals("List"))
			return emptyList();
		else if(collectionType.equals("Bag"))
			return emptyBag();
		else if(collectionType.equals("Set"))
			return emptySet();
		else
			throw new QProcException("Not a collection type: " + collectionType);
	}

	public static String getColType(Cell aASG) throws QProcException
	{
		if(aASG.representsList())
			return "List";
		else if(aASG.representsBag())
			return "Bag";
		else if(aASG.representsSet())
			return "Set";
		else
			throw new QProcException("Not a collection: " + new ASG(aASG));
	}

	public ASG copyOfASG()
	{
		Cell _root = root.copyOfGraph();
		ASG o = new ASG();
		o.root = _root;
		return o;
	}

	public void println()
	{
		print(System.out);
		System.out.println();
	}

	public void println(String s)
	{
		System.out.print(s);
		print(System.out);
		System.out.println();
	}

	public void print()
	{
		print(System.out);
	}

	public void print(PrintStream os)
	{
		TextIQL iqlPrinter = new TextIQL(this, os);
		iqlPrinter.print(root);
	}

	public String toStringOBID()
	{
		TextIQL iqlPrinter = new TextIQL(this);
		iqlPrinter.setOBID(true);
		iqlPrinter.print(root);
		return iqlPrinter.toString();
	}

	public void print(File file) throws IOException
	{
		print(file, false);
	}

	public void print(File file, boolean append) throws IOException
	{
		if(!file.exists())
			throw new IOException("File does not exist!");
		if(!file.canWrite())
			throw new IOException("Cannot write to file - probably is read-only.");

		TextIQL iqlPrinter = new TextIQL(this, file, append);
		iqlPrinter.print(root);
	}

	public static String fromASG(ASG list)
	{
		return fromASG(list.root);
	}

	public static String fromASG(Cell list)
	{
		ASG o = new ASG(list);
		String s = o.toString();
		return s;
	}

	public static String formattedString(ASG list)
	{
		return formattedString(list.root);
	}

	public static String formattedString(Cell list)
	{
		ASG o = new ASG(list);
		String s = o.toString();
		return s;
	}

	public String toString()
	{
		TextIQL iqlPrinter = new TextIQL(this);
		iqlPrinter.print(root);
		return iqlPrinter.toString();
	}

	/**
	 * Returns a formatted string, spanning multiple lines.
	 * @return The ASG in formatted string formatted.
	 */
	public String formattedString()
	{
		return formattedString(root);
	}

	/**
	 * Analyses the specified ASGs and returns true if their
	 * structures and cell contents are identical.
	 */
	public boolean equals(Object obj)
	{
		// Structure is compared first, so graphs of different shape return false before any cell
		// contents are compared.
		ASG asg1 = this, asg2 = (ASG) obj;
		HashMap map = new HashMap();

		if(!populateMap(asg1.root(), asg2.root(), map))
			return false;

		Iterator iterator = map.entrySet().iterator();
		while(iterator.hasNext())
		{
			Map.Entry entry = (Map.Entry) iterator.next();
			Cell cell1 = (Cell) entry.getKey();
			Cell cell2 = (Cell) entry.getValue();

			if(!cell1.equals(cell2))
				return false; // EXIT POINT
		}

		// everything ok
		return true;
	}

	/**
	 * Recursively traverses two ASGs simultaneously, populating a map with pairs of
	 * cells that represent a mapping between the two ASGs' cells.
	 *
	 * @param cell1 The Cell from the ASG that is currently being explored.
	 * @param cell2 The Cell from the other ASG that is currently being explored.
	 * @param map A map of Cell, Cell pairs whose contents will be updated.
	 * @return false if the two ASGs have different structures.
	 */
	private boolean populateMap(Cell cell1, Cell cell2, HashMap map)
	{
		// Both sides must end at the same place; a null on only one side is a shape mismatch.
		if(cell1 == null || cell2 == null)
		{
			if(cell1 == null && cell2 == null)
			{
				return true;
			}
			else
			{
				return false; // EXIT POINT
			}
		}

		map.put(cell1, cell2);
		// Stops at the first mismatch; pairs already added stay in the map.
		return populateMap(cell1.l(), cell2.l(), map) && populateMap(cell1.r(), cell2.r(), map);
	}

	/**
	 * Returns the 'collection size' computed when this ASG was built by toASGList() or
	 * toASGCollection(); 0 otherwise.
	 */
	public long getCollectionSize()
	{
		return collectionSize;
	}

	/**
	 * Uses only the first item, so all items must share its arity. Example: 4 items, each with
	 * leftmost leaf "Tuple3" (digits after the 5-letter prefix), give 4 * 3 = 12.
	 */
	private static long calculateSize(ArrayList items)
	{
		Cell i = (Cell) items.get(0);
		if(i.representsTuple() > 0)
		{
			// dig down the leftmost leaf
			Cell leftmostLeaf = i;
			while(leftmostLeaf.l() != null)
				leftmostLeaf = leftmostLeaf.l();

			// get information about tuple size
			Integer tupleDegree = new Integer(leftmostLeaf.text().substring(5));
			return items.size() * tupleDegree.intValue();
		}
		else
		{
			// simple: just report the number of items
			return items.size();
		}
	}

	// ======================== Variable Unification ===========================

	public void annotate()
	{
		try
		{
			root.annotate(root, false);
		}
		catch(QProcException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Attempts to unify comprehension predicates with the same variables, by making variable names unique across
	 * predicates. E.g. [x | x <- [1..5], x <- [5..10]] will become
	 * [x | x <- [1..5], $vu_x_1_1 <- [5..10], x=$vu_x_1_1].
	 */
	public void unify() throws QProcException
	{
		// annotate() must run first, because unify() finds comprehension roots by annotation 1.
		root.annotate(root, false);
		unify(root, new HashMap(), 0);
	}

	/**
	 * Attempts to unify comprehension predicates with the same variables, by making variable names unique across
	 * predicates.
	 *
	 * @param map Map from variable name to number of occurrences.
	 */
	private void unify(Cell cell, HashMap map, int nestedCompDepth) throws QProcException
	{
		// Collection literals are not descended into.
		if(cell == null || cell.representsCollection())
			return;

		if(cell.getAnnotation() == 1)
		{
			logger.finest("[Variable Unification] Comp: " + new ASG(cell));

			nestedCompDepth++;
			// New equality qualifiers are linked with this same cons name, so they match the
			// comprehension's collection kind.
			String consName = cell.l().l().text(); // NB cons name may be Cons, BCons or SCons

			// Variable counts start fresh for each comprehension.
			HashMap pmap = new HashMap();
			Cell curcell = cell;
			// Walks the qualifier chain: each curcell.l().r() is one qualifier. Equalities added
			// by treatPattern sit right after curcell, so the loop visits them next.
			do
			{
				Cell pred = curcell.l().r();
				if(pred.representsGenerator())
				{
					logger.finest("   [Variable Unification] Generator within comp: " + new ASG(pred));
					// Renames repeated pattern variables before the generator source is visited.
					treatPattern(curcell, pred.l().r(), pmap, nestedCompDepth, consName); //pmap modified as side effect
					if(pred.r().getAnnotation() == 1)
						unify(pred.r(), pmap, nestedCompDepth);
					else if(pred.r().representsFunction())
						unify(pred.r(), pmap, nestedCompDepth);
					else if(pred.r().representsConstructor("Range"))
					{
						// A range has two bound expressions, and both are searched for
						// comprehensions.
						unify(pred.r().l().r(), pmap, nestedCompDepth);
						unify(pred.r().r(), pmap, nestedCompDepth);
					}
					else if(pred.r().isScheme() ||
							pred.r().representsCollection() ||
							pred.r().isConstructor("Void") ||
							pred.r().isConstructor("Any"))
					{
						// nothing to unify in these generator sources
					}
					else
						throw new QProcException("Unexpected: not a comprehension, function or scheme: " + new ASG(pred.r()));
				}
				else if(pred.representsFunction())
				{
					logger.finest("   [Variable Unification] Function within comp: " + new ASG(pred));
					treatPredicate(pred, pmap, nestedCompDepth); //pmap modified as side effect
				}

				curcell = curcell.r();
			}
			while(curcell.representsComprehension() && !curcell.isCompHead());
			unify(curcell, pmap, nestedCompDepth); // the head
		}
		else
		{
			unify(cell.l(), map, nestedCompDepth);
			unify(cell.r(), map, nestedCompDepth);
		}
	}

	/**
	 * Map values are "0" on first sight and an Integer afterwards; toString() reads both forms.
	 * Example at depth 1: x seen again becomes $vu_x_1_1 with x = $vu_x_1_1 added; a third time
	 * gives $vu_x_1_2 with $vu_x_1_1 = $vu_x_1_2.
	 */
	private void treatPattern(Cell addAfterThisCell, Cell pattern, HashMap parentMap, int nestedCompDepth, String consName)
	{
		if(pattern == null)
			return;

		if(pattern.isApply())
		{
			treatPattern(addAfterThisCell, pattern.l(), parentMap, nestedCompDepth, consName);
			treatPattern(addAfterThisCell, pattern.r(), parentMap, nestedCompDepth, consName);
		}
		else if(pattern.isVariable())
		{
			Cell r, cons; //r=right, cons=constructor
			if(parentMap.containsKey(pattern.text()))
			{
				Integer i = new Integer(new Integer(parentMap.get(pattern.text()).toString()).intValue() + 1);
				parentMap.put(pattern.text(), i); //update map entry

				// 1. update current generator pattern
				String variableName = "$vu_" + pattern.text() + "_" + nestedCompDepth + "_" + i.intValue();
				String origName = pattern.text();
				// Renames in place, so this ASG itself is changed.
				pattern.setData(variableName); // modify sub-tree of our ASG

				// 2. add predicate to comp
				if(i.intValue() == 1)
				{
					// create cell for x10 <- S; add x10 = x1;
					cons = new Cell(new Cell("(=)"), new Cell(7, origName));
					r = new Cell(7, variableName);
				}
				else
				{
					// create cell for x20 <- S; add x20 = x19;
					String origVariableName = variableName.substring(0, variableName.lastIndexOf('_') + 1);
					// The previous renamed variable is this name with its count lowered by one.
					Integer count = new Integer(variableName.substring(variableName.lastIndexOf('_') + 1));
					cons = new Cell(new Cell("(=)"), new Cell(7, origVariableName + (count.intValue() - 1)));
					r = new Cell(7, variableName);
				}

				// 3. attach predicate to comp/comprehension
				addAfterThisCell.set_r(new Cell(new Cell(new Cell(consName), new Cell(cons, r)), addAfterThisCell.r()));
			}
			else
			{
				// 4. first occurrence: record variable in map
				parentMap.put(pattern.text(), "0");
			}
		}
	}

	private void treatPredicate(Cell cell, HashMap parentMap, int comp_depth) throws QProcException
	{
		if(cell == null)
			return;

		if(cell.isApply())
		{
			if(cell.getAnnotation() == 1)
			{
				unify(cell, parentMap, comp_depth);
			}
			else
			{
				treatPredicate(cell.l(), parentMap, comp_depth);
				treatPredicate(cell.r(), parentMap, comp_depth);
			}
		}
		else
		{
			unify(cell.l(), parentMap, comp_depth);
			unify(cell.r(), parentMap, comp_depth);
		}
	}

	public static boolean isDAG(ASG asg)
	{
		return isDAG(asg.root);
	}

	public static boolean isDAG(Cell cell)
	{
		return isDAG(cell, new HashSet());
	}

	/**
	 * Returns true as soon as some cell ID is reached a second time, meaning a sub-graph is
	 * shared; a null cell yields false.
	 */
	private static boolean isDAG(Cell cell, Set visited)
	{
		if(cell == null)
			return false;

		if(!visited.add(new Long(cell.getID())))
			return true;

		if(isDAG(cell.l(), visited) || isDAG(cell.r(), visited))
			return true;

		return false;
	}

	private void printIndent(PrintStream os, int n)
	{
		// Depths beyond MAX_INDENT share the '+' marker entry.
		os.print(indents[Math.min(n, MAX_INDENT)]);
	}

	// =========================== Diagnostics ================================
	public void explore()
	{
		explore(root, 0, System.out);
	}

	public void explore(PrintStream os)
	{
		explore(root, 0, os);
	}

	private void explore(Cell cell, int nr_ind, PrintStream os)
	{
		printIndent(os, nr_ind);
		if(cell == null)
			os.print("[Null]");
		else if(cell.isApply())
		{
			// Annotation 1 marks a comprehension root and 2 a comprehension argument.
			if(cell.getAnnotation() == 1)
				os.print("[Apply] - COMP_ROOT: " + new ASG(cell));
			else if(cell.getAnnotation() == 2)
				os.print("[Apply] - COMP_ARG");
			else
				os.print("[Apply]");
		}
		else if(cell.isFunction())
			os.print("[Function]=" + cell.text());
		else if(cell.isLambda())
			os.print("[Lambda]");
		else if(cell.isFloat())
			os.print("[Constant]=" + cell.getFloat() + " of type float");
		else if(cell.isInteger())
			os.print("[Constant]=" + cell.getInt() + " of type integer");
		else if(cell.isString())
			os.print("[Constant]=" + cell.text() + " of type string");
		else if(cell.isDateTime())
			os.print("[Constant]=" + cell.text() + " of type datetime");
		else if(cell.isSpecial())
			os.print("[Special]=" + cell.text());
		else if(cell.isVariable())
			os.print("[Variable]=" + cell.text());
		else if(cell.isSysVariable())
			os.print("[SysVariable]=" + cell.text());
		else if(cell.isConstructorOrSysConstructor())
			os.print("[Constructor] - " + cell.text());
		else if(cell.isScheme())
			os.print("[Scheme]=" + cell.data());
		// Evaluation state 2 is printed as fully evaluated and 1 as weak head normal form.
		if(cell.getEvaluationState() == 2)
			os.print(" - evaluation state: evaluated");
		else if(cell.getEvaluationState() == 1)
			os.print(" - evaluation state: whnf");
		os.println();

		nr_ind++;
		if(cell.l() != null)
		{
			for(int i = 0; i < nr_ind; i++)
				os.print(' ');
			explore(cell.l(), nr_ind, os);
		}
		if(cell.l() != null)
		{
			printIndent(os, nr_ind);
			explore(cell.r(), nr_ind, os);
		}
		nr_ind--;
	}
	// end Diagnostics

	public void finalize()
	{
		root = null;
		// Counts destroyed ASGs against asgCreated for bookkeeping.
		asgDestroyed++;
	}

	// ======================== PersistentObject ===========================
	public PersistentKey getKey()
	{
		// The Class object is resolved once and cached in asgClass; the key uses the root cell's
		// ID.
		return new PersistentKey(this.root.getID(), asgClass == null ? (asgClass = classForName("uk.ac.evmerel.dcs.automed.qproc.iql.ASG")) : asgClass);
	}

	public Map getPersistentAttributes()
	{
		return root.getPersistentAttributes();
	}
	// ====================== end: PersistentObject =========================

	public static long getCreated()
	{
		return asgCreated;
	}

	public static long getDestroyed()
	{
		return asgDestroyed;
	}

	static Class asgClass;

	static Class classForName(String pClassName)
	{
		try
		{
			return (Class.forName(pClassName));
		}
		catch(ClassNotFoundException _ex)
		{
			// Keeps the ClassNotFoundException as the cause of the unchecked error.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(_ex);
		}
	}

}
