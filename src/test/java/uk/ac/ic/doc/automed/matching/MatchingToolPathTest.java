/*
 * Checks the matching and integration path on two PostgreSQL schemas wrapped once for the whole
 * class. The setup points the default configuration at a repository made for these tests, and the
 * teardown restores the configuration that was there before. The matching tests feed the same
 * table elements through the modules, a DegreeCombinator and a BidirectionalMap. Two tests hand
 * the resulting relationships, or none at all, to an SQLIntegrator and inspect the schema names it
 * leaves. Every test shares the two static schemas, so each one must leave them usable for the
 * next.
 */
package uk.ac.ic.doc.automed.matching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import basic.DefineRepository;
import uk.ac.ic.doc.automed.DSRConfiguration;
import uk.ac.ic.doc.automed.MDR;
import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.automed.STR;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;
import uk.ac.ic.doc.automed.matching.modules.bidirectionalmap.CheckExistenceModule;
import uk.ac.ic.doc.automed.matching.modules.bidirectionalmap.ElementNameModule;
import uk.ac.ic.doc.automed.matching.modules.bidirectionalmap.NumberInstancesModule;
import uk.ac.ic.doc.automed.matching.modules.bidirectionalmap.PrecisionModule;
import uk.ac.ic.doc.automed.matching.relationships.Equivalence;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.automed.wrappers.HDMWrapperFactory;
import uk.ac.ic.doc.automed.wrappers.PostgresWrapperFactory;

/**
 * The path the editor's MatchingTool takes, from its calls: the tables of two wrapped PostgreSQL
 * schemas (databases match_a and match_b, data/match.sql) are matched, the relationships found
 * are taken as validated and SQLIntegrator merges the schemas; each module family's name module
 * on the same tables; a pair found twice with different relationships.
 */
class MatchingToolPathTest {

    /**
     * Holds the configuration file name that was in force before setup, so the teardown can put it
     * back.
     */
    private static String settings;
    /**
     * Both schemas are created once in setup and shared by every test.
     */
    private static Schema a, b;

    @BeforeAll
    static void repositoriesAndSchemas() throws Exception {
        // The repository settings file names its own MDR and STR databases, so these tests do not
        // touch the default repository.
        String cfg = Programs.repositorySettings("match2_repository.cfg", "automed_test_match2_mdr",
                "automed_test_match2_str").getPath();
        // The old name must be read before it is replaced on the next line, or the teardown would
        // restore the test file.
        settings = DSRConfiguration.getDefaultConfigFileName();
        DSRConfiguration.setDefaultConfigFileName(cfg);
        DefineRepository.initialiseRepository(MDR.getDataSourceName());
        DefineRepository.initialiseRepository(STR.getDataSourceName());
        // Models are reloaded so that they come from the repository just initialised rather than
        // from the earlier one.
        Model.reloadModels();
        // A wrapper factory for HDM is built before any wrapping happens; the code does nothing
        // else with it.
        new HDMWrapperFactory();
        a = wrap("match_a");
        b = wrap("match_b");
    }

    @AfterAll
    static void defaultSettings() {
        DSRConfiguration.setDefaultConfigFileName(settings);
        Model.reloadModels();
    }

    /** AutoMedInANutshell.wrapTest's calls, on database <code>db</code>. */
    static Schema wrap(String db) throws Exception {
        PostgresWrapperFactory f = new PostgresWrapperFactory();
        // The three feature values are set one after another, exactly as the wrapTest calls do.
        f.setFeatures(2);
        f.setFeatures(4);
        f.setFeatures(16);
        AutoMedWrapper w = AutoMedWrapper.selectNewAutoMedWrapper("demo", "<password>", null, "org.postgresql.Driver",
                "jdbc:postgresql://localhost/" + db, db + "_src", f);
        // Any schema of the source name left in the repository is retracted first, so that
        // getSchema can create it again.
        Schema.retract(db + "_src");
        w.getSchema(db + "_src");
        // The returned schema is named after the database, which is why the renaming test expects
        // the prefix match_b_.
        return f.createAutoMedSchema(w, db);
    }

    @Test
    void tablesOfTheSameNameAreEquivalentAndTheIntegratorMergesTheSchemas() throws Exception {
        // The same element arrays go to every module, the filter and the combinator, so all of
        // them score one set of pairs.
        SchemaElement[] t1 = SchemaElement.getSchemaElements(a, 1, false);
        SchemaElement[] t2 = SchemaElement.getSchemaElements(b, 1, false);
        NumberInstancesModule instances = new NumberInstancesModule(t1, t2);
        PrecisionModule precision = new PrecisionModule(t1, t2);
        CheckExistenceModule existence = new CheckExistenceModule(t1, t2);
        Filter filter = new Filter(t1, t2);
        filter.addModule(instances);
        filter.addModule(precision);
        filter.addModule(existence);
        filter.addModule(new ElementNameModule(t1, t2));
        // The combinator starts from every pair the filter kept; the three setters give it the
        // module objects the filter already ran.
        DegreeCombinator combinator = new DegreeCombinator(filter.getAllPairs());
        combinator.setNumberInstancesModule(instances);
        combinator.setExistenceModule(existence);
        combinator.setPrecisionModule(precision);
        // The same three thresholds are used in every test of this class.
        SchemaElementPairRelationship[] rels = combinator.getRelationships(new BidirectionalMap(0.85, 0.3, 0.15));
        for (int i = 0; i < rels.length; i++) {
            System.out.println(rels[i]);
        }
        // Four relationships must come out; printing them first lets a failing count be read in
        // the output.
        assertEquals(4, rels.length);
        for (int i = 0; i < rels.length; i++) {
            // Only the staff-to-staff pair may be an Equivalence, and every other pair must map to
            // some other relationship.
            if (alike(rels[i])) {
                assertEquals(Equivalence.INSTANCE, rels[i].getRelationship(), rels[i].toString());
            } else {
                assertNotEquals(Equivalence.INSTANCE, rels[i].getRelationship(), rels[i].toString());
            }
        }
        // The integrator steps run in a fixed order: naming conflicts, then the merge, then
        // structural conflicts.
        SQLIntegrator integrator = new SQLIntegrator();
        integrator.setSchemas(new Schema[] {a, b});
        integrator.setRelationships(rels);
        integrator.resolveNamingConflicts();
        integrator.mergeSchemas();
        integrator.resolveStructuralConflicts();
        // After mergeSchemas the merged schema is read from the first slot of the array.
        Schema merged = integrator.getSchemas()[0];
        for (String t : new String[] {"staff", "project", "vehicle"}) {
            // The check wants a scheme that starts with the table name followed by a comma, which
            // a bare <<staff>> would not match.
            assertTrue(merged.getAllSchemeNamesString().contains("<<" + t + ","), t);
        }
    }

