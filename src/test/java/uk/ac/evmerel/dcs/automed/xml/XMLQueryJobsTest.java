/*
 * Runs the XML restructuring and wrapping experiments as mains in JVMs of their own, then counts
 * and inspects the query answers they print. XMLSources opens repositories and a local file server
 * once for the class and closes them afterwards. run fails a job on a nonzero exit or on any
 * printed Exception, and results counts lines that begin with Result:. Within a test the order
 * matters: the crime queries need the wrapping main to run first, and the office test restructures
 * copied documents with AlgoPerfExp before querying through OldQueryProcessor.
 */
package uk.ac.evmerel.dcs.automed.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.ac.evmerel.dcs.automed.qproc.OldQueryProcessor;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.xml.experiments.crime.CrimeSchemaQueryTest;
import uk.ac.evmerel.dcs.automed.xml.experiments.crime.CrimeSchemaWrap;
import uk.ac.evmerel.dcs.automed.xml.experiments.skolem.SkolemTypeICase1;
import uk.ac.evmerel.dcs.automed.xml.experiments.skolem.SkolemTypeIICase1;
import uk.ac.evmerel.dcs.automed.xml.experiments.skolem.SkolemTypeIIICase1;
import uk.ac.evmerel.dcs.automed.xml.experiments.skolem.SkolemTypeIVCase1;
import uk.ac.evmerel.dcs.automed.xml.experiments.subclass.AlgoPerfExp;
import uk.ac.evmerel.dcs.automed.xml.experiments.subclass.set1.IS1IS2;
import uk.ac.evmerel.dcs.automed.xml.experiments.subclassANDskolem.IS1IS2skolem1;
import uk.ac.evmerel.dcs.automed.xml.experiments.subclassANDskolem.IS1IS2skolem2;
import uk.ac.evmerel.dcs.automed.xml.experiments.thesis.Books;
import uk.ac.evmerel.dcs.automed.xml.experiments.thesis.BooksQuery;
import uk.ac.evmerel.dcs.automed.xml.functions.XMLFunctionTable;
import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.automed.reps.Schema;

/** The XML jobs that restructure or wrap, then answer IQL queries on the target from the source. */
class XMLQueryJobsTest {

    @BeforeAll
    static void open() throws Exception {
        // The tag gives this class repository databases of its own, apart from the ones
        // XMLWrapperJobsTest opens with its tag.
        XMLSources.open("xmlq");
    }

    @AfterAll
    static void close() {
        XMLSources.close();
    }

    private static String run(Class main, String... args) throws Exception {
        Programs.Result r = Programs.run(main, args);
        assertEquals(0, r.exitCode, r.output);
        assertFalse(r.output.contains("Exception"), r.output);
        return r.output;
    }

    private static int results(String out) {
        // Splitting on a newline followed by Result: gives one more piece than there are such
        // lines; for example "a\nResult: 1\nResult: 2" splits into three pieces, giving 2. A
        // Result: on the very first line is not counted.
        return out.split("\nResult: ", -1).length - 1;
    }

    @Test
    void j16CountsCrimesOverTheWrappedDocument() throws Exception {
        // The queries read the schema that CrimeSchemaWrap stores in the repository, so it must
        // run first; each main runs in its own JVM.
        run(CrimeSchemaWrap.class);
        String out = run(CrimeSchemaQueryTest.class);
        // each query answers 3 on a line of its own (the log repeats it after "INFO: ")
        assertEquals(3, out.split("\n\\[Result\\] 3\n", -1).length, out);
    }

    @Test
    void j18AnswersTheTargetsStaffFromTheSource() throws Exception {
        String out = run(IS1IS2.class);
        // Three answers are expected from IS1IS2, among them the staff names Smith and Jones.
        assertEquals(3, results(out), out);
        assertTrue(out.contains("'Smith'") && out.contains("'Jones'"), out);
        // with a skolem element between the staff and their names: one made up per staff member
        out = run(IS1IS2skolem1.class);
        assertEquals(8, results(out), out);
        assertTrue(out.contains("Result: ['skolemA$1&1','skolemA$1&2']\n"), out);
        // the names' text, and the School's name in the second, come from the source documents
        assertTrue(out.contains(" ,'Smith' },{") && out.contains(" ,'Jones' }]\n"), out);
        // In this second skolem case, the School's name Computing and each staff name paired with
        // its office 101 or 102 must appear.
        out = run(IS1IS2skolem2.class);
        assertTrue(out.contains(" ,'Computing' }]\n") && out.contains("Result: [{'Smith' ,'101' },{'Jones' ,'102' }]\n"), out);
    }

