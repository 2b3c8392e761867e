/*
 * Each call to the static reportException builds and shows a new, separate window, since the
 * constructor is private. The stack trace is rendered to text once, at construction, so the window
 * does not change if the exception does later.
 */
package uk.ac.ic.doc.automed.editor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * A window that shows an exception to the user: its message above, its stack trace below.
 */
public class ReportException extends JFrame {

    private ReportException(String title, Exception ex) {
        super(title);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        StringWriter trace = new StringWriter();
        // The trace is printed into a StringWriter so that it can be placed in a text area instead
        // of on the console.
        ex.printStackTrace(new PrintWriter(trace));
        JTextArea traceArea = new JTextArea(trace.toString(), 15, 70);
        traceArea.setEditable(false);
        // String.valueOf turns a null message into the text "null" for the label.
        getContentPane().add(new JLabel(String.valueOf(ex.getMessage())), BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(traceArea), BorderLayout.CENTER);
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // This frees the window, just as closing it does under DISPOSE_ON_CLOSE.
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(close);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    /**
     * Opens a window titled <i>title</i> that shows <i>ex</i>.
     */
    public static void reportException(String title, Exception ex) {
        new ReportException(title, ex).setVisible(true);
    }
}
