package belvirix;

import java.awt.Color;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.DSRConfiguration;
import uk.ac.ic.doc.automed.p2p.AutoMedMessagingHelper;
import uk.ac.ic.doc.automed.p2p.AutoMedPeer;
import uk.ac.ic.doc.automed.p2p.KeepAliveMessageHandler;
import uk.ac.ic.doc.automed.p2p.P2PRegistry;
import uk.ac.ic.doc.automed.p2p.PathwayGetter;
import uk.ac.ic.doc.automed.p2p.SchemaGetter;
import uk.ac.ic.doc.automed.p2p.SchemaPublisher;
import uk.ac.ic.doc.automed.p2p.communication.PortInUseException;
import uk.ac.ic.doc.automed.p2p.directory.P2PDirectory;
import uk.ac.ic.doc.automed.p2p.directory.PeerDescription;
import uk.ac.ic.doc.automed.p2p.state.PeerStateHandler;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.HDMToHighLevel;
import uk.ac.ic.doc.automed.reps.HDMTransformations;
import uk.ac.ic.doc.automed.reps.HighLevelToHDM;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.RelationalOutputter;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.Transformation;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.LogOutputHandler;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.wrappers.AutoMedString;
import uk.ac.ic.doc.automed.wrappers.AutoMedType;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.automed.wrappers.SQLWrapperFactory;
import uk.ac.ic.doc.automed.wrappers.XMLSchemaWrapperFactory;
import uk.ac.ic.doc.belvirix.p2p.Peer;

import utils.AutoMedUtils;

/**
 * Demo application that runs one kind of peer, selected on the command line:
 * a mediator peer (UAV), a data peer (sensor), a GUI peer or a directory service peer.
 * @param -t peer type: m1/m2 (mediator), d1/d2 (data), g (gui) or s (directory service)
 * @param -d peer debug options, can be any possible combination for all sections
 * @param -c full path to the configuration file for Peer storage options
 */
public class DTCDemo
{
	MediatorPeer pm;
	DataPeer pd;

	String pmName = "UAV";
	String pdName;

	protected static String pd1Name = "Sensor1";
	protected static String pd2Name = "Sensor2";

	/* Schema data */
	private String xmlFile1 = "file:data/sensorData.xml";
	private String xmlFile2 = "file:data/sensorData2.xml";
	private String remoteAddress = "127.0.0.1";

	private int peerDaemonPort = 0;
	private int kat = 2;

	private static String uavTableName = "sensor";
	private static String sensorTableName = "databasedata";

	private static String username = "automed";
	private static String password = "automed";
	private static String sensorSchemaName = "sensor";


	private static String uavSrcSchemaName = "uav_src";
	private static String uavSchemaName = "uav";

	private static long sleepTime = 100;	// milliseconds to wait before asking Peer if it is ready
	static Class p2pWrapperClass;


	/**
	 * The peer is built on a new thread, so this method returns at once and pm stays null until
	 * the MediatorPeer constructor has finished.
	 */
	public void runMediatorPeer(final int peerNumber)
	{
		new Thread()
		{
			public void run()
			{
				// pdName is set before the constructor runs because MediatorPeer reads it to build
				// the PeerDescription of the remote sensor; any peerNumber other than 1 or 2
				// leaves it null.
				if(peerNumber==1) DTCDemo.this.pdName = DTCDemo.pd1Name;
				if(peerNumber==2) DTCDemo.this.pdName = DTCDemo.pd2Name;
				System.out.println("\n++++++++++++++++++++++++++++++++++");
				System.out.println("Creating mediator peer " + DTCDemo.this.pmName);
				System.out.println("++++++++++++++++++++++++++++++++++\n");
				DTCDemo.this.pm = new MediatorPeer(DTCDemo.this.pmName, peerNumber);
			}
		}.start();

	}

	/**
	 * Unlike runMediatorPeer, pdName is set on the calling thread, so the banner below can print
	 * it; only the DataPeer construction runs on the new thread, and pd stays null until it
	 * completes.
	 */
	public void runDataPeer(final int peerNumber)
	{
		if(peerNumber==1) DTCDemo.this.pdName = DTCDemo.pd1Name;
		if(peerNumber==2) DTCDemo.this.pdName = DTCDemo.pd2Name;

		System.out.println("\n++++++++++++++++++++++++++++++++++");
		System.out.println("Creating data peer " + DTCDemo.this.pdName);
		System.out.println("++++++++++++++++++++++++++++++++++\n");
		new Thread()
		{
			public void run()
			{
				DTCDemo.this.pd = DTCDemo.this.new DataPeer(DTCDemo.this.pdName, peerNumber);
			}
		}.start();
	}

