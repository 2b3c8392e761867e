/*
 * Two checks on XML output. The document that XMLWriter.main prints is captured as UTF-8 and
 * searched for its declaration, an attribute, split CDATA sections and an empty element.
 * XMLSchemaOutputter is given small documents of complex types under a root lib element, to see
 * the xpath it writes for a key selector. type builds each ComplexType as an anonymous subclass
 * whose getPrimaryKey returns the isbn attribute only when key is true.
 */
package uk.ac.ic.doc.automed.xml;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import uk.ac.ic.doc.automed.reps.XMLSchemaOutputter;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.Attribute;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.ComplexType;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.Document;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.Element;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.XSDOMObject;

/** The XMLWriter program prints the XML document it writes; XMLSchemaOutputter writes key selectors. */
class XMLWriterTest {

    @Test
    void mainPrintsTheDocumentItWrites() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // UTF-8 is used both to print and to decode, so the expected text matches byte for byte.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            XMLWriter.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String xml = buffer.toString("UTF-8");
        assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>"), xml);
        assertTrue(xml.contains("<ElementOne attr1ForElOne=\"alpha\""), xml);
        // "]]>" inside CDATA text is split over several sections
        assertTrue(xml.contains("<![CDATA[Text <![CDATA[!data for !]]]]><![CDATA[>! element!]]]]><![CDATA[>!two.]]>"), xml);
        assertTrue(xml.contains("<eight />"), xml);
    }

    /** A type <code>name</code> with attribute isbn, its key if <code>key</code>, and the given child elements. */
    private static ComplexType type(String name, boolean isbn, boolean key, Element... children) {
        Attribute a = new Attribute("isbn", "xsd:string", true);
        // The override captures a and key, which is why both are effectively final.
        ComplexType t = new ComplexType(name) {
            public XSDOMObject getPrimaryKey() {
                return key ? a : null;
            }
        };
        t.addChild(new ArrayList(List.of(children)));
        t.addChildAttributes(isbn ? new ArrayList(List.of(a)) : new ArrayList());
        return t;
    }

    private static String keySelector(ComplexType... types) {
        // The document's root is element lib of type Library_type, with the given types listed
        // after it.
        return new XMLSchemaOutputter(new Document(new Element("lib", "Library_type"), new ArrayList(List.of(types)))).output();
    }

    @Test
    void aKeySelectorIsThePathFromTheRootToTheKeyedType() {
        Element mag = new Element("Mag", "MagT_type"), book = new Element("Book", "BookT_type");
        // Library holds Book of type BookT_type, and BookT holds the key, giving .//Library/BookT.
        String out = keySelector(type("Library", false, false, mag, book), type("MagT", false, false), type("BookT", true, true));
        assertTrue(out.contains("<xsd:selector xpath=\".//Library/BookT\"/>"), out);
        // Here BookT has isbn but no key, while MagT holds Item of type ItemT_type and ItemT is
        // keyed, so the path goes two levels down through MagT.
        out = keySelector(type("Library", false, false, book, mag), type("BookT", true, false),
                type("MagT", false, false, new Element("Item", "ItemT_type")), type("ItemT", true, true));
        assertTrue(out.contains("<xsd:selector xpath=\".//Library/MagT/ItemT\"/>"), out);
    }
}
