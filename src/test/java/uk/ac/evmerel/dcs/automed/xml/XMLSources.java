package uk.ac.evmerel.dcs.automed.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

import basic.DefineRepository;
import uk.ac.ic.doc.automed.DSRConfiguration;
import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Protocol;

/**
 * What the XML jobs need: repositories of their own, named in the settings the mains read, and
 * files.example (this machine, as setup.sh makes it) serving data/files.example. setup.sh also
 * makes /C:/experiments, where the experiments read their documents, the shipped data/experiments.
 */
final class XMLSources {

    private static HttpServer server;
    private static String settings;

    private XMLSources() {
    }

    static void open(String tag) throws Exception {
        File cfg = Programs.repositorySettings("data_source_repository.cfg", "automed_test_" + tag + "_mdr",
                "automed_test_" + tag + "_str");
        // The child JVM's home is the tests' home, so DefineRepository reads the settings just
        // written.
        assertEquals(0, Programs.run(DefineRepository.class).exitCode);
        // The old default is kept so that close can put it back.
        settings = DSRConfiguration.getDefaultConfigFileName();
        DSRConfiguration.setDefaultConfigFileName(cfg.getPath());
        // The models are reloaded so this JVM reads from the new repository.
        Model.reloadModels();
        // the experiment mains look the protocol up before they load DOMWrapper, which asserts it:
        // a repository that has held a DOM source has it
        Protocol.assertProtocol("dom");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", x -> {
            File f = new File("data/files.example" + x.getRequestURI().getPath());
            byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
            // A length of -1 means no body; a missing file, and also an empty file, send none.
            x.sendResponseHeaders(f.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    static void close() {
        // stop(0) does not wait for exchanges still running.
        server.stop(0);
        DSRConfiguration.setDefaultConfigFileName(settings);
    }
}
