/*
 * Starts one AutoMed P2P peer, chosen by the -t command-line option. A data peer wraps a
 * PostgreSQL database as a schema and publishes it. A mediator peer fetches and wraps that
 * published schema over the network and requests pathways and definitions for it. The other two
 * choices are a directory service peer and a graphical front end. main parses the arguments, sets
 * debugging, logging and the configuration file, then calls one run method; each inner peer class
 * does its whole setup in its constructor, reading the names and connection settings held by the
 * enclosing instance. The static helpers perform the wrap, publish and fetch steps for a caller's
 * own peer.
 */
package belvirix;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.DSRConfiguration;
import uk.ac.ic.doc.automed.STR;
import uk.ac.ic.doc.automed.editor.Gui;
import uk.ac.ic.doc.automed.p2p.AutoMedMessagingHelper;
import uk.ac.ic.doc.automed.p2p.AutoMedPeer;
import uk.ac.ic.doc.automed.p2p.KeepAliveMessageHandler;
import uk.ac.ic.doc.automed.p2p.P2PRegistry;
import uk.ac.ic.doc.automed.p2p.PathwayDescription;
import uk.ac.ic.doc.automed.p2p.PathwayGetter;
import uk.ac.ic.doc.automed.p2p.SchemaGetter;
import uk.ac.ic.doc.automed.p2p.SchemaPublisher;
import uk.ac.ic.doc.automed.p2p.communication.PortInUseException;
import uk.ac.ic.doc.automed.p2p.directory.P2PDirectory;
import uk.ac.ic.doc.automed.p2p.directory.PeerDescription;
import uk.ac.ic.doc.automed.p2p.gui.PeerApplication;
import uk.ac.ic.doc.automed.p2p.state.PeerStateHandler;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.TransformationAbstraction;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.LogOutputHandler;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapperFactory;
import uk.ac.ic.doc.belvirix.p2p.DirectoryServicePeer;
import uk.ac.ic.doc.belvirix.p2p.Peer;
import uk.ac.ic.doc.belvirix.p2p.gui.GuiApplication;
import uk.ac.ic.doc.belvirix.p2p.protocol.QEP;
import uk.ac.ic.doc.belvirix.qproc.QuerySubGoal;

import utils.AutoMedUtils;

public class BelvirixApplication {

	/**
	 * Assigned by the thread started in runMediatorPeer only after the MediatorPeer constructor
	 * returns, so it stays null while setup is blocked on dialogs and state polling.
	 */
	MediatorPeer pm;
	
	/**
	 * Likewise assigned only once the DataPeer constructor has finished on its own thread.
	 */
	DataPeer pd;
	
	/**
	 * Set either by the background thread of runDirectoryServicePeer() or synchronously by
	 * runDirectoryServicePeer(String).
	 */
	DSPeer pds;
	
	/**
	 * Peer names; pdName also serves the mediator as the remote peer name in its PeerDescription
	 * and in its log and error messages.
	 */
	String dspName = "<<D.S.P>>"; 
	
	String pmName = "<<Pm>>";
	
	String pdName = "<<Pd>>";
	
	/**
	 * Address the mediator pairs with pdName to describe the data peer it talks to.
	 */
	private String remoteAddress = "127.0.0.1";
	
	//peer daemon port number
	private int peerDaemonPort = 0;
	//indicates the P2P protocol to use
	private String protocol = "udp";
	//keep alive timeout
	private int kat = 2;
	
	/**
	 * Appended directly to urlbase to form the JDBC URL, so urlbase must end with the separator.
	 */
	private String dsName = "university1";
	
	/**
	 * Any existing schema of this name is retracted before each wrap.
	 */
	private String srcSchemaName = "uni_s1_src";
	
	/**
	 * Schema the data peer creates and publishes and the mediator fetches, wraps and asks pathways
	 * for.
	 */
	private String schemaName = "uni_s1";
	
	private String driver = "org.postgresql.Driver";
	
	private String urlbase = "jdbc:postgresql://localhost/";
	
	private String username = "admin";
	
