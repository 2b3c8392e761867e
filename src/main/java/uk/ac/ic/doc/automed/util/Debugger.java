package uk.ac.ic.doc.automed.util;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Debug levels per code section. A section is switched on up to a level with
 * {@link #setSectionDebugLevel(int, int)}, or from the command line with
 * <code>-d "section.level section.level ..."</code>; code then asks
 * {@link #atSectionDebugLevel(int, int)} before it prints its debug output.
 * Section 0 is the general section that {@link #atDebugLevel(int)} asks.
 */
public class Debugger {

    /**
     * Maps section to level. Every access goes through a method synchronized on the class.
     */
    private static final Map sectionLevels = new HashMap();

    private Debugger() {
    }

    /**
     * Sets the debug level of one section; 0 switches it off.
     */
    public static synchronized void setSectionDebugLevel(int section, int level) {
        sectionLevels.put(new Integer(section), new Integer(level));
    }

    /**
     * Reads the debug options from the command-line arguments: each argument that follows a
     * <code>-d</code> holds one or more blank-separated <code>section.level</code> pairs (a lone
     * number sets the level of section 0). Other arguments are left alone.
     *
     * @throws IllegalArgumentException if an option is not of that form
     */
    public static void setSectionDebugLevel(String[] args) {
        if (args == null) {
            return;
        }
        // Stops one short of the end, so a trailing -d with no value after it is ignored rather
        // than read past the array.
        for (int i = 0; i < args.length - 1; i++) {
            if (!args[i].equals("-d")) {
                continue;
            }
            // The pre-increment consumes the value, so it is never tested again as a "-d" flag.
            StringTokenizer st = new StringTokenizer(args[++i]);
            while (st.hasMoreTokens()) {
                String option = st.nextToken();
                // For example, "3.2" sets section 3 to level 2, and a lone "2" sets section 0 to
                // level 2.
                int dot = option.indexOf('.');
                try {
                    if (dot < 0) {
                        setSectionDebugLevel(0, Integer.parseInt(option));
                    } else {
                        setSectionDebugLevel(Integer.parseInt(option.substring(0, dot)),
                                Integer.parseInt(option.substring(dot + 1)));
                    }
                } catch (NumberFormatException e) {
                    // The first bad token stops parsing. Pairs before it, in this argument and
                    // earlier ones, are already set.
                    throw new IllegalArgumentException("Debug option '" + option
                            + "' is not of the form section.level");
                }
            }
        }
    }

    /**
     * @return the debug level set for the section, 0 if none was set
     */
    public static synchronized int getSectionDebugLevel(int section) {
        Integer level = (Integer) sectionLevels.get(new Integer(section));
        // A section never set reads as 0, so asking for level 0 or below is true for it.
        return level == null ? 0 : level.intValue();
    }

    /**
     * @return true if the section's debug level is at least <code>level</code>
     */
    public static boolean atSectionDebugLevel(int section, int level) {
        return getSectionDebugLevel(section) >= level;
    }

    /**
     * @return true if the general section's (0) debug level is at least <code>level</code>
     */
    public static boolean atDebugLevel(int level) {
        return atSectionDebugLevel(0, level);
    }
}
