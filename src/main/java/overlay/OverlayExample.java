package overlay;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.Set;

import ow.dht.ByteArray;
import ow.dht.ValueInfo;
import ow.id.ID;

import belvirix.BelvirixApplication;

import uk.ac.ic.doc.automed.DSRConfiguration;
import uk.ac.ic.doc.automed.p2p.AutoMedPeer;
import uk.ac.ic.doc.automed.p2p.communication.PortInUseException;
import uk.ac.ic.doc.automed.p2p.overlay.OverlayController;
import uk.ac.ic.doc.automed.p2p.overlay.OverlayException;
import uk.ac.ic.doc.automed.p2p.overlay.OverlayToolKit;
import uk.ac.ic.doc.automed.p2p.state.PeerStateHandler;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.LogOutputHandler;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.belvirix.p2p.DirectoryServicePeer;
import uk.ac.ic.doc.belvirix.p2p.Peer;

import utils.AutoMedUtils;

/**
 * Drives a set of overlay peers in one process. Index i of peers matches virtual host i of the
 * shared OverlayController.
 */
public class OverlayExample {
	private BelvirixApplication ra;

	private DirectoryServicePeer dsp;
    private Peer peers[];
    /**
     * Poll interval while waiting for a peer's state to advance.
     */
    private static final long sleepTime=50L; // in millisec
    private OverlayController oc;
    private int debugSection=9; 
    private int debugLevel=5;
    protected static PrintStream out=System.out;


	/**
	 * Default constructor.
	 */
	public OverlayExample() throws Exception {
		// start BELVIRIX application 
		ra = new BelvirixApplication();
	}

    /**
     * @return the array of started peers.
     */
    public Peer[] getPeers(){
        return peers;
    }


    
    /**
     * Support for directory service peer. This peer oversees the set up of the network
     *
     *@param numPeers number of virtual peers to start
     *@param useRandomID true to use a random node id in the overlay
     *@param withDSP if true then the last peer is integrated into the overlay network as the Directory Service Peer
     *@param joinDS flag to trigger the peer connection to the DS
     */
    public void startAutoMedPeers(int numPeers, boolean useRandomID, String hostPort, boolean withDSP, boolean joinDS) throws Exception {
        // Delegates with start number 0.
        startAutoMedPeers(0, numPeers, useRandomID, hostPort, withDSP, joinDS);
    }

    /**
     * Support for directory service peer and for custom start number
     *
     *@param startNum peer number to be used as default starting number for virtual hosts
     *@param numPeers number of virtual peers to start
     *@param useRandomID true to use a random node id in the overlay
     *@param withDSP if true then the last peer is integrated into the overlay network as the Directory Service Peer
     *@param joinDS flag to trigger the peer connection to the DS
     */
    public void startAutoMedPeers(int startNum, int numPeers, boolean useRandomID, String hostPort, boolean withDSP, boolean joinDS) throws Exception {
        this.oc = Peer.getOverlayController();

        // The array is only allocated once. A later call with a larger numPeers reuses the smaller
        // array and overflows its bounds.
        if(this.peers == null){
            // array of peer IDs
            this.peers = new Peer[numPeers];
        }

        // start peers at index 0-n-1 (last index being the Directory Service peer)
        int endIndex = numPeers-1;

        // start peers into the overlay network
        if(withDSP){
            // Random Peers and Directory Service Peer
            
            // -------------- standard peers
            endIndex = numPeers-2;
            // Only numPeers-1 ordinary peers are started, so numPeers must be at least 2 when
            // withDSP is set.
            startPeers(startNum, numPeers-1, useRandomID, hostPort);

            // -------------- Directory Service Peer
            Logger.debug("","","Starting directory service peer...", debugSection, debugLevel);
            String dspName="DSP";
            dsp = ra.runDirectoryServicePeer(dspName); 

            // DSP key: random or from number as per other peers
            ID dspKey = (useRandomID)? OverlayToolKit.createRandomID() : 
                                       OverlayToolKit.createIDFromNumber(startNum + numPeers);
            // The DSP joins through the last ordinary peer's host and takes the final virtual
            // host, index numPeers-1.
            dsp.joinOverlay(dspKey, this.oc.getVirtualHosts()[numPeers-2], 
                                    this.oc.getVirtualHosts()[numPeers-1]); 
            peers[numPeers-1] = dsp;
        }
        else {
            // Random Peers

        	startPeers(startNum, numPeers, useRandomID, hostPort);
        }

        // Initialise service for peers
        if(joinDS){
            // endIndex leaves the DSP out of the service start, since it is the peer they
            // authenticate against.
            startAutoMedPeerService(this.peers, endIndex); 
        }
    }

