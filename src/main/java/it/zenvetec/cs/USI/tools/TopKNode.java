/*
 * Node of the best-first tree that ToolKit's searches use to list whole mappings. A node stores
 * only the positions that differ from their top-ranked candidate, as position to rank. Each child
 * moves one position one rank further down its row and scales the likelihood to match. The static
 * table, which ToolKit sets before each search, supplies the values. visited,
 * maxLikelihoodInSubtree and the parent links drive both the descent and the upward propagation.
 */
package it.zenvetec.cs.USI.tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class TopKNode {

    /**
     * Shared by every node, so only one search can use it at a time; rows are positions and
     * columns are ranks.
     */
    public static MappingValuePair[][] orderedMappings;
    private ArrayList children;
    private TopKNode parent;
    private Map mappings;
    /**
     * Best likelihood still untaken in this subtree; it starts as the node's own likelihood.
     */
    private double maxLikelihoodInSubtree;
    private double likelihood;
    private boolean visited;
    private int minChildToCreate;
    /**
     * Ranks per position; a position at rank level-1 cannot move further.
     */
    private int level;

    public TopKNode(double rootLikelihood,
                    int minChildToCreate,int level) {
        this.children = new ArrayList();
        this.mappings = new TreeMap();
        this.level=level;

        likelihood=rootLikelihood;
        this.maxLikelihoodInSubtree=rootLikelihood;
        this.minChildToCreate=minChildToCreate;
    }

    /**
     * Builds a child that moves position changingVar one rank further down its ordered list,
     * scaling the parent likelihood by value[new]/value[current].
     */
    public TopKNode(TopKNode parent, int changingVar,int level)
    throws Exception {

        this.parent = parent;
        this.minChildToCreate = changingVar;
        this.mappings = new TreeMap(parent.getMappings());

        Integer m=new Integer(changingVar);
        int currentPosInMapping=0;
        if (this.mappings.containsKey(m)) {
            currentPosInMapping=((Integer)this.mappings.get(m)).intValue();
            // Example with level 6: a position at rank 5 throws, and newChild turns that into a
            // placeholder.
            if (currentPosInMapping==level-1)
                throw new Exception("Cannot go down");
            this.mappings.remove(m);
            this.mappings.put(m,new Integer(currentPosInMapping+1));
        }
        else
            this.mappings.put(m,new Integer(1));

        this.children = new ArrayList();

        // For a position changed for the first time, currentPosInMapping is 0 and the child uses
        // rank 1; the parent already holds value[current]/value[0] for this position.
        likelihood=parent.getLikelihood()*orderedMappings[changingVar][currentPosInMapping+1].getValue()/orderedMappings[changingVar][currentPosInMapping].getValue();
        maxLikelihoodInSubtree=likelihood;
    }

    public void newChild(int var_to_change) {
            TopKNode topKNode=null;
            try {
                topKNode = new TopKNode(this, var_to_change,level);
            }
            catch (Exception e) {
                // a child that cannot be created becomes a zero-likelihood placeholder
                topKNode= new TopKNode(0,0,level);
                // Linking the placeholder lets propagation climb from it, and its zero value keeps
                // it from winning over any positive child.
                topKNode.setParent(this);
            }
            children.add(topKNode);
     }

    public void deleteChild(TopKNode node_to_del) {
        children.remove(node_to_del);
    }

    public void setParent(TopKNode parent) {
        this.parent=parent;
    }

    public TopKNode getParent() {
        return parent;
    }

    public void setMaxLikelihoodInSubtree(double maxLikelihoodInMinimalSubtree)
    {
        this.maxLikelihoodInSubtree=maxLikelihoodInMinimalSubtree;
    }

    public double getMaxLikelihoodInSubtree()
    {
        return maxLikelihoodInSubtree;
    }

    public Map getMappings() {
        return mappings;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited(boolean visited) {
        this.visited=visited;
    }

    public TopKNode getMaxChild() {
        // With no children, this returns a fresh unlinked zero node; the >= test lets a later
        // child win a tie.
        TopKNode maxChild= new TopKNode(0,0,level);
        maxChild.setMaxLikelihoodInSubtree(0);

        for (Iterator i=children.iterator();i.hasNext();)
        {

            TopKNode item = (TopKNode) i.next();
           if ((item).getMaxLikelihoodInSubtree()>=maxChild.getMaxLikelihoodInSubtree())
           { maxChild=item;
           }
       }

        return maxChild;
    }

    public String toString() {
        StringBuffer sb=new StringBuffer();
        Iterator i=mappings.entrySet().iterator();

        sb.append("{");

        while (i.hasNext()){
            Map.Entry me=(Map.Entry)i.next();
            sb.append("["+me.getKey()+":"+me.getValue()+"]");
            if (i.hasNext())
                sb.append(" ");
        }
        sb.append("} -> "+likelihood);
        return sb.toString();
    }

    public int getMinChildToCreate() {
        return minChildToCreate;
    }

    public void setMinChildToCreate(int minChildToCreate) {
        this.minChildToCreate=minChildToCreate;
    }

    public int[] toMappingArray()
    {
        int[] mapping=new int[orderedMappings.length];
        // if mappings not found, give the mapping with most plausibility
        for (int i=0;i<orderedMappings.length;i++)
             mapping[i]=orderedMappings[i][0].getMapping();

        // for each element whose mappings differ from the best,fetch the ones that do
        Set s=mappings.entrySet();
        for (Iterator i=s.iterator();i.hasNext();)
        {
            Map.Entry me=(Map.Entry)i.next();
            // Example: entry {2:1} sets position 2 to the candidate at rank 1 of row 2.
            mapping[((Integer)me.getKey()).intValue()]=orderedMappings[((Integer)me.getKey()).intValue()][((Integer)me.getValue()).intValue()].getMapping();
        }
        return mapping;
    }

    public double getLikelihood() {
        return likelihood;
    }

    public void setLikelihood(double likelihood) {
        this.likelihood=likelihood;
    }

    public void printChildren() {
        for (Iterator i=children.iterator();i.hasNext();) {
            TopKNode child=(TopKNode)i.next();
            System.out.print(child+" "+child.getMaxLikelihoodInSubtree()+" * ");
        }
        System.out.println();
    }

    /**
     * Recomputes the likelihood from the map as a product of value[rank]/value[0]; it is 1 when no
     * position has changed.
     */
    public double getDummyLikelihood() {
        double l=1;
        Set s=mappings.entrySet();
            for (Iterator i=s.iterator();i.hasNext();)
            {
                Map.Entry me=(Map.Entry)i.next();
                 l=l*orderedMappings[((Integer)me.getKey()).intValue()][((Integer)me.getValue()).intValue()].getValue()/orderedMappings[((Integer)me.getKey()).intValue()][0].getValue();
            }
        return l;
    }
}
