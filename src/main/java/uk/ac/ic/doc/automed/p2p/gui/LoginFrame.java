package uk.ac.ic.doc.automed.p2p.gui;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

import uk.ac.ic.doc.automed.p2p.state.PeerStateHandler;

/**
 * A window for joining a peer to the network: subclasses lay out the name field and the join
 * button, and act on the button.
 */
public abstract class LoginFrame extends JFrame implements ActionListener {

	protected JTextField nameField;

	protected JButton joinButton;

	protected PeerApplication application;

	protected PeerStateHandler stateHandler;

	public LoginFrame(PeerApplication application, PeerStateHandler stateHandler) {
		super("Join the network");
		this.application = application;
		this.stateHandler = stateHandler;
		// initGui runs inside this constructor, before any subclass field initialisers, so it may
		// rely only on the fields set above.
		initGui();
	}

	/**
	 * Makes the name field, holding the peer's name, and the join button, which this frame hears.
	 */
	protected void initComponents() {
		// The field starts with the peer's current name, which needs application set first, as it
		// is above.
		nameField = new JTextField(application.getAutoMedPeer().getName(), 20);
		joinButton = new JButton("Join");
		joinButton.addActionListener(this);
	}

	protected abstract void initGui();

	protected void close() {
		dispose();
	}
}