    /**
     * Support for directory service peer.
     *
     *@param numPeers number of virtual peers to start
     *@param useRandomID true to use a random node id in the overlay
     *@param withDSP if true then the last peer is integrated into the overlay network as the Directory Service Peer
     */
    public void startAutoMedPeers(int numPeers, boolean useRandomID, String hostPort, boolean withDSP) throws Exception {
        // This overload always connects the peers to the directory service.
        boolean joinDS = true;
        startAutoMedPeers(numPeers, useRandomID, hostPort, withDSP, joinDS);
    }

    /**
     * Method to create an authenticated set of AutoMedPeers. 
     * Start AutoMedPeer services and send HELLO message to the DS
     *
     *@param peers the peers array
     *@param endIndex the index in the peers array, specifies the end position
     */
    private void startAutoMedPeerService(Peer[] peers, int endIndex) throws Exception {
        // Each peer, in index order, gets its registry, HELLO exchange, authentication and
        // messaging set up. Each step depends on the one before it.
        Peer p;
        String pname;
        boolean answeredInitRep = false;
        
        for(int i=0; i <= endIndex; i++){
        	p = peers[i];
            pname = ((AutoMedPeer)p).getName();
            
            // init repository
            if(!answeredInitRep && AutoMedUtils.dialogYesNo("Re-initialise local repository?", 0L)==1){
                AutoMedUtils.banner("Initialising peer repository " + 
                        DSRConfiguration.getDefaultConfigFileName() + "...");
                AutoMedPeer.initRepository();
            }
            // Set after the first peer whatever the answer, so the repository prompt appears at
            // most once.
            answeredInitRep = true;          

            // init RMI registry
            Logger.debug("","","Initialising registry attached to peer "+pname+"...", debugSection, debugLevel);
            try {
                ((AutoMedPeer)p).initRegistry();
            }
            catch(PortInUseException piue){
                // An existing registry on the port is reused rather than treated as a failure.
                Logger.debug(pname, "", "Registry seems to be available, using it instead!", debugSection, debugLevel);
            }

            // sent HELLOs (if any) to the DS
            Logger.debug("","","Peer "+pname+": sending hellos to find DS...", debugSection, debugLevel);
            p.initHelloProtocol();
            // wait until the peer state reaches 6
            while(((AutoMedPeer)p).getPeerState() < 6){
                try {
                    Thread.sleep(sleepTime);
                    if(Debugger.atSectionDebugLevel(debugSection, debugLevel)){
                        System.out.print(".");
                    }
                }
                catch(InterruptedException ie){}
            }
            // Ends the line of progress dots.
            System.out.println("\n");

            // authenticate with the DS
            Logger.debug("","","Peer "+pname+": authenticating to DS...", debugSection, debugLevel);
            ((AutoMedPeer)p).initAuthentication();
            ((AutoMedPeer)p).authenticate();

            // init messaging service (and all the remaining services)
            Logger.debug("","","Initialising messaging service for peer "+pname, debugSection, debugLevel);
            ((AutoMedPeer)p).initMessagingPeer();
        }
    }