	/**
	 * Start a graphical user interface for the administration of Schema Mappings
	 *
	 **/

	public void runGuiPeer() throws AutoMedException
	{
		// Move the peer state forward before starting the GUI
		PeerStateHandler peerState = new PeerStateHandler();
		// The peer is made first, which moves its handler to state 1; the states are then stepped
		// through 10 and 20 before the GUI receives the handler.
		Peer.newPeer(pmName, peerState);
		peerState.changePeerState(10);
		peerState.changePeerState(20);
		
		BelvirixApplication belvirixApp = new BelvirixApplication();
		belvirixApp.runGuiApplication(pmName, peerState);
	}

	/**
	 * Main method, and also reading input options from command line
	 *
	 **/
	public static void main(String[] args) throws Exception
	{
		String peerType = null;

		String usage = "Usage: java -cp $CLASSPATH DTCDemo -t m|d|s|g [-d \"m.n (...)\"] [-c cfgFile]" +
			"\n\n  -t  peer type where m = mediator, d(1/2) = data, g = gui" +
			"\n   -d  one or more set of debug options in format section.level (if more than one then must escape with double quotes)" +
			"\n   -c  full path to the customised data source configuration file (default: $HOME/.automed/data_source_repository.cfg)" +
			"\n\n The data peer initialises a repository to wrap university_1 data source as uni_s1 and advertises it" +
			"\n to its directory service for mediator peer to wrap.\n To run both mediator and data peers, " +
			"you must specify -c to use another data source configuration for at least one of these peers" +
			"\n\n Examples:" +
			"\n Run with default debug information:" +
			"\n -----------------------------------" +
			"\n java DTCDemo -t d1 " +
			"\n java DTCDemo -t m1 -c $HOME/.automed/data_source_repository_1.cfg" +
			"\n Run with detailed debug information:" +
			"\n ------------------------------------" +
			"\n java DTCDemo -t d1 -d \"0.5 3.8\"" +
			"\n java DTCDemo -t m1 -d \"0.5 3.9\" -c $HOME/.automed/data_source_repository_1.cfg";

		/*** Parse input options ***/
		if (args==null || args.length<1)
		{
			System.out.println(usage);
			System.exit(0);
		}
		// Only the first "-t" is honoured; the loop stops there, and a trailing "-t" with no value
		// leaves peerType null, which prints the usage.
		for (int i=0; i<args.length; i++)
		{
			if (args[i].equals("-t"))
			{
				i++;
				peerType = i<args.length? args[i] : null;
				break;
			}
		}
		// The check is a substring test on the concatenation "m1m2d1d2gs", not a match against a
		// list, so "m", "d", "1", "2d" and similar fragments pass here; such values then match no
		// branch below and main returns without starting a peer.
		if (peerType==null || new String("m1m2d1d2gs").indexOf(peerType)<0)
		{
			System.out.println(usage);
			System.exit(0);
		}

		// The whole argument array is handed to Debugger and DSRConfiguration, which pick out "-d"
		// and "-c" themselves, so those options can appear in any order around "-t".
		Debugger.setSectionDebugLevel(args);
		Logger.setOutputHandler(new LogOutputHandler(3));
		// Must run before any peer is built, because both peer constructors may call
		// AutoMedPeer.initRepository() and print the default config file name.
		DSRConfiguration.setDefaultConfigFileName(args);

		// Create an instance of the DTCDemo class
		DTCDemo peerApp = new DTCDemo();

		// Select peer to run
		if(peerType.equals("d1")) {
			peerApp.runDataPeer(1);
		}
		else if(peerType.equals("d2")) {
			peerApp.runDataPeer(2);

		}
		else if(peerType.equals("m1")) {
			peerApp.runMediatorPeer(1);
		}
		else if(peerType.equals("m2")) {
			peerApp.runMediatorPeer(2);
		}
		else if(peerType.equals("g")) {
			peerApp.runGuiPeer();			// Run a peer application with GUI
		}
		else if(peerType.equals("s")){
			BelvirixApplication belvirixApp = new BelvirixApplication();
			belvirixApp.runDirectoryServicePeer();
		}
	}

