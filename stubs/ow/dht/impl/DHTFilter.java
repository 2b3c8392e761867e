// Stand-in for the overlay library (package ow.dht.impl), written for this project.
package ow.dht.impl;

import ow.dht.advanced.EntryFilter;
import ow.dht.advanced.EntryUpdater;
import ow.routing.CallbackResultFilter;

/**
 * The filter and updater of an advanced get, carried to the responsible node.
 */
public class DHTFilter implements CallbackResultFilter {
    private static final long serialVersionUID = 1L;

    private final EntryUpdater updater;
    private final EntryFilter filter;

    public DHTFilter(EntryUpdater updater, EntryFilter filter) {
        this.updater = updater;
        this.filter = filter;
    }

    /** Returns the updater, or null. */
    public EntryUpdater getUpdater() {
        return updater;
    }

    /** Returns the filter, or null. */
    public EntryFilter getFilter() {
        return filter;
    }
}
