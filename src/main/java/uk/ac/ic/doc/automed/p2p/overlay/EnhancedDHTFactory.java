/*
 * Static factory methods that each build an EnhancedDHTImpl. They pass through the configuration,
 * an optional protocol family and version, an optional self ID, or an existing routing service.
 * The overloads without a self ID pass a null ID.
 */
package uk.ac.ic.doc.automed.p2p.overlay;

import ow.dht.DHT;
import ow.dht.DHTConfiguration;
import ow.dht.DHTFactory;
import ow.id.ID;
import ow.routing.RoutingService;

public class EnhancedDHTFactory extends DHTFactory{
	
	public static DHT getDHT(final DHTConfiguration dhtConfigure) throws Exception {
		// The cast is needed because a bare null would match both the ID and the RoutingService
		// constructors.
		return new EnhancedDHTImpl(dhtConfigure,(ID) null);
	}
	public static DHT getDHT(final DHTConfiguration dhtConfigure,
			final ID selfID) throws Exception {
		return new EnhancedDHTImpl(dhtConfigure, selfID);
	}
	public static DHT getDHT(final short protocolFamily,
			final short protocolVersion, 
			final DHTConfiguration dhtConfigure
			) throws Exception {
		return new EnhancedDHTImpl(protocolFamily, protocolVersion,dhtConfigure,(ID) null);
	}
	
	public static DHT getDHT(final short protocolFamily,
			final short protocolVersion, 
			final DHTConfiguration dhtConfigure,
			final ID selfID
			) throws Exception {
		return new EnhancedDHTImpl(protocolFamily, protocolVersion,dhtConfigure,selfID);
	}
	
	public static DHT getDHT(final DHTConfiguration dhtConfigure,
			final RoutingService routingService
			) throws Exception {
		return new EnhancedDHTImpl(dhtConfigure, routingService);
	}

}