	/*********************************************************************
	 * Transform an XML schema to a relational schema and create
	 * its tables in the relational database
	 *
	 ***/
	public Schema outputToRelational(AutoMedPeer localPeer, Schema xmlSchema)
			throws AutoMedException, Exception {

		// Apply transformations to the XML input schema
		HighLevelToHDM hltohdm = new HighLevelToHDM(xmlSchema);
		// Each HDMTransformations step below yields a new schema, so a fresh HDMTransformations is
		// built on every result; reusing the old one would apply the next step to the pre-step
		// schema.
		Schema hdmSchema = hltohdm.TransformToHDM("xmlschema", 0);


		AutoMedUtils.banner("Adding schema to replication repository");

		HDMTransformations trans = new HDMTransformations(hdmSchema);
		SchemaObject tempObject1 = hdmSchema.getSchemaObject("<<HDMdatabasedata>>");
		SchemaObject tempObject2 = hdmSchema.getSchemaObject(
				"<<_,HDMdatabase,HDMdatabasedata>>");
		// The object names are fixed and assume the wrapped XML has a root "database" holding
		// "data" elements with a "time" child; getSchemaObject is given these literal names.
		hdmSchema = trans.inclusionExpand(tempObject1, tempObject2);

		trans = new HDMTransformations(hdmSchema);
		tempObject1 = hdmSchema.getSchemaObject("<<HDMdatabase>>");
		hdmSchema = trans.idNodeExpand(tempObject1);

		trans = new HDMTransformations(hdmSchema);
		tempObject1 = hdmSchema.getSchemaObject("<<HDMdatabasedata>>");
		tempObject2 = hdmSchema.getSchemaObject("<<HDMdatabasedatatime>>");
		// Order matters: the inclusion must be expanded and the id node added before the inclusion
		// can be moved under the "time" node.
		hdmSchema = trans.moveInclusion(tempObject1, tempObject2);
		
		// Convert HDM to high level SQL schema
		HDMToHighLevel hdmToSQL = new HDMToHighLevel(hdmSchema);
		Schema transformedSQLSchema = hdmToSQL.hdmToRelational();

		// Create table hierarchy from SQL schema
		RelationalOutputter ro = new RelationalOutputter(localPeer,
				transformedSQLSchema);
		// Creates the tables through the local peer's storage, so outputToRelational has side
		// effects on the database as well as returning the schema.
		ro.createRelationalTables();

		return transformedSQLSchema;
	}


	/*****************************************************************
	 * This class implements a DataPeer acting as a data source in a P2P context:
	 * it initialises and authenticates a data peer, wraps a local XML data source
	 * onto an AutoMed schema and, if agreed, publishes the schema
	 * to the directory service.
	 * It can also transform the data source to relational and run the
	 * data replication service.
	 */
	class DataPeer
	{
		/**
		 * Set by the constructor; every later step casts it to AutoMedPeer.
		 */
		private Peer localPeer = null;

		private KeepAliveMessageHandler keepAliveObj = null;
		private AutoMedMessagingHelper mesgHelper = null;
		private P2PRegistry registry = null;

		private P2PDirectory directory = null;

		/**
		 * Only becomes true once the constructor completes; both failure paths call System.exit,
		 * so callers polling getReadyState never see a half-built peer reporting ready.
		 */
		private boolean isReady = false;

