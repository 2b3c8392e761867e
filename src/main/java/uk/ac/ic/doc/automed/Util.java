package uk.ac.ic.doc.automed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * String helpers that take their patterns literally (not as regular expressions), and the look-up
 * of the toolkit's settings files.
 */
public class Util {

    /** The folder that holds the user's settings files. */
    public static final String AUTOMED_HOME = System.getProperty("user.home") + File.separator + ".automed";

    private Util() {
    }

    /**
     * Replaces every occurrence of <code>pattern</code> in <code>s</code> by
     * <code>replacement</code>; neither is read as a regular expression.
     */
    public static String replaceAll(String s, String pattern, String replacement) {
        if (pattern.length() == 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.length());
        int from = 0;
        int at;
        while ((at = s.indexOf(pattern, from)) >= 0) {
            sb.append(s, from, at).append(replacement);
            from = at + pattern.length();
        }
        sb.append(s.substring(from));
        return sb.toString();
    }

    /**
     * Splits <code>s</code> at each occurrence of the literal <code>separator</code>. Empty
     * pieces are kept.
     */
    public static String[] split(String s, String separator) {
        return split(s, separator, 0);
    }

    /**
     * Splits <code>s</code> at the literal <code>separator</code> into at most <code>limit</code>
     * pieces (no limit if it is 0 or less); the last piece holds the rest of the string.
     */
    public static String[] split(String s, String separator, int limit) {
        ArrayList parts = new ArrayList();
        int from = 0;
        int at;
        while ((limit <= 0 || parts.size() < limit - 1) && (at = s.indexOf(separator, from)) >= 0
                && separator.length() > 0) {
            parts.add(s.substring(from, at));
            from = at + separator.length();
        }
        parts.add(s.substring(from));
        return (String[]) parts.toArray(new String[parts.size()]);
    }

    /**
     * Opens a settings file: the copy in the user's <code>~/.automed</code> folder if there is
     * one, else the resource of that name on the class path, looked up next to the class named
     * <code>className</code> and then at the root.
     *
     * @throws FileNotFoundException if neither exists
     */
    public static InputStream getAutoMedFile(String fileName, String className) throws FileNotFoundException {
        File f = new File(AUTOMED_HOME, fileName);
        if (f.isFile()) {
            return new FileInputStream(f);
        }
        InputStream in = null;
        try {
            Class c = Class.forName(className);
            in = c.getResourceAsStream(fileName);
        } catch (ClassNotFoundException e) {
            // look at the root of the class path only
        }
        if (in == null) {
            in = Util.class.getClassLoader().getResourceAsStream(fileName);
        }
        if (in == null) {
            throw new FileNotFoundException(fileName + " is neither in " + AUTOMED_HOME + " nor on the class path");
        }
        return in;
    }
}
