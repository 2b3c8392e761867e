/*
 * Declares an empty public class in the package, with no members.
 */
package belvirix;

public class BelvirixSION {
}