		public DataPeer(String name, int peerNumber)
		{
			/* create a new data source peer and authenticate myself */
			try {
				if(AutoMedUtils.dialogYesNo("Re-initialise local repository?", 0) == 1)
				{
				 AutoMedUtils.banner("Initialising peer repository " + DSRConfiguration.getDefaultConfigFileName() + "..." );
				 AutoMedPeer.initRepository();
				}

				/* initialise a PeerState */
				AutoMedUtils.banner("Initialising a new peer "+ name + "..." );
				localPeer = Peer.newPeer(name, new PeerStateHandler());

				/* initialise registry */
				AutoMedUtils.banner("Initialising registry attached to peer "+ name + "..." );
				try {
					// A PortInUseException means a registry already listens on the port; it is
					// taken as usable, and registry then stays null.
					registry = ((AutoMedPeer)localPeer).initRegistry();
				}
				catch (PortInUseException piue) {
					Logger.debug("MediatorPeer","","Registry seems to be available, using it instead!");
				}

				/* initialise hello protocol */
				AutoMedUtils.banner("Initialising hello protocol for peer "+ name);
				localPeer.initHelloProtocol();

				/* poll while waiting for the server's hello ack */
				System.out.print("Waiting for server's hello acknowledgement" );
				// Busy-waits in steps of sleepTime (100 ms) until the peer state reaches 6, with
				// no timeout; if the server never acknowledges, this loops forever, and interrupts
				// are swallowed so they cannot end it.
				while (((AutoMedPeer)localPeer).getPeerState() < 6) {
					try {
						Thread.sleep(sleepTime);
						System.out.print(".");
					}
					catch (InterruptedException ie) {}
				}
				System.out.println("\n");

				/* initialise authentication */
				AutoMedUtils.banner("Initialising authentication and wait to proceed...");
				((AutoMedPeer)localPeer).initAuthentication();

				/* authenticate */
				AutoMedUtils.banner("Start authenticating peer "+ name + "..." );
				((AutoMedPeer)localPeer).authenticate();
				
				AutoMedUtils.banner("Initialising messaging service for peer "+ name + "..." );
				
				/* initialise messaging service */
				((AutoMedPeer)localPeer).initMessagingPeer();

			}
			catch (AutoMedException ame) {
				ame.printStackTrace();
				System.exit(-1);
			}

			/* this peer acts as a data peer: wrap, publish and replicate the XML data source */
			try {
				SchemaPublisher spub = new SchemaPublisher(localPeer);
				
				Schema xmlSchema = null;

				/* Wrap the local XML data source */
				if(AutoMedUtils.dialogYesNo("Wrap my local XML data source?", 0) == 1)
				{
					AutoMedUtils.banner("DataPeer: Wrapping XML data source " + sensorSchemaName + "...");
					xmlSchema = wrapXMLDataSource(peerNumber);
				}

				AutoMedUtils.banner("Initialising SICP protocol for " + name);
				// SICP is initialised whether or not the schema was wrapped, and before
				// publishing, since publishing and replication go through the network peer.
				localPeer.initSICP();

				if(AutoMedUtils.dialogYesNo("Publish my XML schema to the directory?", 0) == 1)
				{
					// When the wrap step was skipped, the schema is looked up by its stored name,
					// e.g. "sensor" + 1 = "sensor1"; this assumes an earlier run wrapped it.
					if(xmlSchema == null) xmlSchema = Schema.getKnownSchema(sensorSchemaName+peerNumber);
					AutoMedUtils.banner("DataPeer: Publishing XML schema " + xmlSchema.getName() + "...");
					spub.publishSchema(xmlSchema.getName(), "schema " + xmlSchema.getName() + " from " + name);
				}

				if(AutoMedUtils.dialogYesNo("Add XML data source to the replication service?", 0) == 1)
				{
					if(xmlSchema == null) xmlSchema = Schema.getKnownSchema(sensorSchemaName+peerNumber);
					outputToRelational(localPeer, xmlSchema);
				}

				if(AutoMedUtils.dialogYesNo("Run the data replication service?", 0) == 1)
				{
					if(xmlSchema == null) xmlSchema = Schema.getKnownSchema(sensorSchemaName+peerNumber);

					AutoMedUtils.banner("Replicating data for XML schema " + xmlSchema.getName() + "...");
					runDONService(localPeer);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				System.exit(-1);
			}

			isReady = true;
		}

		public boolean getReadyState()
		{
			return isReady;
		}

		/**
		 * Method to run the DTCDemo Overlay Network scenario on the data peers
		 *
		 * @param thePeer the peer whose name is passed to the overlay
		 * network scenario.
		 */
		public void runDONService(Peer thePeer) throws AutoMedException, Exception
		{
			// The peer name goes in with "-m".
			String[] args = {"-x", "-y", "-s", "20", "-j", "host9:8809", "-d", "0.6 20.8 9.10",
					"-f", "etc/DTCDemoOverlayScenario.properties",
					"-m", ((AutoMedPeer)thePeer).getName()};
			DTCDemoOverlay.main(args);
		}

		/**
		 * Wrap the local XML file selected by the peer number
		 * as the schema sensorSchemaName + peerNumber
		 **/
		public Schema wrapXMLDataSource(int peerNumber) throws AutoMedException, Exception
		{
			XMLSchemaWrapperFactory xwf = new XMLSchemaWrapperFactory();

			// Data source configuration
			String driver = "uk.ac.ic.doc.automed.wrappers.XMLSchemaWrapper";

			// data repository name
			sensorSchemaName = sensorSchemaName + String.valueOf(peerNumber);

			// Select the correct peer for the XML data to wrap
			String xmlFile;
			// Any peerNumber other than 1 falls through to the second file.
			if(peerNumber==1) xmlFile = xmlFile1;
			else xmlFile = xmlFile2;

			// An existing schema of the same name is retracted first so that the wrapper can
			// create it afresh.
			if (Schema.exists(sensorSchemaName)) Schema.retract(sensorSchemaName);
			AutoMedWrapper swxml = AutoMedWrapper.selectNewAutoMedWrapper(
					username, password, null, driver, xmlFile, sensorSchemaName, xwf);
			// The result is ignored; the call is made before newAutoMedSchema creates the named
			// schema.
			swxml.getSchema();

			Schema xmlSchema = swxml.newAutoMedSchema(sensorSchemaName);

			// Reload models after wrapping
			Model.reloadModels();

			return xmlSchema;
		}
	}


