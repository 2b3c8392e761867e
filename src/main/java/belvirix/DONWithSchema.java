/*
 * Runs a scripted demo on a peer overlay. Command-line options set the peer count, a scenario file
 * of action codes, and flags for joining, the directory service and debugging. main starts the
 * peers, then walks the action list and asks yes/no before each step. Publishing wraps a
 * PostgreSQL source as a schema with id and yob attribute domains read from properties, then hands
 * it to a chosen peer. Fetching stores the network's copy in the schema field, and the
 * one-argument query method refuses to run until a schema of that name exists.
 */
package belvirix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import overlay.OverlayExample;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.DSRConfiguration;
import uk.ac.ic.doc.automed.p2p.overlay.OverlayException;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.LogOutputHandler;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.belvirix.p2p.Peer;
import uk.ac.ic.doc.belvirix.reps.AttributeDomain;

import utils.AutoMedUtils;

public class DONWithSchema extends EnhancedDON
{
	private String schemaName = "person";
	private String srcSchemaName = "person_src";
	/**
	 * Set only by getPublicSchema; publishSchema builds and publishes a local schema of the same
	 * name without touching this field.
	 */
	private Schema schema;
	
	public DONWithSchema()throws Exception
	{
		super();
	}
	
	public void publishSchema(int peerIndex)throws Exception
	{
		String driver = "org.postgresql.Driver";
		String dbName    = BelvirixDON.getProperty("DB_NAME");
		String user      = BelvirixDON.getProperty("DB_USER");
		String pwd       = BelvirixDON.getProperty("DB_PWD");
		String urlBase   = BelvirixDON.getProperty("URL_BASE");
		String dbURL = new StringBuffer().append(urlBase).append(dbName).toString();		
		
		/*
		 * Only applicable to "person" table in the form of: <<person,id>> and <<person,yob>> 
		 */
		List domainSpec = new ArrayList();
		// Each bound is parsed with Integer.parseInt, so a non-numeric property value throws
		// NumberFormatException before any schema is wrapped.
		int NUM_SUB_RANGES_ID = Integer.parseInt(BelvirixDON.getProperty("NUM_SUB_RANGES_ID"));
		int DOMAIN_ID_MIN = Integer.parseInt(BelvirixDON.getProperty("DOMAIN_ID_MIN"));
		int DOMAIN_ID_MAX = Integer.parseInt(BelvirixDON.getProperty("DOMAIN_ID_MAX"));
		
		int NUM_SUB_RANGES_YOB = Integer.parseInt(BelvirixDON.getProperty("NUM_SUB_RANGES_YOB"));
		int DOMAIN_YOB_MIN = Integer.parseInt(BelvirixDON.getProperty("DOMAIN_YOB_MIN"));
		int DOMAIN_YOB_MAX = Integer.parseInt(BelvirixDON.getProperty("DOMAIN_YOB_MAX"));
		
		// Each domain is given its attribute name, its minimum and maximum, and its number of
		// sub-ranges, all taken from the properties above.
		domainSpec.add(new AttributeDomain("id", DOMAIN_ID_MIN, DOMAIN_ID_MAX, NUM_SUB_RANGES_ID));
		domainSpec.add(new AttributeDomain("yob", DOMAIN_YOB_MIN, DOMAIN_YOB_MAX, NUM_SUB_RANGES_YOB));
		
		int features = 22;
		Schema schema = BelvirixApplication.wrapSQLDataSource(driver, 
				                                           urlBase, dbName, user, pwd, srcSchemaName, 
				                                           schemaName, domainSpec, features);
		// peerIndex indexes the getPeers() array directly, so an out-of-range index fails here,
		// before anything is published.
		Peer peer = getPeers()[peerIndex];
		try
		{
			BelvirixApplication.publishSchema(peer, schema);
		}
		catch(AutoMedException ame)
		{
			Logger.error("DONWithSchema", "publishSchema()", "Failed to publish schema "+schema.getName(), ame);
			throw ame;
		} 
		catch(IOException ioe)
		{
			Logger.error("DONWithSchema", "publishSchema()", "Failed to publish schema "+schema.getName(), ioe);
			throw ioe;
		}
	}
	
