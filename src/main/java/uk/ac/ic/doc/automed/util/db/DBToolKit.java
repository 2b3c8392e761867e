/*
 * Holds no members; the private constructor stops any instance being created.
 */
package uk.ac.ic.doc.automed.util.db;

public class DBToolKit {
    private DBToolKit() {

    }
}
