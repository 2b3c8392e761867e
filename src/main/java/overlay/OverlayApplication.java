/*
 * Reads command line options with Apache Commons CLI, sets up debugging, configuration and logging
 * from the raw arguments, and sizes the overlay for the requested number of peers. It then runs an
 * interactive loop in which peers are started through the inherited OverlayExample methods,
 * optionally joining an existing DHT host. The user can then view the overlay status, put test
 * (key,value) pairs and look up keys from a chosen peer. Parsing must finish before the overlay is
 * initialised, because the peer count comes from -n.
 */
package overlay;

import java.io.PrintStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import uk.ac.ic.doc.automed.DSRConfiguration;
import uk.ac.ic.doc.automed.p2p.overlay.OverlayController;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.LogOutputHandler;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.belvirix.p2p.Peer;

import utils.AutoMedUtils;

public class OverlayApplication extends OverlayExample {
    private int debugSection=9;
    private int debugLevel=5; 
    private PrintStream out=System.out;


	/**
	 * Default constructor
	 */
	public OverlayApplication() throws Exception {
	}

    /**
     * OptionBuilder keeps static settings that each create() uses and then resets, so the settings
     * calls for an option must come just before its create.
     */
    public static Options getDefaultOptions(){
        Options opts = new Options();

        // hosts
        OptionBuilder.withArgName("numHosts");  
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("number of virtual hosts to create. E.g.: -n 5");
        OptionBuilder.isRequired(true);  
        opts.addOption(OptionBuilder.create( "n" ));

        OptionBuilder.withArgName("startNumber");  
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("starting host number");
        OptionBuilder.isRequired(false);  
        opts.addOption(OptionBuilder.create( "s" ));

        // join DHT
        OptionBuilder.withArgName("host:port");  
        // hasArgs lets -j take several values, but only the first is read later through
        // getOptionValue.
        OptionBuilder.hasArgs();
        OptionBuilder.withDescription("join DHT with an existing host on the specified port. E.g.: -j host5:8805");
        OptionBuilder.isRequired(false);  
        opts.addOption(OptionBuilder.create( "j" ));

        // debug
        OptionBuilder.withArgName("m.n (...)");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("one or more set of debug options in format section.level (if more than one then must enclose inside double quotes). E.g.: -d \"9.8 20.5 21.1\""); 
        OptionBuilder.isRequired(false);
        opts.addOption(OptionBuilder.create("d"));

        return opts;
    }

	public static void main(String[] args) throws Exception {
        Options opts = getDefaultOptions(); 
        CommandLineParser parser = new GnuParser();
        CommandLine cli = null;
        int numPeers=5; 
        int startNum=0; 
        String hostPort=null;
        boolean withoutDSP=true;
        boolean joinDS=false;

        // process command line
        if(args != null && args.length >= 1){
            try {
                // parse the command line arguments
                cli = parser.parse( opts, args );
            }
            catch( ParseException exp ) {
                // oops, something went wrong
                System.err.println( "Parsing failed.  Reason: " + exp.getMessage() );
                System.exit(0);
            }
            
            // number of hosts
            if(!cli.hasOption("n")){
                AutoMedUtils.printCmdUsage("OverlayApplication", opts);
                System.exit(0);
            }
            else {
                // A non-numeric value makes parseInt throw NumberFormatException, which leaves
                // main.
                numPeers = Integer.parseInt(cli.getOptionValue("n"));

                // starting number
                if(cli.hasOption("s")){
                    startNum = Integer.parseInt(cli.getOptionValue("s"));
                }

                if(cli.hasOption("j")){
                    hostPort = cli.getOptionValue("j");
                    // An empty -j value counts as absent, so the first peer starts a new DHT
                    // instead of joining one.
                    if(hostPort != null && hostPort.length() == 0) hostPort = null;
                }
            }
        }
        else {
            AutoMedUtils.printCmdUsage("OverlayApplication", opts);
            System.exit(0);
        }

        // check run options
        Debugger.setSectionDebugLevel(args);
        DSRConfiguration.setDefaultConfigFileName(args);
        Logger.setOutputHandler(new LogOutputHandler(3));

        // initialise overlay
        Peer.initOverlay(numPeers); 

        // run
        OverlayApplication oex = null;
        // On the first pass an instance is created. Later passes finalize the old peers and build
        // a fresh instance only when the user agrees; otherwise startPeers runs again on the same
        // instance and reuses its peers array.
        do {
            if(oex != null && AutoMedUtils.dialogYesNo("Start a new set of peers ?", 0L)==1){
                oex.finalize();
                oex = new OverlayApplication();
            }
            else if(oex == null){
                oex = new OverlayApplication();
            }

            // true asks for random overlay IDs; a null hostPort makes the first peer start the DHT
            // itself.
            oex.startPeers(numPeers, true, hostPort);   
            if(AutoMedUtils.dialogYesNo("Display Overlay Network status ?", 0L)==1)
                oex.displayOverlayStatus();

            // The returned index picks the peer used by every later action in this pass.
            int peerIndex = oex.displayPeerList();

            // Three pairs per peer, e.g. 5 peers give 15 pairs.
            int numTestKeys = numPeers*3;
            if(AutoMedUtils.dialogYesNo("Put "+numTestKeys+" test (key,value) pairs to network ?", 0L)==1){
                for(int i=0; i < numTestKeys; i++){
                    // Keys come from the clock, so puts within the same millisecond share a key
                    // and store several values under it.
                    String tk="KEY_"+System.currentTimeMillis(); 
                    String tv="VAL_"+System.currentTimeMillis();
                    // 1000*60*60 ms is one hour.
                    int ttl=1000*60*60;
                    // Waits before each put, as OverlayExample does, so the routing table can
                    // settle first.
                    OverlayController.waitBeforeAccess();
                    oex.put(peerIndex,tk,tv,ttl); 
                }
            }

            if(AutoMedUtils.dialogYesNo("Peer "+peerIndex+": display overlay status ?", 
                    1L) == 1)
                oex.displayOverlayStatus(peerIndex);

            if(AutoMedUtils.dialogYesNo("Peer "+peerIndex+": get values for a key from the network ?", 
                    1L) == 1){
                    
                String key = AutoMedUtils.getCmdLineInput("Enter key: ");
                oex.get(peerIndex, key); 
            }
        } while(AutoMedUtils.dialogYesNo("Run again?", 0L)==1);

        AutoMedUtils.banner("~END~");    
        System.exit(0);
    }

}
