/*
 * Builds and shows the peer's main editor window, with File, Tools and P2P menus whose listeners
 * lead to file import, the editor tools, the query cache viewer, the login window, the schema
 * directory and closing the peer. The constructor links this editor to the PeerApplication and
 * creates the cache viewer and login window once. initialiseGui must run after the constructor,
 * because the menu listeners use those two objects and the frame shows the inherited gui panel.
 * openMainWindow either shows the existing static instance again or builds a new one from
 * actions.cfg.
 */
package uk.ac.ic.doc.belvirix.p2p.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.STR;
import uk.ac.ic.doc.automed.Util;
import uk.ac.ic.doc.automed.editor.Gui;
import uk.ac.ic.doc.automed.editor.WrapperTool;
import uk.ac.ic.doc.automed.editor.XMLSchemaEditor;
import uk.ac.ic.doc.automed.p2p.gui.PeerApplication;
import uk.ac.ic.doc.automed.qproc.cache.CacheManager;

/**
 * The graphical user interface for the generic MDI (multiple document
 * interface) AutoMed schemas editor.
 */
public class GuiApplication extends Gui
{
  /** the GUI frame for displaying the query cache */
  private CacheViewers cacheViewer;

  /** menu item for showing the query cache */
  private JMenuItem p2pQueryCacheMenuItem;

  /** Creates and handles the UI to login or join the network */
  private LoginGui loginGui;
  
  /** Construct the Gui,
   *  as defined in the <code>Properties</code> <code>stream</code>.
   * @param stream file input stream containing the properties for the GUI.
   */
  public GuiApplication(PeerApplication pApp, InputStream stream)
  {
    // The superclass reads the properties stream first, so the peer fields are set only after the
    // base editor exists.
    super(stream);
    this.peerApp = pApp;
    // Gives the peer application a reference back to this editor, so it can reach the window it
    // belongs to.
    peerApp.setGui(this);
    // A single viewer over the CacheManager singleton is made here, so the Query cache menu item
    // only changes its visibility.
    cacheViewer =
      new CacheViewers(CacheManager.getInstance(), "Query cache viewer ");
    // The login window shares the peer application's state handler, so its check for a successful
    // join reads the same peer state.
    loginGui = new LoginGui(pApp, pApp.getStateHandler());
  }

  /**
   * Disposes the cache viewer and closes the editor.
   */
  public void close()
  {
    // The cache viewer is a separate window, so it is disposed before the editor closes to keep it
    // from staying open.
    if(cacheViewer != null) cacheViewer.dispose();
    
    super.close();
  }

  

