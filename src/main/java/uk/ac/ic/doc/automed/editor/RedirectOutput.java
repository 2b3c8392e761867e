package uk.ac.ic.doc.automed.editor;

import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A stream that writes to another and copies what is written to the end of a text area, so that
 * a window shows what a program prints: install it with <code>System.setOut</code>.
 */
public class RedirectOutput extends PrintStream {

    /**
     * @param original where everything written still goes
     * @param target the text area that gets a copy
     */
    public RedirectOutput(final PrintStream original, final JTextArea target) {
        super(new OutputStream() {
            public void write(int b) {
                // A single byte goes through the array write, so it reaches both the stream and
                // the area.
                write(new byte[] {(byte) b}, 0, 1);
            }

            public void write(byte[] b, int off, int len) {
                original.write(b, off, len);
                final String text = new String(b, off, len);
                // The area is changed only on the event dispatch thread. The text is taken now, so
                // later writes to the buffer cannot alter it.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        target.append(text);
                    }
                });
            }

            public void flush() {
                original.flush();
            }
        }, true);
    }
}
