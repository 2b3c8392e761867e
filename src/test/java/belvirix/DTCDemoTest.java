/*
 * Runs the DTCDemo and DTCDemoOverlay mains, each peer in its own JVM, feeding the answers to
 * their console prompts in order and watching their output as it arrives. Settings and databases
 * are written first, a directory service or overlay network is started and awaited, and then the
 * peers that depend on it are started. Results are checked from printed text, from a client peer's
 * query, or from SQL on the output database. A GUI case runs this class's own main to report the
 * editor's P2P menu.
 */
package belvirix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import basic.DefineRepository;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.automed.p2p.directory.P2PDirectoryRepository;
import uk.ac.ic.doc.automed.p2p.state.PeerStateHandler;
import uk.ac.ic.doc.belvirix.p2p.Peer;

/**
 * J06 and J10 from their mains, each peer in a process of its own answering the prompts as a
 * user would: DTCDemo's directory service, sensor and mediator peers; DTCDemoOverlay's test
 * network and a sensor peer that joins it from another process.
 */
class DTCDemoTest {

    /**
     * Holds every process started by the current test; stop() kills each one after the test, pass
     * or fail.
     */
    private final List<Running> started = new ArrayList<>();

    @AfterEach
    void stop() {
        // Forcible, because a peer whose input was left open may still be waiting at a prompt or
        // serving.
        for (Running p : started)
            p.process.destroyForcibly();
    }

    @Test
    void theMediatorMergesTheSensorsXmlSchemaWithTheVehicleDatabase() throws Exception {
        directory();
        String sensor = repository("dtc"), mediator = repository("dtcm");

        // The sensor is started only once the directory service prints this line; the result is
        // not asserted, so a two-minute timeout lets the test go on.
        start("n\n", DTCDemo.class, "-t", "s", "-c", sensor).waitFor("Initialising SICP protocol");
        Running sensor1 = start("y\ny\ny\nn\nn\n", DTCDemo.class, "-t", "d1", "-c", sensor);
        assertTrue(sensor1.waitFor("Run the data replication service?"), sensor1.output());
        assertTrue(sensor1.output().contains("Publishing XML schema sensor1"), sensor1.output());
        Running uav = start("y\ny\ny\ny\n", DTCDemo.class, "-t", "m1", "-c", mediator);
        assertTrue(uav.waitFor("primary_key <<sensor_pk"), uav.output());
        // The merged schema is matched only from its heading on, so similar lines printed earlier
        // cannot satisfy the check.
        String merged = uav.output().substring(uav.output().indexOf("New merged schema"));
        assertTrue(merged.contains("  table <<sensor>>\n  column <<sensor,sensornum,null,int4>>\n"
                + "  column <<sensor,time,notnull,int4>>\n  column <<sensor,damage,null,int4>>\n"
                + "  column <<sensor,numvehicles,null,int4>>\n  column <<sensor,numcivilians,null,int4>>\n"
                + "  primary_key <<sensor_pk,sensor,<<sensor,time,notnull,int4>>>>"), merged);
        // a query on the merged table answers the UAV database's rows and then sensor1's
        ASG times = Peer.newPeer("client", new PeerStateHandler()).getMessageHandler().requestQuery("UAV", "127.0.0.1",
                "uav", "[t | {k,t} <- <<sensor,time>>]").getResult();
        // Both sides go through ASG, so only the values and their order count, not the spacing:
        // the UAV database's times first, then sensor1's.
        assertEquals(new ASG("[10,20,30,2,5,8,9,12,17]").toString(), times.toString());
    }

