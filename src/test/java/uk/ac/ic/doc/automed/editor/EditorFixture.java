package uk.ac.ic.doc.automed.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;


import basic.DefineRepository;
import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;

/**
 * The repository the editor's tests open, made in a JVM of its own after DefineRepository: HDM
 * schema <code>uni</code> (nodes staff and dept, edge works between them, a constraint on both),
 * <code>uni_1</code> made from it by adding node room, and <code>lone</code>, empty.
 */
public class EditorFixture {

    /** Points the tests' home settings at the editor's own databases, and makes the repository there. */
    static void make() throws Exception {
        // Uses a settings file and databases of the editor's own, so these repositories are kept
        // apart from RepositoryTest's.
        Programs.repositorySettings("data_source_repository.cfg", "automed_test_editor_mdr", "automed_test_editor_str");
        // DefineRepository creates empty repositories in one JVM. main then fills them in another.
        assertEquals(0, Programs.run(DefineRepository.class).exitCode);
        Programs.Result r = Programs.run(EditorFixture.class);
        assertEquals(0, r.exitCode, r.output);
    }

    public static void main(String[] args) throws Exception {
        // The MDR must already hold model hdm with constructs node, edge and constraint.
        Model hdm = Model.getModel("hdm");
        Construct node = hdm.getConstruct("node");
        Schema uni = Schema.createSchema("uni");
        SchemaObject staff = uni.createSchemaObject(node, new Object[] {"staff"});
        SchemaObject dept = uni.createSchemaObject(node, new Object[] {"dept"});
        uni.createSchemaObject(hdm.getConstruct("edge"), new Object[] {"works", staff, dept});
        // A constraint takes its name, then the nodes it constrains.
        uni.createSchemaObject(hdm.getConstruct("constraint"), new Object[] {"mandatory", staff, dept});
        // The new node room makes schema uni_1. Its extent query "[]" is an empty list.
        uni.applyAddTransformation(node, new Object[] {"room"}, "[]", null);
        Schema.createSchema("lone");
    }
}
