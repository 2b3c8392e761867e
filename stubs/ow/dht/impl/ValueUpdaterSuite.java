// Stand-in for the overlay library (package ow.dht.impl), written for this project.
package ow.dht.impl;

import java.io.Serializable;
import java.util.Objects;

import ow.dht.ByteArray;
import ow.dht.advanced.ValueUpdater;

/**
 * A record, kept by the node that put a value, of the value, its updater, TTL and secret.
 * Equality ignores the TTL.
 */
public class ValueUpdaterSuite implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Serializable value;
    private final ValueUpdater updater;
    private final long ttl;
    private final ByteArray secret;

    public ValueUpdaterSuite(Serializable value, ValueUpdater updater, long ttl, ByteArray secret) {
        this.value = value;
        this.updater = updater;
        this.ttl = ttl;
        this.secret = secret;
    }

    public Serializable getValue() {
        return value;
    }

    public ValueUpdater getUpdater() {
        return updater;
    }

    public long getTTL() {
        return ttl;
    }

    public ByteArray getSecret() {
        return secret;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ValueUpdaterSuite)) {
            return false;
        }
        ValueUpdaterSuite s = (ValueUpdaterSuite) o;
        return Objects.equals(value, s.value) && Objects.equals(updater, s.updater)
                && Objects.equals(secret, s.secret);
    }

    public int hashCode() {
        return Objects.hash(value, updater, secret);
    }
}
