/*
 * Command-line launcher that starts one role chosen by -t: a data peer, a mediator peer, a
 * directory service peer or the stand-alone GUI. The data and mediator peers are built on a
 * background thread, and their constructors do all the work: create the peer, set up
 * authentication and messaging, then ask a yes/no dialog before each optional step. The data peer
 * wraps the PostgreSQL database university1 into schema uni_s1 and publishes it, while the
 * mediator wraps that published schema from peer <<Pd>> over p2p and fetches its pathways to
 * source. Both inner classes read the names and connection settings held as fields of the
 * enclosing instance.
 */
package basic;

import belvirix.BelvirixApplication;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.DSRConfiguration;
import uk.ac.ic.doc.automed.editor.Gui;
import uk.ac.ic.doc.automed.p2p.AutoMedMessagingHelper;
import uk.ac.ic.doc.automed.p2p.AutoMedPeer;
import uk.ac.ic.doc.automed.p2p.KeepAliveMessageHandler;
import uk.ac.ic.doc.automed.p2p.P2PRegistry;
import uk.ac.ic.doc.automed.p2p.PathwayGetter;
import uk.ac.ic.doc.automed.p2p.SchemaGetter;
import uk.ac.ic.doc.automed.p2p.SchemaPublisher;
import uk.ac.ic.doc.automed.p2p.directory.PeerDescription;
import uk.ac.ic.doc.automed.p2p.state.PeerStateHandler;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.LogOutputHandler;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapperFactory;

import utils.AutoMedUtils;

/**
 * A test application that runs a mediator peer, a data peer, a directory
 * service peer or the GUI. The data peer wraps the university1 data source as
 * uni_s1 and publishes that schema. The mediator peer wraps the published
 * schema and gets its pathways to source.
 */
public class AutoMedPeerApplication {
	/**
	 * Only the directory service role is delegated to this helper; the other roles are built here.
	 */
	private BelvirixApplication ra = new BelvirixApplication();
    /**
     * Assigned on the background thread only once the constructor returns, which waits on
     * interactive dialogs.
     */
    MediatorPeer pm;
    DataPeer pd;

	private String dspName = "<<D.S.P>>";
	String pmName = "<<Pm>>"; 
	/**
	 * Also read by MediatorPeer as the name of the remote peer whose schema it wraps.
	 */
	String pdName = "<<Pd>>";
	/**
	 * Used only as the address in the PeerDescription the mediator builds for the data peer.
	 */
	private String remoteAddress = "127.0.0.1";
	private int peerDaemonPort = 0;
	private String protocol = "udp";
	private int kat = 2;
	private String dsName = "university1";
	/**
	 * The schema read from the database, from which schemaName is then created; both are retracted
	 * before rewrapping.
	 */
	private String srcSchemaName = "uni_s1_src";
	private String schemaName = "uni_s1";
	private String driver = "org.postgresql.Driver";
	private String urlbase = "jdbc:postgresql://localhost/";
	private String username = "admin";
	private String password = "secret";
	/**
	 * Resolved lazily by wrapSchema and then reused; being static it is shared by every instance.
	 */
	static Class p2pWrapperClass;    

    /**
     * The mediator is built on a new thread, so this returns at once; its banner is printed on
     * that thread, unlike runDataPeer.
     */
    public void runMediatorPeer() {
    	
    	new Thread(){
    		public void run(){
    	        System.out.println("\n++++++++++++++++++++++++++++++++++");
    	        System.out.println("Creating mediator peer "+pmName);
    	        System.out.println("++++++++++++++++++++++++++++++++++\n");
    			pm = new MediatorPeer(pmName);
    		}
    	}.start();
    	
    }

    /**
     * The banner is printed on the calling thread before the data peer thread starts.
     */
    public void runDataPeer() {
        System.out.println("\n++++++++++++++++++++++++++++++++++");
        System.out.println("Creating data peer "+pdName);
        System.out.println("++++++++++++++++++++++++++++++++++\n");
    	new Thread(){
    		public void run(){
    			pd = new DataPeer(pdName);
    		}
    	}.start();
    }

