/*
 * Builds a query rewriter for one query over six analysed views, runs the rewrite, and logs every
 * view set in the result. Each view string is parsed into an ASG, wrapped in a QueryAnalyser and
 * analysed before the whole array is handed to initRewriterEngine. Only after that is rewrite
 * called. If any of the caught exceptions is thrown, rwResult stays null and the dump reports "Not
 * found!".
 */
package test;

import java.util.Iterator;
import java.util.List;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.LogOutputHandler;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.belvirix.qproc.QueryAnalyser;
import uk.ac.ic.doc.belvirix.qproc.QueryIntegrityException;
import uk.ac.ic.doc.belvirix.qproc.QueryRewriteProcessor;
import uk.ac.ic.doc.belvirix.qproc.QueryRewriterException;
import uk.ac.ic.doc.belvirix.qproc.QueryRewriterResult;

public class TestMiniCon {
	public static void main (String[] args) throws Exception {
		Debugger.setSectionDebugLevel(21, 8); // for minicon
        
        Logger.setOutputHandler(new LogOutputHandler(3));
        
        QueryRewriterResult rwResult = null;
             
        String query1 = "[{x ,y }|{r ,x }<-<<person,id>> ; {r ,y }<-<<person,yob>> ; x = 1]";
		String query2 = "[{x ,y }|{r ,x }<-<<person,id>> ; {r ,y }<-<<person,yob>> ; x = 1; y >= 1975]";
		String query3 = "[{x ,y }|{r ,x }<-<<person,id>> ; {r ,y }<-<<person,yob>> ; y = 1976; x = 1]";
		String query4 = "[{x ,y }|{r ,x }<-<<person,id>> ; {r ,y }<-<<person,yob>> ; y = 1976; x > 1]";
		String query5 = "[{x ,y }|{r ,x }<-<<person,id>> ; {r ,y }<-<<person,yob>> ; y = 1976; y >=1977]";
		String query6 = "[{y }| {r ,y }<-<<person,yob>> ; y > 1971; y < 1976]";
	
		// With query6, yob must lie strictly between 1971 and 1976. The views fix yob at 1975,
		// 1974, 1976, 1977 and 1978, and the last view bounds it between 1977 and 1980.
		String query = query6;
		
		String[] views = new String[] {
			"[{a1 ,b1 ,c1 }|{t ,a1 }<-<<person,id>> ; {t ,b1 }<-<<person,name>> ; {t ,c1 }<-<<person,yob>> ; ( (=) a1 1 ) ; ( (=) c1 1975 ) ]",
			"[{a ,b ,c }|{t ,a }<-<<person,id>> ; {t ,b }<-<<person,name>> ; {t ,c }<-<<person,yob>> ; ( (=) a 2 ) ; ( (=) c 1974 ) ]",
			"[{a2 ,b2 ,c2 }|{t ,a2 }<-<<person,id>> ; {t ,b2 }<-<<person,name>> ; {t ,c2 }<-<<person,yob>> ; ( (=) a2 3 ) ; ( (=) c2 1976 ) ]",
			"[{a3 ,b3 ,c3 }|{t ,a3 }<-<<person,id>> ; {t ,b3 }<-<<person,name>> ; {t ,c3 }<-<<person,yob>> ; ( (=) a3 4 ) ; ( (=) c3 1977 ) ]",
			"[{a4 ,b4 ,c4 }|{t ,a4 }<-<<person,id>> ; {t ,b4 }<-<<person,name>> ; {t ,c4 }<-<<person,yob>> ; ( (=) a4 5 ) ; ( (=) c4 1978 ) ]",
			"[{a5 ,b5 ,c5 }|{t ,a5 }<-<<person,id>> ; {t ,b5 }<-<<person,name>> ; {t ,c5 }<-<<person,yob>> ; ( (=) a5 6 ) ; ( (<) c5 1980 ); ( (>) c5 1977 ) ]",
		};
		
	try {		
		QueryRewriteProcessor qp = new QueryRewriteProcessor( null, new ASG(query), 2 );
		
		QueryAnalyser[] qas = new QueryAnalyser[views.length];
		// Each view is analysed before it is stored, so the engine receives analysers that have
		// already run analyse().
		for( int i = 0; i < views.length; i++ ) {
			QueryAnalyser qa = new QueryAnalyser(new ASG(views[i]));
			qa.analyse();
			
			qas[i] = qa;
		}
		
		// Must run before rewrite(), which uses the views given here.
		qp.initRewriterEngine( qas );
		
		rwResult = qp.rewrite();					
	}
	catch( QueryIntegrityException ex ) {
		Logger.error( "", "", ex.getMessage(), ex );
	}
	catch( QueryRewriterException ex ) {
		Logger.error( "", "", ex.getMessage(), ex );
	}
	catch (AutoMedException ex) {
		Logger.error( "", "", ex.getMessage(), ex );
	}
	
	// dump the cached views
	StringBuffer sb = new StringBuffer();
	sb.append("Cached views: \n");
	
	if( rwResult != null ) {
		// Each index i selects one view set, and its members are ASGs that are printed one per
		// tab-indented line.
		for( int i = 0; i < rwResult.length(); i++ ) {
			List viewSet = rwResult.getViewSet(i);
			
			sb.append("cached view set: ").append(i)
				.append("\n");
			
			Iterator vsIt = viewSet.iterator();
			while(vsIt.hasNext()) {
				ASG view = (ASG) vsIt.next();
				
				sb.append("\t").append(view)
				.append("\n");
			}
		}
	}
	else
		sb.append("Not found!");
	
	// Logged under section 21, the same section whose debug level is raised at the top of main.
	Logger.debug("", "", sb.toString(),
				21, -1);

	}
}
