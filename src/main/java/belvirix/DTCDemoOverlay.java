package belvirix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import overlay.OverlayExample;

import ow.id.ID;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.DSRConfiguration;
import uk.ac.ic.doc.automed.Util;
import uk.ac.ic.doc.automed.p2p.AutoMedPeer;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.LogOutputHandler;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.NumberToolkit;
import uk.ac.ic.doc.automed.util.db.DBAccess;
import uk.ac.ic.doc.automed.util.db.DBAccessFactory;
import uk.ac.ic.doc.belvirix.p2p.Peer;

import utils.AutoMedUtils;

/**
 * <p>
 * Subclass of <tt>DONWithSchema</tt> that distributes the local sensor data of
 * the DTC demo peers into a P2P network of peers and queries it.
 * </p>
 */
public class DTCDemoOverlay extends DONWithSchema
{

  // =========================================
  // Members
  // =========================================

  protected static final String PROPS_FILE = "etc/dtc_demo_overlay.properties";

  public static final String[] PEER_NAMES =
    {DTCDemo.pd1Name, DTCDemo.pd2Name};

  // per peer: peer name, table name, table attributes, indexed attributes
  public static final String[][] SENSOR_DB_CFGS =
    {{PEER_NAMES[0], "databasedata" + PEER_NAMES[0],
      "databasedatanumcivilians,databasedatatime,databasedatanumvehicles,databasedatadamage",
      "databasedatatime,databasedatadamage"}, {PEER_NAMES[1],
      "databasedata" + PEER_NAMES[1], "", ""}};

  /**
   * Precomputed once in the static block from the properties file. Each row is one sub-range as
   * {min, max}, and row 0 of a lookup result is read that way when records are distributed.
   */
  protected static int[][] rgTime;
  protected static int[][] rgDamage;


  // =========================================
  // Constructors
  // =========================================

  static
  {

    // Load the default configuration
    props = new Properties();
    try {

      // If the resource is missing, getResourceAsStream returns null and load throws a
      // NullPointerException rather than an IOException, so the catch below does not handle it. A
      // missing NUM_ or DOMAIN_ key likewise makes parseInt throw NumberFormatException out of the
      // static block.
      props.load(DTCDemoOverlay.class.getResourceAsStream(PROPS_FILE));

      // Precompute the time and damage ranges

      int NUM_SUB_RANGES_TIME =
        Integer.parseInt(getProperty("NUM_SUB_RANGES_TIME"));
      int DOMAIN_TIME_MIN =
        Integer.parseInt(getProperty("DOMAIN_TIME_MIN"));
      int DOMAIN_TIME_MAX =
        Integer.parseInt(getProperty("DOMAIN_TIME_MAX"));
      // The time domain is split into NUM_SUB_RANGES_TIME sub-ranges between DOMAIN_TIME_MIN and
      // DOMAIN_TIME_MAX. Each sub-range becomes one hash key on the overlay.
      rgTime =
        NumberToolkit.createNumberRanges(DOMAIN_TIME_MIN, DOMAIN_TIME_MAX,
          NUM_SUB_RANGES_TIME);

      int NUM_SUB_RANGES_DAMAGE =
        Integer.parseInt(getProperty("NUM_SUB_RANGES_DAMAGE"));
      int DOMAIN_DAMAGE_MIN =
        Integer.parseInt(getProperty("DOMAIN_DAMAGE_MIN"));
      int DOMAIN_DAMAGE_MAX =
        Integer.parseInt(getProperty("DOMAIN_DAMAGE_MAX"));
      // Damage gets its own independent set of ranges, so a record indexed by damage is keyed
      // separately from the same record indexed by time.
      rgDamage =
        NumberToolkit.createNumberRanges(DOMAIN_DAMAGE_MIN, DOMAIN_DAMAGE_MAX,
          NUM_SUB_RANGES_DAMAGE);


    } catch (IOException ioe) {

      // TODO: Handle the exception properly
      ioe.printStackTrace();

    }
  }

  /**
   * Constructs a new <code>DTCDemoOverlay</code> instance.
   * 
   */
  public DTCDemoOverlay() throws Exception
  {
    super();
  }