	/*********************************************************************
	 * This class implements a MediatorPeer designed to wrap one XML schema over
	 * a remote peer (data source), wrap a relational data source,
	 * and integrate these two schemas.
	 ***/
	class MediatorPeer {
		private Peer localPeer = null;
		private AutoMedMessagingHelper mesgHelper = null;

		public MediatorPeer(String name, int peerNumber) {
			/* create a new mediator peer and authenticate myself */
			try {
				if(AutoMedUtils.dialogYesNo("Re-initialise local repository?", 0) == 1)
				{
				 AutoMedUtils.banner("Initialising peer repository " +
										DSRConfiguration.getDefaultConfigFileName() + "..." );
				 AutoMedPeer.initRepository();
				}

				/* initialise a PeerState */
				AutoMedUtils.banner("Initialising a new peer "+ name + "..." );
				localPeer = Peer.newPeer(name, new PeerStateHandler());

				/* initialise registry */
				AutoMedUtils.banner("Initialising registry attached to peer "+ name + "..." );
				try {
					((AutoMedPeer)localPeer).initRegistry();
				}
				catch (PortInUseException piue) {
					Logger.debug("MediatorPeer","","Registry seems to be available, using it instead!");
				}

				/* initialise hello protocol */
				AutoMedUtils.banner("Initialising hello protocol for peer "+ name);
				localPeer.initHelloProtocol();

				/* poll while waiting for the server's hello ack */
				System.out.print("Waiting for server's hello acknowledgement" );
				// Same unbounded wait as in DataPeer: state 6 must be reached before
				// authentication may start.
				while (((AutoMedPeer)localPeer).getPeerState() < 6) {
					try {
						Thread.sleep(sleepTime);
						System.out.print(".");
					}
					catch (InterruptedException ie) {}
				}
				System.out.println("\n");

				AutoMedUtils.banner("Initialising authentication " + name + "..." );
				((AutoMedPeer)localPeer).initAuthentication();
				((AutoMedPeer)localPeer).authenticate();

				AutoMedUtils.banner("Initialising messaging service for peer "+ name + "..." );
				((AutoMedPeer)localPeer).initMessagingPeer();

				AutoMedUtils.banner("Initialising SICP protocol for " + name);
				localPeer.initSICP();
				
				// pdName must already be set by runMediatorPeer; peerDesc names the remote peer at
				// remoteAddress.
				PeerDescription peerDesc = new PeerDescription(pdName, remoteAddress);

				/* wrap two schemas: the sensor's XML schema and the local SQL schema */
				AutoMedWrapper xmlWrapper = null;
				Schema xmlSchema = null;

				/* Wrap the sensor's XML schema from the network */
				if(AutoMedUtils.dialogYesNo("Wrap sensor's XML schema from the network?", 1) == 1)
				{
					AutoMedUtils.banner("Mediator: Wrapping sensor schema " + sensorSchemaName +
										" from " + peerDesc.getName() + "...");

					// The suffix is added after the banner, so the banner shows the bare base name
					// while the wrapped schema is e.g. "sensor2"; this also changes the shared
					// static field.
					sensorSchemaName = sensorSchemaName+String.valueOf(peerNumber);

					xmlWrapper = wrapSchema(peerDesc, sensorSchemaName);
					xmlSchema = xmlWrapper.getSchema();
				}

				Schema sqlSchema = null;

				if(AutoMedUtils.dialogYesNo("Wrap the UAV local data source?", 0) == 1)
				{
					AutoMedUtils.banner("Mediator: Wrapping mediator data source " + uavSrcSchemaName + "...");
					sqlSchema = wrapSQLDataSource();
				}
				else //if the UAV data source has already been wrapped
				{
					// This assumes an earlier run wrapped the UAV source as "uav".
					sqlSchema = Schema.getSchema(uavSchemaName);
				}

				//Try integrating the XML and SQL schemas
				Schema intSchema = null;
				if(xmlSchema != null && (AutoMedUtils.dialogYesNo("Integrate two schemas?", 1) == 1)) {
					// Integration is only offered when the XML wrap was done, so xmlSchema is not
					// null here.
					intSchema = integrateXML2SQL(xmlSchema, sqlSchema, peerNumber);
					intSchema.setBackgroundColor(Color.RED);
				}

			}
			catch (AutoMedException ame) {
				ame.printStackTrace();
				System.exit(-1);
			}
		}


