// Stand-in for the overlay library (package ow.dht.advanced), written for this project.
package ow.dht.advanced;

import java.io.Serializable;
import java.util.Set;

/**
 * Selects stored entries on the node that holds them. It travels with the lookup,
 * so implementations must be serialisable when peers run in separate processes.
 */
public interface EntryFilter extends Serializable {

    /** Returns the entry if it passes, otherwise null. */
    Serializable filter(Serializable entry);

    /** Returns the entries (ValueInfo objects) that pass. */
    Set filter(Set entries);
}