  /**
   * Get the default options for this demo
   * 
   */
  public static Options getDefaultOptions()
  {
    Options opts = new Options();

    // the experiment setup scenario
    OptionBuilder.withArgName("scenarioFile");
    // OptionBuilder keeps static state that create() consumes and resets, so each withX/hasArg
    // chain must end in create() before the next option starts.
    OptionBuilder.hasArg();
    OptionBuilder
      .withDescription("scenario file to use. E.g.: etc/DONScenario1.properties");
    OptionBuilder.isRequired(true);
    opts.addOption(OptionBuilder.create("f"));

    // the starting host #
    OptionBuilder.withArgName("startHostIndex");
    OptionBuilder.hasArg();
    OptionBuilder
      .withDescription("the index of the first host (or this host if the number of hosts is 1) on the network");
    OptionBuilder.isRequired(false);
    opts.addOption(OptionBuilder.create("s"));

    // should we start a directory service?
    opts.addOption("x", false, "start a directory service?");

    // should we join an existing directory service?
    opts.addOption("y", false, "join an existing directory service?");

    // should we start a test overlay network?
    opts.addOption("o", false, "start a test overlay network?");

    // join an existing host
    OptionBuilder.withArgName("host:port");
    // hasArgs takes an unlimited number of values, but only the first is read later through
    // getOptionValue("j").
    OptionBuilder.hasArgs();
    OptionBuilder
      .withDescription("join an existing host on the specified port (leave out if this is the first host on the network) E.g.: -j host5:8805");
    OptionBuilder.isRequired(false);
    opts.addOption(OptionBuilder.create("j"));

    // debugging (e.g.: m.n - separate multiple values by spaces)"
    OptionBuilder.withArgName("m.n (...)");
    OptionBuilder.hasArg();
    OptionBuilder
      .withDescription("one or more set of debug options in format section.level (if more than one then must enclose inside double quotes). E.g.: -d \"9.8 20.5 21.1\"");
    OptionBuilder.isRequired(false);
    opts.addOption(OptionBuilder.create("d"));

    // data source configuration file
    OptionBuilder.withArgName("cfgFile");
    OptionBuilder.hasArg();
    OptionBuilder
      .withDescription("full path to the customised data source configuration file (default: $HOME/.automed/data_source_repository.cfg)");
    OptionBuilder.isRequired(false);
    opts.addOption(OptionBuilder.create("c"));

    // the peer name
    OptionBuilder.withArgName("peerName");
    OptionBuilder.hasArg();
    OptionBuilder
      .withDescription("AutoMed name of this peer (E.g.: -m <<Pd1>>");
    // No isRequired call is made here, so -m stays optional at parse time. main itself rejects a
    // run that has neither -m nor -o.
    opts.addOption(OptionBuilder.create("m"));

    return opts;

  }

  // =========================================
  // Core Methods
  // =========================================

  /**
   * Distribute data from the local table of a peer to the P2P network, once
   * for each indexed attribute configured for that peer.
   * 
   * @param peerIndex
   *          Index of the peer whose data is distributed
   * @throws Exception
   *           Exception in distributing e.g. no db config for the peer or
   *           failed to find the peer to distribute the tuple
   */
  public void distributeTableData(int peerIndex) throws Exception
  {

    // dbCfg is indexed as {table, attributes, indexed attributes}, in the order getPeerDBCfg
    // builds it, which differs from the row layout of SENSOR_DB_CFGS.
    Peer p = getPeers()[peerIndex];

    // get table name and attributes of the local source for this peer
    String[] dbCfg = getPeerDBCfg(((AutoMedPeer) p).getName());

    if (dbCfg == null)
      throw new AutoMedException("Could not find db config for peer "
        + (((AutoMedPeer) p).getName()));

    String tblName = dbCfg[0];
    String attrStr = dbCfg[1];
    String indexAttrStr = dbCfg[2];

    // split the attribute string
    String[] attrFields = Util.split(attrStr, ",");
    // The second peer has an empty indexed-attribute string. With no index attributes, the loop
    // below runs zero times and nothing is distributed.
    String[] indexAttrs = Util.split(indexAttrStr, ",");

    // distribute a copy of the table records indexed by each index attr
    for (int i = 0; i < indexAttrs.length; i++)
      distributeTableDataByAttribute(peerIndex, tblName, attrStr, indexAttrs[i]);
  }