    public void runDirectoryServicePeer() {
    	// Runs on the calling thread, so main does not return until this call does.
    	ra.runDirectoryServicePeer(dspName);
    }

    public static void main(String[] args) throws Exception {
		String peerType = null;
		String usage = "Usage: java -cp $CLASSPATH BelvirixApplication -t m|d|s|g [-d \"m.n (...)\"] [-c cfgFile]"
			+ "\n\n"
			+ "  -t  peer type where m = mediator, d = data, s=directory service, g = GUI\n"
			+ "   -d  one or more set of debug options in format section.level (if more than one then must escape with double quotes)\n"
			+ "   -c  full path to the customised data source configuration file (default: $HOME/.automed/data_source_repository.cfg)\n"
			+ "\n The data peer initialises a repository to wrap university_1 data source as uni_s1 and advertises it\n to its directory service for mediator peer to wrap."
			+ "\n To run both mediator and data peers, you must specify -c to use another data source configuration for at least one of these peers"
			+ "\n"
			+ "\n Examples:"
			+"\n Run with default debug information:"
			+"\n -----------------------------------"
			+ "\n java AutoMedPeerApplication -t d "
			+"\n java AutoMedPeerApplication -t m -c $HOME/.automed/data_source_repository_1.cfg"
			+"\n Run with detailed debug information:"
			+"\n ------------------------------------"
			+ "\n java AutoMedPeerApplication -t d -d \"0.5 3.8\""
			+"\n java AutoMedPeerApplication -t m -d \"0.5 3.9\" -c $HOME/.automed/data_source_repository_1.cfg";
		// Only the first -t is read, and its value is the next argument; a trailing -t leaves
		// peerType null, which prints usage below.
		if (args!=null && args.length>=1) {
			for (int i=0; i < args.length; i++) {
				if (args[i].equals("-t")) {
					i++;
					peerType = i < args.length ? args[i] : null;
					break;
				}
			}
		} else {
	        // Running with no arguments prints usage and exits with status 0.
	        System.out.println(usage);
			System.exit(0);			
		}

		// A value that is not found in "smdg" prints usage and exits; the single letters s, m, d
		// and g select a role below.
		if (peerType==null || new String("smdg").indexOf(peerType) < 0) {
			System.out.println(usage);
			System.exit(0);
		} else {
			// set debug level
			Debugger.setSectionDebugLevel(args);
			Logger.setOutputHandler(new LogOutputHandler(3));

			// set config file
			DSRConfiguration.setDefaultConfigFileName(args);

			// The instance whose fields supply peer names, schema names and connection settings to
			// the inner peers.
			AutoMedPeerApplication peerApp = new AutoMedPeerApplication();
			if (peerType.equals("d")) {
				peerApp.runDataPeer();
			} else if (peerType.equals("s")) {
				peerApp.runDirectoryServicePeer();
			} else if (peerType.equals("m")) {
				peerApp.runMediatorPeer();
			} else if (peerType.equals("g")) {
				Gui gui = Gui.openMainWindow();
				gui.setStandAlone(true);
			}
		}
	}

    // -------------------------------------------------------
    //  Inner classes (for each participant)
    // -------------------------------------------------------

    /**
     * The mediator peer: wraps the schema published by the data peer and gets
     * its pathways to source.
     */

    class MediatorPeer {

        /**
         * Set in the constructor and used by every method below, so the constructor must have
         * completed first.
         */
        private AutoMedPeer localPeer = null;
        private AutoMedMessagingHelper mesgHelper = null;