		/*** Get a data source schema from a data source peer over the network
		 ***/
		public void getSchema(PeerDescription peerDesc, String name) {
			SchemaGetter sgetter = new SchemaGetter(localPeer);
			try {
				sgetter.getSchema(name);
			}
			catch (Exception e) {
				e.printStackTrace();
				((AutoMedPeer)localPeer).close();
				System.exit(-1);
			}
		}

		/**
		 * Wrap a SQL schema
		 *
		 **/
		public Schema wrapSQLDataSource() throws AutoMedException
		{
			// Data source configuration
			SQLWrapperFactory wf = new SQLWrapperFactory();
			// Four feature flags are set one after another; their meaning lies in
			// SQLWrapperFactory.
			wf.setFeatures(2);
			wf.setFeatures(4);
			wf.setFeatures(16);
			wf.setFeatures(8);

			String driver = "org.postgresql.Driver";
			String urlbase = "jdbc:postgresql://localhost/";

			// The source schema "uav_src" is retracted and re-wrapped, while the returned AutoMed
			// schema is named "uav".
			if (Schema.exists(uavSrcSchemaName)) Schema.retract(uavSrcSchemaName);
			AutoMedWrapper sw = AutoMedWrapper.selectNewAutoMedWrapper(username, password,
					null, driver, urlbase+"vehicledata", uavSrcSchemaName, wf);
			sw.getSchema();

			Schema uavSchema = sw.newAutoMedSchema(uavSchemaName);

			// Reload models after wrapping
			Model.reloadModels();

			return uavSchema;
		}

		/**
		 * Transform xmlSchema to a relational schema and merge it with sqlSchema,
		 * applying rename transformations in order to set up the matches
		 *
		 * @param 	xmlSchema XML schema to merge with an
		 * 			SQL schema
		 * @param 	sqlSchema AutoMed schema produced after wrapping a relational
		 * 			database
		 * @return 	matching schema produced after applied renaming transformations
		 **/
		public Schema integrateXML2SQL(Schema xmlSchema, Schema sqlSchema, int peerNumber)
				throws AutoMedException
		{
			// Apply transformations to the XML input schema
			HighLevelToHDM hltohdm = new HighLevelToHDM(xmlSchema);
			// These steps repeat those in outputToRelational, so both produce the same relational
			// shape; a change in one must be made in the other.
			Schema	hdmSchema = hltohdm.TransformToHDM("xmlschema", 0);


			HDMTransformations trans = new HDMTransformations(hdmSchema);
			SchemaObject tempObject1 = hdmSchema.getSchemaObject("<<HDMdatabasedata>>");
			SchemaObject tempObject2 = hdmSchema.getSchemaObject("<<_,HDMdatabase,HDMdatabasedata>>");
			hdmSchema = trans.inclusionExpand(tempObject1, tempObject2);

			trans = new HDMTransformations(hdmSchema);
			tempObject1 = hdmSchema.getSchemaObject("<<HDMdatabase>>");
			hdmSchema = trans.idNodeExpand(tempObject1);

			trans = new HDMTransformations(hdmSchema);
			tempObject1 = hdmSchema.getSchemaObject("<<HDMdatabasedata>>");
			tempObject2 = hdmSchema.getSchemaObject("<<HDMdatabasedatatime>>");
			hdmSchema = trans.moveInclusion(tempObject1, tempObject2);
			

			// Convert HDM to high level SQL schema
			HDMToHighLevel hdmToSQL = new HDMToHighLevel(hdmSchema);
			Schema transformedSQLSchema = hdmToSQL.hdmToRelational();

			sqlSchema = merge(sqlSchema, transformedSQLSchema, peerNumber);
			AutoMedUtils.banner("New merged schema");
			sqlSchema.listSchema();

			return sqlSchema;
		}

