// Stand-in for the overlay library (package ow.dht), written for this project.
package ow.dht;

import java.io.Serializable;
import java.util.Objects;

/**
 * A value stored in the DHT with its time to live (ms) and optional secret.
 * Two ValueInfos are equal when their values and secrets are equal; the TTL does not count.
 */
public class ValueInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Serializable value;
    private long ttl;
    private final ByteArray secret;

    public ValueInfo(Serializable value, long ttl, ByteArray secret) {
        this.value = value;
        this.ttl = ttl;
        this.secret = secret;
    }

    public Serializable getValue() {
        return value;
    }

    /** Returns the time to live in milliseconds. */
    public long getTTL() {
        return ttl;
    }

    public void setTTL(long ttl) {
        this.ttl = ttl;
    }

    public ByteArray getSecret() {
        return secret;
    }

    public boolean equals(Object o) {
        return o instanceof ValueInfo && Objects.equals(value, ((ValueInfo) o).value)
                && Objects.equals(secret, ((ValueInfo) o).secret);
    }

    public int hashCode() {
        return Objects.hash(value, secret);
    }

    public String toString() {
        return value + " (ttl " + ttl + " ms)";
    }
}
