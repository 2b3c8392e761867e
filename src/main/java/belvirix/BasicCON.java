/*
 * Runs a command-line test harness for peers that share query cache data. main parses the options,
 * sets up logging and the overlay, starts a set of peers and then runs the action codes read from
 * a scenario file, asking for a yes/no confirmation before most of them. The cache actions can
 * fill the query cache with person data, clear it, rewrite each cached query over its cached
 * extent and publish the resulting views to the network, or rewrite a fixed query over those views
 * locally. The shared field result holds the output of the latest rewrite and is read later by
 * getRangeGuardDef.
 */
package belvirix;

import basic.QueryCacheExample;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import overlay.OverlayExample;

import ow.id.ID;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.DSRConfiguration;
import uk.ac.ic.doc.automed.p2p.AutoMedPeer;
import uk.ac.ic.doc.automed.p2p.overlay.OverlayToolKit;
import uk.ac.ic.doc.automed.qproc.cache.CacheManager;
import uk.ac.ic.doc.automed.qproc.cache.IQueryCache;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.LogOutputHandler;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.NumberToolkit;
import uk.ac.ic.doc.automed.wrappers.AutoMedType;
import uk.ac.ic.doc.belvirix.p2p.Peer;
import uk.ac.ic.doc.belvirix.qproc.QueryAnalyser;
import uk.ac.ic.doc.belvirix.qproc.QueryRewriteProcessor;
import uk.ac.ic.doc.belvirix.qproc.QueryRewriterResult;

import utils.AutoMedUtils;

public class BasicCON extends EnhancedDON {	
	
	/**
	 * Created on first use by createDataCache or initialiseCache, whichever runs first, and then
	 * shared by both.
	 */
	QueryCacheExample _qcex=null; 
	
	private Map rangeDefs;
	/**
	 * Overwritten once for each cached query in distributeCacheData and testStandAlone, so
	 * getRangeGuardDef only sees the last rewrite and needs one of those methods to have run
	 * first.
	 */
	private QueryRewriterResult result=null;
			
	public BasicCON() throws Exception {	
		super();		
		rangeDefs=new HashMap();
	}
		
	/**
	 * Takes each cached query analyser and fetches the cached extents for its query string. It
	 * rewrites the query against the first extent and publishes every resulting view that has
	 * tuples through distributeDBRecord. Entries with no analyser or no cached extent are logged
	 * and skipped.
	 */
	public void distributeCacheData(int peerIndex) throws Exception{
		Peer p=getPeers()[peerIndex];
		IQueryCache cache=CacheManager.getQueryCache();
		// Iterator to the cache content
		for (Iterator it=(Iterator)cache;it.hasNext();) {
			QueryAnalyser qa=(QueryAnalyser)it.next();
			if (qa==null){
				Logger.debug("","","Peer "+((AutoMedPeer)p).getName()+": this entry does not have a query analyser",										 
						debugSection,8);
				continue;
			}
			
			String query=qa.getQueryString();			
			ASG[] extents=cache.getQuery(query);
			if (extents==null){
				Logger.debug("","","Peer "+((AutoMedPeer)p).getName()+": no result found for query "+query,
						debugSection,8);
				continue;
			}
			
			// Only the first cached extent is given to the rewriter.
			ASG extent=(ASG)extents[0];
			
			Logger.debug("","","Peer "+((AutoMedPeer)p).getName()+
					": rewriting QUERY "+query+" based on EXTENT: "+extent,
					debugSection,debugLevel);
			
			QueryRewriteProcessor qproc=new QueryRewriteProcessor(null,qa,10);			
			qproc.initRewriterEngine(extent);
			result=qproc.rewrite();
			// The entries map is keyed by view, and each key's tuple set is read back through
			// getEntry.
			Map entries=result.getEntries();						
			Iterator kit=entries.keySet().iterator();
			
			Logger.debug("","","----------------- HAS "+entries.size()+" views ----------------",
										 debugSection,debugLevel);
			while (kit.hasNext()){
				ASG v=(ASG)kit.next();
				ASG r=result.getEntry(v);
				if (r==null){
					Logger.debug("","","Peer "+((AutoMedPeer)p).getName()+": View "+v+
						" has no associated tuples --> skipped",										 
						debugSection,debugLevel);
					continue;
				}							
				Logger.debug("","","Peer "+((AutoMedPeer)p).getName()+
						": publishing query "+v+", \n>>>>> tuple set = "+r.toString(),	
						debugSection,debugLevel);
				
				AutoMedType[] range=result.getRange(v);				
				// The bounds are truncated toward zero by the int cast, so a bound of 1985.7
				// becomes 1985.
				int min=(int)range[0].doubleValue();
				int max=(int)range[1].doubleValue();
				
				ID id=getHashKeyForRange(null,min,max);				
				// TTL is read and parsed again for each view, so a non-numeric property makes
				// parseInt throw and stops the remaining views.
				int ttl=Integer.parseInt(BelvirixDON.getProperty("TTL"));				
				distributeDBRecord(peerIndex,v,r,id,ttl);
			}			
		}
	}
	
