/*
 * Parses an IQL comprehension over person name, dept and dob into an ASG, then builds a list of
 * four comparison functions on the variable x. It prints the graph, passes the graph, the variable
 * and the list to ASGComprehensionMiniCon.replaceFunctions, and prints the graph again so the two
 * printouts can be compared. A parse failure is only printed as a stack trace.
 */
package basic;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASGComprehensionMiniCon;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.ic.doc.automed.wrappers.AutoMedInteger;
import uk.ac.ic.doc.automed.wrappers.AutoMedString;
import uk.ac.ic.doc.automed.wrappers.SQLQuery;
import uk.ac.ic.doc.belvirix.qproc.QueryFunction;
import uk.ac.ic.doc.belvirix.qproc.QueryVariable;

public class ASGExample {
	public static void main(String[] args) {
		try {
			PrintStream out = System.out;
			// The comprehension binds x through both the name and dept generators and already
			// limits it with x > 'a' and x < 'z', alongside y = 't' on the dob value.
			ASG g = new ASG("[{r,x,y} | {r,x} <- <<person,name>>; {r,x} <- <<person,dept>>; {r,y} <- <<person,dob>>; x > 'a'; y = 't'; x < 'z']");
			QueryVariable var = new QueryVariable("x");
			List funcs = new ArrayList();
			// The list mixes string bounds on x with integer bounds on the same variable, and all
			// four share the one QueryVariable instance.
			funcs.add(new QueryFunction(SQLQuery.LESSTHAN, var, new AutoMedString("t")));
			funcs.add(new QueryFunction(SQLQuery.GREATERTHAN, var, new AutoMedString("b")));
			funcs.add(new QueryFunction(SQLQuery.LESSTHAN, var, new AutoMedInteger(2, 32)));
			funcs.add(new QueryFunction(SQLQuery.GREATERTHAN, var, new AutoMedInteger(100, 32)));

			out.println("g before:\n");
			g.println();
			ASGComprehensionMiniCon.replaceFunctions(g, var, funcs);
			out.println("g after:\n");
			g.println();

		} catch (ParseException e) {
			e.printStackTrace();
		}


	}

}