    @Test
    void aTableNamedAsOneOfTheOtherSchemaThatItDoesNotMatchIsRenamed() throws Exception {
        // No relationships are given, so nothing marks the two staff tables as equivalent.
        SQLIntegrator integrator = new SQLIntegrator();
        integrator.setSchemas(new Schema[] {a, b});
        integrator.setRelationships(new SchemaElementPairRelationship[0]);
        integrator.resolveNamingConflicts();
        // The staff table of schema b must come out renamed with that schema's name as a prefix;
        // the full name list is the failure message.
        assertTrue(integrator.getSchemas()[1].getAllSchemeNamesString().contains("<<match_b_staff>>"),
                integrator.getSchemas()[1].getAllSchemeNamesString());
    }

    /** @return whether both elements of the pair are the tables staff */
    private static boolean alike(SchemaElementPair p) {
        // Pairs are compared through the toString form of each element, not by object identity.
        return p.getFirstElement().toString().equals("<<staff>>") && p.getSecondElement().toString().equals("<<staff>>");
    }

    @Test
    void eachModuleFamilyFindsEquivalenceOnlyBetweenLikeNamedTables() throws Exception {
        SchemaElement[] t1 = SchemaElement.getSchemaElements(a, 1, false);
        SchemaElement[] t2 = SchemaElement.getSchemaElements(b, 1, false);
        // The four classes share a simple name but come from four packages, so each must be named
        // in full except the imported one.
        AbstractModule[] families = {new ElementNameModule(t1, t2),
            new uk.ac.ic.doc.automed.matching.modules.intervals.ElementNameModule(t1, t2),
            new uk.ac.ic.doc.automed.matching.modules.probability.binary.ElementNameModule(t1, t2),
            new uk.ac.ic.doc.automed.matching.modules.probability.senary.ElementNameModule(t1, t2)};
        BidirectionalMap map = new BidirectionalMap(0.85, 0.3, 0.15);
        for (int m = 0; m < families.length; m++) {
            // Each family works out its bidirectional degrees on its own, without a filter or
            // combinator.
            SimilarSchemaElementPair[] d = families[m].getBidirectionalDegrees();
            assertEquals(4, d.length, families[m].getClass().getName());
            for (int i = 0; i < d.length; i++) {
                // The map must give Equivalence exactly when the pair is staff to staff, both ways
                // round of this condition.
                assertEquals(alike(d[i]), map.getRelationship(d[i].getDegree()) == Equivalence.INSTANCE,
                        families[m].getClass().getName() + " " + d[i]);
            }
        }
    }

    @Test
    void aPairFoundAgainWithAnotherRelationshipIsAConflict() throws Exception {
        SchemaElement[] t1 = SchemaElement.getSchemaElements(a, 1, false);
        SchemaElement[] t2 = SchemaElement.getSchemaElements(b, 1, false);
        // The second pair has the two elements swapped and opposite degrees (1.0, 1.0 against 0.0,
        // 0.0), and the combinator must treat it as the same pair found again.
        DegreeCombinator combinator = new DegreeCombinator(new SimilarSchemaElementPair[] {
            new SimilarSchemaElementPair(t1[0], t2[0], new BidirectionalDegree(1.0, 1.0)),
            new SimilarSchemaElementPair(t2[0], t1[0], new BidirectionalDegree(0.0, 0.0))});
        assertThrows(RelationshipConflictException.class,
                () -> combinator.getRelationships(new BidirectionalMap(0.85, 0.3, 0.15)));
    }

    @Test
    void patternsCountTheDistinctInstances() throws Exception {
        // This call differs from the table calls in both arguments and returns five elements for
        // schema a.
        SchemaElement[] c = SchemaElement.getSchemaElements(a, 2, true);
        assertEquals(5, c.length);
        for (int i = 0; i < c.length; i++) {
            // The distinct count must equal the size of a HashSet of the instances, so duplicates
            // are counted once by their equals.
            assertEquals(new HashSet<>(Arrays.asList(c[i].getInstances())).size(), c[i].getNumOfDistinctInstances(), c[i].toString());
        }
    }
}