		/**
		 * Tidy up the sensor schema, rename and add its columns to match
		 * the UAV schema, then identify the two schemas.
		 *
		 * @param	uavSchema	AutoMed schema produced after wrapping a relational
		 * 			database
		 * @param	sensorSchema relational schema produced from the sensor's XML schema
		 * @see		Schema
		 * @return	the matched schema
		 */
		private Schema merge(Schema uavSchema, Schema sensorSchema, int peerNumber) throws AutoMedException {
			Model sql = Model.getModel("sql_30");
			Construct column = sql.getConstruct("column");
			// The result is discarded; the call only looks up the construct.
			sql.getConstruct("primary_key");


			/* remove unneeded sensor data in order to tidy up the merged schema */

			// Remove a foreign key construct databasedataHDMdatabasefk_fk
			SchemaObject objectToRemove = sensorSchema.getSchemaObject("<<databasedataHDMdatabasefk_fk,databasedata,<<databasedata,databasedatatime,null,int4>>,database,<<database,databasedataHDMdatabasefk,not null,anyRelType>>>>");
			sensorSchema = sensorSchema.applyContractTransformation(objectToRemove, null, null);

			// Remove a table constraint database_pk_pk
			objectToRemove = sensorSchema.getSchemaObject("<<database_pk_pk,database,<<database,database_pk,not null,anyRelType>>>>");
			sensorSchema = sensorSchema.applyContractTransformation(objectToRemove, null, null);

			// Remove a column
			objectToRemove = sensorSchema.getSchemaObject("<<database,databasedataHDMdatabasefk,not null,anyRelType>>");
			sensorSchema = sensorSchema.applyContractTransformation(objectToRemove, null, null);

			// Remove a column
			objectToRemove = sensorSchema.getSchemaObject("<<database,database_pk,not null,anyRelType>>");
			sensorSchema = sensorSchema.applyContractTransformation(objectToRemove, null, null);

			// Remove a table
			objectToRemove = sensorSchema.getSchemaObject("<<database>>");
			sensorSchema = sensorSchema.applyContractTransformation(objectToRemove, null, null);

			/* insert vital information from the sensor data */

			// add sensornum column to sensor schema
			SchemaObject sensorTable = sensorSchema.getSchemaObject("<<"+sensorTableName+">>");
			String newColumnScheme = "Void";
			String type = "int4";
			AutoMedType amType = new AutoMedString(type);
			// sensornum is added with a "Void" extent, so the column exists in the schema but the
			// sensor data gives it no values.
			sensorSchema = sensorSchema.applyAddTransformation(column, amType,
					new Object[] { sensorTable, "sensornum", "notnull", type }, newColumnScheme, null);

			// rename sensor time column to time column
			SchemaObject sensorColumn = sensorSchema.getSchemaObject("<<"+ sensorTableName+ ","
					+ "databasedata" + "time" + ">>");
			// After the rename the column is "<<databasedata,time>>"; the primary key lookup below
			// relies on that name.
			sensorSchema = sensorSchema.applyRenameTransformation(sensorColumn,
					new Object[] { sensorTable, "time", "notnull", type });

			/* Specific transformations for each data source */
			// for first source
			if(peerNumber==1) {
				// Rename column databasedatadamage to be the correct damage column
				sensorColumn = sensorSchema.getSchemaObject("<<"+ sensorTableName+ ","
						+ "databasedata" + "damage" + ">>");
				sensorSchema = sensorSchema.applyRenameTransformation(sensorColumn,
						new Object[] { sensorTable, "damage", "notnull", type });

				// Rename column databasedatanumvehicles to numvehicles
				sensorColumn = sensorSchema.getSchemaObject("<<"+ sensorTableName+ ","
						+ "databasedata" + "numvehicles" + ">>");
				sensorSchema = sensorSchema.applyRenameTransformation(sensorColumn,
						new Object[] { sensorTable, "numvehicles", "notnull", type });

				// Rename column databasedatanumcivilians to numcivilians
				sensorColumn = sensorSchema.getSchemaObject("<<"+ sensorTableName+ ","
						+ "databasedata" + "numcivilians" + ">>");
				sensorSchema = sensorSchema.applyRenameTransformation(sensorColumn,
						new Object[] { sensorTable, "numcivilians", "notnull", type });
			}

			// for second source
			else if(peerNumber==2) {

				// Rename databasedatatemp column to temp
				sensorColumn = sensorSchema.getSchemaObject("<<"+ sensorTableName+ ","
						+ "databasedata" + "temp" + ">>");
				sensorSchema = sensorSchema.applyRenameTransformation(sensorColumn,
						new Object[] { sensorTable, "temp", "notnull", type });

				// Add damage, numvehicles and numcivilians columns to sensor schema
				sensorSchema = sensorSchema.applyAddTransformation(column, amType,
						new Object[] { sensorTable, "damage", "notnull", type }, newColumnScheme, null);
				sensorSchema = sensorSchema.applyAddTransformation(column, amType,
						new Object[] { sensorTable, "numvehicles", "notnull", type }, newColumnScheme, null);
				sensorSchema = sensorSchema.applyAddTransformation(column, amType,
						new Object[] { sensorTable, "numcivilians", "notnull", type }, newColumnScheme, null);

				// Add temperature column to UAV schema
				SchemaObject uavTable = uavSchema.getSchemaObject("<<"+uavTableName+">>");
				// For the second source both sides gain columns the other lacks (damage,
				// numvehicles, numcivilians on the sensor; temp on the UAV), so the two tables end
				// up with the same columns before ident.
				uavSchema = uavSchema.applyAddTransformation(column, amType,
						new Object[] { uavTable, "temp", "notnull", type }, newColumnScheme, null);
			}

			// rename the primary key databasedatatime_pk to sensor_pk
			SchemaObject sensorPk = sensorSchema.getSchemaObject("<<"+ sensorTableName+ "time_pk,"
					+ sensorTableName+ ",<<"+ sensorTableName+ ",time,notnull,int4>>>>");

			sensorColumn = sensorSchema.getSchemaObject("<<"+ sensorTableName+ ",time" + ">>");
			sensorSchema = sensorSchema.applyRenameTransformation(sensorPk,
					new Object[] { "sensor_pk", sensorTable, sensorColumn });

			// rename the table to the UAV table name
			sensorSchema = sensorSchema.applyRenameTransformation(sensorTable,
					new Object[] { uavTableName });

			// Merge sensor schema + UAV schema
			Schema matchedSchema = sensorSchema.applyIdentTransformation(uavSchema);
			Transformation t = Transformation.getKnownTransformation(sensorSchema, uavSchema);
			// "(++)" marks the link between the schemas as list append, so querying the merged
			// table unions sensor and UAV rows.
			t.setProperty("IQL_function", "(++)");

			return matchedSchema;
		}

