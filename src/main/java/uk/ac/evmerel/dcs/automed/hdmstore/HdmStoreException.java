package uk.ac.evmerel.dcs.automed.hdmstore;

import uk.ac.ic.doc.automed.AutoMedException;

/**
 * The HDM store cannot answer: e.g. a query names neither a node type nor an edge type of the
 * store's schema.
 */
public class HdmStoreException extends AutoMedException {

    /**
     * Carries only a message; unlike QProcException, there is no constructor that keeps a cause.
     */
    public HdmStoreException(String msg) {
        super(msg);
    }
}
