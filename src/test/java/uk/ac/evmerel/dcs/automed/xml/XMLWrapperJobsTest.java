/*
 * Runs the XML wrapping and restructuring mains in JVMs of their own, and also calls the DOM, SAX
 * and XML Schema wrappers directly. The tests check the schemas these print, the extents
 * executeIQL returns, and the documents DOMMaterialiser writes. XMLSources opens repositories
 * tagged xml and the local file server once for the class, and the direct wrapper calls store
 * schemas there under the names passed. Tests that need a small document write it under target/
 * first.
 */
package uk.ac.evmerel.dcs.automed.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.xml.experiments.crime.CrimeSchemaWrap;
import uk.ac.evmerel.dcs.automed.xml.experiments.other.set0.SetA50x52;
import uk.ac.evmerel.dcs.automed.xml.experiments.other.set1.Set1A100x20;
import uk.ac.evmerel.dcs.automed.xml.experiments.other.set1.Set1A20x20;
import uk.ac.evmerel.dcs.automed.xml.experiments.subclass.AlgoPerfExp;
import uk.ac.evmerel.dcs.automed.xml.materialisation.DOMMaterialiser;
import uk.ac.evmerel.dcs.automed.xml.experiments.subclass.set1.IS1IS1super;
import uk.ac.evmerel.dcs.automed.xml.experiments.subclass.set1.IS1invIS2inv;
import uk.ac.evmerel.dcs.automed.xml.experiments.subclass.set1.Set1_61x51;
import uk.ac.evmerel.dcs.automed.xml.wrappers.DOMWrapperFactory;
import uk.ac.evmerel.dcs.automed.xml.wrappers.XMLDSSFromXMLSchema;
import uk.ac.evmerel.dcs.automed.xml.wrappers.XMLDSSFromAMSchema;
import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.automed.wrappers.XMLSchemaWrapper;
import uk.ac.ic.doc.automed.wrappers.XMLSchemaWrapperFactory;

/** The XML jobs that need the wrappers only, from their mains, and what the XML wrappers answer. */
class XMLWrapperJobsTest {

    @BeforeAll
    static void open() throws Exception {
        // The tag keeps this class's repository databases apart from those of XMLQueryJobsTest.
        XMLSources.open("xml");
    }

    @AfterAll
    static void close() {
        XMLSources.close();
    }

    private static String run(Class main, String... args) throws Exception {
        Programs.Result r = Programs.run(main, args);
        assertEquals(0, r.exitCode, r.output);
        // Any Exception in the output fails a job, even one the main caught and printed.
        assertFalse(r.output.contains("Exception"), r.output);
        return r.output;
    }

    @Test
    void j16CrimeDocumentsAreWrapped() throws Exception {
        String out = run(CrimeSchemaWrap.class);
        // The wrapped schema is listed one scheme per line, each indented two spaces, under the
        // heading Schema cfi:.
        assertTrue(out.contains("Schema cfi:\n  text <<text>>\n  xmlElement <<crimes$1>>\n"), out);
        assertTrue(out.contains("  xmlNestList <<2,row$1,TIME_LAST_COMMITED$1,>>\n"), out);
        assertTrue(out.contains("Schema ours:\n"), out);
    }

    @Test
    void j17RestructuresFromArgumentsAndFromALauncher() throws Exception {
        String d = "data/experiments/subclass/set1/set1/";
        String out = run(AlgoPerfExp.class, "", d + "bank2.xml", d + "bank1.xml", d + "mappings_bank2_bank1.xml");
        // The SOs line and the transformation count are checked for restructuring bank2 into bank1
        // from explicit paths.
        assertTrue(out.contains("SOs: 15x15\n") && out.contains("Number of transformations: 5\n"), out);
        // the same documents, read through /C:; their wrappers are made again from the repository
        assertTrue(run(Set1A20x20.class).contains("Number of transformations: 5\n"));
        // other launchers, whose documents have the sizes their names give
        Class[] launchers = {Set1A100x20.class, SetA50x52.class, Set1_61x51.class, IS1IS1super.class, IS1invIS2inv.class};
        // sizes[i] is the SOs text expected from launchers[i].
        String[] sizes = {"15x100", "52x50", "61x51", "11x11", "5x11"};
        for (int i = 0; i < launchers.length; i++)
            assertTrue(run(launchers[i]).contains("SOs: " + sizes[i] + "\n"));
    }

