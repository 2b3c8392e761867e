package uk.ac.ic.doc.automed.util.hashing;

/**
 * Hashes a string on its first and last characters and its length.
 */
class SimpleStringHashing implements StringHash {

    public SimpleStringHashing() {
    }

    public String getName() {
        return "SimpleStringHashing";
    }

    /**
     * An empty key throws StringIndexOutOfBoundsException. Example: "ab" with numPartitions 3
     * gives (97 + 98 + 2) % 8 = 5.
     */
    public int hash(String key, int numPartitions) {
        char first = key.charAt(0);
        char last = key.charAt(key.length() - 1);
        // number of buckets: 2^numPartitions
        int bitRange = (int) Math.pow(2, numPartitions);
        return Math.floorMod((byte) first + (byte) last + key.length(), bitRange);
    }
}