    @Test
    void theSensorPeerReplicatesItsXmlRowsToAutomedoutputAndTheOverlay() throws Exception {
        directory();
        String sensor = repository("dtc");
        String query = "[{x,y} | {x,y} <- <<databasedata,databasedatatime>>; y >=8 ; y <= 9]\n";
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost/automedoutput", "automed", "automed")) {
            // Empties the table so that the rows read below are only those sensor1 replicates
            // during this test.
            c.createStatement().execute("delete from databasedataSensor1");
            try {
                start("n\n", DTCDemo.class, "-t", "s", "-c", sensor).waitFor("Initialising SICP protocol");
                // The overlay network gets no input, so it waits at its prompt with its input
                // open.
                start(null, DTCDemoOverlay.class, "-o", "-x", "-y", "-f", "etc/DTCDemoOverlayScenario.properties")
                        .waitFor("Display Overlay Network status ?");
                Running sensor1 = start("y\ny\nn\ny\ny\nn\ny\ny\n" + query + "n\n", DTCDemo.class, "-t", "d1", "-c", sensor);
                // The input ends with a final "n", so sensor1 is expected to exit; this waits up
                // to 120 seconds for that exit.
                assertTrue(sensor1.process.waitFor(120, TimeUnit.SECONDS) && sensor1.output().contains("Look up result"),
                        sensor1.output());
                String found = sensor1.output().substring(sensor1.output().indexOf("Look up result"));
                assertTrue(found.contains("-->tuple: [{0 ,8 ,1 ,7 }]") && found.contains("-->tuple: [{3 ,9 ,4 ,2 }]"), found);
                StringBuilder rows = new StringBuilder();
                ResultSet r = c.createStatement().executeQuery(
                        "select databasedatatime, databasedatadamage from databasedataSensor1 order by 1");
                while (r.next())
                    rows.append(r.getInt(1)).append(':').append(r.getInt(2)).append(' ');
                // Rows are ordered by time as "time:damage ", for example time 8 with damage 7
                // gives "8:7 ".
                assertEquals("2:3 5:0 8:7 9:2 12:5 17:9 ", rows.toString());
            } finally { // the rows the other tests read
                // Runs in finally, so the table gets back the rows the other tests read even when
                // an assertion fails.
                c.createStatement().execute(Files.readString(Path.of("data/automedoutput.sql")));
            }
        }
    }

    @Test
    void theTestNetworkFindsTheRowsInRangeThatASensorPeerPublished() throws Exception {
        String query = "[{x,y} | {x,y} <- <<databasedata,databasedatatime>>; y >=8 ; y <= 9]\n";
        String scenario = "etc/DTCDemoOverlayScenario.properties";
        Running net = start(null, DTCDemoOverlay.class, "-o", "-x", "-y", "-f", scenario);
        assertTrue(net.waitFor("Display Overlay Network status ?"), net.output());
        // Sensor1 joins the network started above and is fed its whole script at once.
        Running sensor1 = start("n\ny\ny\n" + query + "n\n", DTCDemoOverlay.class, "-m", "Sensor1", "-x", "-y", "-s", "20",
                "-j", "host9:8809", "-f", scenario);
        assertTrue(sensor1.process.waitFor(60, TimeUnit.SECONDS), sensor1.output());
        // The network's own answers are written only after sensor1 has exited, so the rows sensor1
        // published are already there.
        net.write("n\ny\n" + query + "n\n");
        assertTrue(net.process.waitFor(60, TimeUnit.SECONDS), net.output());
        Set<String> rows = new TreeSet<>();
        // Cuts each tuple line after the 10-character "-->tuple: " prefix, up to its first ']'.
        // The set makes order and repeats irrelevant.
        for (String line : net.output().split("\n"))
            if (line.startsWith("-->tuple: "))
                rows.add(line.substring(10, line.indexOf(']') + 1));
        assertEquals(Set.of("[{0 ,8 ,1 ,7 }]", "[{3 ,9 ,4 ,2 }]"), rows, net.output());
    }

    @Test
    void theGuiPeerOpensTheEditorWithItsP2PMenu() throws Exception {
        String gui = repository("dtcg");
        assertEquals(0, Programs.run(DefineRepository.class, "-c", gui).exitCode);
        Programs.Result r = Programs.runOnDisplay(DTCDemoTest.class, "-t", "g", "-c", gui);
        // Disabled items print nothing, so this line lists exactly the enabled items.
        assertTrue(r.output.contains("P2P: Login Directory Close\n"), r.output);
    }

    /** Runs DTCDemo's main with the arguments given and prints the enabled items of the P2P menu of the window it opens. */
    public static void main(String[] args) throws Exception {
        DTCDemo.main(args);
        EventQueue.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames())
                for (int i = 0; f instanceof JFrame && f.isVisible() && i < ((JFrame) f).getJMenuBar().getMenuCount(); i++)
                    if (((JFrame) f).getJMenuBar().getMenu(i).getText().equals("P2P")) {
                        System.out.print("P2P:");
                        for (Component c : ((JFrame) f).getJMenuBar().getMenu(i).getMenuComponents())
                            System.out.print(c.isEnabled() ? " " + ((JMenuItem) c).getText() : "");
                        System.out.println();
                    }
        });
        // Exits explicitly, since the open editor window would otherwise keep the JVM alive.
        System.exit(0);
    }

    /** Writes the peers' settings and makes the directory's database and tables. */
    private static void directory() throws Exception {
        Programs.peerSettings("automed", "automed_test_dtc_p2p_directory", 2000);
        assertEquals(0, Programs.run(P2PDirectoryRepository.class).exitCode);
    }

    /** Writes repository settings naming databases automed_test_&lt;name&gt;_mdr and _str, and returns the file. */
    private static String repository(String name) throws IOException {
        return Programs.repositorySettings(name + "_repository.cfg", "automed_test_" + name + "_mdr",
                "automed_test_" + name + "_str").getPath();
    }

    /** A program in a JVM of its own, as Programs runs it, whose output is read as it comes. */
    private static final class Running {
        final Process process;
        /**
         * StringBuffer, because the reader thread appends while the test thread reads.
         */
        private final StringBuffer out = new StringBuffer();

        Running(Process process) {
            this.process = process;
            // Drains the output as it comes, so the child cannot block on a full pipe and waitFor
            // sees text as soon as it is printed.
            Thread reader = new Thread(() -> {
                byte[] b = new byte[8192];
                try (InputStream in = process.getInputStream()) {
                    for (int n; (n = in.read(b)) > 0;)
                        out.append(new String(b, 0, n, StandardCharsets.UTF_8));
                } catch (IOException e) {
                    // ended
                }
            });
            // A daemon, so a reader still blocked on a child cannot keep the test JVM running.
            reader.setDaemon(true);
            reader.start();
        }

        String output() {
            return out.toString();
        }

        /** @return whether the text was printed within two minutes */
        boolean waitFor(String text) throws InterruptedException {
            // 1200 sleeps of 100 ms give the two minutes.
            for (int i = 0; i < 1200 && out.indexOf(text) < 0; i++)
                Thread.sleep(100);
            // Checks again after the loop, so text that arrives during the last sleep still
            // counts.
            return out.indexOf(text) >= 0;
        }

        void write(String input) throws IOException {
            OutputStream in = process.getOutputStream();
            in.write(input.getBytes(StandardCharsets.UTF_8));
            // Flushes so the child sees the answers at once; the stream is left open so that later
            // writes, as in the network test, still reach it.
            in.flush();
        }
    }

    /** Starts the main in the current folder; the input, if any, is written at once and the input kept open. */
    private Running start(String input, Class main, String... args) throws IOException {
        // The child uses this JVM's java and class path, and user.home points at the test home, so
        // it reads the settings the tests wrote there.
        List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-exports", "java.base/sun.reflect.generics.reflectiveObjects=ALL-UNNAMED",
                "-Duser.home=" + Programs.home().getAbsolutePath(), "-cp", System.getProperty("java.class.path"),
                main.getName()));
        cmd.addAll(Arrays.asList(args));
        // Standard error is merged into standard output, so exceptions also appear in output().
        Running p = new Running(new ProcessBuilder(cmd).redirectErrorStream(true).start());
        started.add(p);
        if (input != null)
            p.write(input);
        return p;
    }
}
