package uk.ac.ic.doc.belvirix.p2p.gui;

import java.util.Map;

import javax.swing.JFrame;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.editor.DetachedTextEditor;
import uk.ac.ic.doc.automed.qproc.cache.CacheManager;
import uk.ac.ic.doc.automed.qproc.cache.IQueryCache;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.LogOutputHandler;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.belvirix.qproc.QueryAnalyser;

/** CacheViewers.java
 *
 * A frame which displays the query caches held by the CacheManager.
 */
public class CacheViewers extends JFrame {
    
    //============ Internal fields =================
    private DetachedTextEditor _dte;
    private CacheManager _cm;
    
    
    /**
     * Creates a frame to view the queries and results cached up until this point.
     * @param cm The cache manager whose query caches are viewed
     * @param name The title for the frame
     */
    public CacheViewers(CacheManager cm, String name) {
        super(name);
        _cm = cm;
        // Closing only hides the frame. main switches this to dispose.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        _dte = new DetachedTextEditor(this);
        
        // CacheManager defines observable object
        // CacheViewrPanel is the observer
        Map queryCaches = _cm.getQueryCaches();
        CacheViewerPanel observer = new CacheViewerPanel(queryCaches, _dte);
        _cm.addListener(observer);
        getContentPane().add(observer);
        setSize(800, 200);
        setLocation(500, 500);
        setResizable(false);
        // pack() sizes the frame to its contents' preferred size, replacing the 800 by 200 set
        // above.
        pack();
    }
    
    
    /**
     * Program entry point. Instantiates a sample cache viewing frame.
     * @param args Command-line arguments
     */
    public static void main(String[] args) throws Exception {
        IQueryCache cache1 = CacheManager.getQueryCache("localhost",  "s1");
        IQueryCache cache2 = CacheManager.getQueryCache("localhost",  "s2");
        
        Logger.setOutputHandler(new LogOutputHandler(1));
        // Section 10 is the section CacheTableModel checks before logging table updates.
        Debugger.setSectionDebugLevel(10, 5);
        
        long count = 1;
        String queryStr1 = "[{r,d} | {r,d} <- <<person,dob>>; d >= 1970 ; d < 2000]";
        String queryStr2 = "[{r,d} | {r,d} <- <<person,name>>]";
        ASG queryTree1 = new ASG(queryStr1);
        ASG queryTree2 = new ASG(queryStr2);
        QueryAnalyser qa1 = new QueryAnalyser(queryTree1);
        qa1.analyse();
        QueryAnalyser qa2 = new QueryAnalyser(queryTree2);
        qa2.analyse();
        // The pre-increments number the rows 1 to 6, giving
        // [{1,1970},{2,1972},{3,1975},{4,1980},{5,1985},{6,1990}].
        ASG iqlTree = new ASG("[{"+count+","+1970+"},"+
               "{"+(++count)+","+1972+"},"+
               "{"+(++count)+","+1975+"},"+
               "{"+(++count)+","+1980+"},"+
               "{"+(++count)+","+1985+"},"+
               "{"+(++count)+","+1990+"}]");
        // addQuery returns the id under which the result is then stored.
        String id1 = cache1.addQuery(qa1.getQueryString(), null);
        String id2 = cache2.addQuery(qa2.getQueryString(), null);
        cache1.addQueryResult(id1, iqlTree);
        // Both caches get the same result tree.
        cache2.addQueryResult(id2, iqlTree);
        CacheViewers test_display = new CacheViewers(CacheManager.getInstance(), "query caches");
        test_display.setVisible(true);
        test_display.setResizable(false);
        test_display.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }
    
}