	private String password = "secret";
	
	/**
	 * Poll interval in milliseconds for the hello-acknowledgement wait loops; each poll prints one
	 * dot.
	 */
	private long sleepTime = 250;
	
	public BelvirixApplication() {
			
	}
	
	/**
	 * Creates a separate thread for the mediator peer to run
	 */
	public void runMediatorPeer() {
		// The mediator constructor runs its full setup sequence, so it is run off the calling
		// thread; the banner is printed inside the new thread, unlike the data and directory
		// service variants.
		new Thread() {
			public void run() {
				System.out.println("\n++++++++++++++++++++++++++++++++++");
				System.out.println("Creating mediator peer "+pmName);
				System.out.println("++++++++++++++++++++++++++++++++++\n");
				pm = new MediatorPeer(pmName);
			}
		}.start();
	}
	
	/**
	 * Creates a separate thread for the data peer to run
	 */
	public void runDataPeer() {
		// Banner is printed on the calling thread before the background thread starts building the
		// peer.
		System.out.println("\n++++++++++++++++++++++++++++++++++");
		System.out.println("Creating data peer "+pdName);
		System.out.println("++++++++++++++++++++++++++++++++++\n");
		new Thread() {
			public void run() {
				pd = new DataPeer(pdName);
			}
		}.start();
	}
	
	/**
	 * Creates a separate thread for the directory service peer to run
	 */
	public void runDirectoryServicePeer() {
		System.out.println("\n++++++++++++++++++++++++++++++++++");
		System.out.println("Creating directory service peer "+dspName);
		System.out.println("++++++++++++++++++++++++++++++++++\n");
		new Thread() {
			public void run() {
				pds = new DSPeer(dspName);
			}
		}.start();
	}
	
	/**
	 * Builds the DSPeer on the calling thread, blocking until its setup ends, then returns the
	 * DirectoryServicePeer it created.
	 */
	public DirectoryServicePeer runDirectoryServicePeer(String name) {
		AutoMedUtils.banner("Starting directory service peer "+dspName);
		pds = new DSPeer(dspName);
		return pds.getDSPeer();
	}
	
	/**
	 * Runs a GUI application in the AutoMed 
	 * P2P graphical front end
	 * @param peerName the peer name, generated if null
	 * @param psh the peer state handler, or null for a new one
	 */
	public void runGuiApplication(String peerName, PeerStateHandler psh) {
		try {
			Peer localPeer = null;
			// A null name is replaced by a generated identifier from STR.getIDString.
			if (peerName == null)
				peerName = STR.getIDString();
			// A supplied state handler is reused as is; otherwise a fresh handler is made and the
			// peer state is forced to 1.
			if (peerName != null && psh != null)
				localPeer = Peer.newPeer(peerName, psh);
			else {
				localPeer = Peer.newPeer(peerName, new PeerStateHandler());
				((AutoMedPeer)localPeer).setPeerState(1);
			}
			boolean standAlone = true;
			PeerApplication peerApp = 
				new PeerApplication(localPeer);
			// Called after the PeerApplication is built and before the main window opens.
			localPeer.initSICP(); //needed to initialise prompt message listeners and dispatchers
			Gui gui = GuiApplication.openMainWindow(peerApp);
			// Only a reused handler already carrying a state of 20 or more marks the application
			// as logged in; the fresh-handler path sets 1, so it never does.
			if (((AutoMedPeer)localPeer).getPeerState() >= 20) {
				peerApp.loggedIn();
			}
			gui.setStandAlone(standAlone);			
		} catch (AutoMedException ame) {
			// Any AutoMed failure during GUI startup ends the process with status -1.
			ame.printStackTrace();
			System.exit(-1);
		}
	}
	