        /**
         * Initialises the peer repository, the peer, its authentication and messaging.
         */
        public MediatorPeer(String name) {
            // Steps run in a fixed order: repository, peer, authentication, optional authenticate,
            // messaging, then the optional wrap and pathway steps; only a dialog answer of 1
            // counts as yes.
            try {
            	// initialise repository
    			AutoMedUtils.banner("Initialising peer repository " + DSRConfiguration.getDefaultConfigFileName()+"..."); 
    			// Unlike the data peer, the mediator initialises its repository from the
    			// configured file before creating the peer.
    			AutoMedPeer.initRepository();
    			
            	AutoMedUtils.banner("Initialising a new peer " + name+"...");
                this.localPeer = AutoMedPeer.newAutoMedPeer(name, new PeerStateHandler());

                AutoMedUtils.banner("Initialising authentication " + name+"...");
                localPeer.initAuthentication();

                if (AutoMedUtils.dialogYesNo("Start registering the registry and directory service? \n" +
                		"NOTE: Make sure that registry and directory service are up and running!\n" +
                		"Start authenticating peer " + name+"...",1L)==1)
                	localPeer.authenticate();

                AutoMedUtils.banner("Initialising messaging service for peer " + name+"...");
                localPeer.initMessagingPeer();

                PeerDescription peerDesc = new PeerDescription(pdName, remoteAddress);
        		if(AutoMedUtils.dialogYesNo("WRAP public schema "+schemaName+"?",1L)==1){
        			AutoMedUtils.banner("MediatorPeer: Wrapping public schema "+schemaName+" from peer..."); 
        			wrapSchema(peerDesc, schemaName);
        		}
        		
        		// Asked independently of the wrap step, so pathways can be requested even if
        		// wrapping was declined.
        		if(AutoMedUtils.dialogYesNo("Get pathways to source for schema " + schemaName+"?",1L)==1){
        			AutoMedUtils.banner("MediatorPeer: Getting pathways to source attached to "+schemaName+"..."); 
        			getPathwayToSource(peerDesc, schemaName);
        		}

            } catch (AutoMedException ame) {
                // Any failure in the setup steps ends the whole process with status -1.
                ame.printStackTrace();
                System.exit(-1);
            }

        }


        /**
         * Not called from the constructor; failures are rethrown naming peerDesc, while the debug
         * message always names pdName.
         */
        public void getSchema(PeerDescription peerDesc, String name) throws AutoMedException {
            SchemaGetter sgetter = new SchemaGetter(this.localPeer);
            try {
				sgetter.getSchema(name);
				Logger.debug(this.getClass(), "getSchema()", "Public schema " + name + " got from "+pdName);
			} catch (Exception e) {
	            throw new AutoMedException("Failed to get public schema " + name + " from " + peerDesc.getName(), e);
			}
        }


        public void wrapSchema(PeerDescription destPeerDesc, String name) throws AutoMedException {
    		try {
    			// Compared with the SQL call in DataPeer, the destination peer's name sits where
    			// the user name goes, the P2PWrapper class name stands in for the driver and
    			// "p2p:" for the URL, with the schema name after it.
    			AutoMedWrapper.selectNewAutoMedWrapper(destPeerDesc.getName(), "", null, 
    					(p2pWrapperClass != null ? p2pWrapperClass : (p2pWrapperClass = classForName("uk.ac.ic.doc.automed.wrappers.P2PWrapper"))).getName(),
    					"p2p:", name, null);
				Logger.debug(this.getClass(), "wrapSchema()", "Public schema " + name + " wrapped from "+pdName);
			} catch (Exception e) {
	            // The message names pdName rather than destPeerDesc.
	            throw new AutoMedException("Fail to wrap public schema " + name + " from " + pdName, e);
			}
        }


		public void getPathwayToSource(PeerDescription destPeerDesc, String schemaName) throws AutoMedException {
    		try {
    			PathwayGetter pg = new PathwayGetter(this.localPeer);
    			// Both the name and the URL of the description are passed, so the address set in
    			// the constructor is used here.
    			pg.getPathToSource(destPeerDesc.getName(), destPeerDesc.getURL(), schemaName);
    			Logger.debug(this.getClass(),"getPathwayToSource()","Paths to source on peer "+destPeerDesc.getName()+" were obtained");
    		}
    		catch(Exception e) {
    			throw new AutoMedException("Failed to obtain paths to source on peer "+destPeerDesc.getName(),e);
    		}
		}

    } // end class MediatorPeer
    
	
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an Error that the catch (Exception)
	 * in wrapSchema does not catch, so a missing class propagates out of the constructor.
	 */
	static Class classForName(String className) {
		try { 
			return Class.forName(className); 
		}catch(ClassNotFoundException e) { 
			throw new NoClassDefFoundError(e.getMessage()); 
		}
	}
	
