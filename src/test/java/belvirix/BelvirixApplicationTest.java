package belvirix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import basic.AutoMedPeerApplication;
import basic.DefineRepository;
import test.TestPeerEnv;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.DSRConfiguration;
import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.automed.p2p.QueryResultDescription;
import uk.ac.ic.doc.automed.p2p.directory.P2PDirectoryRepository;
import uk.ac.ic.doc.automed.p2p.directory.SchemaDescription;
import uk.ac.ic.doc.automed.p2p.state.PeerStateHandler;
import uk.ac.ic.doc.automed.p2p.util.Util;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.belvirix.p2p.Peer;

/**
 * J05 as a user runs it: the directory tables, then the directory service, the data peer and the
 * mediator of BelvirixApplication (and of the older AutoMedPeerApplication), each in a process of
 * its own, answering their questions on standard input. The data peer wraps university1 and
 * publishes uni_s1, the mediator wraps it over the network and rebuilds its pathway to the source,
 * and a query sent to the mediator answers university1's rows. All on 127.0.0.1, on free ports
 * written into the tests' settings.
 */
class BelvirixApplicationTest {

    private static final String QUERY = "[n | {i,n} <- <<staff,name>>]";

    private static File settings, dataPeer, mediator;

    private static int directoryPort;

    /** Asks the directory and the mediator, as another peer would. */
    private static Peer client;

    private static List<Process> started = new ArrayList<>();

    @BeforeAll
    static void settings() throws Exception {
        settings = new File(Programs.home(), ".automed");
        new File(settings, "dbEnv").mkdirs();
        // The first port returned is the directory service's.
        directoryPort = Programs.peerSettings("test", "automed_test_j05_p2p_directory", 1000)[0];
        dataPeer = Programs.repositorySettings("j05_data_peer.cfg", "automed_test_j05_mdr", "automed_test_j05_str");
        mediator = Programs.repositorySettings("j05_mediator.cfg", "automed_test_j05_1_mdr", "automed_test_j05_1_str");
        // Both repositories are defined before any peer uses them.
        assertEquals(0, Programs.run(DefineRepository.class, "-c", dataPeer.getPath()).exitCode);
        assertEquals(0, Programs.run(DefineRepository.class, "-c", mediator.getPath()).exitCode);
        client = Peer.newPeer("client", new PeerStateHandler());
    }

    @AfterAll
    static void stop() {
        // Processes left by a failing test are stopped here.
        started.forEach(Process::destroy);
    }

    @Test
    void theBelvirixMediatorWrapsThePublishedSchemaAndAnswersWithTheDataPeersRows() throws Exception {
        // The first answers go to the data peer and the second to the mediator.
        File m = peers(BelvirixApplication.class, "y\ny\n", "y\nn\ny\ny\ny\ny\n");
        String out = Files.readString(m.toPath());
        assertTrue(out.contains("data source: uni_s1_src"), out);
        assertTrue(out.contains("<<staff,name>> [{c0,c1} | {c0,c1} <- <<staff,2>>]"), out);
        // the pathway to the data peer's source, rebuilt in the mediator's repository
        DSRConfiguration.setDefaultConfigFileName(mediator.getPath());
        // The mediator rebuilds the pathway after the output checked above, so this polls up to 60
        // times at 500 ms, 30 s in all.
        for (int i = 0; i < 60 && Schema.getSchema("uni_s1").getAttachedSchemas(3).length == 0; i++)
            Thread.sleep(500);
        assertEquals("[uni_s1_src]", Arrays.toString(Schema.getSchema("uni_s1").getAttachedSchemas(3)));
        QueryResultDescription answer = client.getMessageHandler().requestQuery("<<Pm>>", "127.0.0.1", "uni_s1",
                "[{i,n} | {i,n} <- <<staff,name>>]");
        // The expected value comes from SQL on university1 directly, not from the peers.
        assertEquals(rows("select id, name from staff"), answer.getResult().toString());
        // later, different queries go to the sources (or the cache) and answer as SQL does; the
        // cached {i,n} pairs answer the names (all, or those below 3) by the query's head and conditions
        String[][] asked = {{QUERY, "select name from staff"},
                {"[n | {i,n} <- <<staff,name>>; i < 3]", "select name from staff where id < 3"},
                {"[i | {i,n} <- <<staff,name>>; n = 'Bob']", "select id from staff where name = 'Bob'"},
                {"[n | {i,n} <- <<staff,name>>; i > 1]", "select name from staff where id > 1"},
                {"[{i,n} | {i,n} <- <<staff,name>>]", "select id, name from staff"},
                {"count <<staff>>", "select count(*) from staff"}};
        for (String[] q : asked)
            assertEquals(rows(q[1]), client.getMessageHandler().requestQuery("<<Pm>>", "127.0.0.1", "uni_s1", q[0])
                    .getResult().toString(), q[0]);
        // Stopped here rather than in @AfterAll so the next test can start its own peers.
        stopPeers();
    }

