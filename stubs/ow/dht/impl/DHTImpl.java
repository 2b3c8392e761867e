// Stand-in for the overlay library (package ow.dht.impl), written for this project.
package ow.dht.impl;

import java.io.IOException;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import ow.dht.ByteArray;
import ow.dht.DHTConfiguration;
import ow.dht.ValueInfo;
import ow.dht.advanced.AdvancedDHT;
import ow.dht.advanced.EntryFilter;
import ow.dht.advanced.EntryUpdater;
import ow.directory.expiration.ExpiringDirectory;
import ow.directory.expiration.ExpiringValue;
import ow.id.ID;
import ow.id.IDAddressPair;
import ow.messaging.util.MessagingUtility;
import ow.routing.RoutingAlgorithmConfiguration;
import ow.routing.RoutingService;

/**
 * A DHT node on a ring kept in memory. Every live node of the JVM is registered in a static
 * map under its "host:port" address; the host name is only a label and is never resolved.
 * A request goes to the member whose ID follows the key (see {@link Ring}); a member in
 * another JVM is reached through 127.0.0.1 at its port (see {@link LoopbackBridge}).
 * On the responsible node a get (tag 0) or remove (tag 1) runs the callbacks registered by
 * {@link #prepareCallbacks}, or a plain built-in handling when there are none.
 */
public class DHTImpl implements AdvancedDHT {
    private static final Logger logger = Logger.getLogger("dht");
    private static final int ID_SIZE_IN_BYTE = 20;

    /** The live nodes of this JVM, keyed by "host:port". */
    private static final Map<String, DHTImpl> NODES = new ConcurrentHashMap<>();

    protected final DHTConfiguration config;
    protected final IDAddressPair selfIDAddressPair;
    /** The values this node is responsible for. */
    protected final ExpiringDirectory<ValueInfo> globalDir = new ExpiringDirectory<>();
    /** The values this node has put, wherever they are stored. */
    protected final ExpiringDirectory<ValueUpdaterSuite> localDir = new ExpiringDirectory<>();

    private final RoutingService routingService;
    private final Ring.Member self;
    private volatile Ring ring = new Ring();
    private volatile LoopbackBridge bridge;
    private volatile String statCollectorAddress;
    private volatile String lastKey = "";
    private volatile String lastRoute = "";

    public DHTImpl(DHTConfiguration config, ID selfID) throws Exception {
        this(config, createRoutingService(config, selfID));
    }

    /** The protocol family and version are accepted and ignored. */
    public DHTImpl(short protocolFamily, short protocolVersion, DHTConfiguration config, ID selfID)
            throws Exception {
        this(config, selfID);
    }

    public DHTImpl(DHTConfiguration config, RoutingService routingService) throws Exception {
        this.config = config;
        this.routingService = routingService;
        this.selfIDAddressPair = routingService.getSelfIDAddressPair();
        String address = selfIDAddressPair.getAddress();
        int port = MessagingUtility.parseHostnameAndPort(address, config.getSelfPort()).getPort();
        this.self = new Ring.Member(selfIDAddressPair.getID(), address, port);
        ring.add(self);
        prepareCallbacks(routingService);

        DHTImpl old = NODES.get(address);
        if (old != null) {
            logger.log(Level.WARNING, "A node at " + address + " is still running; it is stopped.");
            old.stop();
        }
        NODES.put(address, this);
        bridge = LoopbackBridge.open(port, this);
    }

