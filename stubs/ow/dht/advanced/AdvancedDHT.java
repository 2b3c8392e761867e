// Stand-in for the overlay library (package ow.dht.advanced), written for this project.
package ow.dht.advanced;

import java.util.Set;

import ow.dht.DHT;
import ow.dht.ValueInfo;
import ow.id.ID;

/**
 * A DHT whose lookups can be filtered and updated on the node that holds the values.
 */
public interface AdvancedDHT extends DHT {

    /**
     * Returns the values under the key that pass the filter, after the updater (may be null)
     * has been applied to them on the responsible node.
     */
    Set<ValueInfo> get(ID key, EntryUpdater updater, EntryFilter filter);
}
