package uk.ac.evmerel.dcs.automed.qproc.translators.xquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** XQuery paths over an XMLDSS become IQL over its schemes; steps the schema lacks are refused. */
class XQuery2IQLTest {

    private static String iql(String xquery) throws Exception {
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
                "<db AutoMedID='db$1'><staff AutoMedID='staff$1'><name AutoMedID='name$1'/></staff></db>".getBytes()));
        XQuery2IQL t = new XQuery2IQL(new StringReader(xquery), d);
        t.parse();
        return t.getIQL();
    }

    @Test
    void pathsBecomeGeneratorsOverTheNestingSchemes() throws Exception {
        assertEquals("[v3 | {v0,v1} <- <<db$1,staff$1>>; {v1,v2} <- <<staff$1,name$1>>; {v2,v3} <- <<name$1,text>>]",
                iql("doc(\"uni.xml\")/db/staff/name/text()"));
        assertEquals("<<db$1>>", iql("/db"));
        assertThrows(ParseException.class, () -> iql("/db/room"));
        assertThrows(ParseException.class, () -> iql("for $x in /db return $x"));
    }
}
