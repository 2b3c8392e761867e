// Stand-in for the overlay library (package ow.directory.expiration), written for this project.
package ow.directory.expiration;

import java.io.Serializable;

/**
 * A stored value and the time (ms since the epoch) at which it expires.
 */
public final class ExpiringValue<V> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final V value;
    private final long expiringTime;

    public ExpiringValue(V value, long expiringTime) {
        this.value = value;
        this.expiringTime = expiringTime;
    }

    public V getValue() {
        return value;
    }

    public long getExpiringTime() {
        return expiringTime;
    }

    public String toString() {
        return value + " (expires " + expiringTime + ")";
    }
}
