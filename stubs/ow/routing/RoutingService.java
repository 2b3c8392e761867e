// Stand-in for the overlay library (package ow.routing), written for this project.
package ow.routing;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ow.id.ID;
import ow.id.IDAddressPair;

/**
 * A node's routing layer: its identity and the callbacks run when a request reaches it.
 * Finding the responsible node is done by the DHT's ring (ow.dht.impl).
 */
public class RoutingService {
    private final IDAddressPair self;
    private final RoutingAlgorithmConfiguration algorithmConfiguration;
    private final List<CallbackOnRoute> callbacks = new CopyOnWriteArrayList<>();

    public RoutingService(IDAddressPair self, RoutingAlgorithmConfiguration algorithmConfiguration) {
        this.self = self;
        this.algorithmConfiguration = algorithmConfiguration;
    }

    public IDAddressPair getSelfIDAddressPair() {
        return self;
    }

    public RoutingAlgorithmConfiguration getRoutingAlgorithmConfiguration() {
        return algorithmConfiguration;
    }

    public void addCallbackOnRoute(CallbackOnRoute callback) {
        callbacks.add(callback);
    }

    public boolean hasCallbacks() {
        return !callbacks.isEmpty();
    }

    /**
     * Runs the callbacks in the order they were added and returns the first non-null result.
     */
    public Serializable invokeCallbacks(ID target, int tag, Serializable[] args,
            CallbackResultFilter filter, boolean lastHop) {
        for (CallbackOnRoute callback : callbacks) {
            Serializable result = callback.process(target, tag, args, filter, self, lastHop);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
