package uk.ac.ic.doc.automed.util;

import java.util.logging.Level;

/**
 * Named loggers of subsystems (such as the overlay's "routing", "messaging" and "dht") that log
 * through java.util.logging: their verbosity follows the current {@link LogOutputHandler}.
 */
public class LogController {

    private LogController() {
    }

    /**
     * Returns the named subsystem logger, its level set from the current output handler.
     */
    public static java.util.logging.Logger getLogger(String name) {
        // java.util.logging returns one shared logger per name, so each call resets the level for
        // every holder of it.
        java.util.logging.Logger log = java.util.logging.Logger.getLogger(name);
        int level = Logger.getOutputHandler().getLevel();
        // Handler level 4 or above gives FINE, 3 gives INFO, 2 gives WARNING, and anything lower
        // gives SEVERE.
        log.setLevel(level >= LogOutputHandler.DEBUG ? Level.FINE
                : level >= LogOutputHandler.INFO ? Level.INFO
                : level >= LogOutputHandler.WARNING ? Level.WARNING : Level.SEVERE);
        return log;
    }
}
