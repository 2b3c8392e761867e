// Stand-in for the overlay library (package ow.dht), written for this project.
package ow.dht;

import java.io.IOException;
import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.Set;

import ow.id.ID;
import ow.id.IDAddressPair;
import ow.routing.RoutingAlgorithmConfiguration;

/**
 * A node of a distributed hash table: several values per key, each with a time to live.
 */
public interface DHT {

    /** Stores a value under the key on the node responsible for it, for ttl milliseconds. */
    void put(ID key, Serializable value, long ttl) throws IOException;

    /** Returns the live values under the key, with their remaining TTL; empty if none. */
    Set<ValueInfo> get(ID key);

    /** Removes a value stored with the given secret; returns what was removed (empty if none). */
    Set<ValueInfo> remove(ID key, Serializable value, ByteArray secret);

    /** Returns the keys that this node stores. */
    Set<ID> getLocalKeys();

    /** Returns the values that this node stores under the key, with their remaining TTL. */
    Set<ValueInfo> getLocalValues(ID key);

    /**
     * Joins the overlay that the node at host:port belongs to.
     *
     * @throws UnknownHostException if no node answers at that address
     */
    void joinOverlay(String host, int port) throws UnknownHostException;

    /** Records where statistics would go; this stand-in sends none. */
    void setStatCollectorAddress(String host, int port);

    IDAddressPair getSelfIDAddressPair();

    RoutingAlgorithmConfiguration getRoutingAlgorithmConfiguration();

    /** Returns the ring as this node sees it, one node a line. */
    String getRoutingTableString();

    /** Returns the key of the last routed request. */
    String getLastKeyString();

    /** Returns the route of the last routed request, as "from -> to". */
    String getLastRouteString();

    /** Leaves the overlay, handing the stored values over to the remaining nodes. */
    void stop();
}
