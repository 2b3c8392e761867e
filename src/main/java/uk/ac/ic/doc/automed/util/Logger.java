/*
 * Sends each message to the one shared LogOutputHandler, which is read again on every call, so a
 * handler set with setOutputHandler applies to all later messages. Overloads narrow down step by
 * step: a Class becomes its name (an empty string for null), class and method become the prefix
 * "Class.method: ", and each level adds its tag, such as "ERROR ", before the handler's write
 * decides whether to show it.
 */
package uk.ac.ic.doc.automed.util;

/**
 * The toolkit's logging facade. Messages go to the current {@link LogOutputHandler}. Debug
 * messages that name a debug section and level are shown when {@link Debugger} has that
 * section at that level, whatever the handler's verbosity.
 */
public class Logger {

    /**
     * Level INFO shows errors, warnings and information, but hides debug messages until a handler
     * of level 4 or more is set.
     */
    private static LogOutputHandler handler = new LogOutputHandler(LogOutputHandler.INFO);

    private Logger() {
    }

    /**
     * Synchronized along with the getter, so a handler set on one thread is seen by the next
     * message logged on any other thread.
     */
    public static synchronized void setOutputHandler(LogOutputHandler h) {
        handler = h;
    }

    public static synchronized LogOutputHandler getOutputHandler() {
        return handler;
    }

    private static String where(String className, String method, String msg) {
        return className + "." + method + ": " + msg;
    }

    private static String name(Class c) {
        return c == null ? "" : c.getName();
    }

    public static void debug(String msg) {
        getOutputHandler().write(LogOutputHandler.DEBUG, "DEBUG " + msg, null);
    }

    public static void debug(String className, String method, String msg) {
        debug(where(className, method, msg));
    }

    public static void debug(Class c, String method, String msg) {
        debug(name(c), method, msg);
    }

    /**
     * Shown when the debug section is at the given level, or when the handler shows debug
     * messages.
     */
    public static void debug(String className, String method, String msg, int section, int level) {
        if (Debugger.atSectionDebugLevel(section, level)) {
            // ALWAYS is 0, which isShown passes for any handler level of 0 or more, so this
            // message still prints with a handler at ERROR (1).
            getOutputHandler().write(LogOutputHandler.ALWAYS, "DEBUG " + where(className, method, msg), null);
        } else {
            // Otherwise the message goes out at DEBUG level, which only handlers of level 4 or
            // more show.
            debug(className, method, msg);
        }
    }

    public static void debug(Class c, String method, String msg, int section, int level) {
        debug(name(c), method, msg, section, level);
    }

    public static void info(String msg) {
        getOutputHandler().write(LogOutputHandler.INFO, msg, null);
    }

    public static void warn(String msg) {
        getOutputHandler().write(LogOutputHandler.WARNING, "WARNING " + msg, null);
    }

    public static void error(String msg) {
        getOutputHandler().write(LogOutputHandler.ERROR, "ERROR " + msg, null);
    }

    public static void error(Throwable t) {
        getOutputHandler().write(LogOutputHandler.ERROR, "ERROR " + t, t);
    }

    public static void error(String msg, Throwable t) {
        getOutputHandler().write(LogOutputHandler.ERROR, "ERROR " + msg, t);
    }

    public static void error(String className, String method, String msg) {
        error(where(className, method, msg));
    }

    public static void error(String className, String method, String msg, Throwable t) {
        error(where(className, method, msg), t);
    }

    public static void error(Class c, String method, String msg, Throwable t) {
        error(name(c), method, msg, t);
    }
}
