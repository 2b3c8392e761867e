/*
 * Builds the example repositories once before the tests and restores this JVM's repository
 * settings afterwards, then checks schema evolution and GAV reformulation on the schemas those
 * repositories hold. The evolution tests apply transformations to evo_s1, extract the pathway
 * between two schemas and replay it on a duplicate. The reformulation tests rewrite an ASG in
 * place and collect, through the schemes walker, the schema:scheme pairs it reaches.
 */
package uk.ac.evmerel.dcs.automed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.ac.evmerel.dcs.automed.evolution.EvolutionUtility;
import uk.ac.evmerel.dcs.automed.evolution.schemaModelEvolution.SMEvolution;
import uk.ac.evmerel.dcs.automed.evolution.schemaModelEvolution.SMEvolutionException;
import uk.ac.evmerel.dcs.automed.evolution2.schemaEvolution.ExtensionalSchemaEvolution;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.SchemeInfo;
import uk.ac.evmerel.dcs.automed.qproc.reformulate.GAVQueryReformulationProvider;
import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.Transformation;

/**
 * J22 (schema evolution) and J23 (GAV reformulation) on the schemas data/dw/schemas.jsh makes:
 * s1, s2, s3 with pathways to s1sp, s2sp, s3sp, and evo_s1.
 */
class PathwayProgramsTest {

    @BeforeAll
    static void schemas() throws Exception {
        // Runs once for the class, since every test reads the schemas the script makes; it also
        // points this JVM's repository settings at them.
        Examples.repositoriesWith("data/dw/schemas.jsh");
    }

    @AfterAll
    static void settings() {
        // Puts back the settings that repositoriesWith replaced, so later test classes in this JVM
        // use their own repository.
        Examples.restore();
    }

    @Test
    void evolutionMainsDuplicateEvoS1() throws Exception {
        Programs.Result r = Programs.run(EvolutionUtility.class);
        assertEquals(0, r.exitCode, r.output);
        assertEquals("starting Util main1 \nfinishing Util main2\n", r.output);
        r = Programs.run(ExtensionalSchemaEvolution.class);
        assertEquals("Schema tempDupSchema:\n  node <<staff>>\n  node <<dept>>\n  node <<name>>\n  edge <<_,staff,name>>\n"
                + "  edge <<worksin,staff,dept>>\n", r.output);
        // Reloads the models so this JVM can find by name the schema the program made.
        Model.reloadModels();
        assertEquals(Schema.getSchema("evo_s1").getAllSchemeNamesString(),
                Schema.getSchema("evo_s1_dup1").getAllSchemeNamesString());
    }

    @Test
    void anEvolutionStepKeepsThePathway() throws Exception {
        Schema s1 = Schema.getSchema("evo_s1");
        Schema s = s1.applyAddTransformation(Model.getModel("hdm").getConstruct("node"), new Object[] {"person"},
                "<<staff>>", null);
        s = s.applyRenameTransformation(s.getSchemaObject("<<dept>>"), new Object[] {"unit"});
        s = s.applyDeleteTransformation(s.getSchemaObject("<<person>>"), "<<staff>>", null);
        s = s.applyExtendTransformation(Model.getModel("hdm").getConstruct("node"), new Object[] {"room"},
                "Range Void Any", null);
        s = s.applyContractTransformation(s.getSchemaObject("<<_,staff,name>>"), "Range Void Any", null);
        // A pathway of five steps: add person, rename dept to unit, delete person, extend with
        // room, contract the staff-name edge.
        Transformation[] steps = EvolutionUtility.getTransformations(s1, s);

        Schema copy = EvolutionUtility.duplicateSchema(s1, "evo_s1_copy");
        // Replaying the pathway on a fresh duplicate must reach the same schemes, and extracting
        // it again must give the same actions and functions in the same order.
        Schema evolved = EvolutionUtility.applyPathway(steps, copy);
        assertEquals(s.getAllSchemeNamesString(), evolved.getAllSchemeNamesString());
        Transformation[] again = EvolutionUtility.getTransformations(copy, evolved);
        assertEquals(steps.length, again.length);
        for (int i = 0; i < steps.length; i++) {
            assertEquals(steps[i].getActionName(), again[i].getActionName());
            assertEquals(steps[i].getFunction(), again[i].getFunction());
        }

        // the hook of the step's action is called; an ident step cannot be replayed
        List<String> hooks = new ArrayList<>();
        // Runs the evolution over the first step only, from s1 to that add step's target schema,
        // so only the add hook fires.
        new SMEvolution(1, true, s1, steps[0].getSchemas()[1]) {
            public void processRenameTransformation(Transformation t) { hooks.add("ren"); }
            public void processAddTransformation(Transformation t) { hooks.add("add"); }
            public void processDeleteTransformation(Transformation t) { hooks.add("del"); }
            public void processExtendTransformation(Transformation t) { hooks.add("ext"); }
            public void processContractTransformation(Transformation t) { hooks.add("con"); }
        }.processEvolution();
        assertEquals(List.of("add"), hooks);
        Schema same = EvolutionUtility.duplicateSchema(s1, "evo_s1_same");
        // An ident step from s1 to a duplicate of itself; applyPathway refuses any pathway that
        // holds one, with this message.
        Transformation[] ident = {Transformation.getTransformation(s1, s1.applyIdentTransformation(same))};
        assertEquals("Cannot apply pathway, contains ident transformation.",
                assertThrows(Exception.class, () -> EvolutionUtility.applyPathway(ident, copy)).getMessage());
    }

