/*
 * A schema is named in the text field and opened. Its XML Schema DOM from XMLSchemaBuilder is
 * turned into the tree by BuildJTree, the transformation list is cleared, and a TreeDropTarget is
 * attached that gets the tree, that list and this editor. A drag starts only from a selected tree
 * node, and it carries that node's TreePath in TreeDropTarget's flavor. The edited schema is held
 * in one field, read through getSchema and changed through setSchema, which also renames the
 * window.
 */
package uk.ac.ic.doc.automed.editor;

import java.awt.BorderLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.xmlschema.XMLSchemaBuilder;
import uk.ac.ic.doc.automed.xmlschema.tree.BuildJTree;
import uk.ac.ic.doc.automed.xmlschema.tree.TreeDropTarget;

/**
 * Restructures an XML Schema schema by drag and drop: the schema's elements are shown as a tree,
 * and dropping an element on another node nests it there, by the transformations that
 * {@link TreeDropTarget} applies; they are listed beside the tree, and the schema they make
 * becomes the one edited.
 */
public class XMLSchemaEditor extends JFrame {

    private Schema schema;
    private JTextField nameField = new JTextField(20);
    /**
     * The tree has no nodes until Open loads a schema, so until then there is no selection and no
     * drag can start.
     */
    private JTree tree = new JTree(new Object[0]);
    private JTextArea transformations = new JTextArea(20, 40);

    public XMLSchemaEditor() {
        super("XML Schema Editor");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        JPanel top = new JPanel();
        top.add(new JLabel("Schema"));
        top.add(nameField);
        JButton open = new JButton("Open");
        open.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // The name is trimmed so that stray spaces do not cause a lookup to miss. For
                    // an unknown name the error goes to a window, and the tree and schema shown
                    // stay as they were.
                    open(Schema.getSchema(nameField.getText().trim()));
                } catch (NotFoundException ex) {
                    GUITool.reportException("No such schema", ex);
                }
            }
        });
        top.add(open);
        transformations.setEditable(false);
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree),
                new JScrollPane(transformations)), BorderLayout.CENTER);
        // Only move drags are recognised on the tree.
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(tree, DnDConstants.ACTION_MOVE,
                new DragGestureListener() {
                    public void dragGestureRecognized(DragGestureEvent dge) {
                        // The path is captured as a final local when the gesture starts. The
                        // transferable therefore returns the node that was dragged, even if the
                        // selection changes during the drag.
                        final TreePath path = tree.getSelectionPath();
                        if (path != null) {
                            dge.startDrag(DragSource.DefaultMoveDrop, new Transferable() {
                                public DataFlavor[] getTransferDataFlavors() {
                                    // This is the only flavor offered, and it is TreeDropTarget's
                                    // own, so that the drop target can read the path.
                                    return new DataFlavor[] {TreeDropTarget.TREE_PATH_FLAVOR};
                                }

                                public boolean isDataFlavorSupported(DataFlavor f) {
                                    return f.equals(TreeDropTarget.TREE_PATH_FLAVOR);
                                }

                                public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
                                    // The Transferable contract requires this exception for any
                                    // flavor other than the one offered.
                                    if (!isDataFlavorSupported(f)) {
                                        throw new UnsupportedFlavorException(f);
                                    }
                                    return path;
                                }
                            });
                        }
                    }
                });
        pack();
    }

    /** Shows the elements of schema <i>s</i> as a tree, ready to be restructured. */
    private void open(Schema s) {
        // The schema and title are set before the tree is built, so getSchema already returns the
        // new schema if building fails.
        setSchema(s);
        tree.setModel(new DefaultTreeModel(new BuildJTree(new XMLSchemaBuilder(s).createXSDOM()).createJTree()));
        // The list is cleared so that it shows only the transformations made on this schema.
        transformations.setText("");
        // Each open attaches a new drop target, handing it this editor as well as the tree and the
        // list.
        new TreeDropTarget(tree, transformations, this);
    }

    /** @return the schema edited: the last one the transformations made */
    public Schema getSchema() {
        return schema;
    }

    public void setSchema(Schema schema) {
        this.schema = schema;
        // The title carries the schema's name, so the window shows which schema is current.
        setTitle("XML Schema Editor: " + schema.getName());
    }
}
