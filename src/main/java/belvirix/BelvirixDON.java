/*
 * Loads numeric range partitions for the person table from a properties file, spreads the table's
 * rows over a peer-to-peer overlay keyed by range, and answers key lookups and IQL queries by
 * asking the keys of the ranges they touch. The static initialiser builds rgID and rgYOB before
 * any method runs. Distribution reads every person row, finds the range holding its value and puts
 * a query-plus-tuple record under a key made from that range's minimum. Lookups rebuild the same
 * keys: one integer maps to one range, a query bounded on a ranged field maps to a run of
 * consecutive ranges, and a query without usable bounds asks every ID range. main drives it all
 * through yes/no dialogs on one chosen peer.
 */
package belvirix;

import java.io.IOException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import overlay.OverlayExample;

import ow.id.ID;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.ic.doc.automed.p2p.AutoMedPeer;
import uk.ac.ic.doc.automed.p2p.overlay.OverlayController;
import uk.ac.ic.doc.automed.p2p.overlay.OverlayException;
import uk.ac.ic.doc.automed.p2p.overlay.OverlayToolKit;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.LogOutputHandler;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.NumberToolkit;
import uk.ac.ic.doc.automed.util.db.DBAccess;
import uk.ac.ic.doc.automed.util.db.DBAccessFactory;
import uk.ac.ic.doc.automed.util.db.DBRecord;
import uk.ac.ic.doc.automed.util.db.DBRecordWithConstraints;
import uk.ac.ic.doc.automed.wrappers.AutoMedQueryToken;
import uk.ac.ic.doc.automed.wrappers.AutoMedString;
import uk.ac.ic.doc.automed.wrappers.SQLQuery;
import uk.ac.ic.doc.belvirix.p2p.Peer;
import uk.ac.ic.doc.belvirix.qproc.QueryAnalyser;
import uk.ac.ic.doc.belvirix.qproc.QueryFunction;
import uk.ac.ic.doc.belvirix.qproc.QueryIntegrityException;
import uk.ac.ic.doc.belvirix.qproc.QueryVariable;

import utils.AutoMedUtils;

public class BelvirixDON extends OverlayExample {
	/**
	 * Passed, with debugLevel, to every Logger.debug call in the class.
	 */
	protected static int debugSection = 9;
	protected static int debugLevel = 5;
	protected static final String PROPS_FILE = "etc/rodexdon.properties";

	protected static Properties props = new Properties();
	protected ResultSet rs;
	/**
	 * Each row holds one range as {min, max}; filled once by the static initialiser and shared by
	 * all instances.
	 */
	protected static int rgID[][];
	protected static int rgYOB[][];

