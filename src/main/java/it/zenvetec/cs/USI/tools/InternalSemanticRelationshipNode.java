/*
 * Represents a node in a parent/child graph and classifies how two nodes relate as one
 * SemanticMappingConstants code. Ancestor and descendant sets are rebuilt on each call by walking
 * the links recursively. Node identity in the sets follows equals, which this class does not
 * override, so two nodes with the same name still count as different.
 */
package it.zenvetec.cs.USI.tools;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class InternalSemanticRelationshipNode {
    private Set parents = new HashSet();
    private Set children;
    public String name;
        
    public InternalSemanticRelationshipNode(String name) {
        this.name = name;
        children = new HashSet();
    }
    
    public void addChild(InternalSemanticRelationshipNode child) {
        children.add(child);
    }
    
    public void addParent(InternalSemanticRelationshipNode parent) {
        parents.add(parent);
    }
    
    /**
     * Transitive parents, collected by recursion that visits each node once. The node itself is
     * not included unless it lies on a cycle of foreign keys.
     */
    public Set getAncestors() {
        Set ancestors = new HashSet();
        ancestors.addAll(parents);
        Iterator i = parents.iterator();
        while(i.hasNext()) {
            InternalSemanticRelationshipNode parent = (InternalSemanticRelationshipNode)i.next();
            parent.collectAncestors(ancestors);
        }
        
        return ancestors;
    }
    
    /**
     * Mirrors getAncestors, following children instead of parents.
     */
    public Set getDescendants() {
        Set descendants = new HashSet();
        descendants.addAll(children);
        Iterator i = children.iterator();
        while(i.hasNext()) {
            InternalSemanticRelationshipNode child = (InternalSemanticRelationshipNode)i.next();
            child.collectDescendants(descendants);
        }
        
        return descendants;
    }
    
    private void collectAncestors(Set ancestors) {
        Iterator i = parents.iterator();
        while(i.hasNext()) {
            InternalSemanticRelationshipNode parent = (InternalSemanticRelationshipNode)i.next();
            // Set.add returns false for a node already collected, so each node is expanded once
            // and cycles terminate.
            if(ancestors.add(parent)) parent.collectAncestors(ancestors);
        }
    }
    
    private void collectDescendants(Set descendants) {
        Iterator i = children.iterator();
        while(i.hasNext()) {
            InternalSemanticRelationshipNode child = (InternalSemanticRelationshipNode)i.next();
            if(descendants.add(child)) child.collectDescendants(descendants);
        }
    }
    
    /**
     * The tests run in this order: same node gives EQ, node below this gives SUP, node above gives
     * SUB, a shared descendant gives INT, a shared ancestor gives DIS, otherwise INC. For example,
     * for siblings B and C under A, the result is DIS. On a cycle, a node that is both ancestor
     * and descendant yields SUP, because that test comes first.
     */
    public int getSemanticRelationship(InternalSemanticRelationshipNode node) {
        if(equals(node)) return SemanticMappingConstants.EQ;
        
        Set descendants = getDescendants();
        if(descendants.contains(node)) return SemanticMappingConstants.SUP;
        
        Set ancestors = getAncestors();
        if(ancestors.contains(node)) return SemanticMappingConstants.SUB;
        
        Iterator iterator = descendants.iterator();
        Set compareDescendants = node.getDescendants();
        while(iterator.hasNext())
            if(compareDescendants.contains(iterator.next())) return SemanticMappingConstants.INT;
        
        iterator = ancestors.iterator();
        Set compareAncestors = node.getAncestors();
        while(iterator.hasNext())
            if(compareAncestors.contains(iterator.next())) return SemanticMappingConstants.DIS;
       
        return SemanticMappingConstants.INC;
    }
    
    public String toString() {
        return name.toString();
    }
}