    /**
     *
     *@param numPeers number of virtual peers to start
     *@param useRandomID true to use a random node id in the overlay
     */
    public void startPeers(int numPeers, boolean useRandomID) throws Exception {
    	startPeers(numPeers, useRandomID, null);
    }


    /**
     *
     *@param numPeers number of virtual peers to start
     *@param useRandomID true to use a random node id in the overlay
     *@param hostPort an existing peer to join 
     */
    public void startPeers(int numPeers, boolean useRandomID, String hostPort) throws Exception {
    	// Delegates with start number 0.
    	startPeers(0, numPeers, useRandomID, hostPort);
    }



	/**
	 * Initiate a test.
     *
     *@param startNum peer number to be used as default starting number for virtual hosts
     *@param numPeers number of virtual peers to start
     *@param useRandomID true to use a random node id in the overlay
	 */
	public void startPeers(int startNum, int numPeers, boolean useRandomID, String hostPort) throws Exception {
        Peer p;

        out.println("Starting a set of "+numPeers+" peers...");

        this.oc = Peer.getOverlayController();

        // Allocated only once, so the first call fixes the array size for this instance.
        if(this.peers == null){
            // array of peer IDs
            this.peers = new Peer[numPeers];
        }

        for(int i = 0; i < numPeers; i++){

            // get peer name
            String pname = this.oc.getVirtualHosts()[i];

            // peer key: random or from number
            ID key=null;
            if(useRandomID){
                key = OverlayToolKit.createRandomID();
            }
            else {
                // increase number: avoid allocating peer key ID=0
                int peerIndex =  startNum + i + 1;
                key = OverlayToolKit.createIDFromNumber(peerIndex);
            }

            // start a peer node
            String dsrCfgFile=DSRConfiguration.getDefaultConfigFileName();
            // Every peer shares the same default DSR configuration file.
            p = Peer.newPeerProcess(pname, new PeerStateHandler(), dsrCfgFile);

            // join the overlay network
            Logger.debug("","","Initialising Overlay Service for peer "+pname, debugSection, debugLevel);
            // The peers form a chain: each peer joins via the previous virtual host, so they must
            // be started in index order.
            if(i > 0){
                // further peers join the overlay via the previous peer
                p.joinOverlay(key, this.oc.getVirtualHosts()[i-1], this.oc.getVirtualHosts()[i]);
            }
            else {
                // the first peer to init the DHT 
                if(hostPort == null){
                    // A null hostPort makes the first peer start a new DHT rather than join one.
                    p.joinOverlay(key, null, this.oc.getVirtualHosts()[i] );
                }
                else if (hostPort != null){
                    // join the DHT by an existing host
                    p.joinOverlay(key, hostPort, this.oc.getVirtualHosts()[i] );
                }
            }
            Logger.debug("OverlayExample","startPeers", "peer ID: "+p.getIDString(), debugSection, debugLevel);

            // add to peers array
            this.peers[i] = p;
        }
	}


    /*
        Display overlay status (peer id, self address, routing table)
    */
    public void displayOverlayStatus(){
        // Throws NullPointerException if no peers have been started yet.
        for(int i=0; i < this.peers.length; i++){
            displayOverlayStatus(i);
        }
    }

    /*
        Display overlay status (peer id, self address, routing table)
    */
    public void displayOverlayStatus(int peerIndex){
        Peer p = this.peers[peerIndex];

        Logger.debug("","","Displaying status for peer "+ ((AutoMedPeer)p).getName());
        Peer.getOverlayController(); 

        out.print("ID and address:\n ");
        out.println(p.getSelfIDAddressPair());
        out.println("Routing table:");
        out.println(p.getRoutingTableString());
        out.print("Last key: ");
        out.println(p.getLastKeyString());
        out.print("Last route: ");
        out.println(p.getLastRouteString());
    }



