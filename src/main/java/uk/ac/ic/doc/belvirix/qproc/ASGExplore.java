/*
 * Walks the cell tree of a parsed query graph (ASG) to print it as an indented outline or to
 * collect scheme names, and builds new ASGs by joining query strings with the ++ operator. The
 * printer keeps a depth counter on the instance, raises it before visiting a cell's left and then
 * right child and lowers it afterwards; an exception part way through leaves the counter raised.
 * Static helpers label a cell by its type and text. The main method prints a QueryAnalyser report
 * for each argument, then joins all arguments and prints the joined graph.
 */
package uk.ac.ic.doc.belvirix.qproc;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;

public class ASGExplore {
	
	private ASG _asg;
	private PrintStream _out;
	private int indent;
	private final static int MAX_INDENT = 40;
	/**
	 * Padding per depth: entries 0 to 39 hold that many spaces, and the last entry marks any
	 * deeper level.
	 */
	private static final String[] indents = new String[MAX_INDENT+1];

	public final static String TYPE_APPLY  = "[Apply]";
	public final static String TYPE_CONSTRUCTOR = "[Constructor]";
	public final static String TYPE_CONSTANT = "[Constant]";
	public final static String TYPE_CONS_CONSTRUCTOR = "[Cons]";
	public final static String TYPE_SCHEME = "[Scheme]";
	
	static {
		StringBuffer indent = new StringBuffer();
		for(int i=0; i<MAX_INDENT; i++) {
			indents[i] = indent.toString();
			indent.append(' ');
		}
		// The overflow entry is 38 spaces followed by '+', so it is as wide as depth 39 but shows
		// that the real depth is cut off.
		indents[MAX_INDENT] = new StringBuffer().append(indents[MAX_INDENT-2]).append('+').toString();
		
		
	}
	
	
	/**
	 * Constructor. Creates a wrapper for the specified ASG object
	 */
	public ASGExplore(ASG asg) {
		this._asg = asg;
		this._out = System.out;
		this.indent = 0;
	}
	
	private void printIndent() {
		// Clamps the depth, so depth 45 prints the same '+' entry as depth 40.
		_out.print(indents[Math.min(indent,MAX_INDENT)]);
	}
	
	public void print() throws Exception {
		Cell root = _asg.root();
		print(root);
	}
	
	/**
	 * The caller prints one indent before recursing and the child prints another, so each level
	 * adds two spaces: a root child starts at 2 spaces and a grandchild at 4.
	 */
	public void print(Cell root) throws Exception {
		
		printIndent();
		// Null for a constructor that is not a scheme, in which case the header has no "=value"
		// part.
		String match = ASGExplore.getCellAsString(root);
		
		// Header line - display the cell type followed by the name or match value, or schemes
		_out.println(new StringBuffer().append(ASGExplore.getCellType(root))
									   .append(match!=null ? 
									            new StringBuffer().append("=").append(match).toString() : "")
									   .toString());	   
		
		indent+=1;
		if(root.l() != null) {
			printIndent();	
			print(root.l());
		}
		
		if(root.r() != null) {
			printIndent();	
			print(root.r());
		}
		indent-=1;
	}
	
	
	/** 
	 * Get the list of schemes used in the ASG
	 * @return List of scheme name strings
	 */
	public List getAllSchemes() {
		
		// Null only when there is no ASG; a graph without schemes gives an empty list.
		if (_asg==null) {
			return null;
		}
		
		Cell root = _asg.root();
		List schemes = new ArrayList();
		this.getSchemes(schemes, root);
		return schemes;
	}

	/**
	 * Populate the specified scheme list with the names of the schemes found in the graph below the given cell
	 */
	public void getSchemes(List schemes, Cell root) {

		// Pre-order walk with no duplicate check, so a scheme used twice in the graph is listed
		// twice.
		if (getCellType(root).equals(TYPE_SCHEME)) {
			schemes.add(ASGExplore.getCellAsString(root));
		}
		
		// left sub graph
		if(root.l() != null) {
			getSchemes(schemes, root.l());				
		}
		
		// right sub graph
		if(root.r() != null) {
			getSchemes(schemes, root.r());				
		}

	}
	

	public static String getCellAsString(Cell cell) {
		
		Object match = null;
		
		// Scheme cells use their data's string form, other constructors get no value, and every
		// other cell uses its text.
		if(cell.isScheme() || cell.isConstructor()) {
			if (cell.isScheme()) {
				Object data = cell.data();
				match = data.toString();
			}
		} else {
			// use text to get the name
			match = cell.text();
		}		
		
		return (String)match;

	}
	
