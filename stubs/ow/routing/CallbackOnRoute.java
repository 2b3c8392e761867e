// Stand-in for the overlay library (package ow.routing), written for this project.
package ow.routing;

import java.io.Serializable;

import ow.id.ID;
import ow.id.IDAddressPair;

/**
 * Code run on the node that a request is routed to. The DHT uses tag 0 for get
 * (args: key) and tag 1 for remove (args: key, value, ValueUpdater, value hash, secret).
 */
public interface CallbackOnRoute {

    /**
     * @param target the key the request was routed to
     * @param tag the kind of request
     * @param args the request's arguments
     * @param filter shapes the result; may be null
     * @param self the node running the callback
     * @param lastHop true on the node responsible for the key
     * @return the result, or null for none
     */
    Serializable process(ID target, int tag, Serializable[] args, CallbackResultFilter filter,
            IDAddressPair self, boolean lastHop);
}
