package uk.ac.ic.doc.automed.editor;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * The log console: a window that shows all that the program prints from now on, the messages of
 * the {@link uk.ac.ic.doc.automed.util.Logger} among them, while it still goes to the console.
 */
public class LogConsole extends JFrame {

    private JTextArea logArea = new JTextArea(25, 90);

    public LogConsole() {
        super("Log Console");
        // Disposing the window rather than exiting keeps the program running after the console
        // closes.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        logArea.setEditable(false);
        getContentPane().add(new JScrollPane(logArea), BorderLayout.CENTER);
        pack();
        // Both streams are replaced here, so the console shows only what is printed after it is
        // made. The old streams still get everything.
        System.setOut(new RedirectOutput(System.out, logArea));
        System.setErr(new RedirectOutput(System.err, logArea));
    }

    /**
     * Opens the console; a log output handler made after this writes to it.
     */
    public static void main(String[] args) {
        new LogConsole().setVisible(true);
    }
}