    /*
        Display keys inserted by the peer
    */
    public void displayLocalKeys(int peerIndex){
        Peer p = this.peers[peerIndex];
        Peer.getOverlayController(); 

        StringBuffer sb = new StringBuffer();
        // Nothing is printed, not even the empty-set message, unless section 9 debugging is at
        // level 5 or more.
        if(Debugger.atSectionDebugLevel(this.debugSection, this.debugLevel)){
            Logger.debug("","","Displaying local keys at peer "+ ((AutoMedPeer)p).getName());

            // access peer's local state
            Set ids = p.getMyKeys();

            if(ids != null){
                Iterator it = ids.iterator();
                while(it.hasNext()){
                    ID id = (ID)it.next();
                    sb.append("ID: "+id.toString()).append("\n");
                }
            }
            else {
                sb.append("Empty!");
            }
            out.println(sb.toString());
        }
    }



    /*
        Display values stored locally to this peer
    */
    public void displayLocalValues(int peerIndex){
        Peer p = this.peers[peerIndex];
        Peer.getOverlayController(); 

        StringBuffer sb = new StringBuffer();
        if(Debugger.atSectionDebugLevel(this.debugSection, this.debugLevel)){
            Logger.debug("","","Displaying ALL local values at peer "+ ((AutoMedPeer)p).getName());

            // access peer's local state
            // get all keys
            Set ids = p.getMyKeys();
            if(ids != null){
                // for all keys get values
                Iterator it = ids.iterator();
                while(it.hasNext()){
                    ID id = (ID)it.next();

                    // get all values for the id
                    Set vals = p.getMyValues(id);
                    sb.append("ID: "+id.toString()).append("\n");
                    if(vals != null){
                        Iterator itv = vals.iterator();
                        while(itv.hasNext()){
                            ValueInfo vi = (ValueInfo)itv.next();
                            // The TTL is printed in whole seconds. For example, 3,600,000 ms shows
                            // as 3600(s).
                            sb.append("  -> value: "+vi.getValue()+" "+(vi.getTTL()/1000L)+"(s)").append("\n");
                        }
                    }
                    else {
                        sb.append("   empty").append("\n");
                    }
                }
            }
            else {
                sb.append("No keys!");
            }
            out.println(sb.toString());
        }
    }




    /**
     * Interactive menu
     */
    public int displayPeerList(){
        // Every peer is assumed to be an AutoMedPeer; any other type throws ClassCastException
        // here.
        String names[] = new String[this.peers.length];
        for(int i=0; i < this.peers.length; i++){
            names[i] = ((AutoMedPeer)this.peers[i]).getName();
        }    
        
        out.println("Choose a peer to proceed:");
        // Returns the chosen index, which callers use directly to index the peers array.
        return AutoMedUtils.displayItemList(names);
    }

    /**
     * Test a get, i.e. look up
     *
     *@param key query using a String object
     */
    public void get(int peerIndex, String key) throws OverlayException {
        Peer p = this.peers[peerIndex];
        Set vals;

        vals = p.get(key);
        displayVals("key="+key, vals);
    }

    /**
     * Test a get, i.e. look up
     *
     *@param key query using an overlay ID object
     */
    public void get(int peerIndex, ID key) throws OverlayException {
        Peer p = this.peers[peerIndex];
        Set vals;

        vals = p.get(key);
        displayVals("key="+key.toString(), vals);
    }

    public void displayVals(String query, Set vals){
        StringBuffer sb = new StringBuffer();
        sb.append("------------------ Look up result: ---------------------------------").append("\n");
        sb.append("Query: "+query).append("\n\n");

        // A null set and an empty set both report "Not found!".
        if(vals != null && vals.size()>0){
            Iterator it = vals.iterator();
            while(it.hasNext()){
               ValueInfo v = (ValueInfo)it.next();
               sb.append("value: "+v.getValue()+" "+(v.getTTL()/1000L)+"(s)");
               ByteArray secret = v.getSecret();
               if(secret != null) sb.append(" "+secret);
               sb.append("\n");
            }
        }
        else {
            sb.append("Not found! ").append("\n");
        }
        sb.append("-------------------------------------------------------------------").append("\n");

        out.println(sb);    
    }

