package uk.ac.ic.doc.automed.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Base frame for GUI tools whose components are laid out with a GridBagLayout.
 */
public abstract class GUITool
        extends JFrame
        implements ActionListener
{   protected Container window;
    /**
     * Non-null only when the layout is a GridBagLayout. constrain sets constraints only in that
     * case.
     */
    protected GridBagLayout wLayout = null;
    protected int line = 0;
    private static final int DEFAULT_INSET = 2;

    /**
     * Creates and displays a tool with a GridBagLayout.
     * @param title text shown in the window bar
     */
    public GUITool(String title)
    {	this(title,true,new GridBagLayout());
    }

    /**
     * Constructor
     * @param title text shown in the window bar
     * @param display whether to display the window at once
     * @param layout layout manager of the content pane, or null
     */
    public GUITool(String title,boolean display,Object layout)
    {	setSize(800,400);
        // This static call applies to frames created after it, not to this frame.
        setDefaultLookAndFeelDecorated(true);
        setTitle(title);
        // Closing disposes of this frame only. It does not end the application.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        window = getContentPane();
        // Any other non-null layout is still installed, but it receives no constraints.
        if( layout instanceof GridBagLayout )
            wLayout = (GridBagLayout)layout;
        if( layout != null )
            window.setLayout((LayoutManager)layout);
        if( display ) display();
    }

    /**
     * Constructor
     */
    protected GUITool()
    {
    }

    /**
     * Creates and fills the fields, shows the window and packs its contents.
     */
    protected void display()
    {   createFields();
        // Fields must exist before updateFields fills them, and both run before the frame is
        // shown.
        updateFields();
        setVisible(true);
        // pack runs later on the event thread, so the final size reflects the shown components.
        SwingUtilities.invokeLater (new Runnable () {public void run() { pack (); } });
    }

    /**
     * @see #reportException(String,Exception)
     */
    public static void reportException( Exception ex )
    {   reportException( "Error in Execution",ex );
    }

    /**
     * Displays in a {@link ReportException} window the given <i>ex</i>ception
     * with the given <i>title</i>. Also prints it and calls ex.printStackTrace().
     */
    public static void reportException( String title,Exception ex )
    {   ReportException.reportException( title,ex );
        // The exception also goes to standard output, so it is recorded even if the window is
        // closed.
        System.out.println( title+": "+ex );
        ex.printStackTrace();
    }

    /**
     * Called to refresh field values from their underlying model.
     */
    protected abstract void updateFields();

    /**
     * Called before {@link #updateFields()} is initially called.
     */
    protected abstract void createFields();

    /**
     * Adds the <i>c</i>omponent to the window. Its constraints are only set when <code>wLayout</code> is not <code>null</code>.
     */
    protected void constrain
            (Component c,int x,int y,int width,int height,int fill
                    ,int anchor,double wx,double wy,int top,int left,int bottom,int right)
    {   if( wLayout != null )
    {   GridBagConstraints constr = new GridBagConstraints();
        constr.gridx = x;
        constr.gridy = y;
        constr.gridwidth = width;
        constr.gridheight = height;
        constr.fill = fill;
        constr.anchor = anchor;
        constr.weightx = wx;
        constr.weighty = wy;
        // When all insets are zero, GridBagConstraints keeps its default empty insets.
        if( top+bottom+left+right>0 ) constr.insets = new Insets(top,left,bottom,right);
        wLayout.setConstraints( c,constr );
    }
        // The component is added even without a GridBagLayout, in which case the installed layout
        // places it.
        window.add(c);
    }

    /**
     * Adds the <i>c</i>omponent to the window with default insets.
     */
    protected void constrain(Component c,int x,int y,int width,int height,int fill,int anchor,double wx,double wy)
    {   constrain( c,x,y,width,height,fill,anchor,wx,wy,DEFAULT_INSET,DEFAULT_INSET,DEFAULT_INSET,DEFAULT_INSET );
    }

    /**
     * Adds the <i>c</i>omponent to the window.
     * Uses BOTH fill and NORTHWEST anchor to make this method a very simple component locator.
     */
    protected void constrain( Component c,int x,int y,int width,int height )
    {   constrain( c,x,y,width,height,GridBagConstraints.BOTH,GridBagConstraints.NORTHWEST,0.,0. );
    }
}
