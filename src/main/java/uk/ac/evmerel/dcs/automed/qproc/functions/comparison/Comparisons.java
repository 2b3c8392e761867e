package uk.ac.evmerel.dcs.automed.qproc.functions.comparison;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;

/**
 * Class that contains functions for comparing two cells
 *
 */
public class Comparisons {
    /**
     * Returns a negative value if node1 < node2, 0 if equal and a positive value if greater
     *
     * @param node1 first cell to compare
     * @param node2 second cell to compare
     * @return negative, 0, or positive
     * @throws QProcException if the two cells cannot be compared
     */
    public static int compareNodes(Cell node1, Cell node2) throws QProcException {

        // Apply and lambda cells are compared by structure: if either side is one, the subtrees
        // are compared directly without evaluating them.
        if (node1.isApply() || node1.isLambda() || node2.isApply() || node2.isLambda()) {
            // With equal tags the left children decide first, and the right children only break a
            // tie.
            if (node1.tag() == node2.tag()) {
                int i;
                i = compareNodes(node1.l(), node2.l());
                if (i == 0)
                    i = compareNodes(node1.r(), node2.r());
                return i;
            } else if (node1.isApply() || (node1.isLambda() && node2.isApply()))
                return 1;
            else
                return -1;
        } else if (node1.isNumberType() && node2.isNumberType()) {
            // Both operands are widened to double before comparing.
            double num1, num2;

            // tag 11 is an integer cell, tag 12 a float cell
            if (node1.tag() == 11)
                num1 = node1.getInt();
            else if (node1.tag() == 12)
                num1 = node1.getFloat();
            else {
                throw new QProcException("Unexpected input. " + node1.text() + " " + node1.tag() + " " + node2.text() + " " + node2.tag() + " " + node1.isInteger() + " " + node1.isFloat());
            }
            if (node2.tag() == 11)
                num2 = node2.getInt();
            else if (node2.tag() == 12)
                num2 = node2.getFloat();
            else
                throw new QProcException("Unexpected input.");
            // A NaN fails all three tests and falls through to the type-error exception below.
            if (num1 == num2)
                return 0;
            else if (num1 > num2)
                return 1;
            else if (num1 < num2)
                return -1;
        } else if ((node1.isString() && node2.isString()) || (node1.isConstructorOrSysConstructor() && node2.isConstructorOrSysConstructor())) {
            // Strings and constructors compare by text using String.compareTo, which is
            // case-sensitive and by character code, so "B" sorts before "a".
            return node1.text().compareTo(node2.text());
        }
        // Reached for mixed kinds, such as a string against a number, and for any cell kind not
        // handled above.
        throw new QProcException("Unexpected input - possibly type error. Respective cell tags: " + node1.tag() + " " + node2.tag());
    }
}