  /** Initialise the Gui, called after the constructor,
   * so that the Gui correctly displays the <code>gui</code>
   * <code>Panel</code>.
   */
  public void initialiseGui()
  {
    frame = new JFrame();
    frame.setFont(new Font("Helvetica", Font.BOLD, 12));
    frame.setTitle("AutoMed Editor: " + STR.getIDString());
    frame.getContentPane().setLayout(new BorderLayout());

    // Adds the inherited gui panel, which must already exist; this is why initialiseGui is called
    // only after construction.
    frame.getContentPane().add("Center", gui);
    frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    // Closing the window runs the same close() as File > Exit, so the cache viewer is disposed
    // before DISPOSE_ON_CLOSE releases the frame.
    frame.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        close();
      }
    });

    menuBar = new JMenuBar();
    frame.setJMenuBar(menuBar);

    fileMenu = new JMenu("File");
    fileMenu.setMnemonic(KeyEvent.VK_F);
    fileMenu.getAccessibleContext().setAccessibleDescription("File control");
    menuBar.add(fileMenu);

    // menu item 1
    importMenuItem = new JMenuItem("Import");
    // Menu accelerators use Alt plus a digit, from Alt+1 for Import through Alt+8.
    importMenuItem.setAccelerator(
    	    KeyStroke.getKeyStroke(KeyEvent.VK_1, ActionEvent.ALT_MASK));
    importMenuItem.setMnemonic(KeyEvent.VK_I);
    importMenuItem.getAccessibleContext().setAccessibleDescription(
      "Import schemas, models, or transformations");
    importMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
          importFile();
      }
    });
    fileMenu.add(importMenuItem);
    
    // menu item 1
    exitMenuItem = new JMenuItem("Exit", KeyEvent.VK_X);
    exitMenuItem.setAccelerator(
    	    KeyStroke.getKeyStroke(KeyEvent.VK_2, ActionEvent.ALT_MASK));
    exitMenuItem.getAccessibleContext().setAccessibleDescription(
      "Exit the AutoMed GUI");
    exitMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        close();
      }
    });
    fileMenu.add(exitMenuItem);

    toolMenu = new JMenu("Tools");
    toolMenu.setMnemonic(KeyEvent.VK_T);
    toolMenu.getAccessibleContext().setAccessibleDescription("Tools");
    menuBar.add(toolMenu);

    // menu item 2
    neMenuItem = new JMenuItem("Network Editor", KeyEvent.VK_N);
    neMenuItem.setAccelerator(
    	    KeyStroke.getKeyStroke(KeyEvent.VK_3, ActionEvent.ALT_MASK));
    neMenuItem.getAccessibleContext().setAccessibleDescription(
      "View all networks of schemas");
    neMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        ep.createEditor(null, true);
        ep.revalidate();
      }
    });
    toolMenu.add(neMenuItem);

    // menu item 3
    neMenuItem = new JMenuItem("Wrap Data Source", KeyEvent.VK_W);
    neMenuItem.setAccelerator(
    	    KeyStroke.getKeyStroke(KeyEvent.VK_4, ActionEvent.ALT_MASK));
    neMenuItem.getAccessibleContext().setAccessibleDescription(
      "Wrap a data source, creating a schema in the repository");
    neMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The wrapper tool is given this editor as its owner.
        new WrapperTool(GuiApplication.this);
      }
    });
    toolMenu.add(neMenuItem);
    
    // menu item for the xml schema editor
    JMenuItem xmlSchemaEditMenuItem = new JMenuItem("XML Schema Editor", 
        KeyEvent.VK_X);
    xmlSchemaEditMenuItem.setAccelerator(
    KeyStroke.getKeyStroke(KeyEvent.VK_5, ActionEvent.ALT_MASK));
    xmlSchemaEditMenuItem.getAccessibleContext().setAccessibleDescription(
        "Launch the XML Schema Editor Tool");
    xmlSchemaEditMenuItem.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            // pop up the xml schema editor window
            XMLSchemaEditor xsEdit = new XMLSchemaEditor();
            xsEdit.setVisible(true);
        }
    });
    toolMenu.add(xmlSchemaEditMenuItem);
    
    // menu item for showing the query cache
    p2pQueryCacheMenuItem = new JMenuItem("Query cache", KeyEvent.VK_Q);
    p2pQueryCacheMenuItem.setAccelerator(
    	    KeyStroke.getKeyStroke(KeyEvent.VK_8, ActionEvent.ALT_MASK));
    p2pQueryCacheMenuItem.getAccessibleContext().setAccessibleDescription(
      "View query cache");
    p2pQueryCacheMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
          // Goes through showCacheViewer, which shows the single viewer created in the
          // constructor.
          showCacheViewer();
      }
    });
    toolMenu.add(p2pQueryCacheMenuItem);

    p2pMenu = new JMenu("P2P");
    p2pMenu.setMnemonic(KeyEvent.VK_P);
    p2pMenu.getAccessibleContext().setAccessibleDescription(
      "P2P interaction with other AutoMed repositories");
    menuBar.add(p2pMenu);

    // p2p menu item 1
    p2pLoginMenuItem = new JMenuItem("Login", KeyEvent.VK_L);
    p2pLoginMenuItem.setAccelerator(
    	KeyStroke.getKeyStroke(KeyEvent.VK_6, ActionEvent.ALT_MASK));
    p2pLoginMenuItem.getAccessibleContext().setAccessibleDescription(
      "Login to P2P Network");
    p2pLoginMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The same login window is shown each time; LoginGui's close only hides it, so it can be
        // opened again.
        loginGui.setVisible(true);
      }
    });
    p2pMenu.add(p2pLoginMenuItem);

    // p2p menu item 2
    p2pDirectoryMenuItem = new JMenuItem("Directory", KeyEvent.VK_D);
    p2pDirectoryMenuItem.setAccelerator(
    	    KeyStroke.getKeyStroke(KeyEvent.VK_7, ActionEvent.ALT_MASK));
    p2pDirectoryMenuItem.getAccessibleContext().setAccessibleDescription(
      "List public schemas in directory");
    p2pDirectoryMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
    	// if we have a PeerApplication obj...  
        if(peerApp != null)
        {
          // then get the locally logged in peer from it
          peer = peerApp.getAutoMedPeer();
        }
    	// if we now have a logged in peer,
        if(peer != null) 
        {  
          // Only called when a logged-in peer is known; otherwise the click does nothing and shows
          // no message.
          peerApp.showAllSchemas(); 
        }
      }
    });
    p2pMenu.add(p2pDirectoryMenuItem);

    // p2p menu item 3
    p2pCloseMenuItem = new JMenuItem("Close", KeyEvent.VK_C);
    p2pCloseMenuItem.setAccelerator(
    	KeyStroke.getKeyStroke(KeyEvent.VK_8, ActionEvent.ALT_MASK));
    p2pCloseMenuItem.getAccessibleContext().setAccessibleDescription(
      "Close AutoMed Peer");
    p2pCloseMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
          // After closing, peer is cleared so this editor no longer holds the closed peer.
          if(peerApp != null)
          {
            System.out.println("Closing Peer");
            peerApp.close();
            peer = null;
          } else {
            System.out.println("No peer to close!");
          }
      }
    });
    p2pMenu.add(p2pCloseMenuItem);

    protect();
    // pack lays out the components, but setBounds below then replaces the packed size.
    frame.pack();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Places the window at one twentieth of the screen from the top left corner. The width is
    // capped at the screen height. For a 1920x1080 screen this gives x=96, y=54, width=min(1080,
    // 1728)=1080 and height=972.
    frame.setBounds(screenSize.width/20,
                    screenSize.height/20,
                    Math.min(screenSize.height, screenSize.width*9/10),
                    screenSize.height*9/10);
    frame.setVisible(true);
  }

  /**
  * Shows the main editor window, creating it from the
  * <code>actions.cfg</code> file if it does not exist yet.
  */
  public static Gui openMainWindow(PeerApplication pApp)
  {
      // The editor is held in the static gui field, so a second call shows the existing frame
      // again instead of building another one.
      if(gui != null && gui.getFrame() != null)
      {
          gui.getFrame().setVisible(true);
      }
      else
      {
          try
          {
              // The constructor must run before initialiseGui. The actions.cfg file is looked up
              // through Util.getAutoMedFile with this class's name.
              gui = new GuiApplication(pApp,
                      Util.getAutoMedFile("actions.cfg", GuiApplication.class.getName()));
              gui.initialiseGui();
          }
          catch(Exception e)
          {
              // The actions file is absolutely essential.
              throw new InconsistentException("Failed to read Gui actions.cfg", e);
          }
      }
      // Returns the shared static instance, so repeated calls hand back the same editor.
      return gui;
  }
  
  /**
   * display the cache viewer window.
   */
  
  public void showCacheViewer() {
      // The viewer is created in the constructor, so it is present whenever this is called on a
      // constructed editor.
      cacheViewer.setVisible(true);
  }
}