    @Test
    void theDescendantsOfAConstructFollowAnExtendStep() throws Exception {
        Schema s1 = Schema.getSchema("evo_s1");
        Construct node = Model.getModel("hdm").getConstruct("node");
        // room is extended with a range over <<staff>>, office is added from <<room>> and desk
        // from <<staff>>, so all three descend from staff, which counts as its own descendant.
        Schema s = s1.applyExtendTransformation(node, new Object[] {"room"}, "Range <<staff>> Any", null);
        s = s.applyAddTransformation(node, new Object[] {"office"}, "<<room>>", null);
        s = s.applyAddTransformation(node, new Object[] {"desk"}, "<<staff>>", null);
        assertEquals(new TreeSet<>(List.of("<<staff>>", "<<room>>", "<<office>>", "<<desk>>")), new TreeSet<>(
                uk.ac.evmerel.dcs.automed.evolution.schemaModelEvolution.ExtensionalSchemaEvolution.searchDescendants(
                        "<<staff>>", s1, s)));
    }

    @Test
    void gavMainFindsEveryConstructOfTheQueriedSchema() throws Exception {
        Programs.Result r = Programs.run(GAVQueryReformulationProvider.class);
        assertEquals(0, r.exitCode, r.output);
        // With a limit of -1, split keeps a trailing empty piece, so the number of pieces less one
        // is the exact count of occurrences, here 4.
        assertEquals(4, r.output.split("---Non-final constructs in GAV View Map----\nAll constructs found.\n", -1).length - 1,
                r.output);
    }

    @Test
    void aQueryOnS1spIsReformulatedToS1sObjects() throws Exception {
        // A union over s1sp: each department paired with the names of its member persons, plus
        // each office paired with 'x'.
        ASG q = new ASG("[{d,n}|{p,n}<-<<_,person,name>>;{d,p}<-<<member,dept,person>>] ++ [{o,'x'}|o<-<<office>>]");
        // reformulate rewrites q in place; the result is read back from q.
        new GAVQueryReformulationProvider(Schema.getSchema("s1sp"), new Schema[] {Schema.getSchema("s1")})
                .reformulate(q, new QueryProcessorConfiguration());
        TreeSet<String> schemes = new TreeSet<>();
        schemes(q.root(), schemes);
        assertEquals("[s1:<<_,staff,name>>, s1:<<worksin,staff,dept>>]", schemes.toString());
        for (String scheme : schemes) {
            // substring(3) strips the "s1:" prefix so that s1 is asked about the bare scheme.
            assertTrue(Schema.getSchema("s1").contains(scheme.substring(3)), scheme);
        }
        // person is staff, a member edge the inverse of a worksin one, and of offices nothing is known
        assertEquals("( (++) [{d ,n }|{p ,n }<-s1:<<_,staff,name>> ; {d ,p }<-[{d ,p }|{p ,d }<-s1:<<worksin,staff,dept>> ] ] "
                + "[{o ,'x' }|o<-Void ] )", q.toStringOBID().trim());
    }

    @Test
    void aQueryIsReformulatedOverPathwaysThatForkAtTwoSchemasOfOneStep() throws Exception {
        // evo_s1 forks into a and c by two add steps, and each of these forks again into two
        // targets, so the four pathways share their first schemas.
        Construct node = Model.getModel("hdm").getConstruct("node");
        Schema s = Schema.getSchema("evo_s1");
        Schema a = s.applyAddTransformation(node, new Object[] {"a"}, "<<staff>>", null);
        Schema c = s.applyAddTransformation(node, new Object[] {"c"}, "<<staff>>", null);
        Schema[] targets = {a.applyAddTransformation(node, new Object[] {"b1"}, "<<staff>>", null),
            a.applyAddTransformation(node, new Object[] {"b2"}, "<<staff>>", null),
            c.applyAddTransformation(node, new Object[] {"d1"}, "<<staff>>", null),
            c.applyAddTransformation(node, new Object[] {"d2"}, "<<staff>>", null)};
        ASG q = new ASG("<<staff>>");
        new GAVQueryReformulationProvider(s, targets).reformulate(q, new QueryProcessorConfiguration());
        TreeSet<String> schemes = new TreeSet<>(), want = new TreeSet<>();
        schemes(q.root(), schemes);
        for (Schema t : targets) {
            want.add(t.getName() + ":<<staff>>");
        }
        // <<staff>> must be reached in each of the four targets.
        assertEquals(want, schemes);
    }

    /**
     * Walks the ASG cell tree depth first through left and right children, adding schema:scheme
     * for each scheme cell; a null child ends that branch.
     */
    private static void schemes(Cell c, TreeSet<String> schemes) {
        if (c == null) {
            return;
        }
        if (c.isScheme()) {
            SchemeInfo si = (SchemeInfo) c.data();
            schemes.add(si.getSchemaName() + ":" + si.getScheme());
        }
        schemes(c.l(), schemes);
        schemes(c.r(), schemes);
    }
}
