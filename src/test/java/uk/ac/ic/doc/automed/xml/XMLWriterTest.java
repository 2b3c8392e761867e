package uk.ac.ic.doc.automed.xml;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** The XMLWriter program prints the XML document it writes. */
class XMLWriterTest {

    @Test
    void mainPrintsTheDocumentItWrites() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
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
}
