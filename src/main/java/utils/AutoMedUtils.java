package utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;

/**
 * Console helpers for the example programs: banners, questions answered on standard input,
 * usage text and scenario files.
 */
public class AutoMedUtils {

    private static BufferedReader in;

    private AutoMedUtils() {
    }

    /**
     * One reader is shared for the whole run because a second BufferedReader over System.in could
     * lose input the first had already buffered ahead.
     */
    private static synchronized BufferedReader input() {
        if (in == null) {
            in = new BufferedReader(new InputStreamReader(System.in));
        }
        return in;
    }

    /**
     * Prints the text framed as a banner.
     */
    public static void banner(String text) {
        StringBuffer line = new StringBuffer();
        // The rule is eight characters longer than the text, covering the four-space indent on
        // each side; "Demo" gets twelve '=' characters.
        for (int i = 0; i < text.length() + 8; i++) {
            line.append('=');
        }
        System.out.println(line);
        System.out.println("    " + text);
        System.out.println(line);
    }

    /**
     * Asks a yes/no question on the console.
     *
     * @param defaultAnswer 1 (yes) or 0 (no): the answer taken for an empty line or the end of
     *                      the input
     * @return 1 for yes, 0 for no
     */
    public static int dialogYesNo(String question, long defaultAnswer) {
        // Any answer other than y, yes, n or no, in any case, asks the question again.
        while (true) {
            System.out.print(question + (defaultAnswer == 1 ? " [Y/n] " : " [y/N] "));
            System.out.flush();
            String answer = readLine();
            // A line of blanks counts as empty and takes the default.
            if (answer == null || answer.trim().length() == 0) {
                System.out.println();
                // Any default other than 1 counts as no; a default of 2 answers 0.
                return defaultAnswer == 1 ? 1 : 0;
            }
            answer = answer.trim().toLowerCase();
            if (answer.equals("y") || answer.equals("yes")) {
                return 1;
            }
            if (answer.equals("n") || answer.equals("no")) {
                return 0;
            }
        }
    }

    /**
     * Prints the items numbered from 1 and asks for one of them.
     *
     * @return the index (from 0) of the chosen item
     * @throws IllegalStateException if the input ends before a valid choice
     */
    public static int displayItemList(String[] items) {
        for (int i = 0; i < items.length; i++) {
            System.out.println("  " + (i + 1) + ". " + items[i]);
        }
        while (true) {
            System.out.print("Enter a number from 1 to " + items.length + ": ");
            System.out.flush();
            String answer = readLine();
            // End of input here cannot fall back on a default, so it throws rather than looping
            // forever.
            if (answer == null) {
                throw new IllegalStateException("No choice was made: the input has ended");
            }
            try {
                int n = Integer.parseInt(answer.trim());
                if (n >= 1 && n <= items.length) {
                    return n - 1;
                }
            } catch (NumberFormatException e) {
                // ask again
            }
        }
    }

    /**
     * Prints the prompt and reads one line.
     *
     * @return the line, or null for an empty line (ENTER alone) or at the end of the input
     */
    public static String getCmdLineInput(String prompt) {
        System.out.print(prompt);
        System.out.flush();
        String line = readLine();
        // Unlike dialogYesNo, a line holding only blanks is returned as it is, not as null.
        return line == null || line.length() == 0 ? null : line;
    }

    private static String readLine() {
        try {
            return input().readLine();
        } catch (IOException e) {
            // A read error is reported like the end of the input, so dialogYesNo takes its default
            // and displayItemList throws.
            return null;
        }
    }

    /**
     * Prints the usage of a program from its command-line options.
     */
    public static void printCmdUsage(String program, Options options) {
        new HelpFormatter().printHelp(program, options, true);
    }

    /**
     * Reads the action codes of a scenario: a properties file whose <code>actions</code> entry
     * lists integer codes separated by commas or blanks. The file is looked for at the given path,
     * then as a resource next to <code>owner</code>, then at the root of the class path.
     *
     * @return the codes in the order given
     */
    public static int[] readScenarioFile(String path, Class owner) throws IOException {
        InputStream is;
        File f = new File(path);
        // A file on disk takes precedence over a resource with the same path.
        if (f.isFile()) {
            is = new FileInputStream(f);
        } else {
            is = owner.getResourceAsStream(path);
            if (is == null) {
                is = owner.getClassLoader().getResourceAsStream(path);
            }
            if (is == null) {
                throw new FileNotFoundException("Scenario file " + path + " not found");
            }
        }
        Properties p = new Properties();
        try {
            p.load(is);
        } finally {
            // The stream is closed even when loading fails.
            is.close();
        }
        String actions = p.getProperty("actions");
        // A file without the entry fails, but an empty entry gives an empty array.
        if (actions == null) {
            throw new IOException("Scenario file " + path + " has no 'actions' entry");
        }
        ArrayList codes = new ArrayList();
        // Repeated separators yield no empty tokens, so "1, 2,,3" gives {1, 2, 3}.
        StringTokenizer st = new StringTokenizer(actions, ", \t");
        while (st.hasMoreTokens()) {
            // A token that is not an integer throws NumberFormatException, not IOException.
            codes.add(new Integer(st.nextToken()));
        }
        int[] result = new int[codes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) codes.get(i)).intValue();
        }
        return result;
    }
}