  /**
   * Publishes every row of tbl once under indexField. Each row is keyed by the range guard that
   * contains its indexField value, and rows are read in indexField order.
   */
  public void distributeTableDataByAttribute(int peerIndex, String tbl,
    String tblFieldStr, String indexField) throws Exception
  {

    // Initialise database access and run query to get the relation extent
    String driver = getProperty("DB_DRIVER");
    String dbName = getProperty("DB_NAME");
    String user = getProperty("DB_USER");
    String pwd = getProperty("DB_PWD");
    String db = getProperty("URL_BASE") + dbName;

    DBAccess dba =
      DBAccessFactory.getDBAccessInstance(driver, db, user, pwd, null);
    // The table and index names are concatenated straight into the SQL, so they must be valid
    // identifiers taken from SENSOR_DB_CFGS.
    String sql = "SELECT * FROM " + tbl + " order by " + indexField;
    rs = dba.executeQuery(sql);

    List fields = new ArrayList();

    // Collect the table fields
    String[] tblFields = Util.split(tblFieldStr, ",");
    for (int i = 0; i < tblFields.length; i++)
      fields.add(tblFields[i]);

    Vector v = null;

    // time to live, number of times the tuple can be published on a chain
    // of peers
    int TTL = Integer.parseInt(getProperty("TTL"));

    // The row is later read with rs.getInt(indexField), so indexField must be an integer column
    // that also has ranges in getRangeGuardDef.
    String[] indexAttrs = {indexField};
    ASG tableQuery;

    // Maps the range minimum, as a string, to its overlay ID. Each range is hashed only once per
    // call, however many rows fall inside it.
    Map idHashStack = new HashMap();

    Peer p = super.getPeers()[peerIndex];

    // The records are views over the peer's AutoMed table (e.g. <<databasedata,...>>, which the
    // queries name); the SQL table holds the peer's name after it (databasedataSensor1).
    String schemeTbl = tbl.substring(0, tbl.length() - ((AutoMedPeer) p).getName().length());

    // getRangeGuardDef returns null for a field without ranges, and getRangeGuard would then
    // receive null.
    int[][] rgSet;
    int[][] inRG;
    int rgMin, rgMax;
    int val; // value of the index attribute for the current record being
    // processed

    // Distribute each record of the table
    while (rs.next()) {

      // get the range guard that corresponds to the value found on this
      // indexed attribute
      rgSet = getRangeGuardDef(indexField);
      val = rs.getInt(indexField);

      inRG = getRangeGuard(val, rgSet);
      rgMin = inRG[0][0];
      rgMax = inRG[0][1];

      // get the key for this range guard---we keep a stack of the
      // IDs so we don't have to re-hash them one by one
      ID hid = (ID) idHashStack.get(rgMin + "");

      if (hid == null)
      {
        hid = BelvirixDON.getHashKeyForRange(indexField, rgMin, rgMax);
        idHashStack.put(rgMin + "", hid);
      }

      // initialise a tuple to publish in AutoMed format
      v = new Vector(tblFields.length);

      // create ASG representation for this record's table
      StringBuffer sbTblQuery = new StringBuffer();
      StringBuffer sbTblQuerySuffix = new StringBuffer();
      StringBuffer sbTuple = new StringBuffer();

      // Builds an IQL comprehension with one generator per field, followed by equality conditions
      // on this row's values. For fields a,b with values 3,4 this gives "[{a,b} | {t,a} <-
      // <<tbl,a>>;{t,b} <- <<tbl,b>>;a = 3;b = 4]".
      sbTblQuery.append("[{" + tblFieldStr + "} | ");

      sbTuple.append("[{");

      // Every column is read with getInt, so all listed attributes must be integer columns.
      for (int j = 0; j < tblFields.length; j++)
      {

        // Insert <tbl,field> generators and field value conditions
        Integer fldVal = new Integer(rs.getInt(tblFields[j]));
        v.add(fldVal);

        sbTblQuery.append("{t," + tblFields[j] + "} <- <<" + schemeTbl + ","
          + tblFields[j] + ">>;");

        // Separators are placed only between items, so the last condition and the last tuple value
        // carry no trailing ';' or ','.
        sbTblQuerySuffix.append(tblFields[j]).append(" = ").append(fldVal)
          .append((j < (tblFields.length - 1) ? ";" : ""));

        sbTuple.append(fldVal).append((j < (tblFields.length - 1) ? "," : ""));

      }

      sbTblQuerySuffix.append("]");
      sbTuple.append("}]");

      tableQuery = null;

      ASG tuple;

      tableQuery =
        new ASG(sbTblQuery.append(sbTblQuerySuffix).toString());
      tuple = new ASG(sbTuple.toString());

      Logger
        .debug("DTCDemoOverlay", "distributeTableDataByAttribute()",
          "Peer "
            + ((AutoMedPeer) p).getName()
            + ": Start distributing record with attribute: "
            + indexField
            + " = "
            + val
            + (Debugger
              .atSectionDebugLevel(20, 8) ? ("\n\tASG query: " + tableQuery
              .toString() + "\n\tASG tuple: " + tuple.toString())
              : ""), BelvirixDON.debugSection, BelvirixDON.debugLevel);

      // The same TTL value applies to every row. It bounds how many times the tuple may be
      // published along a chain of peers.
      distributeDBRecord(peerIndex, tableQuery, tuple, hid, TTL);

    }

  }

