// Stand-in for the overlay library (package ow.dht.advanced), written for this project.
package ow.dht.advanced;

import java.io.Serializable;
import java.util.Set;

/**
 * Computes a value to store or remove, given the other values stored under the same key.
 */
public interface ValueUpdater extends Serializable {

    Serializable update(Serializable value, Set otherValues);
}