	/**
	 * Repeats the rewriting pass of distributeCacheData but collects each view and its tuples into
	 * a local map instead of publishing them. It then rewrites a fixed person/dob query over those
	 * views and logs every matched view set.
	 */
	public void testStandAlone(int peerIndex) throws Exception{
		Peer p=getPeers()[peerIndex];
		IQueryCache cache=CacheManager.getQueryCache();
		
		// test on standalone cache query rewriter
		// first put whatever is in the cache to a tmp cache
		Map newCache=new HashMap();
		
		// Iterator to the cache content
		for (Iterator it=(Iterator)cache;it.hasNext();) {
			QueryAnalyser qa=(QueryAnalyser)it.next();
			if (qa==null){
				Logger.debug("","","Peer "+((AutoMedPeer)p).getName()+": this entry does not have a query analyser",										 
						debugSection,8);
				continue;
			}
			
			String query=qa.getQueryString();			
			ASG[] extents=cache.getQuery(query);
			if (extents==null){
				Logger.debug("","","Peer "+((AutoMedPeer)p).getName()+": no result found for query "+query,
						debugSection,8);
				continue;
			}
			
			ASG extent=(ASG)extents[0];
			
			Logger.debug("","","Peer "+((AutoMedPeer)p).getName()+
					": rewriting QUERY "+query+" based on EXTENT: "+extent,
					debugSection,debugLevel);
			
			QueryRewriteProcessor qproc=new QueryRewriteProcessor(null,qa,10);			
			qproc.initRewriterEngine(extent);
			result=qproc.rewrite();
			Map entries=result.getEntries();						
			Iterator kit=entries.keySet().iterator();
			
			Logger.debug("","","----------------- HAS "+entries.size()+" views ----------------",
										 debugSection,debugLevel);
			while (kit.hasNext()){
				ASG v=(ASG)kit.next();
				ASG r=result.getEntry(v);
				if (r==null){
					Logger.debug("","","Peer "+((AutoMedPeer)p).getName()+": View "+v+
						" has no associated tuples --> skipped",										 
						debugSection,debugLevel);
					continue;
				}							
				Logger.debug("","","Peer "+((AutoMedPeer)p).getName()+
						": publishing query "+v+", \n>>>>> tuple set = "+r.toString(),	
						debugSection,debugLevel);
								
				// If a view key appears twice, HashMap keeps only the last tuple set.
				newCache.put(v,r);				
			}			
		}		

		String testQuery="[{x,y} | {x,y} <- <<person,dob>>; y > 1970; y < 1976]";	
		Logger.debug("","","Peer "+((AutoMedPeer)p).getName()+": rewriting query "+testQuery+
				" over the local cache",	
				debugSection,debugLevel);
		
		// Unlike the per-entry processors, this one is built from the test query itself and is
		// later initialised with analysed views rather than with an extent.
		QueryRewriteProcessor mqproc=new QueryRewriteProcessor(null,new ASG(testQuery),3);
		// build a QueryAnalyser[] from newCache
		QueryAnalyser[] views=new QueryAnalyser[newCache.size()];
		int index=0;
		for (Iterator it=newCache.keySet().iterator();it.hasNext();){
			ASG v=(ASG)it.next();
			ASG t=(ASG)newCache.get(v);
			// Each view is wrapped and analysed before it is handed to the rewriter.
			QueryAnalyser va=new QueryAnalyser(v);
			va.analyse();
			views[index++]=va;			
		}
		
		mqproc.initRewriterEngine(views);
		QueryRewriterResult rwResult=mqproc.rewrite();
		
		StringBuffer sb=new StringBuffer();
		sb.append("Cached views: \n");
		
		// A null rewrite result is reported as "Not found!".
		if (rwResult!=null){
			for (int i=0;i<rwResult.length();i++,i++){
				List viewSet=rwResult.getViewSet(i);
				sb.append("cached view set: "+i+"\n");
				Iterator vsIt=viewSet.iterator();				
				while (vsIt.hasNext()){
					ASG view=(ASG)vsIt.next();					
					// Each view is printed next to whatever newCache holds for it, or null if it
					// has no entry.
					sb.append("\t"+view+"--> result: "+newCache.get(view)+"\n");
				}
			}
		} else sb.append("Not found!");
		
		Logger.debug("","",sb.toString(),debugSection,debugLevel);
	}
	
