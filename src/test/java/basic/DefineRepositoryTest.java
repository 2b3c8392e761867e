/*
 * Runs DefineRepository as a separate program and checks it end to end. It first checks the help
 * text and the failure on an unreadable configuration, then runs the program twice. Finally it
 * reloads the models in this JVM and reads the HDM model's constructs, edge scheme and types back
 * from the repository.
 */
package basic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import uk.ac.ic.doc.automed.MDR;
import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.automed.reps.ConstructScheme;
import uk.ac.ic.doc.automed.reps.Model;

/** DefineRepository recreates both repositories and defines the HDM model in them. */
class DefineRepositoryTest {

    @Test
    void recreatesRepositoriesWithTheHdmModel() throws Exception {
        Programs.repositorySettings();
        assertTrue(Programs.run(DefineRepository.class, "-h").output.startsWith("Usage:"));
        Programs.Result missing = Programs.run(DefineRepository.class, "-c", "no_such.cfg");
        assertTrue(missing.output.contains("DSRException: Cannot read"), missing.output);

        // The second pass runs over repositories the first pass made, so it shows that recreating
        // them still exits with 0 and prints the same lines with no exception.
        for (int run = 0; run < 2; run++) {
            Programs.Result r = Programs.run(DefineRepository.class);
            assertEquals(0, r.exitCode, r.output);
            // The expected text keeps the program's own spelling "Intialising", so this check
            // fails if that output line is reworded.
            assertTrue(r.output.contains("Repository automed_test_mdr initialised\nRepository automed_test_str "
                    + "initialised\nIntialising HDM model..."), r.output);
            assertFalse(r.output.contains("Exception"), r.output);
        }

        // read back by this JVM's MDR, which has seen none of it
        Model.reloadModels();
        Model hdm = Model.getModel("hdm");
        // The two arrays are parallel: the construct named names[i] must report construct class
        // classes[i].
        int[] classes = {1, 3, 4};
        String[] names = {"node", "edge", "constraint"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(classes[i], hdm.getConstruct(names[i]).getConstructClass());
        }
        // The edge construct's scheme is checked by the type of its first three parts, in order.
        ConstructScheme[] edge = hdm.getConstruct("edge").getScheme();
        assertArrayEquals(new int[] {3, 2, 2}, new int[] {edge[0].getSchemeType(), edge[1].getSchemeType(),
                edge[2].getSchemeType()});
        // Counts the types the MDR holds under the HDM model's id, so an extra or missing type
        // definition fails here.
        assertEquals(7, MDR.getAllTypes(hdm.getMID()).size());
    }
}