		/** Wrap the public schema name from the peer destPeerDesc using the P2PWrapper
		 **/
		public AutoMedWrapper wrapSchema(PeerDescription destPeerDesc, String name)
			throws AutoMedException
		{
			AutoMedWrapper xmlWrapper = null;

			try {
				// The P2PWrapper class is loaded once and cached in the static field; later calls
				// reuse it.
				Class c = (p2pWrapperClass == null) ?
						(p2pWrapperClass = classForName("uk.ac.ic.doc.automed.wrappers.P2PWrapper")) :
						p2pWrapperClass;
				String driver = c.getName();
				xmlWrapper = AutoMedWrapper.selectNewAutoMedWrapper(destPeerDesc.getName(),
						"", null, driver,
						"p2p:", name, null);
				Logger.debug("Mediator", "wrapSchema()", "Schema name " + name +
						" was wrapped from " + destPeerDesc.getName());
				}
			catch (Exception e) {
				throw new AutoMedException("Fail to wrap public schema " + name +
						" wrapped from " + destPeerDesc.getName(), e);
			}

			return xmlWrapper;
		}

		/**
		 * Obtain the paths to source for schemaName
		 * in the source peer indicated by destPeerDesc
		 *
		 **/
		public void getPathwayToSource(PeerDescription destPeerDesc, String schemaName)
				throws AutoMedException
		{
			PathwayGetter pgetter;

			try {
				pgetter = new PathwayGetter(localPeer);
				pgetter.getPathToSource(destPeerDesc.getName(), destPeerDesc.getURL(),
						schemaName);
				Logger.debug(this.getClass(), "getPathwayToSource()", "Paths to source on peer " +
						destPeerDesc.getName() + " were obtained");
			}
			catch (Exception e) {
				throw new AutoMedException("Failed to obtain paths to source on peer " +
						destPeerDesc.getName(), e);
			}
		}

	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// A missing wrapper class becomes an Error, which is not an Exception, so wrapSchema's
			// catch block does not turn it into an AutoMedException.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
