package uk.ac.ic.doc.automed.reps;

import java.util.HashMap;
import java.util.Map;

import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.STR;

/**
 * A named protocol by which the data behind a schema is reached: jdbc, dom, sax, p2p... There is
 * one Protocol per stored protocol.
 */
public class Protocol {

    /** The protocols read or made so far, by pid. */
    private static final Map protocols = new HashMap();

    private final int pid;

    private final String name;

    private Protocol(int pid, String name) {
        this.pid = pid;
        this.name = name;
    }

    /** @return the stored protocol <code>pid</code> */
    static synchronized Protocol getProtocol(int pid) throws NotFoundException {
        // Cached by pid, so each stored protocol has a single Protocol object.
        Protocol p = (Protocol) protocols.get(new Integer(pid));
        if (p == null) {
            p = new Protocol(pid, STR.getProtocolName(pid));
            protocols.put(new Integer(pid), p);
        }
        return p;
    }

    /**
     * @throws NotFoundException if there is no protocol of that name
     */
    public static Protocol getProtocol(String name) throws NotFoundException {
        return getProtocol(STR.getProtocolByName(name));
    }

    /**
     * @return the protocol of that name, stored first if there is none
     * @throws InconsistentException if the STR cannot be read or written
     */
    public static synchronized Protocol assertProtocol(String name) {
        try {
            try {
                return getProtocol(name);
            } catch (NotFoundException e) {
                // A cause means the STR could not be read. Creating a protocol then could store a
                // duplicate, so the error is passed on instead.
                if (e.getCause() != null) {
                    throw e;
                }
                // The whole method is synchronized, so two callers cannot both create the same
                // name.
                Protocol p = new Protocol(STR.createProtocol(name), name);
                protocols.put(new Integer(p.pid), p);
                return p;
            }
        } catch (NotFoundException | IntegrityException e) {
            throw new InconsistentException("Cannot assert protocol " + name + ": " + e.getMessage(), e);
        }
    }

    /** Removes every protocol from the STR. */
    public static synchronized void clearProtocols() throws NotFoundException, IntegrityException {
        String[] names = STR.getAllProtocols();
        for (int i = 0; i < names.length; i++) {
            // Each pid is looked up by name just before its protocol is removed.
            STR.removeProtocol(STR.getProtocolByName(names[i]));
        }
        // Cleared only after every removal succeeds. If one fails, the cache still holds every
        // protocol.
        protocols.clear();
    }

    public int getPID() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
