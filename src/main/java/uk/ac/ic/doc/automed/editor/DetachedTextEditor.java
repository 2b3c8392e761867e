package uk.ac.ic.doc.automed.editor;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * A window of its own that shows the whole value of a table cell, too long for the cell, in a
 * {@link TextEditor}; OK hands the text back to the table.
 */
public class DetachedTextEditor extends JDialog implements ActionListener {

    private TextEditor editor = new TextEditor();
    private JButton okButton = new JButton("OK");
    private JButton cancelButton = new JButton("Cancel");
    private JTable table;
    private int row, col;

    public DetachedTextEditor(Frame owner) {
        // A JDialog built with only an owner is modeless, so display returns at once and the text
        // is written back later, when OK is pressed.
        super(owner);
        getContentPane().add(editor, BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        buttons.add(okButton);
        buttons.add(cancelButton);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Sizes the window to the editor and buttons before it is first shown.
        pack();
    }

    /**
     * Shows the value of the cell at <i>row</i>, <i>col</i> (view indices) of <i>table</i>; does
     * nothing if no cell is given (a negative index).
     */
    public void display(JTable table, int row, int col) {
        if (row < 0 || col < 0) {
            return;
        }
        this.table = table;
        this.row = row;
        // The cell is kept so that OK writes back to the same view position that was shown.
        this.col = col;
        // Rows are shown counting from 1.
        setTitle(table.getColumnName(col) + ", row " + (row + 1));
        editor.setText(String.valueOf(table.getValueAt(row, col)));
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            // The text is stored as a String whatever the column's class.
            table.setValueAt(editor.getText(), row, col);
        }
        // Both buttons only hide the dialog, so the same window is reused by the next display.
        setVisible(false);
    }
}
