package uk.ac.ic.doc.automed.editor;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A panel for reading or editing a long text, such as a table cell's value, with line wrapping.
 */
public class TextEditor extends JPanel {

    private JTextArea textArea = new JTextArea(12, 60);

    public TextEditor() {
        super(new BorderLayout());
        // Wraps at word boundaries, not mid-word.
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        add(new JScrollPane(textArea), BorderLayout.CENTER);
    }

    public String getText() {
        return textArea.getText();
    }

    public void setText(String text) {
        textArea.setText(text);
        // Moves the caret to the start, so a long text is shown from its beginning.
        textArea.setCaretPosition(0);
    }

    /**
     * @return the width in pixels that a table header or cell needs to show <i>text</i> whole, in
     *         the font of <i>container</i>
     */
    public static int calculateCellValueLength(Component container, String text) {
        // The width is measured on a label with a table header's border, so the border's insets
        // count toward it.
        JLabel cell = new JLabel(text);
        cell.setFont(container.getFont());
        cell.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return cell.getPreferredSize().width;
    }
}
