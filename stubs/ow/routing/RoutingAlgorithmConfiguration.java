// Stand-in for the overlay library (package ow.routing), written for this project.
package ow.routing;

/**
 * Settings of the routing algorithm: here only the ID size.
 */
public class RoutingAlgorithmConfiguration {
    private final int idSizeInByte;

    public RoutingAlgorithmConfiguration(int idSizeInByte) {
        this.idSizeInByte = idSizeInByte;
    }

    /** Returns the size of IDs in bytes (20 by default, as SHA-1). */
    public int getIDSizeInByte() {
        return idSizeInByte;
    }
}
