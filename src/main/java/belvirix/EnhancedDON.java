package belvirix;

import ow.id.ID;

import uk.ac.ic.doc.automed.p2p.overlay.OverlayToolKit;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.LogOutputHandler;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.belvirix.p2p.Peer;

import utils.AutoMedUtils;

/**
 * Simple subclass of <code>BelvirixDON</code> that inserts test data into a P2P
 * network of peers (the person table data, indexed by its yob and id
 * attributes).
 * 
 *
 */
public class EnhancedDON extends BelvirixDON
{

  // =========================================
  // Constructors
  // =========================================

  /**
   * Constructs a new <code>EnhancedDON</code> instance.
   * 
   */
  public EnhancedDON() throws Exception
  {
    super();
  }

  /**
   * Builds the key text as "min<=field<=max" and hashes it to an overlay ID. For example, range
   * 10..19 of yob gives "10<=yob<=19". Any peer that builds the same string for the same range
   * reaches the same ID.
   */
  public static ID getHashKeyForRange(String field, int rgMin, int rgMax)
  {
    String keyStr = rgMin + "<=" + field + "<=" + rgMax;

    ID hid = OverlayToolKit.createIDFromString(keyStr);

    return hid;
  }


  // =========================================
  // Core Methods
  // =========================================

  /**
   * Distribute data from the local table to the P2P network, indexed by the
   * yob and then by the id attribute.
   * 
   * @param peerIndex
   *          Index of the peer whose data is distributed
   * @throws Exception
   *           Exception in distributing e.g. failed to find the peer to
   *           distribute the tuple
   */
  public void distributeTableData(int peerIndex) throws Exception
  {
    // The data is published twice, first keyed by yob ranges and then by id ranges, so the table
    // can be looked up by either attribute.
    distributeTableDataByAttribute(peerIndex, "yob");

    distributeTableDataByAttribute(peerIndex, "id");

  }


  // =========================================
  // Abstract Method Implementations for
  // Partition Definition
  // =========================================

  /* returns the ranges for id or yob */

  public int[][] getRangeGuardDef(String field)
  {
    // Field names are compared without regard to case. Any field other than id or yob returns
    // null, meaning it has no ranges.
    if (field.equalsIgnoreCase("id"))
      return BelvirixDON.rgID;

    if (field.equalsIgnoreCase("yob"))
      return BelvirixDON.rgYOB;

    return null;
  }

  // =========================================
  // Additional Core Methods
  // =========================================

  /**
   * Performs cleanup before shutting down the component.
   * 
   */
  public void finalize()
  {
    // Cleanup
    super.finalize();

  }


  /**
   * Main method for testing. Starts an experiment Overlay Network with 3
   * assigned peers.
   * 
   * @param args
   *          Command-line arguments
   * @throws Exception
   *           General exception
   */
  public static void main(String[] args) throws Exception
  {

    // process command-line debugging options for the BelviRix
    // sections
    Debugger.setSectionDebugLevel(args);

    Logger.setOutputHandler(new LogOutputHandler(3));

    // number of peers to start
    int numPeers = 3;

    // The overlay is set up for three peers before any peers are started.
    Peer.initOverlay(numPeers);

    EnhancedDON oex = null;

    boolean withSuperPeer = true;

    do
    {
      if ((oex != null)
        && (AutoMedUtils.dialogYesNo("Start a new set of peers ?",
          0) == 1))
      {
        // The old peers are shut down and, after the pause below, a new set is started. An
        // interrupted sleep is ignored, and the restart goes ahead anyway.
        oex.finalize();

        /* Wait 5 seconds before starting the new peers */
        try
        {
          Thread.sleep(5000);
        } catch (InterruptedException ie)
        {

        }
        oex = new EnhancedDON();
        oex.startPeers(numPeers, true);

      }
      else if (oex == null)
      {
        oex = new EnhancedDON();
        oex.startPeers(numPeers, true);
      }

      if (AutoMedUtils
        .dialogYesNo("Display Overlay Network status ?",
          0) == 1)
        oex.displayOverlayStatus();

      // The peer chosen here is used for every action that follows in this round.
      int peerIndex = oex.displayPeerList();

      if (AutoMedUtils
        .dialogYesNo("Distribute person table data to network ?",
          1) == 1)
        oex.distributeTableData(peerIndex);

      if (AutoMedUtils.dialogYesNo("Peer " + peerIndex
        + ": display overlay status ?", 1) == 1)
        oex.displayOverlayStatus(peerIndex);

      if (AutoMedUtils.dialogYesNo("Peer " + peerIndex
        + ": get values for a key from the network ?",
        1) == 1)
        oex.getValuesForNumericKey(peerIndex);

      while (AutoMedUtils.dialogYesNo("Peer " + peerIndex + ": try another key ?",
        1) == 1)
      {
        oex.getValuesForNumericKey(peerIndex);
      }

      while (AutoMedUtils.dialogYesNo("Peer " + peerIndex
        + ": query object ?", 1) == 1)
      {
        oex.getValuesFromQuery(peerIndex);
      }

    } while (AutoMedUtils.dialogYesNo("Run again ?", 0) == 1);

    AutoMedUtils.banner("~END~");

    System.exit(0);
  }


}