    @Test
    void theOlderApplicationsMediatorAnswersTheSame() throws Exception {
        peers(AutoMedPeerApplication.class, "y\ny\ny\n", "y\ny\ny\n");
        QueryResultDescription answer = new QueryResultDescription(client.sendRequest("127.0.0.1", "<<Pm>>",
                Util.getQueryRequest("uni_s1", QUERY, "client", "<<Pm>>")));
        assertEquals(staff(), answer.getResult().toString());
        stopPeers();
    }

    @Test
    void testPeerEnvRunsTwoPeersAndTheDirectoryService() throws Exception {
        // TestPeerEnv is given no answers.
        Process env = start("run", "", TestPeerEnv.class);
        Thread.sleep(3000);
        // After the first 3 s this polls up to 100 times at 200 ms, 20 s more.
        for (int i = 0; i < 100 && !answers(); i++)
            Thread.sleep(200);
        assertTrue(answers(), "the directory service of TestPeerEnv does not answer");
        env.destroy();
    }

    /**
     * Makes the directory tables, then starts the directory service, the data peer (once the
     * service runs) and the mediator (once the data peer has published uni_s1), and waits until
     * the mediator has asked its last question.
     *
     * @return the mediator's output
     */
    private File peers(Class main, String dataPeerAnswers, String mediatorAnswers) throws Exception {
        assertEquals(0, Programs.run(P2PDirectoryRepository.class).exitCode);
        // The directory service is answered no to its one question.
        start("s", "n\n", main, "-t", "s");
        Thread.sleep(3000);
        for (int i = 0; i < 100 && !answers(); i++)
            Thread.sleep(200);
        start("d", dataPeerAnswers, main, "-t", "d", "-c", dataPeer.getPath());
        // The data peer is given up to 120 tries at 500 ms, 60 s, to publish uni_s1 before the
        // mediator starts.
        for (int i = 0; i < 120 && !client.getMessageHandler().getAllPublicSchemas().contains(
                new SchemaDescription("uni_s1", null, null)); i++)
            Thread.sleep(500);
        // The name must match the log path that start writes to for role "m".
        File out = new File("target", main.getSimpleName() + "-m.log");
        start("m", mediatorAnswers, main, "-t", "m", "-c", mediator.getPath());
        // The log exists from the moment the process starts, so this read does not fail; the wait
        // is up to 240 tries at 500 ms, 2 min.
        for (int i = 0; i < 240 && !Files.readString(out.toPath()).contains("Get pathways to source"); i++)
            Thread.sleep(500);
        return out;
    }

    private void stopPeers() throws InterruptedException {
        for (Process p : started) {
            p.destroy();
            // Each process is waited for, so the next test does not start peers while these still
            // run.
            p.waitFor();
        }
        started.clear();
    }

    /** @return whether the directory service answers a request on its port */
    private static boolean answers() {
        try {
            client.getMessageHandler().getAllPublicSchemas();
            return true;
        } catch (Exception notYet) {
            return false;
        }
    }

    /** @return the names of university1's staff, as IQL prints a list of them */
    private static String staff() throws Exception {
        return rows("select name from staff");
    }

    /** @return the rows the SQL answers on university1, as an IQL result prints them (a count as a number) */
    private static String rows(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost/university1", "admin", "secret")) {
            // PostgreSQL rejects "order by id" beside count(*), so counts are left unordered;
            // other rows are sorted by id to match the list order.
            ResultSet rs = c.createStatement().executeQuery(sql + (sql.contains("count") ? "" : " order by id"));
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    row.add(rs.getObject(i) instanceof String ? "'" + rs.getString(i) + "'" : rs.getString(i));
                // A single column gives the bare value, not a one-element tuple.
                rows.add(row.size() > 1 ? "{" + String.join(",", row) + "}" : row.get(0));
            }
        }
        // The text is parsed through ASG so spacing and layout compare equal to the peers'
        // results.
        return new ASG(sql.contains("count") ? rows.get(0) : "[" + String.join(",", rows) + "]").toString();
    }

    /** Starts the main in a JVM of its own, as ./run does, with the answers on its standard input. */
    private static Process start(String role, String answers, Class main, String... args) throws IOException {
        // Each child gets this JVM's class path and the tests' home, so it reads the same settings
        // files.
        List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-exports", "java.base/sun.reflect.generics.reflectiveObjects=ALL-UNNAMED",
                "-Duser.home=" + Programs.home().getAbsolutePath(), "-cp", System.getProperty("java.class.path"),
                main.getName()));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(new File("target", main.getSimpleName() + "-" + role + ".log")).start();
        started.add(p);
        // Closing standard input after the answers makes any further question read end of input.
        p.getOutputStream().write(answers.getBytes());
        p.getOutputStream().close();
        return p;
    }
}
