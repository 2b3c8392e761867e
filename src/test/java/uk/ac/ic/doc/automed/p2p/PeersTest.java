/*
 * Runs the peer-to-peer system end to end. The directory tables are created by one child process,
 * then the directory service and the registry each run in a child JVM of their own. Two peers in
 * this JVM then join those servers: the data peer publishes a schema and answers queries, and the
 * mediator asks questions. Setup must finish in this order because each peer has to reach the
 * JOINED_GLOBAL state, which needs the servers already answering on their ports.
 */
package uk.ac.ic.doc.automed.p2p;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import basic.DefineRepository;
import uk.ac.ic.doc.automed.DSRConfiguration;
import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.automed.p2p.communication.CommunicationException;
import uk.ac.ic.doc.automed.p2p.directory.P2PDirectory;
import uk.ac.ic.doc.automed.p2p.directory.P2PDirectoryRepository;
import uk.ac.ic.doc.automed.p2p.directory.PeerDescription;
import uk.ac.ic.doc.automed.p2p.directory.SchemaDescription;
import uk.ac.ic.doc.automed.p2p.state.PeerStateHandler;
import uk.ac.ic.doc.automed.p2p.tree.Root;
import uk.ac.ic.doc.automed.p2p.util.Util;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * J05's servers from their mains (the directory tables, the directory service and this machine's
 * registry, each in a process of its own), and two peers of this JVM that join them: a data peer
 * that publishes a schema and answers queries, and a mediator that asks. All on 127.0.0.1, on
 * free ports written into the tests' settings.
 */
class PeersTest {

    /**
     * Both child processes are destroyed in the teardown; either one is null if setup failed
     * before it started.
     */
    private static Process directory, registry;

    private static AutoMedPeer dataPeer, mediator;

    /**
     * Kept so the timeout test can write to the registry directly.
     */
    private static int registryPort;

    /**
     * This is read when the class loads, before setup switches the configuration, so it holds the
     * name that was in force before.
     */
    private static String settings = DSRConfiguration.getDefaultConfigFileName();

    @BeforeAll
    static void serversAndTwoPeers() throws Exception {
        // The returned array gives the directory port first and the registry port second.
        int[] ports = Programs.peerSettings("test", "automed_test_p2p_directory", 2000);
        int directoryPort = ports[0];
        registryPort = ports[1];
        Programs.Result tables = Programs.run(P2PDirectoryRepository.class);
        // The child's output is the failure message, so a non-zero exit shows why the tables were
        // not made.
        assertEquals(0, tables.exitCode, tables.output);
        // The directory and the registry must be answering before any peer tries to join.
        directory = start(P2PDirectory.class, directoryPort);
        registry = start(P2PRegistry.class, registryPort);

        File repository = Programs.repositorySettings("p2p_repository.cfg", "automed_test_p2p_mdr", "automed_test_p2p_str");
        // The repository is defined in a child process from its own settings file before this JVM
        // switches to it.
        assertEquals(0, Programs.run(DefineRepository.class, "-c", repository.getPath()).exitCode);
        DSRConfiguration.setDefaultConfigFileName(repository.getPath());
        // Models are reloaded after the switch so the peers and schemas use the new repository.
        Model.reloadModels();
        dataPeer = join("pd");
        mediator = join("pm");
    }

    private static AutoMedPeer join(String name) throws Exception {
        // Each peer goes through authentication setup, authentication and then messaging setup,
        // and only after that is it expected to have joined globally.
        AutoMedPeer peer = new AutoMedPeer(name, new PeerStateHandler());
        peer.initAuthentication();
        peer.authenticate();
        peer.initMessagingPeer();
        assertEquals(PeerStateHandler.STATE_JOINED_GLOBAL, peer.getPeerState());
        return peer;
    }

    @AfterAll
    static void stop() {
        // Every reference is checked for null because setup may have stopped partway; the peers
        // close before the servers they talk to are destroyed.
        if (dataPeer != null)
            dataPeer.close();
        if (mediator != null)
            mediator.close();
        if (directory != null)
            directory.destroy();
        if (registry != null)
            registry.destroy();
        DSRConfiguration.setDefaultConfigFileName(settings);
    }

