// Stand-in for the overlay library (package ow.dht.advanced), written for this project.
package ow.dht.advanced;

import java.io.Serializable;

/**
 * Rewrites a stored value when it is looked up; a null result removes it.
 */
public interface EntryUpdater extends Serializable {

    Serializable update(Serializable value);
}
