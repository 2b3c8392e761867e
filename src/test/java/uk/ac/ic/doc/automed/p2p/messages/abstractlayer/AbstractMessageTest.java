/*
 * Checks that an AbstractMessage survives a round trip through Util.getMessageBytes and
 * Util.getMessageFromBytes. Plain values, nested lists and object trees are all tested, and what
 * comes back is compared with what was sent. Documents that are cut off or incomplete, and a
 * message built with missing fields, must raise MalformedMessageException.
 */
package uk.ac.ic.doc.automed.p2p.messages.abstractlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.p2p.tree.ASGObjectBuilder;
import uk.ac.ic.doc.automed.p2p.tree.Root;
import uk.ac.ic.doc.automed.p2p.tree.TransformationAbstractionBuilder;
import uk.ac.ic.doc.automed.p2p.tree.TreeNode;
import uk.ac.ic.doc.automed.p2p.util.Util;
import uk.ac.ic.doc.automed.reps.TransformationAbstraction;

/** A message survives its XML wire form; bytes that are no message are refused. */
class AbstractMessageTest {

    @Test
    void messageReadBackFromItsBytesIsTheSame() throws Exception {
        Map<String, Object> content = new HashMap<>();
        // The leading and trailing spaces, the newline, the tab and the characters &, < and > must
        // all come back unchanged.
        content.put("query", "  [x | x <- <<a & b>>]\n\tunion <c> ");
        content.put("port", Integer.valueOf(8282));
        // Arrays.asList is used here because List.of does not accept the null element.
        content.put("result", Arrays.asList(Arrays.asList("p1", "127.0.0.1", null), List.of()));
        // An empty string must also come back as an empty string.
        content.put("description", "");
        AbstractMessage sent = new AbstractMessage("tell", "42", "directory", "p1", "peer_list", content);

        AbstractMessage got = Util.getMessageFromBytes(Util.getMessageBytes(sent));

        // The header fields are compared in constructor order: performative, request id, sender,
        // receiver, context.
        assertEquals(List.of("tell", "42", "directory", "p1", "peer_list"), List.of(got.getPerformative(),
                got.getRequestId(), got.getSender(), got.getReceiver(), got.getContext()));
        Map<String, Object> expected = new HashMap<>(content);
        // Plain values come back as strings, so the integer 8282 is read back as "8282".
        expected.put("port", "8282");
        // A null inside a list is read back as the string "null", and the empty list stays empty.
        expected.put("result", List.of(List.of("p1", "127.0.0.1", "null"), List.of()));
        assertEquals(expected, got.getContent());
    }

    @Test
    void objectTreesInTheContentAreReadBackAsTrees() throws Exception {
        // This query mixes a quoted string with a space, a decimal and a function call, so the
        // tree has to carry each of them.
        ASG query = new ASG("[{x, 'a b'} | x <- [1, 2.5]; x > sum [1, 1]]");
        Map<String, Object> content = new HashMap<>();
        content.put("query", TreeNode.createTree(query));
        // The tree sits two lists deep, after a plain string, so trees must also be found inside
        // lists.
        content.put("trees", List.of("1", List.of(TreeNode.createTree(new ASG("{'x', []}")))));
        // These are the persistent attributes of one transformation step, built into a tree of its
        // own.
        Map<String, String> step = Map.of("action", "add", "from_schema", "s", "to_schema", "s_1", "to_object",
                "<<staff,name>>", "function", "[{x, y} | {x, y} <- <<person,name>>]");
        content.put("item_col", TransformationAbstractionBuilder.createTreeFromObjects(
                new TransformationAbstraction[] {new TransformationAbstraction(step)}));
        AbstractMessage sent = new AbstractMessage("ask", "7", "pm", "pd", "query", content);

        Map got = Util.getMessageFromBytes(Util.getMessageBytes(sent)).getContent();

        // Each tree is rebuilt into an ASG and compared with the original ASG.
        assertEquals(query, asg(got.get("query")));
        assertEquals(new ASG("{'x', []}"), asg(((List) ((List) got.get("trees")).get(1)).get(0)));
        List steps = new TransformationAbstractionBuilder((Root) got.get("item_col")).createAutoMedObjectsFromTree();
        // The step rebuilt from its tree must give back the same attribute map.
        assertEquals(step, ((TransformationAbstraction) steps.get(0)).getPersistentAttributes());
    }

    private static ASG asg(Object tree) throws Exception {
        // Only the first object the builder makes from the tree is used.
        return (ASG) new ASGObjectBuilder((Root) tree).createAutoMedObjectsFromTree().get(0);
    }

    @Test
    void brokenOrIncompleteDocumentsAreMalformed() {
        // The XML is cut off inside the performative element.
        assertThrows(MalformedMessageException.class, () -> Util.getMessageFromBytes("<message><performative>ask".getBytes()));
        // The document is well formed, but it has no sender, receiver or context.
        assertThrows(MalformedMessageException.class, () -> Util.getMessageFromBytes(
                "<message><performative>ask</performative><request_id>1</request_id><content/></message>".getBytes()));
        // A null request id and null content are refused when the message is built, even before
        // any bytes exist.
        assertThrows(MalformedMessageException.class, () -> new AbstractMessage("ask", null, "any", "any", "port", null));
        // A collection that names a class which does not exist must also count as malformed.
        assertThrows(MalformedMessageException.class, () -> Util.getMessageFromBytes(("<message><performative>ask</performative>"
                + "<request_id>1</request_id><sender>a</sender><receiver>b</receiver><context>c</context><content><t>"
                + "<ObjectDefinition><CollectionSet><Collection class=\"no.Such\"/></CollectionSet></ObjectDefinition>"
                + "</t></content></message>").getBytes()));
    }
}
