/*
 * Keeps a single directory service peer, a Peer with role 4 whose settings come from the directory
 * server configuration file. Construction sets the role, loads that configuration and resolves the
 * server address, and only then obtains the shared P2PDirectory. Listeners and the repository
 * set-up are passed on to that directory. The hello handshake and SICP must be started explicitly
 * after getInstance.
 */
package uk.ac.ic.doc.belvirix.p2p;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.p2p.AppToolKit;
import uk.ac.ic.doc.automed.p2p.communication.CommunicationException;
import uk.ac.ic.doc.automed.p2p.communication.RequestListener;
import uk.ac.ic.doc.automed.p2p.directory.P2PDirectory;
import uk.ac.ic.doc.automed.p2p.state.PeerStateHandler;
import uk.ac.ic.doc.automed.p2p.state.StateChangedException;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.belvirix.p2p.protocol.HEP;
import uk.ac.ic.doc.belvirix.p2p.protocol.SICP;

/**
 * @see uk.ac.ic.doc.automed.p2p.AutoMedPeer
 */
public class DirectoryServicePeer extends Peer {
	
	/**
	 * This is created by the first getInstance call and reused afterwards.
	 */
	private static DirectoryServicePeer _dsp = null;
	
	/**
     * List of request listeners that will respond to request messages sent to this peer.
     */
    private List _requestListeners ;
    
    /**
     * List of event listeners that will respond to events notified on this peer.
     */
    private List _eventListeners ;
	
    /**
     * Directory repository that is loaded relating to this peer. 
     */
    private P2PDirectory _directory;
    
    /**
     * SICP instance.
     */
    private SICP _sicp;
    
	protected DirectoryServicePeer(String name, PeerStateHandler stateHandler) throws StateChangedException, AutoMedException {
		super(name, stateHandler);
		this._requestListeners = new ArrayList();
		this._eventListeners = new ArrayList();
		// This replaces the role 2 that the Peer constructor assigns.
		this.role = 4;
		// If configuration fails, construction is aborted before the directory is fetched.
		init();
		this._directory = P2PDirectory.getDirectoryInstance();
	}

	public static DirectoryServicePeer getInstance(String name, PeerStateHandler stateHandler) throws StateChangedException, AutoMedException {
		// Later calls return the existing peer and ignore their name and state handler.
		if (DirectoryServicePeer._dsp == null) {
			DirectoryServicePeer._dsp = new DirectoryServicePeer(name, stateHandler);
		}
		
		return DirectoryServicePeer._dsp;
	}
	
	private void init() throws AutoMedException {
		if (Debugger.atSectionDebugLevel(100, 1))
			Logger.debug(this.getClass(),"init()", "Intialising directory service peer...");
		
		try {
			// Sets the inherited config and peerAddress fields from the directory server's own
			// file.
			config = AppToolKit.getConfig("p2p_directory_server.cfg");
			peerAddress = InetAddress.getByName(config.getServerAddress());
			
		} catch (AutoMedException e) {
			Logger.error("Unable to initialise peer due to unexpected exception", e);
			throw e;
		} catch (IOException e) {
			// An unresolvable server address (UnknownHostException, an IOException) ends up here.
			throw new AutoMedException("Failed to get local address of peer " + this.getName(), e);
		}

	}
	
	public void initDirectoryRepository() throws AutoMedException {
		if (this._directory == null)
			throw new AutoMedException("A P2PDirectory instance must first be initialised");
		else if (Debugger.atDebugLevel(1))
			Logger.debug("AutoMedPeer", "initDirectoryRepository()", "Initialising directory repository...");
		
		this._directory.initialiseRepository();
	}
	
	public P2PDirectory getDirectory() {
		return this._directory;
	}
	
	public void addRequestListener(RequestListener listener) {
        // Registration goes to the directory, not to this peer's own listener lists.
        this._directory.addRequestListener(listener);
    }

    public void addEventListener(EventListener listener) {
        this._directory.addEventListener(listener);
    }
    
    public void initHelloProtocol() throws CommunicationException, AutoMedException{
		// Uses the directory-side handshake on the configured hello channel, where a plain Peer
		// uses initPeerHello.
		HEP.getInstance(this, this.config.getHelloProtocolChannel()).initDirectoryPeerHello(this);
	}
    
    public void initSICP() {
        this._sicp = SICP.getInstance(this);
        // This field shadows Peer._sicp, so both are set to the same instance, which lets the
        // inherited requestAbstractPathToSource use it.
        super._sicp = this._sicp;
    }
}
