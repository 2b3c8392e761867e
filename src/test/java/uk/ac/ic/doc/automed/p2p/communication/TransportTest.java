/*
 * Checks one request and reply round trip over each of the two protocols through ServerFactory and
 * ClientFactory. The server's listener decodes the request and writes a reply about 40000
 * characters long through the ResponseHandler. The client's listener keeps whatever arrives so the
 * test can compare it with the request it sent.
 */
package uk.ac.ic.doc.automed.p2p.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.p2p.util.Util;
import uk.ac.ic.doc.automed.util.thread.TimedThread;

/**
 * A request sent to a server on 127.0.0.1 reaches the server's RequestListener, and the reply
 * it sends comes back to the client's. The reply is longer than one datagram, so UDP fragments it.
 */
class TransportTest {

    @ParameterizedTest
    @ValueSource(strings = { "udp", "tcp" })
    @Timeout(30)
    void requestReachesTheListenerAndItsReplyComesBack(String protocol) throws Exception {
        Properties props = new Properties();
        // These properties are passed to both the server and the client.
        props.setProperty("num_workers", "2");
        props.setProperty("buffer_size", "131072");
        props.setProperty("time_out", "5000");
        // Port 0 is passed in, and the port actually used is read back later from getServerPort.
        AbstractServer server = ServerFactory.getServerInstance(new AbstractRequestListener() {
            public byte[] handleRequest(byte[] data, ResponseHandler rh) throws CommunicationException {
                try {
                    AbstractMessage request = Util.getMessageFromBytes(data);
                    Map result = new HashMap();
                    // The reply echoes the request's name content after 40000 x characters, which
                    // makes it longer than one datagram.
                    result.put("result", request.getContent().get("name") + "@" + "x".repeat(40000));
                    rh.serialiseOutput(Util.getQueryResultMessage(request, result));
                    // The reply has already gone out through the ResponseHandler, so nothing is
                    // returned.
                    return null;
                } catch (Exception e) {
                    throw new CommunicationException(e);
                }
            }
        }, 0, protocol, props);
        // The server runs on a TimedThread of its own so that this thread can act as the client.
        new TimedThread(protocol + "Server", 0, server, true);

        // A one-slot array lets the anonymous listener hand the reply back to the test method.
        AbstractMessage[] reply = new AbstractMessage[1];
        AbstractClient client = ClientFactory.getClientInstance(new AbstractRequestListener() {
            public byte[] handleRequest(byte[] data, ResponseHandler rh) throws CommunicationException {
                try {
                    reply[0] = Util.getMessageFromBytes(data);
                } catch (Exception e) {
                    throw new CommunicationException(e);
                }
                return null;
            }
        }, protocol, props);
        AbstractMessage request = Util.getPortRequest("p1");
        // Sends a port request for p1 to the server's actual port on the loopback address.
        client.setDataToSend("127.0.0.1", server.getServerPort(), Util.getMessageBytes(request), true);
        // The assertions that follow rely on the reply having reached the client listener by the
        // time runAction returns.
        client.runAction();

        // The reply must carry the request's id, the tell performative and the full long result
        // string.
        assertEquals(request.getRequestId(), reply[0].getRequestId());
        assertEquals("tell", reply[0].getPerformative());
        assertEquals("p1@" + "x".repeat(40000), reply[0].getContent().get("result"));
    }
}