	public static void main(String[] args) throws Exception {
		String peerType = null;
		String usage =
			"Usage: java -cp $CLASSPATH BelvirixApplication -t m|d|s|g [-d \"m.n (...)\"] [-c cfgFile]\n\n"+
			"  -t  peer type where m = mediator, d = data, s=directory service, g = GUI\n"+
			"   -d  one or more set of debug options in format section.level (if more than one then must escape with double quotes)\n"+
			"   -c  full path to the customised data source configuration file (default: $HOME/.automed/data_source_repository.cfg)\n\n" +
			" The data peer initialises a repository to wrap university_1 data source as uni_s1 and advertises it\n" + 
			" to its directory service for mediator peer to wrap.\n" + 			
			" To run both mediator and data peers, you must specify -c to use another data source configuration for at least one of these peers\n\n"+			
			" Examples:\n"+
			" Run with default debug information:\n"+
			" -----------------------------------\n"+			
			" java BelvirixApplication -t d \n"+
			" java BelvirixApplication -t m -c $HOME/.automed/data_source_repository_1.cfg\n"+
			" Run with detailed debug information:\n"+
			" ------------------------------------\n"+
			" java BelvirixApplication -t d -d \"0.5 3.8\"\n"+
			" java BelvirixApplication -t m -d \"0.5 3.9\" -c $HOME/.automed/data_source_repository_1.cfg";
		
		// Only the first -t is honoured; the token after it is the peer type, and a trailing -t
		// with nothing after leaves the type null.
		if (args!=null && args.length>=1) {
			for (int i=0; i<args.length; i++) {
				if (args[i].equals("-t")) {
					i++;
					peerType = i<args.length ? args[i] : null;
					break;
				}
			}
		}
		else {
			//method called with no arguments
			System.out.println(usage);
			// No arguments at all prints usage and exits with status 0.
			System.exit(0);
		}
		// Substring test against "mdsg": a single letter m, d, s or g passes, while null or text
		// not contained there prints usage and exits.
		if (peerType==null || new String("mdsg").indexOf(peerType) < 0) {
			System.out.println(usage);
			System.exit(0);
		}		
		// The whole argument array is handed on here; this method itself parses only -t.
		Debugger.setSectionDebugLevel(args);
		Logger.setOutputHandler(new LogOutputHandler(3));
		DSRConfiguration.setDefaultConfigFileName(args);
		
		// Exactly one peer type is started per process; for m, d and s main returns at once and
		// the JVM keeps running on the non-daemon peer thread.
		BelvirixApplication peerApp = new BelvirixApplication();
		
		if (peerType.equals("d")) peerApp.runDataPeer();				
		else if (peerType.equals("m"))  peerApp.runMediatorPeer();
		else if (peerType.equals("s"))  peerApp.runDirectoryServicePeer();
		else if (peerType.equals("g"))  peerApp.runGuiApplication(null, null);			
	}

	/**
	 * Lazily filled in by wrapSchema the first time the P2P wrapper class is needed, then reused.
	 */
	static Class p2pWrapperClass;
	/**
	 * Accepts a list of domain spec and calls AutoMed wf
	 * @param driver				
	 * @param urlbase
	 * @param dsName
	 * @param username
	 * @param password
	 * @param srcSchemaName
	 * @param schemaName
	 * @param domainSpec
	 * @param wFeature
	 * @return the wrapped schema
	 * @throws AutoMedException
	 */
	public static Schema wrapSQLDataSource(String driver,
			  					   String urlbase,
			  					   String dsName,
			  					   String username,
			  					   String password,
			  					   String srcSchemaName,
			  					   String schemaName,
			  					   List   domainSpec,
			  					   int wFeature) throws AutoMedException {
		// Same steps as DataPeer.wrapSQLDataSource but with caller-supplied connection values, a
		// single feature mask and optional attribute domains, and it reloads the models itself
		// before returning.
		AutoMedWrapperFactory wf = null;
		// Both schema names are retracted first so the new wrap does not collide with schemas left
		// by an earlier run.
		if (Schema.exists(srcSchemaName)) Schema.retract(srcSchemaName);
		if (Schema.exists(schemaName)) Schema.retract(schemaName);
		AutoMedWrapper sw = AutoMedWrapper.selectNewAutoMedWrapper(username, password, null,
				driver, urlbase+dsName,
				null, null);
		//sets the wrapper factory features
		wf = sw.getAutoMedWrapperFactory();
		// Features are cleared before the mask is applied, so only the bits in wFeature take
		// effect.
		wf.clearFeatures();
		wf.setFeatures(wFeature);
		if (domainSpec!=null)
			wf.setAttributeDomains(domainSpec);

		// The source schema is fetched from the wrapper before the AutoMed schema is derived under
		// schemaName.
		Schema src = sw.getSchema(srcSchemaName);
		Schema sqlSchema = sw.newAutoMedSchema(schemaName);		
		Model.reloadModels();		
		return sqlSchema;	
	}

