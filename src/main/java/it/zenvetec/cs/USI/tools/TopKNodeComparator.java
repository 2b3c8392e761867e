/*
 * Orders TopKNode objects by subtree maximum, highest first; distinct nodes with equal values
 * still compare as unequal, never zero.
 */
package it.zenvetec.cs.USI.tools;

import java.util.Comparator;

public class TopKNodeComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        if (o1==o2)
            return 0;
        else {
            TopKNode node1=(TopKNode) o1;
            TopKNode node2=(TopKNode) o2;
            if (node1.getMaxLikelihoodInSubtree() > node2.getMaxLikelihoodInSubtree())
                return -1;
            else
                return 1;
        }
    }
}