	public void getPublicSchema(int peerIndex)throws AutoMedException
	{
		Peer peer = getPeers()[peerIndex];
		schema = BelvirixApplication.getSchema(peer, schemaName);
		Logger.debug("DONWithSchema", "getPublicSchema()", "Schema "+schemaName+" has attribute domains: "+schema.getAttributeDomains());
	}
	
	public void getValuesFromQuery(int peerIndex)throws OverlayException
	{
		// The check is by name only, via Schema.exists; when it fails, the message is printed and
		// the inherited query is not attempted.
		if(!Schema.exists(schemaName)){
			OverlayExample.out.println("Schema "+schemaName+" does not exist. Get it first.");
			return;
		}
		super.getValuesFromQuery(peerIndex);
	}
	
	/**
	 * OptionBuilder is a static builder: each run of calls configures state that the next create()
	 * consumes, so the calls for one option must stay together and end in create.
	 */
	public static Options getDefaultOptions()
	{
		Options opts = new Options();
		OptionBuilder.withArgName("numHosts");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("number of virtual hosts to create. E.g.: -n 5");
		OptionBuilder.isRequired(true);
		opts.addOption(OptionBuilder.create("n"));
		
		OptionBuilder.withArgName("scenarioFile");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("scenario file to use. E.g.: etc/DONScenario1.properties");
		OptionBuilder.isRequired(true);
		opts.addOption(OptionBuilder.create("f"));
		
		OptionBuilder.withArgName("startNumber");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("starting host number");
		OptionBuilder.isRequired(false);
		opts.addOption(OptionBuilder.create("s"));
		opts.addOption("x", false, "without a directory service peer");
		opts.addOption("y", false, "does not start the AutoMed's non-structured peer service");
		
		OptionBuilder.withArgName("host:port");
		// hasArgs allows several values, but main reads only the first through getOptionValue.
		OptionBuilder.hasArgs();
		OptionBuilder.withDescription("join DHT with an existing host on the specified port. E.g.: -j host5:8805");
		OptionBuilder.isRequired(false);
		opts.addOption(OptionBuilder.create("j"));
		
		OptionBuilder.withArgName("m.n (...)"); 
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("one or more set of debug options in format section.level (if more than one then must enclose inside double quotes). E.g.: -d \"9.8 20.5 21.1\"");
		OptionBuilder.isRequired(false);
		opts.addOption(OptionBuilder.create("d"));
		
		OptionBuilder.withArgName("cfgFile"); 
		OptionBuilder.hasArg();
		OptionBuilder.withDescription(
				"full path to the customised data source configuration file (default: $HOME/.automed/data_source_repository.cfg)");
		OptionBuilder.isRequired(false);
		opts.addOption(OptionBuilder.create("c"));
		return opts;
	}
	
	
	public static void main(String[] args)throws Exception
	{
		Options opts = DONWithSchema.getDefaultOptions();
		CommandLineParser parser = new GnuParser();
		
		CommandLine cli = null;
		int numPeers = 5;
		int startNum = 0;
		String hostPort = null;
		boolean withoutDSP = false;
		
		String scenario = null;
		int[] actions = null;
		
		// Running with no arguments prints usage and exits with status 0 without parsing.
		if(args == null || args.length < 1)
		{
			AutoMedUtils.printCmdUsage("DONWithSchema", opts);
			System.exit(0);
		}
		
		try
		{
			cli = parser.parse(opts, args);
		}
		catch(ParseException exp)
		{
			System.err.println("Parsing failed.  Reason: " + exp.getMessage());
			System.exit(0);
		}
		
		if(!cli.hasOption("n") || !cli.hasOption("f"))
		{
			AutoMedUtils.printCmdUsage("DONWithSchema", opts);
			System.exit(0);
		}
		
		numPeers = Integer.parseInt(cli.getOptionValue("n"));
		
		scenario = cli.getOptionValue("f");
		actions = AutoMedUtils.readScenarioFile(scenario, DONWithSchema.class);
		
		if(cli.hasOption("s"))
			startNum = Integer.parseInt(cli.getOptionValue("s"));
		
		if(cli.hasOption("j"))
		{
			hostPort = cli.getOptionValue("j");
			// An empty -j value is treated the same as no join host.
			if(hostPort != null && hostPort.length() == 0)
				hostPort = null;
		}
		if(cli.hasOption("x"))
			withoutDSP = true;
		
		// These two calls receive the raw argument array rather than the parsed options.
		Debugger.setSectionDebugLevel(args);
		DSRConfiguration.setDefaultConfigFileName(args);
		Logger.setOutputHandler(new LogOutputHandler(5));
		
		// The overlay is initialised with the start number and peer count before any DONWithSchema
		// is constructed.
		Peer.initOverlay(startNum, numPeers);
		DONWithSchema oex = null;
		boolean useRandomID = true;
		do
		{
			// After the first pass, the existing peers are reused unless the user asks for new
			// ones. In that case the old set is finalized and there is a 5-second pause, with
			// interruption ignored, before a fresh set starts.
			if(oex != null && AutoMedUtils.dialogYesNo("Start a new set of peers ?", 0L) == 1)
			{
				oex.finalize();
				try{ Thread.sleep(5000L); } catch(InterruptedException ie) {}
				oex = new DONWithSchema();
				// Both flags are inverted: without -x the directory service peer is started, and
				// without -y the non-structured peer service is started.
				oex.startAutoMedPeers(numPeers, useRandomID, hostPort, !withoutDSP, !cli.hasOption("y"));				
			}
			else if(oex == null)
			{
				oex = new DONWithSchema();
				oex.startAutoMedPeers(numPeers, useRandomID, hostPort, !withoutDSP, !cli.hasOption("y"));
			}
			
			// Reset on every pass. The first action that needs a peer asks for one through
			// displayPeerList, and later actions in the same pass reuse it, so a scenario of 2, 4,
			// 5 asks only once.
			int peerIndex = -1;
			for(int i = 0; i < actions.length; i++)
			{
				switch(actions[i])
				{
					case 1:
						if (AutoMedUtils.dialogYesNo("Display Overlay Network status ?", 0L) == 1)
							oex.displayOverlayStatus();
						break;
					case 2:
						if(peerIndex < 0)
							peerIndex = oex.displayPeerList();
						if(AutoMedUtils.dialogYesNo("Publish person schema to network ?", 1L) == 1)
							oex.publishSchema(peerIndex);
						break;
					case 3:
						if(peerIndex < 0)
							peerIndex = oex.displayPeerList();
						if(AutoMedUtils.dialogYesNo("Distribute person table data to network ?", 1L) == 1)
							oex.distributeTableData(peerIndex);
						break;
					case 4:
						if(peerIndex < 0)
							peerIndex = oex.displayPeerList();
						if(AutoMedUtils.dialogYesNo("Obtain person schema from the network ?", 1L) == 1)
							oex.getPublicSchema(peerIndex);
						break;
					case 5: 
						if(peerIndex < 0)
							peerIndex = oex.displayPeerList();
						// Selects pairs from <<person,yob>> whose second component satisfies y >
						// 1971 and y <= 1979, that is, 1972 through 1979 inclusive.
						String testQuery = "[{x,y} | {x,y} <- <<person,yob>>; y > 1971; y <= 1979]";
						if(AutoMedUtils.dialogYesNo("Query the network ?", 1L) == 1)
							oex.getValuesFromQuery(peerIndex, testQuery);
						break;
					// An unknown action code only prints a message; the remaining actions in the
					// scenario still run.
					default:
						OverlayExample.out.println("Action "+actions[i]+" is Not supported");
				}
			}
		}
		while(AutoMedUtils.dialogYesNo("Run again ?", 0L) == 1);
		
		AutoMedUtils.banner("~END~");
		// Exits explicitly after the banner, whatever peers are still running.
		System.exit(0);
	}
}
