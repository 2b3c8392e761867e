package uk.ac.ic.doc.belvirix.p2p.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.editor.GUITool;
import uk.ac.ic.doc.automed.p2p.gui.LoginFrame;
import uk.ac.ic.doc.automed.p2p.gui.PeerApplication;
import uk.ac.ic.doc.automed.p2p.state.PeerStateHandler;

/**
 * Login window for joining the P2P network; a successful join hides it instead of disposing it, so
 * GuiApplication can show it again.
 */
public class LoginGui extends LoginFrame
{
    /**
     * Creates an instance of the LoginGui class;
     *
     * @param peerApplication the calling PeerApplication object
     * @param stateHandler the PeerStateHandler
     */
    public LoginGui(PeerApplication peerApplication, PeerStateHandler stateHandler)
    {
        super(peerApplication, stateHandler);
    }

    /**
     * Adds components to the JFrame.
     */
    protected void initGui()
    {
        // Creates nameField and joinButton, which the layout below places, so it must run first.
        initComponents();    

        // put nameField into a JPanel
        JPanel panel = new JPanel(new BorderLayout());

        // create a label to tell the user what to do 
        JLabel nameLabel = new JLabel("Name of peer to login locally");
        nameLabel.setFont(new Font("Arial", Font.BOLD, 12));
        nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(nameLabel, BorderLayout.NORTH);
    
        // put the labels and text field on a row 
        JPanel textFieldPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        textFieldPanel.add(new JLabel("name: "));
        textFieldPanel.add(nameField);
        panel.add(textFieldPanel, BorderLayout.CENTER);
        
        // put joinButton on a JPanel
        JPanel joinButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        joinButtonPanel.add(joinButton);
        panel.add(joinButtonPanel, BorderLayout.SOUTH);
        
        getContentPane().add(panel);
        pack();
    }

    /**
     * Handles the join button action.
     *
     * @param e the event being handled
     */
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == joinButton) 
        {
            System.out.println("Joining in...");
            try {
                // A failed join may not throw; the frame stays open unless the state handler
                // reports state 40 afterwards.
                application.joinNetwork();
                // hide the frame once the peer state reports a successful join
                if(stateHandler.getPeerState() == 40)
                {
                 this.close();
                }
            } catch(AutoMedException ex)
            {
                // Join errors are reported to the user and the window stays open for another try.
                GUITool.reportException(ex);
            }
        }
    }

    /**
     * Closes the Frame.
     */
    protected void close()
    {
        // Hides the frame only, keeping its fields and listeners for the next login.
        this.setVisible(false);
    }
}
