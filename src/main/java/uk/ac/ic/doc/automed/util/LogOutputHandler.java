package uk.ac.ic.doc.automed.util;

import java.io.PrintStream;

/**
 * Where {@link Logger} writes, and how much: errors go to standard error, the rest to standard
 * output, each only if its level is within the handler's verbosity.
 */
public class LogOutputHandler {

    /** Shown whatever the verbosity: debug output a debug section asked for. */
    public static final int ALWAYS = 0;
    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int INFO = 3;
    public static final int DEBUG = 4;

    /**
     * Fixed at construction. Changing the verbosity needs a new handler.
     */
    private final int level;
    private final PrintStream out;
    private final PrintStream err;

    /**
     * @param level the highest level shown: 1 errors, 2 warnings, 3 information, 4 and above
     *              debug messages too
     */
    public LogOutputHandler(int level) {
        this(level, System.out, System.err);
    }

    public LogOutputHandler(int level, PrintStream out, PrintStream err) {
        this.level = level;
        this.out = out;
        this.err = err;
    }

    public int getLevel() {
        return level;
    }

    /**
     * @return true if messages of the given level are shown
     */
    public boolean isShown(int messageLevel) {
        // Lower numbers are more severe. ALWAYS (0) passes for any handler level of 0 or more, and
        // a handler at 0 shows nothing else.
        return messageLevel <= level;
    }

    /**
     * Writes the message if its level is shown, with the stack trace of <code>t</code> if any.
     */
    public void write(int messageLevel, String message, Throwable t) {
        if (!isShown(messageLevel)) {
            return;
        }
        // Only ERROR goes to standard error. WARNING and below go to standard output.
        PrintStream ps = messageLevel == ERROR ? err : out;
        ps.println(message);
        if (t != null) {
            // The trace goes to the same stream as its message, so the two stay together.
            t.printStackTrace(ps);
        }
    }
}