	static {
		// Only an IOException is caught and printed, which leaves rgID and rgYOB null; a missing
		// or non-numeric property makes Integer.parseInt throw and fails class initialisation.
		try {
			props.load(BelvirixDON.class.getResourceAsStream(PROPS_FILE));

			// generate rgID
			int NUM_SUB_RANGES_ID = Integer.parseInt(getProperty("NUM_SUB_RANGES_ID"));
			int DOMAIN_ID_MIN = Integer.parseInt(getProperty("DOMAIN_ID_MIN"));
			int DOMAIN_ID_MAX = Integer.parseInt(getProperty("DOMAIN_ID_MAX"));
			rgID = NumberToolkit.createNumberRanges(DOMAIN_ID_MIN, DOMAIN_ID_MAX, NUM_SUB_RANGES_ID);

			// generate rgYOB
			int NUM_SUB_RANGES_YOB = Integer.parseInt(getProperty("NUM_SUB_RANGES_YOB"));
			int DOMAIN_YOB_MIN = Integer.parseInt(getProperty("DOMAIN_YOB_MIN"));
			int DOMAIN_YOB_MAX = Integer.parseInt(getProperty("DOMAIN_YOB_MAX"));
			rgYOB = NumberToolkit.createNumberRanges(DOMAIN_YOB_MIN, DOMAIN_YOB_MAX, NUM_SUB_RANGES_YOB);

			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public BelvirixDON() throws Exception {

	}

	public static String getProperty(String propName) {
		if (props != null)
			return props.getProperty(propName);
		else
			return null;
	}

	public static int getRequiredNumPeers() {
		// Returns the lower bound of the last ID range.
		int numPeers = rgID[rgID.length - 1][0];
		Logger.debug("", "", "Need at least " + numPeers + " peers", debugSection, debugLevel);
		return numPeers;
	}
	
	/**
	 * Retrieves only the id, name, and yob attributes and stores table rows in the DON.
	 */
	public void distributeTableData(int peerIndex) throws Exception {
		
		distributeTableDataByAttribute(peerIndex, "id");
		
	}
	
	/**
	 * The field must have a range definition, and in getRangeGuardDef only "id" has one.
	 */
	public void distributeTableDataByAttribute(int peerIndex, String field) throws Exception {
		
		String driver = "org.postgresql.Driver";
		String dbName = getProperty("DB_NAME");
		String user = getProperty("DB_USER");
		String pwd = getProperty("DB_PWD");
		String db = getProperty("URL_BASE") + dbName;
		DBAccess dba = DBAccessFactory.getDBAccessInstance(driver, db, user, pwd, null);
		
		// Ordering by the field groups rows of the same range together; the key cache below works
		// in any order.
		String sql = "SELECT * FROM person order by "+field;
		rs = dba.executeQuery(sql);
		List fields = new ArrayList();
		fields.add("id");
		fields.add("name");
		fields.add("yob");

		Vector v = null;
		int TTL = Integer.parseInt(getProperty("TTL"));
		
		String[] indexAttrs = { field };
		// Caches one overlay key per range minimum, so getHashKeyForRange runs once per range and
		// not once per row.
		Map idHashStack = new HashMap();
		Peer p = getPeers()[peerIndex];
		ASG tableQuery = null;
		while (rs.next()) {
			
			int id = rs.getInt("id");
			Integer idObj = new Integer(id);
			String name = rs.getString("name");
			Integer yob = new Integer(rs.getInt("yob"));
			
			// Associate a hash key with the range containing the attribute value:
			int[][] rgSet = getRangeGuardDef(field);
			int val = rs.getInt(field);
			// Picks the first range whose bounds, inclusive, contain the row's value; its minimum
			// becomes the storage key.
			int[][] inRG = getRangeGuard(val, rgSet);
			int rgMin = inRG[0][0];
			int rgMax = inRG[0][1];
			ID hid = (ID) idHashStack.get(rgMin + "");
			if (hid == null) { // no hash computed yet for this range
				hid = getHashKeyForRange(field, rgMin, rgMax);
				idHashStack.put(rgMin + "", hid);
			}
			v = new Vector(3);
			v.add(idObj); v.add(name); v.add(yob);
			ASG tuple = null;
			try {
				// The stored query pins this row by its id and yob constants, and the tuple holds
				// the row's own values, with the name wrapped as an AutoMedString.
				tableQuery = new ASG(
						"[{id,name,yob} | {t,id} <- <<person,id>>;{t,name} <- <<person,name>>;{t,yob} <- <<person,yob>>; id = "+id+"; yob = "+yob+"]");
				tuple = new ASG(
						"[{"+id+","+new AutoMedString(name)+","+yob+"}]");
			}
			catch (ParseException ex) {
				Logger.error("BelvirixDON", "distributeTableData()", ex.getMessage(), ex);
				// A parse failure is logged and rethrown, which stops distribution at this row;
				// earlier rows stay stored.
				throw ex;
			}

			Logger.debug("", "", "Peer " + ((AutoMedPeer) p).getName() + ": Record id: "+id+", attribute val: "+val, debugSection, debugLevel);

			// Every row of one range is put under the same key, so a key holds many records.
			ID key = hid;
			distributeDBRecord(peerIndex, tableQuery, tuple, key, TTL);

		}

	}

	public void distributeDBRecord(int peerIndex, ASG query, ASG tuple, ID id, int ttl) throws Exception {
		
		DBRecordWithConstraints rec = new DBRecordWithConstraints(query, tuple);
		// Each record waits on the OverlayController before it is put.
		OverlayController.waitBeforeAccess();
		put(peerIndex, id,rec, ttl);
		
	}
	
	public static ID getHashKeyForRange(String field, int rgMin, int rgMax) {
		// The key depends only on rgMin; field and rgMax do not change it, so every value of a
		// range maps to one key.
		ID hid = OverlayToolKit.createIDFromNumber(rgMin);
		
		return hid;
	}

	public void put(int peerIndex, ID key, DBRecord value, int ttl) throws OverlayException {
		Peer p = getPeers()[peerIndex];
		// The logged TTL is the ttl argument divided by 1000.
		Logger.debug("", "", "Peer "+((AutoMedPeer) p).getName()+": Putting (key,value) = ("+key.toString()+","+value+"); TTL="+(ttl/1000), debugSection, debugLevel);
		p.put(key, value, ttl);
	}

	public void getValuesForNumericKey(int peerIndex) throws OverlayException {
		Peer p = getPeers()[peerIndex];

		String key = AutoMedUtils.getCmdLineInput("Enter an INTEGER value as key: ");
		
		// Find the first range guard that contains the supplied value
		int intVal = Integer.parseInt(key);
		int[][] inRG = getRangeGuard(intVal, rgID);
		if (inRG == null) {
			System.out.println("Invalid record id value!");
		}
		else {
			int rgMin = inRG[0][0];
			int rgMax = inRG[0][1];
			
			ID id = getHashKeyForRange("id",rgMin, rgMax);
			Logger.debug("", "", "Peer "+((AutoMedPeer) p).getName()+": Looking up value(s) for record id:"+intVal+" (key="+id.toString()+")", 
					debugSection, debugLevel);
			get(peerIndex, id);
		}
	}
	
	public void getValuesFromQuerySimple(int peerIndex, String query) throws OverlayException {
	
		Peer p = getPeers()[peerIndex];

		if (query == null)
			query = AutoMedUtils.getCmdLineInput("Enter an IQL query: ");

		int numIDRGs = rgID.length;
		Set result = new HashSet();
		// Asks the same query under the key of every ID range; the HashSet merges equal results
		// returned for different keys.
		for (int i = 0; i < numIDRGs; i++) {
			int rgMin = rgID[i][0];
			int rgMax = rgID[i][1];

			ID id = getHashKeyForRange("id", rgMin, rgMax);

			Logger.debug("", "", "Peer "+((AutoMedPeer) p).getName()+": Looking up value(s) from id range [" + rgMin + "," + rgMax + "] with key=" + id.toString() + ")", 
					debugSection, debugLevel);
			try {
				// The query string is parsed again for each range; if it does not parse, each
				// range logs the error and adds nothing.
				Set vals = p.get(id, new ASG(query));
				if (vals != null)
					result.addAll(vals);
			}
			catch (ParseException ex) {
				Logger.error("", "", ex.getMessage(), ex);
			}
		}
		
		displayVals(query, result);

	}

	public void getValuesFromQuery(int peerIndex, String queryStr) throws OverlayException {
		Peer p = getPeers()[peerIndex];

		String q = AutoMedUtils.getCmdLineInput("Enter an IQL query or press ENTER to use the default: \n" + queryStr + "\n");
		// Any input other than null or the text "null" replaces the default query.
		if (q != null && !q.equals("null")) {
			queryStr = q; // user provided an IQL query
		}

		ASG query = null;
		try {
			query = new ASG(queryStr);
		}
		catch (ParseException ex) {
			Logger.error("", "", ex.getMessage(), ex);
			return;
		}
		// A query that does not parse is reported and not looked up; an analysis failure is only
		// logged.
		QueryAnalyser qa = new QueryAnalyser(query);
		try {
			qa.analyse();
		}
		catch (QueryIntegrityException ex) {
			Logger.error("", "", ex.getMessage(), ex);
		}

		// Analysis failures were only logged, so the variables are still read from the analyser.
		Map vars = qa.getQueryVariables();
		Map rgMins = new HashMap();
		Iterator it = vars.values().iterator();
		while (it.hasNext()) {
			QueryVariable qv = (QueryVariable) it.next();
			// Only the first bound field of each variable is used for range selection.
			String field = (String) qv.getBoundFields().get(0);
			List funcs = qv.getBoundFunctions();
			
			Integer[] minMax = getMinRangeGuard(field, funcs);
			if (minMax != null)
				rgMins.put(field, minMax);
		}
		
		// With no bounded ranged field the query falls back to asking every ID range.
		if (rgMins.size() == 0) {
			Logger.debug("", "", "Peer "+((AutoMedPeer) p).getName()+": Query does not have any ranges! " +
					"Using recursive look-up on record id", 
					debugSection, debugLevel);
			getValuesFromQuerySimple(peerIndex, queryStr);
		}
		else {
			Set result = new HashSet();
			Iterator vit = rgMins.keySet().iterator();
			while (vit.hasNext()) {
				String field = (String) vit.next();
				Integer[] minMax = (Integer[]) rgMins.get(field);
				// The minimum is never null here, but the upper bound is null when the query has
				// only lower bounds.
				int rgMin = minMax[0];
				Integer fieldMax = (Integer) minMax[1];
				
				Logger.debug("", "", "Peer "+((AutoMedPeer) p).getName()+": Looking up value(s) from range('"+field+"') " +
						"starting with "+rgMin+" until value: "+fieldMax, debugSection, debugLevel);
				Set vals = getValuesPerAttribute(peerIndex, field, rgMin, fieldMax, query);
				if (vals != null)
					result.addAll(vals);
				
				// Shown inside the loop, so each field prints the results gathered so far,
				// including earlier fields.
				displayVals(queryStr, result);
			}
			
		}
	
	}

	public void getValuesFromQuery(int peerIndex) throws OverlayException {
		
		Peer p = getPeers()[peerIndex];
		
		String queryStr = AutoMedUtils.getCmdLineInput("Enter an IQL query: ");
		
		getValuesFromQuery(peerIndex, queryStr);

	}
	
	public Set getValuesPerAttribute(int peerIndex, String field, int startValue, Integer endValue, ASG query) {
		
		Peer p = getPeers()[peerIndex];
		
		Set result = new HashSet();
		int[][] rgSet = getRangeGuardDef(field);
		for (int i = 0; i < rgSet.length; i++) {
			int rgMin = rgSet[i][0];
			int rgMax = rgSet[i][1];
			// startValue is a range minimum from getMinRangeGuard, so this skips the ranges below
			// it. Example with ranges [1,100], [101,200], [201,300], start 101 and end 150: only
			// [101,200] is asked, then the loop stops because 150 <= 200.
			if (rgMin >= startValue) {
				ID id = getHashKeyForRange(field, rgMin, rgMax);
				Logger.debug("", "", "Peer: "+((AutoMedPeer) p).getName()+": Looking up value(s) from id range [" + rgMin + "," + rgMax + "] with key=" + id.toString() + ")", 
						debugSection, debugLevel);
				Set vals = p.get(id, query);
				if (vals != null)
					result.addAll(vals);
				
				// if an end value has been provided and is linked to the current rg,
				// then stop getting values for the remaining rgs:
				if (endValue != null && endValue.intValue() <= rgMax)
					break;
			}
		}
		// Returns null instead of an empty set, so callers check for null before merging.
		if (result.isEmpty())
			return null;
		else return result;
	}

	protected int[][] getRangeGuard(int i, int[][] rgs) {
		
		// Ranges are scanned in order and bounds are inclusive; the first match is returned as a
		// one-row {min, max} array, and null when none contains the value.
		for (int j = 0; j < rgs.length; j++) {
			int min = rgs[j][0];
			int max = rgs[j][1];
			if (min <= i && i <= max)
				return new int[][] { { min, max } };
		}
		return null;
	}
	
	/**
	 * Returns the appropriate ID Range guard (min) for a specific field
	 * given the constraints of the query variables' functions, if any.
	 */
	private Integer[] getMinRangeGuard(String field, List functions) {
		
		// Combines all comparisons into one widest span: the smallest lower bound and the largest
		// upper bound, with an equality widening both. Example: id > 120, id < 250 and id = 90
		// give min 90 and max 250.
		int min = 0;
		int max = 0;
		boolean foundMin = false;
		boolean foundMax = false;
		Iterator it = functions.iterator();
		while (it.hasNext()) {
			QueryFunction qf = (QueryFunction) it.next();
			AutoMedQueryToken opt = qf.getOperator();
			// The comparison value is truncated to an int, so 120.7 counts as 120.
			int exp = (int) qf.getExpression().doubleValue();
			if (opt.equals(SQLQuery.GREATERTHAN) || 
				opt.equals(SQLQuery.GREATERTHANEQUAL) 
			) {
				if (!foundMin)
					min = exp;
				else if (exp < min)
						min = exp;
				foundMin = true;
			}
			else if (opt.equals(SQLQuery.LESSTHAN) || 
					 opt.equals(SQLQuery.LESSTHANEQUAL) 
			) {
					if (!foundMax)
						max = exp;
					else if (exp > max)
							max = exp;
					foundMax = true;
			}
			else if (opt.equals(SQLQuery.EQUAL)) {
				if (!foundMax)
					max = exp;
				else if (exp > max)
						max = exp;
				if (!foundMin)
					min = exp;
				else if (exp < min)
						min = exp;
				foundMin = true;
				foundMax = true;
			}
		}
		// Returns null when no comparison gave a bound.
		if (!foundMin && !foundMax)
			return null;
		else { 
			int[][] rgSet = getRangeGuardDef(field);
			if (rgSet == null) {
				Logger.debug("", "", "Could not find range guard definition for field '"+field+"')", 
						debugSection, debugLevel);
				return null;
			}
			else {
				// If only upper bounds were found, min stays 0, so the start range is the one
				// containing 0, or none.
				int[][] rg = getRangeGuard(min, rgSet);
				if (rg == null) {
					Logger.debug("", "", "Could not find range guard for value "+min+
							" of field '"+field+"'", 
							debugSection, debugLevel);
					return null;
				}
				else {
					// Returns the start range's minimum, not the query's own lower bound, so the
					// first range is asked in full.
					Integer minObj = new Integer(rg[0][0]);
					Integer maxObj = null;
					if (foundMax)
						maxObj = new Integer(max);
					return new Integer[] { minObj, maxObj };
				}
			}
		}
		
	}
	
	
	/**
	 * Returns the ranges defined for the given field, or null if it has none.
	 */
	public int[][] getRangeGuardDef(String field) {
		
		// The match ignores case; every other field has no ranges.
		if (field.equalsIgnoreCase("id"))
			return rgID;
		else return null;
	}
	
	public void finalize() {
		super.finalize();
		
		// The tables are static, so clearing them affects every instance of the class.
		rgID = null;
		rgYOB = null;
		
	}
	
	public static void main(String[] args) throws Exception {
		Debugger.setSectionDebugLevel(args);
		Logger.setOutputHandler(new LogOutputHandler(3));
		int numPeers = getRequiredNumPeers();
		// The overlay is sized from the upper ID range before any peers start.
		Peer.initOverlay(numPeers);
		BelvirixDON oex = null;
		boolean withSuperPeer = true;
		do {
			if (oex != null) {
				if (AutoMedUtils.dialogYesNo("Start a new set of peers ?", 0L) == 1) {
					// The old peers are finalised and, after a five-second pause, a new instance
					// starts the new set.
					oex.finalize();
					try {
						Thread.sleep(5000);
					}
					catch (InterruptedException ie) {}
					oex = new BelvirixDON();
					oex.startPeers(numPeers, false);
				}
			}
			else {
				oex = new BelvirixDON();
				oex.startPeers(numPeers, false);
			}
			
			if (AutoMedUtils.dialogYesNo("Display Overlay Network status ?", 0L) == 1)
				oex.displayOverlayStatus();
			
			
			// All later steps of this run act on the peer chosen here.
			int peerIndex = oex.displayPeerList();
			
			if (AutoMedUtils.dialogYesNo("Distribute person table data to network ?", 1L) == 1)
				   oex.distributeTableData(peerIndex);
			if (AutoMedUtils.dialogYesNo("Peer "+peerIndex+": display overlay status ?", 1L) == 1)
				oex.displayOverlayStatus(peerIndex);

			if (AutoMedUtils.dialogYesNo("Peer "+peerIndex+": get values for a key from the network ?", 1L) == 1)
				oex.getValuesForNumericKey(peerIndex);
	
			while (AutoMedUtils.dialogYesNo("Peer "+peerIndex+": try another key ?", 1L) == 1)
				oex.getValuesForNumericKey(peerIndex);

			while (AutoMedUtils.dialogYesNo("Peer "+peerIndex+": query object ?", 1L) == 1)
				oex.getValuesFromQuery(peerIndex);
			
		} while (AutoMedUtils.dialogYesNo("Run again ?", 0L) == 1);

		AutoMedUtils.banner("~END~");
		System.exit(0);
		
	
	}


}