    /*
        Test a singlePut.
        key and value could have been of type ID, to allow for a more generalised insert of key and value
        e.g. to put a node address using the node ID as the key and the node address as the value
    */
    public void put(int peerIndex, String key, String value, int ttl) throws OverlayException {
        Peer p = this.peers[peerIndex];

        Logger.debug("","","Peer "+ ((AutoMedPeer)p).getName() + ": Putting test (key,value) = ("
                        +key+","+value+").", debugSection, debugLevel);
        // ttl is given in milliseconds, and the callers here pass one hour.
        p.put(key, value, ttl);
    }

    /**
     * This overrides Object.finalize but is also called directly. It needs peers to be non-null
     * and leaves the instance unusable afterwards.
     */
    public void finalize(){
            // finish processing on all nodes
        for(int i=0; i < this.peers.length; i++){
            this.peers[i].finalize();
        }

        // peers is cleared so that a later start would allocate a new array.
        this.peers=null;
        this.dsp=null;
        this.ra=null;
    }

    /**
        Main test
    */
    public static void main(String[] args) throws Exception {
        // Fixed debug settings and five random-ID peers, with no command-line parsing.
        int numPeers=5;

        // init debug environment
            Debugger.setSectionDebugLevel(5, 10);
            Debugger.setSectionDebugLevel(9, 5);
            Debugger.setSectionDebugLevel(0, 5);
            Logger.setOutputHandler(new LogOutputHandler(3));

        // initialise overlay
        Peer.initOverlay(numPeers); 

        // run
        OverlayExample oex = null;
        do {
            if(oex != null && AutoMedUtils.dialogYesNo("Start a new set of peers ?", 0L)==1){
                oex.finalize();
                oex = new OverlayExample();
                oex.startPeers(numPeers, true);
            }
            else if(oex == null){
                oex = new OverlayExample();
                oex.startPeers(numPeers, true);
            }

            if(AutoMedUtils.dialogYesNo("Display Overlay Network status ?", 0L)==1)
                oex.displayOverlayStatus();

            int peerIndex = oex.displayPeerList();

            // A single test pair per round, reused by the get further down.
            String tk="tkey_"+System.currentTimeMillis(); 
            String tv="tval_"+System.currentTimeMillis();  
            int ttl=1000*60*60;


            if(AutoMedUtils.dialogYesNo("Peer "+peerIndex+": put a test (key,value) ?", 
                    1L) == 1){
                // wait for the routing table to settle
                OverlayController.waitBeforeAccess();
                // put (tk,tv)
                oex.put(peerIndex,tk,tv,ttl); 
            }

            if(AutoMedUtils.dialogYesNo("Peer "+peerIndex+": display overlay status ?", 
                    1L) == 1)
                oex.displayOverlayStatus(peerIndex);

            if(AutoMedUtils.dialogYesNo("Peer "+peerIndex+": get local keys ?", 
                    1L) == 1){
                oex.displayLocalKeys(peerIndex);
            }

            if(AutoMedUtils.dialogYesNo("Peer "+peerIndex+": get ALL local values ?", 
                    1L) == 1){
                oex.displayLocalValues(peerIndex);
            }

            if(AutoMedUtils.dialogYesNo("Peer "+peerIndex+": get key '"+tk+"' from network ?", 
                    1L) == 1){
                oex.get(peerIndex, tk); 
            }

            if(AutoMedUtils.dialogYesNo("Peer "+peerIndex+": try a different key ?", 
                    1L) == 1){
                    
                String key = AutoMedUtils.getCmdLineInput("Enter key: ");
                oex.get(peerIndex, key); 
            }
        } while(AutoMedUtils.dialogYesNo("Run again?", 0L)==1);

        AutoMedUtils.banner("~END~");    
        System.exit(0);
    }

}