	// The hash key is derived from the lower bound of the range only
	public static ID getHashKeyForRange(String field,int rgMin,int rgMax){
		ID hid=OverlayToolKit.createIDFromNumber(rgMin);		 
		return hid;
	}
	
	/**
	 * Reads the range definition for the field from the last rewrite and converts it to int pairs
	 * through NumberToolkit.
	 */
	public int[][] getRangeGuardDef(String field){
		
		AutoMedType[][] rgDef=(AutoMedType[][])result.getRangeDef(field);	
		return 	NumberToolkit.toIntegerArray(rgDef);
	}
	
	public void createDataCache(int peerIndex) throws Exception{
		if (_qcex==null) _qcex=new QueryCacheExample();
		_qcex.addPersonData();
	}
	
	public void initialiseCache(int peerIndex) throws Exception{
		if (_qcex==null) _qcex=new QueryCacheExample();
		_qcex.clear();		
	}
	
	/**
	 * Parses the options, then repeats passes of peer start-up and scenario actions until the user
	 * declines to run again.
	 */
	public static void main(String[] args) throws Exception{					
		Options opts=DONWithSchema.getDefaultOptions();
		
		CommandLineParser parser=new GnuParser();		
		CommandLine cli=null;
		int numPeers=5;
		int startNum=0;
		String hostPort=null;
		boolean withoutDSP=false;
		boolean joinDS=true;
		String scenario=null;
		int[] actions=null;
		
		// When there are no arguments, the usage text is printed and the program exits with status
		// 0.
		if (args==null || args.length<1){	            
			AutoMedUtils.printCmdUsage("BasicCON",opts);
    		System.exit(0);
    	}
		
		try{
			cli=parser.parse(opts,args);					                	                			
		}catch(ParseException exp){
			System.err.println("Parsing failed.  Reason: "+exp.getMessage());	
			System.exit(0);
		}
    			
		// Both -n and -f are required; without either one the usage text is printed and the
		// program exits.
		if (cli.hasOption("n")&&cli.hasOption("f")){
			numPeers=Integer.parseInt(cli.getOptionValue("n"));
			scenario=cli.getOptionValue("f");
			// The class object is loaded on first use and kept in basicConClass for any later
			// calls.
			actions=AutoMedUtils.readScenarioFile(scenario,basicConClass==null?(basicConClass=loadClass("belvirix.BasicCON")):basicConClass);
					
			if (cli.hasOption("s"))
				startNum=Integer.parseInt(cli.getOptionValue("s"));
		
			if (cli.hasOption("j")){
				hostPort=cli.getOptionValue("j");
				// An empty -j value is treated as if no host was given.
				if (hostPort!=null&&hostPort.length()==0) hostPort=null;
			}
			if (cli.hasOption("x")){
				withoutDSP=true;
			}
			if (cli.hasOption("y")){
				joinDS=false;
			}			                	                		                   
		} else {                	
			AutoMedUtils.printCmdUsage("BasicCON",opts);
			System.exit(0);
		}	
 
		// Init debugger and logger	                	
		Debugger.setSectionDebugLevel(args);
		DSRConfiguration.setDefaultConfigFileName(args);
		Logger.setOutputHandler(new LogOutputHandler(3));
		
		// start the overlay for peers
		Peer.initOverlay(startNum,numPeers);
								
		BasicCON conEx=null;
		boolean useRandomID=true;
		// The first pass always starts peers. Later passes keep the existing set unless the user
		// asks for a new one.
		do{
			if (conEx!=null){
				if (AutoMedUtils.dialogYesNo("Start a new set of peers ?",0)==1){
					// clean existing ones
					conEx.finalize();
					try{
						// A pause of five seconds separates cleaning up the old peers from
						// starting the new set.
						Thread.sleep(5000);
					}catch (InterruptedException ie){}
					
					conEx=new BasicCON();
					conEx.startAutoMedPeers(numPeers,useRandomID,
							hostPort,!withoutDSP,joinDS);									
				}
			} else {				
				conEx=new BasicCON();
				conEx.startAutoMedPeers(numPeers,useRandomID,
											 hostPort,!withoutDSP,joinDS);				
			}
			
			// Reset on each pass, so the first action that needs a peer asks for one, and the rest
			// of the pass reuses that choice.
			int peerIndex=-1;
			for (int i=0;i<actions.length;i++){
				switch (actions[i]){
				case 1: 
					if (AutoMedUtils.dialogYesNo("Display Overlay Network status ?",0)==1)
						conEx.displayOverlayStatus();
					break;
				case 2:	
				case 3:	
				// Codes 2, 3 and 4 are accepted but do nothing.
				case 4: break;
					
				case 5:{
					if (peerIndex<0)
						peerIndex=conEx.displayPeerList();
					
					String testQuery="[{x,y} | {x,y} <- <<person,dob>>; y > 1985; y <= 1990]";					
					
					if (AutoMedUtils.dialogYesNo("Query the network ?",1)==1){								
						conEx.getValuesFromQuery(peerIndex,testQuery);
					}
					break;}
					
				case 6: 				
					if (peerIndex<0)
						peerIndex=conEx.displayPeerList();
				
					if (AutoMedUtils.dialogYesNo("Reinitialise the data cache ?",1)==1)
						conEx.initialiseCache(peerIndex);			
					break;
				case 7: 
					if (peerIndex<0)
						peerIndex=conEx.displayPeerList();
					if (AutoMedUtils.dialogYesNo("Add person test data to cache?",1)==1)
						conEx.createDataCache(peerIndex);
					break;
				case 8: 
					if (peerIndex<0)
						peerIndex=conEx.displayPeerList();
					if (AutoMedUtils.dialogYesNo("Run stand-alone test ?",1)==1)
						conEx.testStandAlone(peerIndex);
					break;
				case 9: 
					if (peerIndex<0)
						peerIndex=conEx.displayPeerList();
					if (AutoMedUtils.dialogYesNo("Distribute cache data to the network ?",1)==1)
						conEx.distributeCacheData(peerIndex);
					break;
				default:					 
					// Any other code is reported and skipped, and the remaining actions still run.
					OverlayExample.out.println("Action "+actions[i]+" is Not supported"); 
				}
			}
			
		}while (AutoMedUtils.dialogYesNo("Run again ?",0)==1);
				
		AutoMedUtils.banner("~END~");
		System.exit(0);		
	}

	static Class basicConClass;
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, which is unchecked, so callers need
	 * not declare it.
	 */
	static Class loadClass(String className) {
        try {            
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