    @Test
    void theDirectoryListsAPublishedSchemaWithItsPeerAndTree() throws Exception {
        // The published schema holds one HDM node, staff, in the repository of this JVM.
        Schema s = Schema.createSchema("uni_s1");
        s.createSchemaObject(Model.getModel("hdm").getConstruct("node"), new Object[] {"staff"});
        new SchemaPublisher(dataPeer).publishSchema("uni_s1", "schema uni_s1 from pd");

        // Every question goes through the mediator, so each answer has passed through the
        // directory rather than being read locally.
        MessageHandler asker = mediator.getMessageHandler();
        // The expected list holds one description that gives only the schema name.
        assertEquals(List.of(new SchemaDescription("uni_s1", null, null)), asker.getAllPublicSchemas());
        List peers = asker.getPeersImplementing("uni_s1");
        assertEquals(List.of(new PeerDescription("pd", null)), peers);
        // The data peer is listed with the loopback address as its URL.
        assertEquals("127.0.0.1", ((PeerDescription) peers.get(0)).getURL());
        // The schema tree comes back keyed by "0", and its root must name Schema as its only main
        // class.
        assertEquals(List.of(Schema.class), ((Root) asker.getPublicSchema("uni_s1").get("0")).getMainClasses());
        // Asking for a schema that was never published must end in an UnsuccessfulReplyException.
        assertThrows(UnsuccessfulReplyException.class, () -> asker.getPublicSchema("no_such_schema"));
    }

    @Test
    void aQueryReachesThePeerThroughTheRegistryAndItsAnswerComesBack() throws Exception {
        // The data peer runs the comprehension: of 1, 2 and 3 only 2 and 3 pass x > 1, which gives
        // {2,20} and {3,30}.
        QueryResultDescription rows = mediator.getMessageHandler().requestQuery("pd", "127.0.0.1", "uni_s1",
                "[{x, x * 10} | x <- [1, 2, 3]; x > 1]");
        // Spaces are removed before comparing, so only the values and their order matter.
        assertEquals("[{2,20},{3,30}]", rows.getResult().toString().replace(" ", ""));
        // A query cut off after the generator arrow cannot be evaluated, and the failure must come
        // back to the mediator as a FailReplyException.
        FailReplyException e = assertThrows(FailReplyException.class,
                () -> mediator.getMessageHandler().requestQuery("pd", "127.0.0.1", "uni_s1", "[x | x <- "));
        assertTrue(e.getMessage().contains("Failed to evaluate the query"), e.getMessage());
    }

    @Test
    @Timeout(60)
    void aRequestToAPeerThatStoppedWithoutLeavingTheRegistryTimesOut() throws Exception {
        // Registers a peer named gone on a free port where nothing listens, so the registry holds
        // an address that never answers.
        mediator.getMessagingHelper().doSimpleAnonymousRequest(Util.getRegisterRequest("gone", Programs.freePort()),
                "127.0.0.1", registryPort);
        CommunicationException e = assertThrows(CommunicationException.class,
                () -> mediator.requestQuery("127.0.0.1", "gone", "uni_s1", "[1]"));
        // The failure may be reported either as a timeout or as a UDP error, so both message
        // openings are accepted.
        assertTrue(e.getMessage().startsWith("Timed out") || e.getMessage().startsWith("Error executing UDP"), e.getMessage());
    }

    /** Starts the main in a JVM of its own, as ./run does, and waits until it answers on its UDP port. */
    private static Process start(Class main, int port) throws Exception {
        // The child uses the same java binary and classpath, with user.home set to the test home,
        // and its output goes to target under the class's simple name.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + Programs.home().getAbsolutePath(), "-cp", System.getProperty("java.class.path"),
                main.getName()).redirectErrorStream(true)
                .redirectOutput(new File("target", main.getSimpleName() + ".log")).start();
        // A port request for the name nobody is used only as a probe; any reply at all means the
        // server is up.
        byte[] ask = Util.getMessageBytes(Util.getPortRequest("nobody"));
        try (DatagramSocket s = new DatagramSocket()) {
            // 100 attempts with a 300 ms wait each gives the server about 30 seconds to start.
            s.setSoTimeout(300);
            for (int i = 0; i < 100; i++) {
                s.send(new DatagramPacket(ask, ask.length, InetAddress.getLoopbackAddress(), port));
                try {
                    // The 65536-byte buffer is large enough for any UDP datagram.
                    s.receive(new DatagramPacket(new byte[65536], 65536));
                    return p;
                } catch (SocketTimeoutException notYet) {
                }
            }
        }
        // A server that never answered is killed before the failure is raised, so it does not keep
        // its port.
        p.destroy();
        throw new AssertionError(main.getName() + " does not answer on port " + port);
    }
}
