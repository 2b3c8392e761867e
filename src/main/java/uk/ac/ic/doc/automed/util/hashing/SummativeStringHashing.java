package uk.ac.ic.doc.automed.util.hashing;

/**
 * Hashes a string on the sum of its characters and its length.
 */
class SummativeStringHashing implements StringHash {

    public SummativeStringHashing() {
    }

    public String getName() {
        return "SummativeStringHashing";
    }

    /**
     * Example: "abc" with numPartitions 3 gives (3 + 97 + 98 + 99) % 8 = 1. An empty key hashes to
     * 0.
     */
    public int hash(String key, int numPartitions) {
        int total = key.length();
        // number of buckets: 2^numPartitions
        int bitRange = (int) Math.pow(2, numPartitions);
        for (int i = 0; i < key.length(); i++) {
            total += (byte) key.charAt(i);
        }
        return Math.floorMod(total, bitRange);
    }
}
