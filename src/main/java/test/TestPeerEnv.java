/*
 * Starts two peer processes, p1 and p2, and a directory service peer, dsp, each with its own new
 * PeerStateHandler, so that a local peer environment can be tried out.
 */
package test;

import uk.ac.ic.doc.automed.p2p.state.PeerStateHandler;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.belvirix.p2p.DirectoryServicePeer;
import uk.ac.ic.doc.belvirix.p2p.Peer;

public class TestPeerEnv {
	public TestPeerEnv () throws Exception {
		Peer.newPeerProcess("p1", new PeerStateHandler(), null);
		Peer.newPeerProcess("p2", new PeerStateHandler(), null);
		
		DirectoryServicePeer.getInstance("dsp", new PeerStateHandler());
	}
	
	public static void main (String[] args) throws Exception {
		// The command-line arguments are handed to the debugger to set the section debug levels
		// before any peer starts.
		Debugger.setSectionDebugLevel(args);
		new TestPeerEnv();
	}
}
