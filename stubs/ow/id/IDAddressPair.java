// Stand-in for the overlay library (package ow.id), written for this project.
package ow.id;

import java.io.Serializable;

/**
 * A node's ID together with its "host:port" address. The host name is an opaque label:
 * it is never resolved.
 */
public final class IDAddressPair implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ID id;
    private final String address;

    public IDAddressPair(ID id, String address) {
        this.id = id;
        this.address = address;
    }

    public ID getID() {
        return id;
    }

    /** Returns the address as "host:port". */
    public String getAddress() {
        return address;
    }

    public boolean equals(Object o) {
        return o instanceof IDAddressPair && id.equals(((IDAddressPair) o).id)
                && address.equals(((IDAddressPair) o).address);
    }

    public int hashCode() {
        return id.hashCode() * 31 + address.hashCode();
    }

    public String toString() {
        return address + " (" + id + ")";
    }
}