    @Test
    void j18PairsAnOfficeWithTheSkolemElementOfItsOwnStaffMember() throws Exception {
        // IS1IS2skolem2's documents, with Jones's office dropped and Brown (office 103) added after him
        String d = "data/experiments/subclassANDskolem/subANDskolem_";
        // The altered documents go into a temporary folder, so the shipped data stays as it is.
        Path dir = Files.createTempDirectory("staff");
        // The replacement closes the AcademicStaff element that held office 102 where that office
        // stood, and opens a new one for Brown with office 103.
        Files.writeString(dir.resolve("staff_a.xml"), Files.readString(Path.of(d + "IS2a.xml")).replace("<office>102</office>",
                "</AcademicStaff><AcademicStaff><name>Brown</name><office>103</office>"));
        Files.copy(Path.of(d + "IS2b.xml"), dir.resolve("staff_b.xml"));
        // The empty first argument and the three paths follow the form AlgoPerfExp takes in the
        // j17 test; the schemas it stores are looked up below as staff_a.xml_1_ and
        // staff_b.xml_1_.
        run(AlgoPerfExp.class, "", dir + "/staff_a.xml", dir + "/staff_b.xml", d + "mappings_IS2a_IS2b.xml");
        QueryProcessorConfiguration qpc = new QueryProcessorConfiguration();
        qpc.addFunctionTable(new XMLFunctionTable());
        qpc.setRangeSemantics(13);
        // IS1IS2skolem2's query 12, the staff's names and offices
        ASG q = new ASG(("[{t1,t2}|{a,b}<-<<S$1,skolemA$1>>;{b,c}<-<<skolemA$1,S.name$1>>;{b,d}<-<<skolemA$1,S.office$1>>;"
                + "{c,t1}<-<<S.name$1,text>>;{d,t2}<-<<S.office$1,text>>]")
                .replace("S", "University.belongs.College.belongs.School.belongs.AcademicStaff"));
        // The target schema staff_b is answered from the single source staff_a; process rewrites q
        // in place, so its printed form is the answer.
        new OldQueryProcessor(Schema.getSchema("staff_b.xml_1_"), new Schema[] {Schema.getSchema("staff_a.xml_1_")}, qpc)
                .process(q, qpc);
        // Jones, who now has no office, is missing from the answer, and Brown is paired with 103,
        // his own office.
        assertEquals("[{'Smith' ,'101' },{'Brown' ,'103' }]", q.toString());
    }

    @Test
    void j19OneSkolemCaseOfEachType() throws Exception {
        Class[] cases = {SkolemTypeICase1.class, SkolemTypeIICase1.class, SkolemTypeIIICase1.class, SkolemTypeIVCase1.class};
        // queries[i] is the number of answers expected from cases[i]. Type IV, at index 3, is the
        // only case allowed to answer Void.
        int[] queries = {6, 6, 3, 5};
        for (int i = 0; i < cases.length; i++) {
            String out = run(cases[i]);
            assertEquals(queries[i], results(out), out);
            assertTrue(i == 3 || !out.contains("Result: Void"), out);
        }
    }

    @Test
    void j19SkolemCasesAnswerFromTheirSourceDocuments() throws Exception {
        String[] cases = {"ICase2", "ICase3", "IICase2", "IICase3", "IIICase2", "IIICase3", "IIICase4", "IVCase2", "IVCase3",
                "IVCase4", "IVCase5"};
        // The expected counts follow the order of the cases array, so the two arrays must keep the
        // same length and order.
        int[] queries = {8, 10, 8, 10, 6, 8, 10, 7, 15, 17, 15};
        for (int i = 0; i < cases.length; i++) {
            Programs.Result r = Programs.run(Class.forName("uk.ac.evmerel.dcs.automed.xml.experiments.skolem.SkolemType" + cases[i]));
            String out = r.output;
            assertEquals(0, r.exitCode, out);
            // bs counts the <B> tags in the case's source document; the expected sizes of the
            // answers are stated in terms of it.
            int bs = Files.readString(Path.of("data/experiments/skolemisation/skolemType" + cases[i] + "a.xml")).split("<B>").length - 1;
            boolean typeIV = cases[i].startsWith("IV");
            // type IV's new root, and what is made up below it, answer Void; with a made-up element
            // between the new root and A or B the restructurer reports the new root missing
            assertTrue(typeIV || !out.contains("Exception"), out);
            // Each answer block follows a line that begins with Original query:, so the first
            // piece is the preamble and there are queries + 1 pieces.
            String[] answers = out.split("\nOriginal query: ");
            assertEquals(queries[i] + 1, answers.length, out);
            for (int j = 1; j < answers.length; j++) {
                // q is the rest of the heading line; in the next line, the +9 skips the newline
                // and the eight characters of "Result: ", and a runs to the end of that line.
                String q = answers[j].substring(0, answers[j].indexOf('\n'));
                String a = answers[j].substring(answers[j].indexOf("\nResult: ") + 9).split("\n")[0];
                // Counting & counts instances: <<A$1>> must have one and <<B$1>> must have bs. For
                // other non-IV queries, comprehensions count 'A$1, pair extents count {, and
                // single extents count &, each of which must equal bs.
                if (q.equals("<<A$1>>") || q.equals("<<B$1>>"))
                    assertEquals(q.equals("<<A$1>>") ? 1 : bs, a.split("&").length - 1, out);
                else if (typeIV)
                    assertTrue(a.equals("Void") || a.equals("[]"), out);
                else
                    assertEquals(bs, q.startsWith("[") ? a.split("'A\\$1").length - 1 : q.contains(",") ? a.split("\\{").length - 1
                            : a.split("&").length - 1, out);
            }
        }
    }

    @Test
    void j20RestructuresBooksThenQueriesThem() throws Exception {
        // Books must report three transformations before BooksQuery queries the restructured
        // schema.
        assertTrue(run(Books.class).contains("Number of transformations: 3\n"));
        String out = run(BooksQuery.class);
        assertTrue(out.contains("'Smith'") && out.contains("'First'"), out);
    }
}
