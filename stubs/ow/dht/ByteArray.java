// Stand-in for the overlay library (package ow.dht), written for this project.
package ow.dht;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An immutable byte string with value equality, used for the secrets attached to values.
 */
public final class ByteArray implements Serializable {
    private static final long serialVersionUID = 1L;

    private final byte[] bytes;

    public ByteArray(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    public boolean equals(Object o) {
        return o instanceof ByteArray && Arrays.equals(bytes, ((ByteArray) o).bytes);
    }

    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    /** Returns the bytes in hexadecimal. */
    public String toString() {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
