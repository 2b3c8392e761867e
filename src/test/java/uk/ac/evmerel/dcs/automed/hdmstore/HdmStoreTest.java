/*
 * Gives the test its own HDM repositories and store database, created once before the test. The
 * default DSR configuration file is switched to them and restored afterwards. The test builds an
 * HDM schema of two nodes and an edge and registers an access method on a store in that database.
 * It fills the store through HdmStore, checking which adds and deletes are refused, then reads the
 * data back through the wrapper that AutoMedWrapper picks for the access method.
 */
package uk.ac.evmerel.dcs.automed.hdmstore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import basic.DefineRepository;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.DSR;
import uk.ac.ic.doc.automed.DSRConfiguration;
import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.automed.reps.AccessMethod;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Protocol;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.automed.wrappers.DataSourceException;

/**
 * An HDM schema's instances kept in an HDM store (the database of the data source HDM), then
 * read back through the wrapper that AutoMedWrapper opens on the schema's access method.
 */
class HdmStoreTest {

    /**
     * The previous default configuration file name, kept so defaultSettings can put it back.
     */
    private static String settings;

    /**
     * Connection url, user and password for the data source, loaded from
     * data_source_repository.cfg in the working directory.
     */
    private static Properties p = new Properties();

    @BeforeAll
    static void repositoriesAndStoreDatabase() throws Exception {
        try (FileReader in = new FileReader("data_source_repository.cfg")) {
            p.load(in);
        }
        File cfg = Programs.repositorySettings("hdm_repository.cfg", "automed_test_hdm_mdr", "automed_test_hdm_str",
                "HDM", "automed_test_hdm_store");
        // DefineRepository creates the repositories named in the generated settings file and must
        // exit with 0.
        assertEquals(0, Programs.run(DefineRepository.class, "-c", cfg.getPath()).exitCode);
        settings = DSRConfiguration.getDefaultConfigFileName();
        DSRConfiguration.setDefaultConfigFileName(cfg.getPath());
        // Models are reloaded after the switch so that Model.getModel below reads them from the
        // new repository.
        Model.reloadModels();
        // Dropping before creating gives an empty store database on every run, whatever an earlier
        // run left.
        DSR.doDropdbCommand(new String[] {"automed_test_hdm_store"});
        DSR.doCreatedbCommand(new String[] {"automed_test_hdm_store"});
    }

    @AfterAll
    static void defaultSettings() {
        DSRConfiguration.setDefaultConfigFileName(settings);
    }

    @Test
    void storedInstancesAreReadBackThroughTheWrapper() throws Exception {
        Model hdm = Model.getModel("hdm");
        Schema s = Schema.createSchema("staff", true);
        SchemaObject person = s.createSchemaObject(hdm.getConstruct("node"), new Object[] {"person"});
        SchemaObject dept = s.createSchemaObject(hdm.getConstruct("node"), new Object[] {"dept"});
        s.createSchemaObject(hdm.getConstruct("edge"), new Object[] {"worksIn", person, dept});
        // The url names the store database and then the store, separated by a colon.
        AccessMethod am = AccessMethod.createAccessMethod(s, p.getProperty("url") + "automed_test_hdm_store:staffStore",
                Protocol.assertProtocol("hdm"), HdmWrapper.class.getName(), p.getProperty("user"),
                p.getProperty("password"), HdmWrapper.class.getName(), 0);

        HdmStore store = new HdmStore(new Debug(0));
        assertTrue(store.connect());
        // The order matters: connect, then the tables for the schema, then the store, then
        // selecting it for the adds below.
        store.createDBtables("staff");
        assertTrue(store.createHdmStore("staff", "staffStore"));
        assertTrue(store.use("staffStore"));
        // A node's scheme may be given with or without the angle brackets.
        assertTrue(store.addNode("<<person>>", "alice") && store.addNode("person", "bob") && store.addNode("dept", "cs"));
        // Adding the same instance again is refused.
        assertFalse(store.addNode("person", "bob"));
        // An edge to carol is refused because carol was never added as a person.
        assertFalse(store.addEdge(new Edge("<<worksIn,person,dept>>", new String[] {"carol", "cs"})));
        assertTrue(store.addEdge(new Edge("<<worksIn,person,dept>>", new String[] {"alice", "cs"})));
        // The same edge written with spaces in its scheme counts as a duplicate and is refused.
        assertFalse(store.addEdge(new Edge("<<worksIn, person, dept>>", new String[] {"alice", "cs"})));
        // alice is still used by the edge, so deleting her is refused; bob is not, so he goes.
        assertFalse(store.deleteNode("person", "alice"));
        assertTrue(store.deleteNode("person", "bob"));

        AutoMedWrapper w = AutoMedWrapper.getAutoMedWrapper(am);
        assertTrue(w instanceof HdmWrapper);
        // Only alice remains after bob's deletion.
        assertEquals("['alice']", w.executeIQL(new ASG("<<person>>")).toString());
        assertEquals("[{'alice' ,'cs' }]", w.executeIQL(new ASG("staff:<<worksIn,person,dept>>")).toString());
        // A scheme that is not in the schema is a DataSourceException.
        assertThrows(DataSourceException.class, () -> w.executeIQL(new ASG("<<office>>")));
    }
}
