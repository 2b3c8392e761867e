package uk.ac.ic.doc.belvirix.p2p;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Set;

import ow.dht.DHT;
import ow.dht.advanced.AdvancedDHT;
import ow.id.ID;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.DSRConfiguration;
import uk.ac.ic.doc.automed.p2p.AutoMedPeer;
import uk.ac.ic.doc.automed.p2p.P2PException;
import uk.ac.ic.doc.automed.p2p.communication.CommunicationException;
import uk.ac.ic.doc.automed.p2p.communication.ResponseHandler;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.p2p.overlay.OverlayController;
import uk.ac.ic.doc.automed.p2p.overlay.OverlayException;
import uk.ac.ic.doc.automed.p2p.overlay.QueryFilter;
import uk.ac.ic.doc.automed.p2p.state.PeerStateHandler;
import uk.ac.ic.doc.automed.p2p.state.StateChangedException;
import uk.ac.ic.doc.automed.qproc.IQueryAggregator;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.belvirix.p2p.protocol.HEP;
import uk.ac.ic.doc.belvirix.p2p.protocol.QEP;
import uk.ac.ic.doc.belvirix.p2p.protocol.SICP;
import uk.ac.ic.doc.belvirix.qproc.QueryDescription;

/**
 * @see uk.ac.ic.doc.automed.p2p.AutoMedPeer
 */
public class Peer extends AutoMedPeer {
	
	/**
     * SICP instance.
     */
    protected SICP _sicp;
    
    private static OverlayController _overlayCtrl;
	
    private ID _overlayID;
    
    private DHT _dht;
    
	/**
	 * Role 2 marks an ordinary peer. Subclasses override it after this constructor runs.
	 */
	protected Peer(String name, PeerStateHandler stateHandler) throws StateChangedException, AutoMedException {
		super(name, stateHandler);
		this.role = 2;
	}
	
	/**
	 * Returns the shared singleton. On later calls it only renames the existing peer and ignores
	 * the new stateHandler. If thePeer was created as another AutoMedPeer type, the cast throws.
	 */
	public static Peer newPeer(String peerName, PeerStateHandler stateHandler) throws P2PException, AutoMedException {
		if (thePeer == null) {
			thePeer = new Peer(peerName, stateHandler);
			return (Peer) thePeer;
		} else {
			thePeer.setName(peerName);
			return (Peer) thePeer;
		}
	}
	
	/**
	 * Creates a new peer, not shared as the singleton, after setting the
	 * default configuration file name.
	 */
	public static Peer newPeerProcess(String peerName, PeerStateHandler stateHandler, String configFileName) throws P2PException, AutoMedException {
		// Sets a process-wide default before constructing, so the new peer and any later
		// configuration loads use this file.
		DSRConfiguration.setDefaultConfigFileName(configFileName);
		return new Peer(peerName, stateHandler);
	}
	
	public IQueryAggregator getQueryAggregator() {
		// Wraps this instance, so a peer from newPeerProcess queries through itself.
		return new AdvancedQueryGetter(this);
	}
	
	public QEP getQEP() {
		return QEP.getQEPInstance(this);
	}
	
	public void initHelloProtocol() throws AutoMedException {
		HEP.getInstance(this, this.config.getHelloProtocolChannel()).initPeerHello(this);
	}
	
	/**
	 * Sends the IQL query against the named schema to the remote peer and returns the reply
	 * message. An I/O failure is rethrown without its cause.
	 */
	public AbstractMessage requestQuery(String host, String peerName, String iqlQuery, String schemaName) throws AutoMedException {
		if (Debugger.atSectionDebugLevel(20, 5)) {
			Logger.debug("Peer", "requestQuery()", peerName + ", " + host + ", " + iqlQuery + ", " + schemaName);
		}
		
		QueryDescription qryDesc = new QueryDescription(iqlQuery, schemaName);
		
		try {
			PeerProcessDescription peerProc = new PeerProcessDescription(host, peerName);
			return this.getQEP().sendQuery(qryDesc, peerProc);
		} catch (IOException e) {
			throw new AutoMedException("Failed to create peer process using host " + host + " and peer-name " + peerName);
		}
	}
	
	/**
	 * Executes the received query locally and hands the result message to the handler for output.
	 */
	public void outputQuery(AbstractMessage msg, ResponseHandler outputHandler) throws CommunicationException {
		AbstractMessage queryRes = this.getQEP().executeQuery(msg);
		outputHandler.serialiseOutput(queryRes);
	}
	
	/**
	 * initSICP must run first, otherwise _sicp is null and this throws NullPointerException.
	 */
	public List requestAbstractPathToSource(String schemeName) throws AutoMedException {
        return this._sicp.requestAbstractPathwayToSource(schemeName);
    }
	
	public void initSICP() {
        this._sicp = SICP.getInstance(this);
    }
    
    /**
     * The overlay controller is static, so every Peer in the process shares the last one set here.
     */
    public static void initOverlay(int overlayReference) {
    	_overlayCtrl = OverlayController.getInstance(overlayReference);
    }
    