  // =========================================
  // Abstract Method Implementations for
  // Partition Definition
  // =========================================

  /**
   * Get the range guard definitions for a field by name.
   * 
   * @param field
   *          Name of the field
   * @return the precomputed ranges of the field, or null if the field has
   *         none
   */
  public int[][] getRangeGuardDef(String field)
  {

    if (field.equalsIgnoreCase("databasedatatime"))
      return rgTime;

    if (field.equalsIgnoreCase("databasedatadamage"))
      return rgDamage;

    return null;
  }

  private String[] getPeerDBCfg(String peerName)
  {
    // Returns {table, attributes, indexed attributes}, taken from columns 1 to 3 of the matching
    // SENSOR_DB_CFGS row, or null when no peer name matches. Matching ignores case, and the first
    // match wins.
    String[] dbCfg = new String[3];

    boolean found = false;

    for (int i = 0; (i < SENSOR_DB_CFGS.length); i++)
    {
      String[] cfgItem = SENSOR_DB_CFGS[i];

      if (cfgItem[0].equalsIgnoreCase(peerName))
      {
        found = true;
        dbCfg[0] = cfgItem[1];
        dbCfg[1] = cfgItem[2];
        dbCfg[2] = cfgItem[3];
        break;
      }

    }

    return found ? dbCfg : null;
  }

  /**
   * The names are quoted and each one is followed by a space, for use in usage messages. For
   * example, two names give "'a' 'b' ".
   */
  public static String getPeerNames()
  {
    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < PEER_NAMES.length; i++)
      sb.append("'").append(PEER_NAMES[i]).append("'").append(" ");

