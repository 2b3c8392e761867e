/*
 * Sets up virtual host names and starts DHT peers with a fixed configuration: Chord routing,
 * iterative style, UDP messaging and a BerkeleyDB directory with republishing off. A single
 * instance is created by the first getInstance call. Each startProcess call takes the next port
 * from a static counter and may join an existing overlay through a contact address.
 * waitBeforeAccess gives a fixed pause for callers to use between operations.
 */
package uk.ac.ic.doc.automed.p2p.overlay;

import java.net.UnknownHostException;

import ow.dht.DHT;
import ow.dht.DHTConfiguration;
import ow.dht.DHTFactory;
import ow.id.ID;
import ow.messaging.util.MessagingUtility;

import uk.ac.ic.doc.automed.util.DateUtil;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.persist.PersistentDBController;

public class OverlayController {
	private static int appID = 0;
	public final static int DEF_NUM_HOSTS = 5;
	private String[] virtualHosts = null; // eg. {"host0:8800", "host1:8801", "host2:8802"};
	private static int PORT = 3999;
	/**
	 * Evaluated once when the class loads, so every peer started in this JVM shares the same dated
	 * working directory.
	 */
	private final static String PDB_DIR = PersistentDBController.DB_ENV_OVERLAY_PATH + 
	DateUtil.getDateString();
	
	private static final String ROUTING_ALGO = "Chord";
	private static final String ROUTING_STYLE = "Iterative";
	private static final String PROTOCOL = "UDP";
	private static final String PDB_TYPE = "BerkeleyDB";
	private static final boolean REPUBLISH = false;
	public static final long WAIT_BEFORE_ACCESS = 150;
	public static final String STAT_COLLECTOR_ADDRESS_AND_PORT = "localhost:8888";
	/**
	 * Shared by every startProcess call, so each successive peer gets the next port.
	 */
	private static int PORT_OFFSET_COUNTER = 0;
	private int _numHosts = DEF_NUM_HOSTS;
	private static OverlayController _instance = null;
	private int _startNum = 0;
	
	public static OverlayController getInstance(int numHosts) {
		return getInstance(0,numHosts);
	}
	/**
	 * Only the first call's arguments take effect; later calls return the existing instance
	 * unchanged.
	 */
	public static OverlayController getInstance(int startNum,int numHosts) {
		if(_instance==null) {
			_instance = new OverlayController(startNum,numHosts);
		}
		return _instance;
	}
	
	private OverlayController() {
		this(DEF_NUM_HOSTS);
	}
	
	private OverlayController(int numHosts) {
		this(0,numHosts);
	}
	
	private OverlayController(int startNum,int numHosts) {
		_startNum = startNum;
		_numHosts = numHosts;
		init();
	}
	
	
	private void init() {
		virtualHosts = new String[_numHosts];
		int count = 0;
		// Indices in virtualHosts start at 0 while host numbers start at startNum. For example,
		// startNum 2 and numHosts 3 give host2:8802, host3:8803 and host4:8804.
		for(int i=_startNum;i<_numHosts+_startNum;i++) {
			virtualHosts[count] = "host" + i + ":" + (8800+i)+"";
			count++;
		}
		OverlayToolKit.configureLogging();
	}
	
	public String[] getVirtualHosts() {
		return virtualHosts;
	}
	public int getNumHosts() {
		return _numHosts;
	}
	