    public static void initOverlay(int overlayReference, int port) {
    	_overlayCtrl = OverlayController.getInstance(overlayReference,port);
    }
    
    /**
     * initOverlay must run first. The DHT returned here backs every put and get below, so those
     * calls fail until an overlay is joined.
     */
    public String joinOverlay(ID overlayID, String bootstrapHost, String bootstrapPort) throws OverlayException {
    	this._overlayID = overlayID;
    	this._dht = _overlayCtrl.startProcess(overlayID, bootstrapHost, bootstrapPort);
    	return _overlayID.toString();
    }
    
    public static OverlayController getOverlayController() {
		return _overlayCtrl;
	}
    
    public String getIDString() {
    	return _overlayID.toString();
    }
    
    /**
	 * Puts a value into the overlay under the ID derived from the given key.
	 * 
	 * @param key
	 *            String representative of overlay item key.
	 * @param value
	 *            String representative of overlay item value.
	 * @param ttl
	 *            the time to live (ttl) of the value
	 * @throws OverlayException
	 */
	public void put(String key, String value, long ttl) throws OverlayException {
		
		// The key is hashed with the DHT's ID size, so the same string always maps to the same ID
		// within one routing configuration.
		ID keyID = this.getIDFromString(key);
		try {
			// Any exception from the DHT, checked or not, is wrapped in OverlayException with the
			// key and value.
			_dht.put(keyID, value, ttl);
		} catch (Exception e) {
			throw new OverlayException("Failed to put (key,value) = (" + keyID + "," + value + ") to overlay.", e);
		}
	}
	
	/**
	 * Puts a value into the overlay under the given key ID.
	 * 
	 * @param keyID
	 *            ID object of overlay item key.
	 * @param value
	 *            Serializable object of overlay item value.
	 * @param ttl
	 *            the time to live (ttl) of the value
	 * @throws OverlayException
	 */
	public void put(ID keyID, Serializable value, long ttl) throws OverlayException {
		
		try {
			_dht.put(keyID, value, ttl);
		} catch (Exception e) {
			throw new OverlayException("Failed to put (key,value) = (" + keyID + "," + value + ") to overlay.", e);
		}
	}
	
	/**
	 * Gets the values stored in the overlay for the given key ID.
	 */
	public Set get(ID keyID) {
		// Unlike put, failures here are not wrapped and reach the caller unchanged.
		return _dht.get(keyID);
	}
	
	/**
	 * Gets the values stored in the overlay for the ID derived from the given key.
	 */
	public Set get(String key) {
		return this.get(this.getIDFromString(key));
	}
	
	/**
	 * 
	 * @param KeyID
	 *            the overlay ID of the item you would like to get.
	 * @param query
	 *            query used to filter the returned values.
	 * @return the values for the given overlayID that pass the filter.
	 */
	public Set get(ID KeyID, ASG query) {
		
		// This cast requires the joined DHT to be an AdvancedDHT, otherwise it throws
		// ClassCastException.
		return ((AdvancedDHT)_dht).get(KeyID, null, new QueryFilter(query));
	}
	
	/**
	 * 
	 * @param key
	 *            String representation of the requested overlayID.
	 * @return a hashcode based ID of the given String, sized for the DHT's
	 *         routing algorithm.
	 */
	private ID getIDFromString(String key) {
		// The ID length is taken from the live DHT's routing configuration, so this needs a joined
		// overlay.
		return ID.getHashcodeBasedID(key, _dht.getRoutingAlgorithmConfiguration()
				.getIDSizeInByte());
	}
	
	public String getSelfIDAddressPair() {
		return _dht.getSelfIDAddressPair().toString();
	}
	
	public String getRoutingTableString() {
		return _dht.getRoutingTableString();
	}
	
	public String getLastKeyString() {
		return _dht.getLastKeyString();
	}
	
	public String getLastRouteString() {
		return _dht.getLastRouteString();
	}
	
	/**
	 * 
	 * @return a Set of all overlayID's for which this node has local storage.
	 */
	public Set getMyKeys() {
		return _dht.getLocalKeys();
	}
	
	/**
	 * 
	 * @param overlayID
	 *            of the desired information.
	 * @return a Set of Bindings for the requested overlayID.
	 */
	public Set getMyValues(ID overlayID) {
		return _dht.getLocalValues(overlayID);
	}
	
	/**
	 * 
	 * @param key
	 *            String represntation of overlay item key
	 * @return a Set of Bindings for the requested overlayID.
	 */
	public Set getMyValues(String key) {
		return this.getMyValues(this.getIDFromString(key));
	}
	
	/**
	 * Frees system resources for this overlay object.
	 */
	public void finalize() {
		// The reference is cleared after stopping, so a repeated call does nothing. Later overlay
		// calls throw NullPointerException.
		if (_dht != null) _dht.stop();
		_dht = null;
	}

}
