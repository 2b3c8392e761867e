package uk.ac.ic.doc.automed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Starts a program's main in a JVM of its own, as the run script does, with the tests' home
 * folder, and gives back what it printed.
 */
public final class Programs {

    /** What a program run left. */
    public static final class Result {
        public final int exitCode;
        public final String output;

        Result(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }
    }

    private Programs() {
    }

    /** The home folder the tests give the programs (target/home). */
    public static File home() {
        // The build sets user.home for this JVM, and run passes it to children. mkdirs is needed
        // so that settings can be written under .automed.
        File home = new File(System.getProperty("user.home"));
        new File(home, ".automed").mkdirs();
        return home;
    }

    /**
     * Puts the shipped repository settings in the tests' home, with databases of the tests' own,
     * and returns the file.
     */
    public static File repositorySettings() throws IOException {
        return repositorySettings("data_source_repository.cfg", "automed_test_mdr", "automed_test_str");
    }

    /**
     * Puts the shipped repository settings in the tests' home under the file name given, with the
     * MDR and STR databases given and any further data sources as name, database pairs, and
     * returns the file.
     */
    public static File repositorySettings(String file, String mdr, String str, String... more) throws IOException {
        Properties p = new Properties();
        // The shipped settings are read from the current folder.
        try (FileReader in = new FileReader("data_source_repository.cfg")) {
            p.load(in);
        }
        p.setProperty("MDR", mdr);
        p.setProperty("STR", str);
        // The extra arguments go in pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < more.length; i += 2)
            p.setProperty(more[i], more[i + 1]);
        File f = new File(home(), ".automed/" + file);
        try (FileWriter out = new FileWriter(f)) {
            p.store(out, null);
        }
        return f;
    }

    /**
     * Writes the peers' settings into the tests' home: everything on 127.0.0.1 over UDP, the
     * directory service and the registry on free ports, the directory's tables in the database
     * given (made if missing). Returns the directory's and the registry's ports.
     */
    public static int[] peerSettings(String domain, String directoryDatabase, int helloTime) throws Exception {
        File settings = new File(home(), ".automed");
        // Each port is free only at the moment it is checked.
        int[] ports = {freePort(), freePort()};
        String peer = "domain " + domain + "\ncomm_protocol udp\nudp.num_workers 4\nudp.buffer_size 65536\n"
                + "udp.time_out 10000\nudp.server_address 127.0.0.1\nudp.server_port " + ports[0] + "\nregistry_port "
                + ports[1] + "\npeer_address 127.0.0.1\ndaemon_port 0\nhello_time " + helloTime
                + "\nhello_channel 1\npsActive ac\npsInactive in\n";
        write(new File(settings, "p2p_peer.cfg"), peer);
        write(new File(settings, "p2p_directory_server.cfg"), peer);
        write(new File(settings, "p2p_directory_repository.cfg"), "jdbcdriver org.postgresql.Driver\n"
                + "jdbcurl jdbc:postgresql://localhost/" + directoryDatabase + "\nusername automed\npassword automed\n");
        Properties p = new Properties();
        try (FileReader in = new FileReader("data_source_repository.cfg")) {
            p.load(in);
        }
        try (Connection c = DriverManager.getConnection(p.getProperty("url") + "postgres", p.getProperty("user"),
                p.getProperty("password"))) {
            // A select with no columns is valid in PostgreSQL; any row means the database exists.
            PreparedStatement exists = c.prepareStatement("select from pg_database where datname = ?");
            exists.setString(1, directoryDatabase);
            if (!exists.executeQuery().next())
                c.createStatement().execute("create database " + directoryDatabase);
        }
        return ports;
    }

    /** A UDP port free now. */
    public static int freePort() throws IOException {
        // Port 0 lets the system choose. The socket closes on return, freeing the port for the
        // caller.
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Writes the text into the file. */
    public static void write(File f, String text) throws IOException {
        try (FileWriter out = new FileWriter(f)) {
            out.write(text);
        }
    }

    /**
     * Runs the main class in the given folder, with <code>input</code> as its standard input, and
     * waits for it (two minutes at most).
     */
    public static Result run(File dir, String input, Class main, String... args) throws Exception {
        return run(new ArrayList<>(), dir, input, main, args);
    }

    /**
     * Runs the main class as {@link #run(Class, String...)} does, on a virtual display of its own
     * (<code>xvfb-run</code>, which setup.sh installs), for programs that open windows.
     */
    public static Result runOnDisplay(Class main, String... args) throws Exception {
        return runOnDisplay("", main, args);
    }

    /** Runs the main class on a virtual display, with <code>input</code> as its standard input. */
    public static Result runOnDisplay(String input, Class main, String... args) throws Exception {
        // -a picks a free display number. -s passes the server arguments: screen 0, 1280x1024,
        // 24-bit.
        return run(new ArrayList<>(Arrays.asList("xvfb-run", "-a", "-s", "-screen 0 1280x1024x24")), new File("."),
                input, main, args);
    }

    private static Result run(List<String> cmd, File dir, String input, Class main, String... args) throws Exception {
        // The child uses the same java and classpath and the tests' home. The export opens
        // sun.reflect.generics.reflectiveObjects to unnamed-module code.
        cmd.addAll(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-exports", "java.base/sun.reflect.generics.reflectiveObjects=ALL-UNNAMED",
                "-Duser.home=" + home().getAbsolutePath(),
                "-cp", System.getProperty("java.class.path"), main.getName()));
        cmd.addAll(Arrays.asList(args));
        // stderr is merged into stdout, so the output keeps the order in which things were
        // printed.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        // Closing stdin after the input lets a reader see end of input; empty input gives it at
        // once.
        try (OutputStream in = p.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The output is read on a thread of its own, so a full pipe cannot block the child while
        // this thread waits.
        Thread reader = new Thread(() -> {
            try (InputStream is = p.getInputStream()) {
                is.transferTo(out);
            } catch (IOException e) {
                // the process was stopped
            }
        });
        reader.start();
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            // Descendants are killed first, because under xvfb-run the java is a child of p.
            p.descendants().forEach(ProcessHandle::destroyForcibly);
            p.destroyForcibly();
            // The message carries what the program printed before it was stopped.
            throw new AssertionError(main.getName() + " did not end:\n" + out);
        }
        // The join is bounded because a descendant may still hold the output pipe open.
        reader.join(10000);
        // exitValue is safe to call here, since waitFor returned true.
        return new Result(p.exitValue(), out.toString(StandardCharsets.UTF_8));
    }

    /** Runs the main class in the current folder with no input. */
    public static Result run(Class main, String... args) throws Exception {
        return run(new File("."), "", main, args);
    }
}