    return sb.toString();
  }

  /**
   * Main method for testing. Starts an experiment Overlay Network.
   * 
   * @param args
   *          Command-line arguments
   * @throws Exception
   *           General exception
   */
  public static void main(String[] args) throws Exception
  {

    Options opts = getDefaultOptions();
    CommandLineParser parser = new GnuParser();
    CommandLine cli = null;

    // initial values (can be modified by command-line options)
    int testNetworkPeers = 10;
    int numPeers = 1;
    int startNum = 0;
    String hostPort = null;
    boolean withoutDSP = false;
    boolean joinDS = true;
    String scenario = null;
    int actions[] = null;
    String peerName = null;
    boolean testNetwork = false;

    // With no arguments, the usage is printed and the program exits with status 0.
    if ((args == null) || (args.length < 1))
    {

      AutoMedUtils.printCmdUsage("DTCDemoOverlay", opts);
      System.exit(0);
    }

    try
    {
      cli = parser.parse(opts, args);
    } catch (ParseException exp)
    {
      System.err.println("Parsing failed.  Reason: " + exp.getMessage());
      System.exit(0);
    }

    // If no scenario file specified or no peer name specified
    if (!cli.hasOption("f") || (!cli.hasOption("o") && !cli.hasOption("m")))
    {
      OverlayExample.out
        .println("ERROR: When starting a peer, you must specify "
          + " the peer's name. \n Valid names are: " + getPeerNames());
      AutoMedUtils.printCmdUsage("DTCDemoOverlay", opts);
      System.exit(0);
    }

    // Read the experiment scenario
    scenario = cli.getOptionValue("f");

    actions =
      AutoMedUtils.readScenarioFile(scenario, DTCDemoOverlay.class);

    // Retrieve the peer name and start peer number
    peerName = cli.getOptionValue("m");

    // Starting point (default 0)
    if (cli.hasOption("s"))
      startNum = Integer.parseInt(cli.getOptionValue("s"));

    if (cli.hasOption("j"))
    {
      hostPort = cli.getOptionValue("j");

      // An empty -j value is treated like no -j, so this peer starts as the first host.
      if ((hostPort != null) && (hostPort.length() == 0))
        hostPort = null;
    }

    if (cli.hasOption("x"))
      withoutDSP = true;

    if (cli.hasOption("y"))
      joinDS = false;

    if (cli.hasOption("o"))
      testNetwork = true;

    // process command-line debugging options for the BelviRix
    // sections

    Debugger.setSectionDebugLevel(args);

    // set the custom data source repository config file
    DSRConfiguration.setDefaultConfigFileName(args);

    Logger.setOutputHandler(new LogOutputHandler(3));

    // flag indicating whether the peers get random IDs
    boolean useRandomID = false;

    DTCDemoOverlay dtco = null;
    // The test network can start with a negative -s. When the index is negative, action 5 asks the
    // user to choose a peer from the list.
    int peerIndex = startNum;

    if (testNetwork)
    {
      // start test overlay network and peers
      AutoMedUtils.banner("Starting a test overlay network with "
        + testNetworkPeers + " peers...");

      // Initialise some empty overlays with the starting point specified
      Peer.initOverlay(startNum, testNetworkPeers);

      dtco = new DTCDemoOverlay();
      dtco.startAutoMedPeers(testNetworkPeers, useRandomID, hostPort,
        !withoutDSP, joinDS);

      // Run in loop according to each scenario in the property file
      do
      {

        for (int i = 0; i < actions.length; i++)
        {
          // Perform actions according to the scenario
          switch (actions[i])
          {
            // Scenario action codes are 1 for overlay status, 3 to distribute local data
            // (single-peer mode only), 5 to query, and 10 for peer status (test network only). Any
            // other code is reported as unsupported.
            case 1:
              // Display overlay status
              if (AutoMedUtils.dialogYesNo("Display Overlay Network status ?",
                0) == 1)
                dtco.displayOverlayStatus();
              break;

            case 5:
              // Query the network
              if (peerIndex < 0)
                peerIndex = dtco.displayPeerList();

              String testQuery =
                "[{x,y} | "
                  + "{x,y} <- <<databasedata,databasedatatime>>; "
                  + "y >=8 ; " + "y <= 9]";
              if (AutoMedUtils.dialogYesNo("Query the network ?", 1) == 1)
                dtco.getValuesFromQuery(peerIndex, testQuery);

              break;

            case 10:
              // Display peer status
              if (AutoMedUtils.dialogYesNo("Display peer status ?",
                1) == 1)
              {
                peerIndex = dtco.displayPeerList();
                dtco.displayOverlayStatus(peerIndex);
              }
              break;

            default:
              OverlayExample.out.println("Action " + actions[i]
                + " is Not supported");
          }
        }

        // Loop over actions again

      } while (AutoMedUtils.dialogYesNo("Run again ?", 0) == 1);

    }
    else
    {

      AutoMedUtils.banner("Starting an overlay peer with name '" + peerName
        + "' ...");

      Peer.initOverlay(startNum, numPeers);

      // Only one peer is started in this mode, so index 0 is that peer whatever the -s offset is.
      peerIndex = 0;

      do
      {
        // Start a new peer
        if ((dtco != null)
          && (AutoMedUtils.dialogYesNo("Start a new peer ?",
            0) == 1))
        {
          // The previous instance is shut down before its replacement starts the peer again.
          dtco.finalize();
          dtco = new DTCDemoOverlay();
          dtco.startAutoMedPeers(startNum, numPeers, useRandomID, hostPort,
            !withoutDSP, joinDS);
        }
        else if (dtco == null)
        {
          dtco = new DTCDemoOverlay();
          dtco.startAutoMedPeers(startNum, numPeers, useRandomID, hostPort,
            !withoutDSP, joinDS);
        }

        // Set the peer name for the the started peer
        ((AutoMedPeer) dtco.getPeers()[peerIndex]).setName(peerName);

        for (int i = 0; i < actions.length; i++)
        {
          // Perform actions according to the scenario
          switch (actions[i])
          {
            case 1:
              // Display overlay status
              if (AutoMedUtils.dialogYesNo("Display Overlay Network status ?",
                0) == 1)
                dtco.displayOverlayStatus();
              break;

            case 3:
              if (AutoMedUtils
                .dialogYesNo("Distribute my local sensor data to the network ?",
                  1) == 1)
                dtco.distributeTableData(peerIndex);
              break;

            case 5:
              // Query the network
              String testQuery =
                "[{x,y} | "
                  + "{x,y} <- <<databasedata,databasedatatime>>; "
                  + "y >=8 ; " + "y <= 9]";
              if (AutoMedUtils.dialogYesNo("Query the network ?", 1) == 1)
                dtco.getValuesFromQuery(peerIndex, testQuery);

              break;

            default:
              OverlayExample.out.println("Action " + actions[i]
                + " is Not supported");
          }

        }
        // Loop over actions again

      } while (AutoMedUtils.dialogYesNo("Run again ?", 0) == 1);
    }

    AutoMedUtils.banner("~END~");

    System.exit(0);
  }

}
