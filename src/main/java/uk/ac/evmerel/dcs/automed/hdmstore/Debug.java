package uk.ac.evmerel.dcs.automed.hdmstore;

import uk.ac.ic.doc.automed.util.Logger;

/**
 * The HDM store's own verbosity: errors are shown from level 1, messages from level 2 and the
 * step-by-step chatter ("waffle") from level 3; level 0 shows nothing.
 */
public class Debug {

    /**
     * Each level also shows everything the lower levels show, so level 3 shows errors, messages
     * and waffle; a level of 0 or below shows nothing.
     */
    private final int level;

    public Debug(int level) {
        this.level = level;
    }

    public void error(String s) {
        if (level >= 1) Logger.error(s);
    }

    public void msg(String s) {
        if (level >= 2) Logger.info(s);
    }

    public void waffle(String s) {
        if (level >= 3) Logger.info(s);
    }
}
