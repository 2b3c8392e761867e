// Stand-in for the overlay library (package ow.dht), written for this project.
package ow.dht;

/**
 * Entry point for DHT configurations; subclasses add methods that build DHT nodes.
 */
public class DHTFactory {

    protected DHTFactory() {
    }

    /** Returns a new configuration holding the default settings. */
    public static DHTConfiguration getDefaultConfiguration() {
        return new DHTConfiguration();
    }
}
