package uk.ac.ic.doc.automed.p2p.gui;

import java.util.Iterator;

import javax.swing.JOptionPane;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.editor.Gui;
import uk.ac.ic.doc.automed.p2p.AutoMedPeer;
import uk.ac.ic.doc.automed.p2p.directory.SchemaDescription;
import uk.ac.ic.doc.automed.p2p.state.PeerStateHandler;

/**
 * Drives a peer from the editor's window: joining the network, listing the directory's public
 * schemas, and closing the peer.
 */
public class PeerApplication {

	private AutoMedPeer peer;

	private Gui gui;

	public PeerApplication(AutoMedPeer peer) {
		this.peer = peer;
	}

	public AutoMedPeer getAutoMedPeer() {
		return peer;
	}

	public PeerStateHandler getStateHandler() {
		return peer.getStateHandler();
	}

	public void setGui(Gui gui) {
		this.gui = gui;
	}

	/**
	 * Joins the peer to the network of its settings: authentication with the directory service,
	 * then the messaging service; the peer ends in state 40.
	 */
	public void joinNetwork() throws AutoMedException {
		// The steps run in this order: authentication, then the messaging peer. An exception from
		// any step stops the rest, and loggedIn is not reached.
		peer.initAuthentication();
		peer.authenticate();
		peer.initMessagingPeer();
		loggedIn();
	}

	/**
	 * Brings the window's menus in line with a peer that has joined.
	 */
	public void loggedIn() {
		// Needs setGui called beforehand; otherwise gui is null here.
		gui.protect();
	}

	/**
	 * Shows the public schemas that the directory service lists.
	 */
	public void showAllSchemas() {
		try {
			StringBuffer names = new StringBuffer();
			for (Iterator it = peer.getMessageHandler().getAllPublicSchemas().iterator(); it.hasNext();) {
				SchemaDescription schema = (SchemaDescription) it.next();
				// A null description shows as "null" in the list.
				names.append(schema.getName()).append(": ").append(schema.description).append('\n');
			}
			// An empty directory leaves the buffer empty, so a message is shown instead of blank
			// text.
			JOptionPane.showMessageDialog(gui.getFrame(), names.length() == 0 ? "No public schemas" : names.toString(),
					"Public schemas", JOptionPane.INFORMATION_MESSAGE);
		} catch (AutoMedException e) {
			JOptionPane.showMessageDialog(gui.getFrame(), e.getMessage(), "Public schemas", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Closes the peer.
	 */
	public void close() {
		// The peer is closed first; the menus then follow its new state.
		peer.close();
		gui.protect();
	}
}
