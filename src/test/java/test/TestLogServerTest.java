/*
 * Runs TestLogServer on a display through a main of its own that afterwards prints the text of
 * each showing log console window, so the test can check that the window received the message.
 */
package test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.PrintStream;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.automed.editor.LogConsole;

/** J14: TestLogServer's message reaches the log console's window, not only the terminal. */
class TestLogServerTest {

    /** Runs TestLogServer's main, prints what its console window shows, and ends. */
    public static void main(String[] args) throws Exception {
        // Kept before TestLogServer runs, so the window text goes to the stream the test reads.
        PrintStream terminal = System.out;
        TestLogServer.main(args);
        // Swing components are read on the event thread; invokeAndWait blocks until the read is
        // done.
        EventQueue.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof LogConsole && f.isShowing())
                    terminal.println("window: " + ((JTextArea) ((JScrollPane) ((LogConsole) f).getContentPane().getComponent(0))
                            .getViewport().getView()).getText().trim());
        });
        // Exits explicitly so that open windows do not keep the JVM running.
        System.exit(0);
    }

    @Test
    void theTestMessageShowsInTheConsoleWindow() throws Exception {
        Programs.Result r = Programs.runOnDisplay(TestLogServerTest.class);
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("window: Sending a test log message to server...\nDEBUG TestLogServer.main(): Test logging "),
                r.output);
    }
}