	/**
	 * The first test that matches wins, so a Cons cell is reported as [Cons] before the general
	 * constructor test is reached; if nothing matches, the result is null.
	 */
	public static String getCellType(Cell cell) {
		
		if(cell == null) {
			return "[Null]";
		} else if(cell.isApply()) {
			return TYPE_APPLY;
		} else if(cell.isConstructor("Cons")) {
			return TYPE_CONS_CONSTRUCTOR;
		} else if(cell.isFunction()) {
			return "[Function]";
		} else if(cell.isLambda()) {
			return "[Lambda]";
		} else if(cell.isConstant()) {
			return TYPE_CONSTANT;
		} else if(cell.isSpecial()) {
			return "[Special]";
		} else if(cell.isVariable()) {
			return "[Variable]";	
		} else if(cell.isSysVariable()) {
			return "[SysVariable]";		
		} else if(cell.isConstructor()) {
			return TYPE_CONSTRUCTOR;		
		} else if(cell.isNilConstructor()) {
			return "[Nil]";
		} else if(cell.isNumberType()) {
			return "[Num]";
		} else if(cell.isScheme()) {
			return TYPE_SCHEME;	
		}
	
		return null;
	}
	
	
	/**
	 * @return a new ASG object, which is the result of performing a sequence of concat operations ( ++ ) 
	 * on a list of input ASGs.
	 */
	public static ASG joinASGs(List asgList) {

		ASG asg = null; 
		StringBuffer expr = new StringBuffer();

		int i = 0;
		// The separator goes only between items, so three ASGs give "a ++ b ++ c"; an empty list
		// gives an empty expression.
		for(Iterator iter = asgList.iterator(); iter.hasNext(); i++) {
			expr.append( ((ASG)iter.next()).toString() );
			expr.append( i < asgList.size()-1 ? " ++ " : "");
		}

		// A parse failure is printed and the method returns null instead of throwing.
		try {
			asg =  new ASG(expr.toString());
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return asg;
		
	}

	/**
	 * Same join as the list form, but the items are already query strings.
	 */
	public static ASG joinASGs(String[] asgArray) {
		
		ASG asg = null; 
		StringBuffer expr = new StringBuffer();

		for(int i=0; i < asgArray.length; i++) {
			expr.append( asgArray[i] );
			expr.append( i < asgArray.length-1 ? " ++ " : "");
		}

		try {
			asg =  new ASG(expr.toString());
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return asg;

	}

	
	/**
	 * Show the overall structure of the ASG object by traversing and displaying its cells
	 */
	public static void displayASG(String asg) throws Exception {

		// Parses the string afresh, so a malformed query throws here before anything is printed.
		ASG iqlObject = new ASG(asg);
		ASGExplore explore = new ASGExplore(iqlObject);
		System.out.println(new StringBuffer().append("*** Graph for ").append(asg).toString());
		explore.print();

	}

	/**
	 * Prints the analyser's sub-goals with their variables and sharing flags, then head variables,
	 * table names and, for each query variable, the fields it is bound to.
	 */
	public static void parseASG(String query) throws Exception {
		
		ASG iqlObject = new ASG(query);
		QueryAnalyser queryAnalyser = new QueryAnalyser(iqlObject);
		queryAnalyser.analyse();
		
		List headVars = queryAnalyser.getHeadVars();
		List subGoals = queryAnalyser.getSubGoals();
		List schemes = queryAnalyser.getTableNames();
		Map qvars = queryAnalyser.getQueryVariables();
	
		System.out.println("=============================================");
		System.out.println("ASG structure report:");
		System.out.println(new StringBuffer().append("Query: ").append(query).toString());
		System.out.println("=============================================");
		
		System.out.println("SUB-GOALs");
		Iterator iter = subGoals.iterator();
		QuerySubGoal sg;
		while(iter.hasNext()) {
			sg = (QuerySubGoal)iter.next();
			
			System.out.println(sg.toString());
			
			// now print all variables used in this sub-goal
			System.out.println("Sub-goal variables:");
			Iterator sgiter = sg.getVariables().iterator();
			while( sgiter.hasNext() ) {
				QueryVariable qv = (QueryVariable)sgiter.next();
				boolean shared = qv.isShared();
				System.out.print(new StringBuffer().append(qv).append(" (shared=").append(shared).append(") ").toString());
			}
			
			// println of "\n" ends the variable line and adds a blank line.
			System.out.println("\n");

		}
		
		// now the head vars (the variables that appear between comprehension braces)		
		System.out.println("HEAD-VARs");
		iter = headVars.iterator();
		while(iter.hasNext()) {
			System.out.println(iter.next());
		}
		
		// now print unique tables
		System.out.println("TABLE-NAMEs");
		iter = schemes.iterator();
		while(iter.hasNext()) {
			System.out.println((String)iter.next());
		}
		
		// now print variable bindings
		System.out.println("VAR-BINDINGs");		
		iter = qvars.values().iterator();
		
		while(iter.hasNext()) {
			QueryVariable qv = (QueryVariable)iter.next();
			List boundFields = qv.getBoundFields();
			System.out.println(new StringBuffer().append("variable ").append(qv).append(" is bound to: ").toString());
			Iterator fieldIter = boundFields.iterator();
			
			while(fieldIter.hasNext()) {
				System.out.print(new StringBuffer().append((String)fieldIter.next()).append(" ").toString());
			}			
			System.out.println("\n");
		}
		
	}
	
	
	
	public static void main(String[] args) throws Exception {
		
		// Each argument is analysed on its own before any join, even when fewer than two are
		// given.
		for(int i=0;i<args.length;i++) {
			parseASG(args[i]);
		}
		
		if(args.length < 2) {
			System.out.println("You must specify at least two ASG strings to test union operator");
		} else {
			// verify the union operator
			System.out.println("*** Joining ASG objects");
			// A join that fails to parse yields null, which makes the next line throw.
			ASG asg = joinASGs(args);
			System.out.println(asg.toString());
	
			// now look at the modified ASG
			System.out.println("*** Displaying the new ASG object");
			// Re-parses the joined ASG from its string form to print its structure.
			displayASG(asg.toString());
		}	
		
		
	}
}