    @Test
    void j24ExportsAWrappedSchemaAsAnXMLDSS() throws Exception {
        // The schema must be stored before the main starts, since the main runs in another JVM and
        // reaches it only through the repository.
        AutoMedWrapper.selectNewAutoMedWrapper("", "", null, "org.w3c.dom", "http://files.example/~demo/adb/branch.xml",
                "testXMLDSSSFromAMSchema", new DOMWrapperFactory());
        String out = run(XMLDSSFromAMSchema.class);
        assertTrue(out.contains("<branch AutoMedID=\"branch$1\" sortcode=\"text\">"), out);
        assertTrue(out.contains("<city AutoMedID=\"city$1\">"), out);
    }

    @Test
    void nutshellGetsTheSameSchemaThroughSAXAndDOM() throws Exception {
        // Standard output goes into a buffer and is restored in finally, so a failing call does
        // not leave System.out redirected for later tests.
        PrintStream stdout = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            // AutoMedInANutshell is in the default package, which a named package cannot import
            Class.forName("AutoMedInANutshell").getMethod("xmlWrapperExample").invoke(null);
        } finally {
            System.setOut(stdout);
        }
        // schemas[0] holds the SAX schema. Once its heading is removed, it must equal, character
        // for character, everything that follows the DOM heading.
        String[] schemas = bytes.toString().split("Schema xml_bank_branch_dom:");
        assertTrue(schemas[0].contains("Schema xml_bank_branch_sax:\n  text <<text>>\n  xmlElement <<bank$1>>\n"
                + "  xmlNestList <<1,bank$1,text,>>\n  xmlElement <<branch$1>>\n  xmlAttribute <<_,branch$1,sortcode,>>\n"),
                schemas[0]);
        assertEquals(schemas[0].replace("Schema xml_bank_branch_sax:", ""), schemas[1]);
    }

    @Test
    void theDOMWrapperAnswersSchemesFromTheDocument() throws Exception {
        AutoMedWrapper w = AutoMedWrapper.selectNewAutoMedWrapper("", "", null, "org.w3c.dom",
                "http://files.example/automed/crime/CFI_100.xml", "cfi_dom", new DOMWrapperFactory());
        Schema s = w.getSchema();
        // Instance IDs embed the schema's SID between _ and &, so the expected strings are built
        // from getSID() rather than written out literally.
        String i = "_" + s.getSID() + "&";
        assertEquals("[{'TIME_LAST_COMMITED$1" + i + "1' ,'21:30' },{'TIME_LAST_COMMITED$1" + i + "2' ,'02:15' },"
                + "{'TIME_LAST_COMMITED$1" + i + "3' ,'13:05' }]",
                w.executeIQL(new ASG("<<TIME_LAST_COMMITED$1,text>>")).toString());
        // the nest list <<4,row$1,DATE_LAST_COMMITED$1>> is found without its order too, as queries name it
        assertEquals("<<4,row$1,DATE_LAST_COMMITED$1>>",
                s.getSchemaObject("<<row$1,DATE_LAST_COMMITED$1>>").getSchemeNamesString());
        assertEquals("['row$1" + i + "1','row$1" + i + "2','row$1" + i + "3']", w.executeIQL(new ASG("<<row$1>>")).toString());
    }

    @Test
    void aMalformedDocumentGivesAnXMLException() throws Exception {
        // The row element is never closed, so parsing the document fails.
        File bad = new File("target/malformed.xml");
        Files.writeString(bad.toPath(), "<crimes><row></crimes>");
        Exception e = assertThrows(Exception.class, () -> AutoMedWrapper.selectNewAutoMedWrapper("", "", null,
                "org.saxproject.driver", bad.toURI().toString(), "malformed", null));
        Throwable c = e;
        // The XMLException may be wrapped at any depth, so the cause chain is walked until one is
        // found or the chain ends.
        while (c != null && !(c instanceof XMLException)) {
            c = c.getCause();
        }
        assertNotNull(c, "no XMLException in " + e);
    }

    @Test
    void theDOMMaterialiserWritesAttributeValuesWithoutTheirQuotes() throws Exception {
        File doc = new File("target/lib.xml");
        Files.writeString(doc.toPath(), "<lib code=\"L1\"><book id=\"b1\"><title>T</title></book>"
                + "<book id=\"b2\"><title>U</title></book></lib>");
        Schema s = AutoMedWrapper.selectNewAutoMedWrapper("", "", null, "org.w3c.dom", doc.toURI().toString(), "lib_dom",
                new DOMWrapperFactory()).getSchema();
        // The wrapped schema is both the target and the only source, so the materialiser writes
        // the document back out from its own extents.
        new DOMMaterialiser(s, new Schema[] {s}, "target/", "lib_out.xml", new XMLQPConfiguration()).materialiseSchema();
        String out = Files.readString(new File("target/lib_out.xml").toPath());
        // The attribute values come out as code="L1" and id="b1", without the single quotes that
        // IQL strings carry.
        assertTrue(out.contains("<lib code=\"L1\"><book id=\"b1\"><title>T</title></book><book id=\"b2\">"), out);
    }

    @Test
    void theDOMWrapperPairsAnAttributeWithTheElementThatHoldsIt() throws Exception {
        File doc = new File("target/optional.xml");
        // Only the second e has the attribute, so an answer paired by position among the attribute
        // values would wrongly give x to the first e.
        Files.writeString(doc.toPath(), "<r><e>1</e><e a=\"x\">2</e></r>");
        AutoMedWrapper w = AutoMedWrapper.selectNewAutoMedWrapper("", "", null, "org.w3c.dom", doc.toURI().toString(),
                "optional_dom", new DOMWrapperFactory());
        Schema s = w.getSchema();
        // the attribute belongs to the second e, not to the first value's position
        assertEquals("[{'e$1_" + s.getSID() + "&2' ,'x' }]", w.executeIQL(new ASG("<<e$1,a>>")).toString());
        new DOMMaterialiser(s, new Schema[] {s}, "target/", "optional_out.xml", new XMLQPConfiguration()).materialiseSchema();
        String out = Files.readString(new File("target/optional_out.xml").toPath());
        // Materialising puts the attribute back on the second e, so the input document comes out
        // unchanged.
        assertTrue(out.contains("<r><e>1</e><e a=\"x\">2</e></r>"), out);
    }

    @Test
    void theSAXWrapperNumbersAnElementOnceWhateverChunksItsTextComesIn() throws Exception {
        File doc = new File("target/chunks.xml");
        // SAX parsers may pass an element's text in several chunks around the &amp; entity. The
        // second e must still be instance 2, and no empty text value may appear.
        Files.writeString(doc.toPath(), "<r><e>a &amp; b</e><e>x</e></r>");
        AutoMedWrapper w = AutoMedWrapper.selectNewAutoMedWrapper("", "", null, "org.saxproject.driver",
                doc.toURI().toString(), "chunks_sax", null);
        String result = w.executeIQL(new ASG("<<e$1,text>>")).toString();
        assertTrue(result.contains("e$1_" + w.getSchema().getSID() + "&2' ,'x' }"), result);
        assertFalse(result.contains(",'' }"), result);
    }

    @Test
    void theXMLSchemaWrapperAnswersAValueThatHoldsAnApostrophe() throws Exception {
        File doc = new File("target/names.xml");
        Files.writeString(doc.toPath(), "<r><p><n>O'Neil</n></p><p><n>Ann</n></p></r>");
        AutoMedWrapper w = AutoMedWrapper.selectNewAutoMedWrapper("", "", null, XMLSchemaWrapper.class.getName(),
                doc.toURI().toString(), "names_xs", new XMLSchemaWrapperFactory());
        // O'Neil holds an apostrophe, so it prints in double quotes, while Ann keeps single
        // quotes; these instance IDs carry no SID.
        assertEquals("[{'p$1' ,\"O'Neil\" },{'p$2' ,'Ann' }]", w.executeIQL(new ASG("<<<<r,p>>,n>>")).toString());
    }

    @Test
    void anXMLSchemaElementOfABuiltInTypeSuchAsIntHoldsText() throws Exception {
        File xsd = new File("target/int.xsd");
        // A one-element XML Schema whose element n has the built-in type xs:int.
        Files.writeString(xsd.toPath(),
                "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"n\" type=\"xs:int\"/></xs:schema>");
        // The XMLDSS root stands for n; its XSD type goes into the AutoMedPrimitiveXSDType
        // attribute, and its content becomes the text placeholder.
        org.w3c.dom.Element n = XMLDSSFromXMLSchema.getXMLDSSDoc(xsd.getPath(), null, null).getDocumentElement();
        assertEquals("xs:int", n.getAttribute("AutoMedPrimitiveXSDType"));
        assertEquals("text", n.getTextContent());
    }
}