    private static RoutingService createRoutingService(DHTConfiguration config, ID selfID) {
        String host = config.getSelfAddress() != null ? config.getSelfAddress() : "localhost";
        String address = host + ":" + config.getSelfPort();
        ID id = selfID != null ? selfID
                : ID.getSHA1BasedID((address + "#" + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
        return new RoutingService(new IDAddressPair(id, address),
                new RoutingAlgorithmConfiguration(ID_SIZE_IN_BYTE));
    }

    /**
     * Registers the callbacks run when a request reaches this node. Called once by the
     * constructor, after the fields of this class are set; does nothing by default.
     */
    protected void prepareCallbacks(RoutingService routingService) {
    }

    public void put(ID key, Serializable value, long ttl) throws IOException {
        // The value goes only to the one member that owns the key, and nothing is replicated; the
        // library puts a value on as many replica nodes as its configuration asks for.
        sendToOwner(key, "store", key, new ValueInfo(value, ttl, null), ttl);
        localDir.put(key, new ValueUpdaterSuite(value, null, ttl, null), ttl);
    }

    public Set<ValueInfo> get(ID key) {
        return request(key, 0, new Serializable[] {key}, null);
    }

    public Set<ValueInfo> get(ID key, EntryUpdater updater, EntryFilter filter) {
        return request(key, 0, new Serializable[] {key}, new DHTFilter(updater, filter));
    }

    public Set<ValueInfo> remove(ID key, Serializable value, ByteArray secret) {
        localDir.remove(key, new ValueUpdaterSuite(value, null, 0L, secret));
        return request(key, 1, new Serializable[] {key, value, null, null, secret}, null);
    }

    public Set<ID> getLocalKeys() {
        return globalDir.keySet();
    }

    public Set<ValueInfo> getLocalValues(ID key) {
        long now = System.currentTimeMillis();
        Set<ValueInfo> result = new HashSet<>();
        for (ExpiringValue<ValueInfo> ev : globalDir.getExpiringValue(key)) {
            ValueInfo vi = ev.getValue();
            result.add(new ValueInfo(vi.getValue(), Math.max(0L, ev.getExpiringTime() - now), vi.getSecret()));
        }
        return result;
    }

    /**
     * Joins the ring of the node at host:port: a node of this JVM if one has that address,
     * otherwise whatever node listens on 127.0.0.1 at that port. The new successor then hands
     * over the values this node is now responsible for.
     */
    public void joinOverlay(String host, int port) throws UnknownHostException {
        String contact = host + ":" + port;
        if (contact.equals(self.address)) {
            return;
        }
        DHTImpl local = NODES.get(contact);
        Ring joined;
        if (local != null) {
            joined = local.ring;
            if (bridge == null && hasRemoteMembers(joined)) {
                throw new UnknownHostException("Port " + self.port + " is in use, so " + self.address
                        + " cannot join an overlay that spans processes.");
            }
            joined.add(self);
        } else {
            if (bridge == null) {
                throw new UnknownHostException("No node " + contact + " in this process, and port "
                        + self.port + " is in use, so " + self.address + " cannot join another process.");
            }
            List<?> members;
            try {
                members = (List<?>) LoopbackBridge.call(port, new Object[] {"join", self});
            } catch (IOException e) {
                UnknownHostException u = new UnknownHostException("No overlay node answers for " + contact
                        + " at 127.0.0.1:" + port);
                u.initCause(e);
                throw u;
            }
            joined = null;
            for (Object o : members) {
                DHTImpl node = NODES.get(((Ring.Member) o).address);
                if (node != null && node != this) {
                    joined = node.ring;
                }
            }
            if (joined == null) {
                joined = new Ring();
            }
            for (Object o : members) {
                joined.add((Ring.Member) o);
            }
            joined.add(self);
        }
        ring = joined;

        for (Ring.Member m : joined.list()) {
            if (!NODES.containsKey(m.address) && !m.address.equals(contact)) {
                try {
                    send(m, "add", self);
                } catch (IOException e) {
                    logger.log(Level.WARNING, "Could not announce " + self.address + " to " + m.address, e);
                }
            }
        }
        Ring.Member next = joined.successor(self);
        if (next != null && !next.address.equals(self.address)) {
            try {
                send(next, "handover");
            } catch (IOException e) {
                logger.log(Level.WARNING, "Could not take over values from " + next.address, e);
            }
        }
        handOver();
    }

    /** Keeps the address; this stand-in sends no statistics. */
    public void setStatCollectorAddress(String host, int port) {
        statCollectorAddress = host + ":" + port;
    }

    public IDAddressPair getSelfIDAddressPair() {
        return selfIDAddressPair;
    }

    public RoutingAlgorithmConfiguration getRoutingAlgorithmConfiguration() {
        return routingService.getRoutingAlgorithmConfiguration();
    }

    public String getRoutingTableString() {
        // This lists the members of the in-memory ring in ID order. The library instead prints the
        // table kept by its routing algorithm.
        StringBuilder sb = new StringBuilder();
        for (Ring.Member m : ring.list()) {
            sb.append(m.address.equals(self.address) ? "* " : "  ").append(m.address).append(' ').append(m.id);
            if (!NODES.containsKey(m.address)) {
                sb.append(" (other process, 127.0.0.1:").append(m.port).append(')');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    public String getLastKeyString() {
        return lastKey;
    }

    public String getLastRouteString() {
        return lastRoute;
    }

    public void stop() {
        Ring r = ring;
        r.remove(self.address);
        for (Ring.Member m : r.list()) {
            if (!NODES.containsKey(m.address)) {
                try {
                    send(m, "leave", self.address);
                } catch (IOException e) {
                    logger.log(Level.WARNING, "Could not tell " + m.address + " that " + self.address + " leaves", e);
                }
            }
        }
        handOver();
        ring = new Ring();
        NODES.remove(self.address, this);
        LoopbackBridge b = bridge;
        bridge = null;
        if (b != null) {
            b.close();
        }
    }

    public String toString() {
        return "DHTImpl " + selfIDAddressPair
                + (statCollectorAddress == null ? "" : ", statistics to " + statCollectorAddress);
    }

    /** Serves a request from a node of this or another process. */
    Object handle(Object[] request) throws IOException {
        String op = (String) request[0];
        switch (op) {
        case "store":
            globalDir.put((ID) request[1], (ValueInfo) request[2], (Long) request[3]);
            return null;
        case "route":
            return process((ID) request[1], (Integer) request[2], (Serializable[]) request[3],
                    (DHTFilter) request[4]);
        case "join":
            ring.add((Ring.Member) request[1]);
            return ring.list();
        case "add":
            ring.add((Ring.Member) request[1]);
            return null;
        case "leave":
            ring.remove((String) request[1]);
            return null;
        case "handover":
            handOver();
            return null;
        default:
            throw new IOException("Unknown request: " + op);
        }
    }

    /** Runs a get or remove on this node, the one responsible for the key. */
    private Serializable process(ID key, int tag, Serializable[] args, DHTFilter filter) {
        if (routingService.hasCallbacks()) {
            return routingService.invokeCallbacks(key, tag, args, filter, true);
        }
        HashSet<ValueInfo> result = new HashSet<>();
        if (tag == 0) {
            Collection<?> values = getLocalValues(key);
            if (filter != null && filter.getFilter() != null) {
                Set<?> copy = new HashSet<>(values);
                values = filter.getFilter().filter(copy);
            }
            EntryUpdater updater = filter == null ? null : filter.getUpdater();
            for (Object o : values) {
                ValueInfo vi = (ValueInfo) o;
                Serializable v = updater == null ? vi.getValue() : updater.update(vi.getValue());
                if (v != null) {
                    result.add(new ValueInfo(v, vi.getTTL(), vi.getSecret()));
                }
            }
        } else if (tag == 1) {
            ValueInfo removed = globalDir.remove(key, new ValueInfo(args[1], 0L, (ByteArray) args[4]));
            if (removed != null) {
                result.add(removed);
            }
        }
        return result.isEmpty() ? null : result;
    }

    /** Routes a get or remove to the responsible node; failures give an empty result. */
    private Set<ValueInfo> request(ID key, int tag, Serializable[] args, DHTFilter filter) {
        Set<ValueInfo> result = new HashSet<>();
        try {
            Object r = sendToOwner(key, "route", key, tag, args, filter);
            if (r != null) {
                for (Object o : (Collection<?>) r) {
                    result.add((ValueInfo) o);
                }
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "Request for key " + key + " failed.", e);
        }
        return result;
    }

    /** Sends to the member responsible for the key, dropping members that no longer answer. */
    private Object sendToOwner(ID key, Object... request) throws IOException {
        while (true) {
            Ring.Member owner = ring.owner(key);
            if (owner == null) {
                throw new IOException(self.address + " has left the overlay.");
            }
            lastKey = key.toString();
            // The route is recorded as a single hop from this node straight to the owner. The
            // library's route string instead lists every node that a lookup passed through.
            lastRoute = self.address + " -> " + owner.address;
            try {
                return send(owner, request);
            } catch (ConnectException e) {
                logger.log(Level.WARNING, "Dropping " + owner.address + ", which no longer answers.");
                ring.remove(owner.address);
            }
        }
    }

    private static Object send(Ring.Member member, Object... request) throws IOException {
        DHTImpl node = NODES.get(member.address);
        if (node != null) {
            return node.handle(request);
        }
        return LoopbackBridge.call(member.port, request);
    }

    /** Moves every stored value that another member is now responsible for to that member. */
    private void handOver() {
        for (ID key : globalDir.keySet()) {
            Ring.Member owner = ring.owner(key);
            if (owner == null || owner.address.equals(self.address)) {
                continue;
            }
            long now = System.currentTimeMillis();
            for (ExpiringValue<ValueInfo> ev : globalDir.getExpiringValue(key)) {
                try {
                    send(owner, "store", key, ev.getValue(), ev.getExpiringTime() - now);
                    globalDir.remove(key, ev.getValue());
                } catch (IOException e) {
                    logger.log(Level.WARNING, "Could not hand " + key + " over to " + owner.address, e);
                }
            }
        }
    }

    private static boolean hasRemoteMembers(Ring r) {
        for (Ring.Member m : r.list()) {
            if (!NODES.containsKey(m.address)) {
                return true;
            }
        }
        return false;
    }
}