    /**
     * The data peer: wraps the SQL data source and publishes its schema. Adds
     * a registry to help with discovery.
     */
    class DataPeer {

        private AutoMedPeer localPeer = null;
        private KeepAliveMessageHandler keepAliveObj = null;
        private AutoMedMessagingHelper mesgHelper = null;
        /**
         * Created in the constructor; only the data peer initialises a registry.
         */
        private P2PRegistry registry = null;
        
    	/**
    	 * Set true only as the last step of the constructor, and is never reset.
    	 */
    	private boolean isReady = false;        

        /**
         * Creates the peer and its registry, initialises authentication and
         * messaging, then wraps and publishes the data source.
         */
        public DataPeer(String name) {
            // The first block creates the peer, registry, authentication and messaging; any
            // AutoMedException here exits with status -1 before wrapping is attempted.
            try {
            	AutoMedUtils.banner("Initialising a new peer "+name+"...");
                this.localPeer = AutoMedPeer.newAutoMedPeer(name, new PeerStateHandler());

            	AutoMedUtils.banner("Initialising registry attached to peer "+name+"...");
                this.registry = this.localPeer.initRegistry();

                AutoMedUtils.banner("Initialising authentication and wait to proceed...");
                localPeer.initAuthentication();

                if (AutoMedUtils.dialogYesNo("Start registering the registry and directory service?\n" +
                		"NOTE: Make sure that registry and directory service are up and running!",1L)==1) {
                	System.out.println("Start authenticating peer "+name+"...");
                	localPeer.authenticate();
                }

                AutoMedUtils.banner("Initialising messaging service for peer "+name+"..."); 
                localPeer.initMessagingPeer();

            } catch (AutoMedException ame) {
                ame.printStackTrace();
                System.exit(-1);
            }

            // The second block catches any Exception, so a failure while wrapping or publishing
            // also ends the process with -1 and isReady is never set.
            try {
				if(AutoMedUtils.dialogYesNo("Wrap data source '"+urlbase+dsName+"'?",1L)==1){
					AutoMedUtils.banner("Wrapping "+urlbase+dsName+" data source...");
					wrapSQLDataSource(dsName, srcSchemaName, schemaName);
				}
					
				if(AutoMedUtils.dialogYesNo("Publish schema "+schemaName+"?",1L)==1) {
    				AutoMedUtils.banner("Publishing schema "+schemaName+"...");
    				SchemaPublisher spub = new SchemaPublisher(this.localPeer);
					// The description passed along reads, e.g., "schema uni_s1 from <<Pd>>".
					spub.publishSchema(schemaName, "schema "+schemaName+" from " +name); 
    			}
    			
            } catch (Exception e) {
            	e.printStackTrace();
            	System.exit(-1);
            }
            isReady = true;
        }

		public Schema wrapSQLDataSource(String dsName, String srcSchemaName, String schemaName) throws AutoMedException {
    		AutoMedWrapperFactory wf = null;
    		// Both schemas are retracted first so the wrapper can create them again under the same
    		// names on a rerun.
    		if (Schema.exists(srcSchemaName))
    		    Schema.retract(srcSchemaName);
    		if (Schema.exists(schemaName))
    		    Schema.retract(schemaName);
        	// Connects over JDBC with the configured user, password and PostgreSQL driver to
        	// urlbase + dsName.
        	AutoMedWrapper sw = AutoMedWrapper.selectNewAutoMedWrapper(username, password, null, driver, urlbase + dsName, null, null);
        	wf = sw.getAutoMedWrapperFactory();
        	// Features are cleared before three are set, so none left from earlier use of the
        	// factory remain.
        	wf.clearFeatures();
        	wf.setFeatures(2);
        	wf.setFeatures(4);
        	wf.setFeatures(16);
        	// The schema read from the database is named srcSchemaName; newAutoMedSchema then
        	// builds schemaName, which is returned and later published.
        	sw.getSchema(srcSchemaName);
        	Schema sqlSchema = sw.newAutoMedSchema(schemaName);
        	return sqlSchema;
		}

		public boolean getReadyState(){
			return isReady;
		}
		
	} // end class DataPeer

}
