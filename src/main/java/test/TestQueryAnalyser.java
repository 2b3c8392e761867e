/*
 * Analyses one query and prints the name of each head variable, then the head index that the
 * analyser reports for y.
 */
package test;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.belvirix.qproc.QueryAnalyser;
import uk.ac.ic.doc.belvirix.qproc.QueryVariable;

public class TestQueryAnalyser {
	public static void main(String[] args) throws Exception {
		PrintStream out = System.out;
		
		// x is bound from both name and dept, y from dob, and x and y are then filtered by
		// comparisons against string constants.
		ASG q = 
			new ASG("[{r,x,y} | {r,x} <- <<person,name>>; {r,x} <- <<person,dept>>; {r,y} <- <<person,dob>>; x > 'a'; y = 't'; x < 'z']");
		
		QueryAnalyser qa = new QueryAnalyser(q);
		qa.analyse();
		
		List headVars = qa.getHeadVars();
		Iterator it = headVars.iterator();
		while(it.hasNext()) {
			QueryVariable qv = (QueryVariable) it.next();
			out.println("Var obj: "+qv.getName());
		}
		
		String var = "y";
		// y is the third variable in the head {r,x,y}.
		out.println("Head variable index: "+var+" --> "+qa.getHeadVarIndex(var));
	}
}
