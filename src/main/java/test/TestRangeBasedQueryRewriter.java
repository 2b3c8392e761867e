/*
 * Rewrites a range query on dob against an explicit extent and prints each view in the result
 * beside its tuple result.
 */
package test;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.LogOutputHandler;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.belvirix.qproc.QueryRewriteProcessor;
import uk.ac.ic.doc.belvirix.qproc.QueryRewriterResult;

public class TestRangeBasedQueryRewriter {

	public static void main(String[] args) throws Exception {
		Logger.setOutputHandler(new LogOutputHandler(3));
		
		// Raises the debug output for sections 20 and 21 so that the rewriter's steps are logged.
		Debugger.setSectionDebugLevel(20, 8);
		Debugger.setSectionDebugLevel(21, 10);
		
		PrintStream out = System.out;
		
		// test range based query rewriter class
		ASG[] queries = new ASG[] {
				new ASG("[{r,d} | {r,d} <- <<person,dob>>; d >= 1970 ; d < 2000]"),
				
				// second query
				new ASG("[{r,d} | {r,d} <- <<person,dob>>; d >= 1970 ; d < 2000; r >= 1; r <= 10]")
		};
		
		// Each tuple pairs an id with a year from 1970 to 1995. All seven years meet d >= 1970 and
		// d < 2000 in the first query.
		ASG[] extents = new ASG[] { 
			new ASG("[{1, 1970}, {2, 1972}, {3,1975}, {4,1980}, {5,1985}, {6,1990}, {7,1995}]"),
		};		
		
		// Only the first query and the only extent are used; the second query is built but never
		// rewritten.
		ASG q = queries[0], extent = extents[0];
		
		QueryRewriteProcessor qproc = new QueryRewriteProcessor( null, q, 10 );
		qproc.initRewriterEngine( extent );
		QueryRewriterResult result = qproc.rewrite();
		
		// Keys of the entries map are view ASGs. getEntry may give null, and that is printed as
		// "null" rather than dereferenced.
		Map entries = result.getEntries();
		Iterator eit = entries.keySet().iterator();
		while(eit.hasNext()) {
			ASG v = (ASG) eit.next();
			ASG r = result.getEntry(v);
					
			out.println("View: "+v.toString());				
			out.println("\t>>>tuple result:"+((r != null) ? r.toString() : "null"));
		}
	}
}
