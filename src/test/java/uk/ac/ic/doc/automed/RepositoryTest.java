/*
 * Tests the schema repository (STR) and the model repository (MDR) against databases emptied
 * before each test. The settings point at the test databases, both repositories are reinitialised,
 * and the models are reloaded. One test runs STRMethodTest as a program and checks its exit code
 * and printed lines. The others call STR and Model directly and check id and name uniqueness, what
 * removal takes with it, a reset, and the exception types for bad settings.
 */
package uk.ac.ic.doc.automed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import basic.DefineRepository;
import uk.ac.ic.doc.automed.reps.Model;

/** The STR and MDR rows under their ids, on repositories recreated for each test. */
class RepositoryTest {

    /**
     * Order matters: the settings come first so getDataSourceName resolves the test databases,
     * then both repositories are emptied, and reloadModels runs last so models are read from the
     * new repository, not kept from an earlier test.
     */
    @BeforeEach
    void recreateRepositories() throws Exception {
        Programs.repositorySettings();
        DefineRepository.initialiseRepository(MDR.getDataSourceName());
        DefineRepository.initialiseRepository(STR.getDataSourceName());
        Model.reloadModels();
    }

    @Test
    void strMethodTestRunsAgainstAFreshRepository() throws Exception {
        // The output is the assertion message, so a non-zero exit shows what the program printed.
        Programs.Result r = Programs.run(STRMethodTest.class);
        assertEquals(0, r.exitCode, r.output);
        // Each line is matched as a substring, so order and extra output don't matter; the
        // NotFoundException line is expected as printed text in a run that still exits 0.
        for (String line : new String[] {"createSchema() returns 1", "getSchemaByName() returns 1",
                "NotFoundException: No schema named s7", "getSchemaType(1) returns 2", "names[0]: s3", "sids[0]: 1",
                "createProtocol() returns 1", "getProtocolName(1) returns HTML", "names[0]: HTML"}) {
            assertTrue(r.output.contains(line), line + " in\n" + r.output);
        }
    }

    @Test
    void idsAreUniqueAndNamesTooWhereTheyKeyAnObject() throws Exception {
        int a = STR.createSchema("a", 1, -1);
        int b = STR.createSchema("b", 3, -1);
        assertNotEquals(a, b);
        // The same object name x under two schemas still gets two object ids, since the name is
        // only unique within its schema.
        assertNotEquals(STR.createSchemaObject(a, 1, "x"), STR.createSchemaObject(b, 1, "x"));
        // Reusing schema name a, like reusing model name m below, must fail with
        // IntegrityException.
        assertThrows(IntegrityException.class, () -> STR.createSchema("a", 1, -1));
        assertNotEquals(Model.createModel("m").getMID(), Model.createModel("n").getMID());
        assertThrows(IntegrityException.class, () -> Model.createModel("m"));
    }

    @Test
    void removingASchemaRemovesWhatHangsOnIt() throws Exception {
        int s1 = STR.createSchema("s1", 1, -1);
        int s2 = STR.createSchema("s2", 1, -1);
        // s1 gets node n and edge e, and a scheme entry links e to n, so getSchemeOBIDList(node)
        // lists the edge.
        int node = STR.createSchemaObject(s1, 1, "n");
        int edge = STR.createSchemaObject(s1, 2, "e");
        STR.createScheme(edge, 1, node);
        assertArrayEquals(new int[] {edge}, STR.getSchemeOBIDList(node));
        // n cannot be removed while the edge refers to it through the scheme.
        assertThrows(IntegrityException.class, () -> STR.removeSchemaObject(node));
        STR.createTransformation("add", -1, edge, s1, s2, "[x | x <- <<n>>]", null);
        // A second transformation, deleting e from s1 to s2, is refused with IntegrityException.
        assertThrows(IntegrityException.class, () -> STR.createTransformation("del", edge, -1, s1, s2, "", null));
        // getTranFromSchema(s2) lists the schemas with a transformation into s2, here only s1.
        assertArrayEquals(new int[] {s1}, STR.getTranFromSchema(s2));

        // Removing s1 also drops its transformation to s2 and its objects: node's schema can no
        // longer be looked up, and removing s1 again gives NotFoundException.
        STR.removeSchema(s1);
        assertEquals(0, STR.getTranFromSchema(s2).length);
        assertThrows(NotFoundException.class, () -> STR.getSchemaObjectSID(node));
        assertThrows(NotFoundException.class, () -> STR.removeSchema(s1));
    }

    @Test
    void aDroppedRepositoryIsEmpty() throws Exception {
        // Protocol, schema and access-method rows are written, then the repository is
        // reinitialised mid-test; afterwards none remain and schema ids start again at 1.
        STR.createProtocol("jdbc");
        STR.createAccessMethod(STR.createSchema("s", 3, -1), "url", 1, "driver", "u", "p", "w", 0);
        DefineRepository.initialiseRepository(STR.getDataSourceName());
        assertEquals(0, STR.getSchemaSIDs().length);
        assertEquals(0, STR.getAllProtocols().length);
        assertEquals(1, STR.createSchema("s", 3, -1));
    }

    @Test
    void missingSettingsOrDataSourceGiveDSRException() {
        // No data source named HDM is configured, so asking for its connection fails with
        // DSRException.
        assertThrows(DSRException.class, () -> DSR.getDataSourceConnection("HDM"));
        String settings = DSRConfiguration.getDefaultConfigFileName();
        // The configuration points at a file that doesn't exist, so MDR cannot read its data
        // source name; finally restores the old file name so later tests still find their
        // settings.
        DSRConfiguration.setDefaultConfigFileName(new String[] {"-d", "0.1", "-c", new File("no_such.cfg").getPath()});
        try {
            assertThrows(DSRException.class, MDR::getDataSourceName);
        } finally {
            DSRConfiguration.setDefaultConfigFileName(settings);
        }
    }
}
