package uk.ac.evmerel.dcs.automed.dataWarehousing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import uk.ac.evmerel.dcs.automed.dataWarehousing.util.GetIQLSource;

/** The sources of a query, as TransfStep takes them from each step of a pathway. */
class GetIQLSourceTest {

    /**
     * The sources come back as a printed list, each source once and in order of first appearance.
     */
    private static String sources(String iql) throws Exception {
        return new GetIQLSource().getSourcesOfIQL(iql).toString();
    }

    @Test
    void schemesTemporariesAndWholeConstantCollectionsEachOnce() throws Exception {
        // A temporary such as $Query1 is a source, and so is a constant list taken as a whole.
        assertEquals("[$Query1, [1,2,3,4]]", sources("[$Query1]++ [1,2,3,4]"));
        assertEquals("[<<mac01>>, <<csc01>>]", sources("[{'MA','MAC01',k}|k<-<<mac01>>] ++ [{'CS','CSC01',k}|k<-<<csc01>>]"));
        // the constant head and the patterns are no sources; a generator's constant list is
        assertEquals("[[1,2], <<e1>>]", sources("[{'a',1}|{x,y}<-[1,2];member <<e1>> x;member <<e1>> y]"));
        // A scheme nested inside a tuple is still found, but constants beside it are not.
        assertEquals("[<<avg>>]", sources("[{'math',<<avg>>},{'x',1}]"));
        // A query with no scheme, temporary or generator list has no sources.
        assertEquals("[]", sources("Range Void Any"));
        // Null gives an empty list rather than an exception.
        assertEquals("[]", new GetIQLSource().getSourcesOfIQL((String) null).toString());
    }
}