	/**
	 * Starts a process and joins to the overlay.
	 * @param selfID The ID of the process.
	 * @param contactIPA The contact address passed to a joinOverlay method.
	 * @param selfHost The self hostname (optional).
	 * @return An DHT interface which wraps an underlying peer by a transport layer,
	 * 			a routing layer and an application layer.
	 */
	public DHT startProcess(final ID selfID,
			final String contactIPA,
			final String selfHost) throws OverlayException{
		// loading a default configuration
		int configuredPort = PORT + PORT_OFFSET_COUNTER;
		// The first call uses port 3999, the second 4000, and so on. The default contact port is
		// one below, which is the port taken by the previous call: the third call binds 4001 and
		// contacts 4000 unless the contact address names a port.
		PORT_OFFSET_COUNTER++;
		int contactPeerPort = configuredPort  - 1;
		
		String pdbDir = PDB_DIR;
		String routingStyle = ROUTING_STYLE;
		String routingAlgo = ROUTING_ALGO;
		String PDBType = PDB_TYPE;
		boolean republish = REPUBLISH;
		String messagingType = PROTOCOL;
		final DHTConfiguration dhtConf =  DHTFactory.getDefaultConfiguration();
		dhtConf.setRoutingStyle(routingStyle);
		dhtConf.setRoutingAlgorithm(routingAlgo);
		dhtConf.setMessagingType(messagingType);
		String address = STAT_COLLECTOR_ADDRESS_AND_PORT;
		// Read before the self port is overridden, so this is the default configuration's port. It
		// serves only as a fallback if the collector address carries no port.
		int statisticCollectorPort = dhtConf.getSelfPort();
		if(selfHost!=null) { //if a host is specified, then init with its name
			// A selfHost without a port falls back to configuredPort.
			MessagingUtility.HostAndPort hp = MessagingUtility.parseHostnameAndPort(selfHost,configuredPort); //configuredPort if no port is given
			dhtConf.setSelfAddress(hp.getHostName());
			dhtConf.setSelfPort(hp.getPort());
		}else{ //if no specified host is available, just init the port
			dhtConf.setSelfPort(configuredPort);
		}
		
		
		dhtConf.setWorkingDirectory(pdbDir);
		dhtConf.setDirectoryType(PDBType);
		dhtConf.setDoRepublish(republish);
		
		DHT dht = null;
		
		// 3. call a DHT generator
		try {
			// Building through EnhancedDHTFactory installs EnhancedDHTImpl's route callbacks. Any
			// failure here, including setting the statistics collector, is wrapped in an
			// OverlayException.
			dht = EnhancedDHTFactory.getDHT(
					(short) 1, 
					(short) 0, 
					dhtConf, 
					selfID);
			
			MessagingUtility.HostAndPort hp = MessagingUtility.parseHostnameAndPort(address,
					statisticCollectorPort);
			dht.setStatCollectorAddress(hp.getHostName(), hp.getPort());
		} catch (Exception e) {
			throw new OverlayException("Failed to obtain a DHT object.", e);
		}
		
		// 5. join the overlay
		String contactIP = null;
		int contactPort = 0;
		
		// With a null contact address the peer does not join anything, and the log reports the
		// initial contact as "Nil".
		if (contactIPA != null) {
			MessagingUtility.HostAndPort hp = MessagingUtility.parseHostnameAndPort(contactIPA,
					contactPeerPort);
			contactIP = hp.getHostName();
			contactPort = hp.getPort();
			
			try {
				dht.joinOverlay(contactIP, contactPort);
			} catch (UnknownHostException e) {
				throw new OverlayException("Failed to join an overlay.", e);
				
			}
		}
		
		StringBuffer buf = new StringBuffer();
		buf.append("DHT has been initialised with configuration:").append("\n");
		buf.append("  hostname:port:     " + dht.getSelfIDAddressPair().getAddress()).append("\n");
		buf.append("  transport type:    " + dhtConf.getMessagingType()).append("\n");
		buf.append("  routing algorithm: " + dhtConf.getRoutingAlgorithm()).append("\n");
		buf.append("  routing style:     " + dhtConf.getRoutingStyle()).append("\n");
		buf.append("  directory type:    " + dhtConf.getDirectoryType()).append("\n");
		buf.append("  working directory: " + dhtConf.getWorkingDirectory()).append("\n");
		
		buf.append("  initial contact: " + ((contactIPA != null) ? contactIP + ":" + contactPort : "Nil")).append("\n");
		Logger.debug(
				"OverlayController", "startProcess()",
				buf.toString(), 
				9,
				5);
		return dht;
	}
	public static void waitBeforeAccess() {
		try {
			// An interrupt ends the pause early without any error reaching the caller.
			Thread.sleep(WAIT_BEFORE_ACCESS); 
		}catch (InterruptedException e) {					
			//just return
		}
	}
}
