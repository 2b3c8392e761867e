// Stand-in for the overlay library (package ow.id), written for this project.
package ow.id;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * An identifier on the overlay ring: an unsigned, big-endian byte string of fixed size.
 * Node IDs and key IDs share this type; IDs are ordered by their numeric value.
 */
public final class ID implements Serializable, Comparable<ID> {
    private static final long serialVersionUID = 1L;

    private final byte[] value;

    private ID(byte[] value) {
        this.value = value;
    }

    /** Returns the SHA-1 digest (20 bytes) of the given bytes as an ID. */
    public static ID getSHA1BasedID(byte[] bytes) {
        try {
            return new ID(MessageDigest.getInstance("SHA-1").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-1 is not available", e);
        }
    }

    /** Returns the lowest sizeInByte bytes of the number as an ID of that size. */
    public static ID getID(BigInteger number, int sizeInByte) {
        byte[] raw = number.toByteArray();
        byte[] v = new byte[sizeInByte];
        for (int i = 0; i < sizeInByte && i < raw.length; i++) {
            v[sizeInByte - 1 - i] = raw[raw.length - 1 - i];
        }
        return new ID(v);
    }

    /**
     * Returns an ID of the given size derived only from the key's hashCode: each 4-byte block
     * is a mix of the hashCode and the block's index, so that similar keys spread over the ring.
     */
    public static ID getHashcodeBasedID(Object key, int sizeInByte) {
        int h = key.hashCode();
        byte[] v = new byte[sizeInByte];
        for (int block = 0; block * 4 < sizeInByte; block++) {
            int x = h + block * 0x9E3779B9;
            x = (x ^ (x >>> 16)) * 0x85EBCA6B;
            x = (x ^ (x >>> 13)) * 0xC2B2AE35;
            x ^= x >>> 16;
            for (int i = 0; i < 4 && block * 4 + i < sizeInByte; i++) {
                v[block * 4 + i] = (byte) (x >>> (24 - 8 * i));
            }
        }
        return new ID(v);
    }

    /** Returns the size of this ID in bytes. */
    public int getSize() {
        return value.length;
    }

    /** Returns the ID as a non-negative number. */
    public BigInteger toBigInteger() {
        return new BigInteger(1, value);
    }

    public int compareTo(ID other) {
        return toBigInteger().compareTo(other.toBigInteger());
    }

    public boolean equals(Object o) {
        return o instanceof ID && Arrays.equals(value, ((ID) o).value);
    }

    public int hashCode() {
        return Arrays.hashCode(value);
    }

    /** Returns the ID in hexadecimal, two digits a byte. */
    public String toString() {
        StringBuilder sb = new StringBuilder(value.length * 2);
        for (byte b : value) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
