package uk.ac.ic.doc.automed.util.hashing;

public class OrderPreservedHashing implements StringHash {

    /**
     * Every key lands in partition 0 whatever numPartitions is.
     */
    public int hash(String key, int numPartitions) {
        // not implemented yet: every key goes to the first partition
        return 0;
    }

    public String getName() {
        return "OrderPreservedHashing";
    }
}