	/**
	 * Publishes the schema
	 * @param p
	 * @param s
	 * @throws AutoMedException
	 * @throws IOException
	 */
	public static void publishSchema(Peer p, Schema s) throws AutoMedException,IOException {
		// SICP is initialised before publishing; the published description reads "schema <name>
		// from <peer name>".
		p.initSICP();
		String schemaName = s.getName();
		String name = ((AutoMedPeer)p).getName();
		AutoMedUtils.banner("Publishing schema "+schemaName+"...");
		SchemaPublisher spub 
		  = new SchemaPublisher(p);								
		spub.publishSchema(schemaName, "schema "+
				schemaName+" from "+name);		
	}

	/**
	 * Getting a schema over P2P network
	 * @param p
	 * @param name
	 * @return the schema object
	 * @throws AutoMedException
	 */
	public static Schema getSchema(Peer p, String name) throws AutoMedException {
		// Any exception from the fetch is rethrown as an AutoMedException that names the schema
		// and keeps the cause.
		SchemaGetter sgetter = new SchemaGetter(p);
		try {
			Schema s = sgetter.getSchema(name);
			Logger.debug("", "getSchema()", "Public schema "+name+" was obtained from network");
			return s;
		} catch (Exception e) {
			throw new AutoMedException("Failed to get public schema "+name+" from network", e);
		}							
	}
	
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
	 * can use it inside an expression without a try block.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} 
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Constructor runs the data peer life cycle: create peer, registry, hello, authentication,
	 * messaging, then optional wrap and publish of schemaName.
	 */
	class DataPeer {
		
		private Peer localPeer;
		private KeepAliveMessageHandler keepAliveObj = null;
		private AutoMedMessagingHelper mesgHelper = null;
		private P2PRegistry registry;
		
		public DataPeer(String name) {
			localPeer = null;
			registry = null;
			
			try {
				AutoMedUtils.banner("Initialising a new peer "+name+"...");
				localPeer = Peer.newPeer(name, new PeerStateHandler());							
	
				AutoMedUtils.banner("Initialising registry attached to peer "+name+"...");
				try {
				// PortInUseException is taken to mean a registry is already running; the peer
				// carries on and the registry field stays null.
				registry = ((AutoMedPeer)localPeer).initRegistry();
				}
				catch (PortInUseException piue) {
					Logger.debug("MediatorPeer", "", "Registry seems to be available, using it instead!");
				}
				AutoMedUtils.banner("Initialising hello protocol for peer "+name);
				localPeer.initHelloProtocol();	
				System.out.print("Waiting for server's hello acknowledgement");
				// Polls every sleepTime milliseconds and ends only once the peer state reaches 6
				// or more; interrupts are swallowed so the wait continues.
				while (((AutoMedPeer)localPeer).getPeerState() < 6) {
					try {
						Thread.sleep(sleepTime);
						System.out.print(".");
					}
					catch (InterruptedException ie) { }
				}
				System.out.println("\n");
				// Authentication is initialised, then performed, and only then is messaging
				// started.
				AutoMedUtils.banner("Initialising authentication and wait to proceed...");
				((AutoMedPeer)localPeer).initAuthentication();
				AutoMedUtils.banner("Start authenticating peer "+name+"...");
				((AutoMedPeer)localPeer).authenticate();				
				AutoMedUtils.banner("Initialising messaging service for peer "+name+"...");
				((AutoMedPeer)localPeer).initMessagingPeer();								
			} catch (AutoMedException ame) {
				ame.printStackTrace();
				System.exit(-1);
			}
			
			/* wrap data source feature */
			try {
				// The wrap runs only when the dialog returns 1.
				if (AutoMedUtils.dialogYesNo("Wrap data source '"+urlbase+dsName+"'?", 1L)==1) {
					/* wrap data source */
					AutoMedUtils.banner("Wrapping "+urlbase+dsName+" data source...");
					// Resolves to the inner three-argument overload, which uses the enclosing
					// instance's connection fields and fixed features.
					wrapSQLDataSource(dsName, srcSchemaName, schemaName);
				}
				// Models are reloaded whether or not a wrap took place, because the inner wrap
				// method does not reload them.
				Model.reloadModels();
				AutoMedUtils.banner("Initialising SICP protocol for "+name);
				localPeer.initSICP(); //needed to initialise prompt message listeners and dispatchers
				
				AutoMedUtils.banner("Initialising QEP protocol for "+name);
				QEP qep = localPeer.getQEP();
				// Publishing here repeats publishSchema's steps, with SICP already initialised
				// above.
				if (AutoMedUtils.dialogYesNo("Publish schema "+schemaName+"?", 1L)==1) {
					/* publish schema */
					AutoMedUtils.banner("Publishing schema "+schemaName+"...");
					SchemaPublisher spub 
					  = new SchemaPublisher(localPeer);								
					spub.publishSchema(schemaName, "schema "+
							schemaName+" from "+name);
				}					
			} catch (Exception e) {
				// Any failure in wrapping or publishing, checked or not, prints the trace and
				// exits with status -1.
				e.printStackTrace();
				System.exit(-1);
			}	
			
		}
		
		/** currently coded to wrap SQL data sources */
		public Schema wrapSQLDataSource(String dsName,
										   String srcSchemaName,
										   String schemaName) throws AutoMedException {
			AutoMedWrapperFactory wf = null;
			if (Schema.exists(srcSchemaName)) Schema.retract(srcSchemaName);
			if (Schema.exists(schemaName)) Schema.retract(schemaName);
			AutoMedWrapper sw = AutoMedWrapper.selectNewAutoMedWrapper(username, password, null,
					driver, urlbase+dsName,
					null, null);
			//sets the wrapper factory features
			wf = sw.getAutoMedWrapperFactory();
			// Cleared, then features 2, 4 and 16 are set by three separate calls.
			wf.clearFeatures();
			wf.setFeatures(2);
			wf.setFeatures(4);
			wf.setFeatures(16);

			Schema src = sw.getSchema(srcSchemaName);
			Schema sqlSchema = sw.newAutoMedSchema(schemaName);		
			return sqlSchema;	
		}

	}
	
	class DSPeer {
		
		private DirectoryServicePeer localPeer;
		private P2PRegistry registry;
		private P2PDirectory directory;
		
		public DSPeer(String name) {
			localPeer = null;
			registry = null;
			directory = null;
			
			try {
				System.out.println("Initialising DS peer "+name+"...");
				// The directory service peer comes from getInstance instead of Peer.newPeer.
				localPeer = DirectoryServicePeer.getInstance(name, new PeerStateHandler());
				
				// The directory repository is reinitialised only when the dialog returns 1.
				if (AutoMedUtils.dialogYesNo("Re-initialise directory repository?", 0L)==1) {				
					AutoMedUtils.banner("Initialising directory repository attached to peer "+name+"...");
					localPeer.initDirectoryRepository();		
				}
				AutoMedUtils.banner("Initialising hello protocol for peer "+name);				
				localPeer.initHelloProtocol();
				AutoMedUtils.banner("Initialising SICP protocol for "+name);
				localPeer.initSICP(); //needed to initialise prompt message listeners and dispatchers				
			} catch (AutoMedException ame) {
				ame.printStackTrace();
				System.exit(-1);
			}
		}
		
		public DirectoryServicePeer getDSPeer() {
			return localPeer;
		}
	}
	
	class MediatorPeer {
		
		private Peer localPeer;
		private AutoMedMessagingHelper mesgHelper = null;
		
		public MediatorPeer(String name) {
			localPeer = null;
			
			try {
				// Reinitialising uses the default configuration file, which main may have
				// redirected with -c.
				if (AutoMedUtils.dialogYesNo("Re-initialise local repository?", 0L)==1) {
					AutoMedUtils.banner("Initialising peer repository "+DSRConfiguration.getDefaultConfigFileName()+"...");
					AutoMedPeer.initRepository();		
				}
				
				AutoMedUtils.banner("Initialising a new peer "+name+"...");
				// Steps from here to messaging follow the same order as DataPeer, including the
				// state-6 wait.
				localPeer = Peer.newPeer(name, new PeerStateHandler());				
				
				AutoMedUtils.banner("Initialising registry attached to peer "+name+"...");
				try {
				((AutoMedPeer)localPeer).initRegistry();
				}
				catch (PortInUseException piue) {
					Logger.debug("MediatorPeer", "", "Registry seems to be available, using it instead!");
				}
				AutoMedUtils.banner("Initialising hello protocol for peer "+name);
				localPeer.initHelloProtocol();		
				System.out.print("Waiting for server's hello acknowledgement");
				while (((AutoMedPeer)localPeer).getPeerState() < 6) {
					try {
						Thread.sleep(sleepTime);
						System.out.print(".");
					}
					catch (InterruptedException ie) { }
				}
				System.out.println("\n");
				
				AutoMedUtils.banner("Initialising authentication "+name+"...");
				((AutoMedPeer)localPeer).initAuthentication();
				((AutoMedPeer)localPeer).authenticate();
				AutoMedUtils.banner("Initialising messaging service for peer "+name+"...");
				((AutoMedPeer)localPeer).initMessagingPeer();				
				
				/** start testing functions */
				PeerDescription peerDesc = new PeerDescription(pdName, remoteAddress);
				
				// Schema-qualified object used only by the definition test below.
				String schemeStr = "uni_s1:<<staff,name>>";
				
				/* get schema feature here */	
				if (AutoMedUtils.dialogYesNo("GET public schema "+schemaName+"?", 0L)==1) {
					AutoMedUtils.banner("MediatorPeer: Getting public schema "+schemaName+" from peer...");
					Logger.debug("MediatorPeer", "", "Getting schema from peer...");
					getSchema(peerDesc, schemaName);
				}

				/* wrap schema feature */	
				if (AutoMedUtils.dialogYesNo("WRAP public schema "+schemaName+"?", 1L)==1) {
					AutoMedUtils.banner("MediatorPeer: Wrapping public schema "+schemaName+" from peer...");
					wrapSchema(peerDesc, schemaName);
				}				
				
				AutoMedUtils.banner("Initialising SICP protocol for "+name);
				localPeer.initSICP();
				
				AutoMedUtils.banner("Initialising QEP protocol for "+name);
				QEP qep = localPeer.getQEP();
				
				/* get abstract pathway from peer feature */
				if (AutoMedUtils.dialogYesNo("TEST getting abstract pathway for schema "+schemaName+"?", 0L)==1) {
					AutoMedUtils.banner("Obtaining abstract pathways for schema "+schemaName+"...");
					// Each returned element is a PathwayDescription; its data source name, quality
					// and transformations are printed.
					List pwdescs = localPeer.requestAbstractPathToSource(schemaName);
					System.out.println("Received "+pwdescs.size()+"abstract pathways:");
					for (int i=0; i<pwdescs.size(); i++) {
						PathwayDescription pwdesc = (PathwayDescription)pwdescs.get(i);
						System.out.println("\t pw "+i+": "+
								"\n\tdata source: "+pwdesc.getDataSource().getName()+		
								"\n\t quality:"+pwdesc.getQuality()+
								"\n\t abstraction: \n"+pwdesc.getTransformations());
					}
				}
				/* end */

				/* get definition feature */	
				if (AutoMedUtils.dialogYesNo("TEST getting definition for schema object "+schemeStr+"?", 0L)==1) {
					// The sub-goal is filled in by requestSODefinition and its definition queries
					// are read back from it after the call returns.
					QuerySubGoal qsg = new QuerySubGoal(schemeStr);
					// Process description is built from the data peer's URL and name.
					AutoMedPeer.PeerProcessDescription ppd = new AutoMedPeer.PeerProcessDescription(peerDesc.getURL(), peerDesc.getName());
					qep.requestSODefinition(qsg, ppd);
	
					List queryDefs = qsg.getDefQueries();
					System.out.println("Received the following query definitions:");
					Iterator it = queryDefs.iterator();
					while (it.hasNext()) {
						TransformationAbstraction ta = (TransformationAbstraction)it.next();
						System.out.println(ta.debugString());
					}					
				}
				/* end */			
				
				/* get path to source feature */
				if (AutoMedUtils.dialogYesNo("Get pathways to source for schema "+schemaName+"?", 1L)==1) {
					AutoMedUtils.banner("Getting pathways to source attached to "+schemaName+"...");
					getPathwayToSource(peerDesc, schemaName);
				} /* end */								
			} catch (AutoMedException ame) {
				// AutoMed and I/O failures both end the process with status -1.
				ame.printStackTrace();
				System.exit(-1);
			}
			catch (IOException ioe){
				ioe.printStackTrace();
				System.exit(-1);
			}
		}
		
		/**
		 * Getting a schema over P2P network
		 * @param peerDesc
		 * @param name
		 * @throws AutoMedException
		 */
		public void getSchema(PeerDescription peerDesc, 
				   						  String name) throws AutoMedException {
			// peerDesc supplies only the peer name in the failure message; the lookup goes by
			// schema name through the local peer.
			SchemaGetter sgetter = new SchemaGetter(localPeer);
			try {
				Schema schema = sgetter.getSchema(name);
				Logger.debug(getClass(), "getSchema()","Public schema "+name+" got from "+pdName);
			} catch (Exception e) {
				throw new AutoMedException("Failed to get public schema "+name+" from "+peerDesc.getName(), e);
			}
		}
		
		public void wrapSchema(PeerDescription destPeerDesc, String name) throws AutoMedException {
			try {
				// Selects a P2P wrapper by class name with "p2p:" as the URL, the destination peer
				// name as user, an empty password and the schema name, caching the class in
				// p2pWrapperClass.
				AutoMedWrapper wrapper 
				  = AutoMedWrapper.selectNewAutoMedWrapper(destPeerDesc.getName(), "", null,
						(p2pWrapperClass==null ? p2pWrapperClass=classForName("uk.ac.ic.doc.automed.wrappers.P2PWrapper"):p2pWrapperClass).getName(), "p2p:",
						name, null);
				Logger.debug(getClass(), "wrapSchema()","Public schema "+name+" wrapped from "+pdName);
			} catch (Exception e) {
				// Any failure is rethrown as an AutoMedException keeping the cause.
				throw new AutoMedException("Fail to wrap public schema "+name+" from "+pdName, e);
			}
		}
		
		/**
		 * This method will try to obtain a path from the destination peer to 
		 * its data source outputs
		 * @param destPeerDesc
		 * @param schemaName
		 * @throws AutoMedException
		 */
		public void getPathwayToSource(PeerDescription destPeerDesc, 
				   						  String schemaName) throws AutoMedException {
			try {
				PathwayGetter pathGetter
					= new PathwayGetter(localPeer);
				// The request targets the destination peer by both name and URL.
				pathGetter.getPathToSource(destPeerDesc.getName(), destPeerDesc.getURL(),
									schemaName);
				Logger.debug(getClass(), "getPathwayToSource()",
						"Paths to source on peer "+destPeerDesc.getName()+" were obtained");
			} catch (Exception e) {
				// Any exception from the pathway request is wrapped with the destination peer's
				// name.
				throw new AutoMedException("Failed to obtain paths to source on peer "+
						destPeerDesc.getName(), e);
			}
			
		}		
		
	}
}
