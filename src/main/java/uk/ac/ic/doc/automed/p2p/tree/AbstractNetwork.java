/*
 * Groups a list of transformation objects into chains (pathways) linked by schema. Identity
 * transformations are set aside. Every other transformation joins the existing pathways whose end
 * schema is its source or whose start schema is its target. The constructor feeds the
 * transformations in list order through addTransformation and then replaces each internal pathway
 * with the plain list of its transformation objects. As a result, getPathways yields lists of
 * AutoMedObject in from-to order. Both getters return the live internal lists.
 */
package uk.ac.ic.doc.automed.p2p.tree;

import java.util.ArrayList;
import java.util.List;

import uk.ac.ic.doc.automed.reps.PersistentKey;

public class AbstractNetwork {
    /**
     * Holds AbstractPathway instances while the network is being built; after the constructor
     * finishes, it holds Lists of AutoMedObject instead.
     */
    private List pathways = new ArrayList();
    private List idents = new ArrayList();
    
    
    /**
     * Each element must be an AutoMedObject with an action field and, unless its action is ident,
     * fromSchema and toSchema references.
     */
    public AbstractNetwork(List transformations) throws AutoMedTreeException {
        for (int i = 0; i < transformations.size(); i++) {
            addTransformation((AutoMedObject)transformations.get(i));
        }
        
        convertPathwaysToLists();
    }
    
    public List getPathways() {
        return pathways;
    }
    
    public List getIdents() {
        return idents;
    }
    
    /**
     * Relies on pathways already holding lists of AutoMedObject, the form set at the end of the
     * constructor; pathways are numbered from 1 and each step shows its key id.
     */
    public String toString() {
        String buffer = ""; 
        
        buffer += "-------   AbstractNetwork  -------\n";
        
        buffer += " P A T H W A Y S: \n";
        
        for (int i = 0; i < pathways.size(); i++) {
            List path = (List)pathways.get(i);
            
            buffer += "(" + (i + 1) + ") ";
            
            for (int j = 0; j < path.size(); j++) {
                AutoMedObject node = (AutoMedObject)path.get(j);
                
                buffer += "| " + node.getKey().getKeyId();
            }
            
            buffer += "\n";
        }
        
        buffer += "\n\n I D E N T S: \n";
        
        for (int i = 0; i < idents.size(); i++) {
            AutoMedObject node = (AutoMedObject)idents.get(i);
            
            buffer += "\n" + node.getKey().getKeyId();
        }
        
        buffer += "\n ------------------------------------- ";
                
        return buffer;
    }
    
    
    /**
     * Must run last, because addTransformation casts the entries of pathways to AbstractPathway.
     */
    private void convertPathwaysToLists() {
        List resultPathways = new ArrayList();
        
        for (int i = 0; i < pathways.size(); i++) {
            AbstractPathway pathway = (AbstractPathway)pathways.get(i);
            
            resultPathways.add(pathway.getRealTranformations());
        }
        
        pathways = resultPathways;
    }
    
    
    
    /**
     * A new transformation can touch up to two existing pathways. With none it starts a new one,
     * with one it extends it at either end, and with two it joins them, or extends the first where
     * both meet it at the same end. Three or more matches throw.
     */
    private void addTransformation(AutoMedObject tran) throws AutoMedTreeException {
        if (isIdent(tran)) {
            idents.add(tran);
            
            return;
        }
            
        TransformationNode node = new TransformationNode(tran);
        List currentPathways = new ArrayList(pathways); // so we can modify while iterate
        List matchedPathways = new ArrayList();
            
        // find pathways that match this transformation
        for (int i = 0; i < currentPathways.size(); i++) {
            AbstractPathway pathway = (AbstractPathway)currentPathways.get(i);
                
            if (pathway.matches(node)) {
                // Matched pathways leave the list here and are re-added below in extended or
                // merged form, so no pathway is listed twice.
                pathways.remove(pathway); // remove it from current list of pathways
                matchedPathways.add(pathway); // only add it to the list of matches
            }               
        }
        
        
        if (matchedPathways.size() == 0) {   // if no matches
            AbstractPathway newPathway = new AbstractPathway(node); // add a new pathway
                
            pathways.add(newPathway);
        } else {
            AbstractPathway firstMatch = (AbstractPathway)matchedPathways.get(0);
                
            if (matchedPathways.size() == 1) { // if its only one match 
                firstMatch.add(node);  // add it to the match
                    
                pathways.add(firstMatch);
            } else if (matchedPathways.size() == 2) { // if it glues two paths together
                AbstractPathway secondMatch = (AbstractPathway)matchedPathways.get(1);
                    
                // Example: with pathways X→Y and Z→W and the node Y→Z, the first ends at Y and the
                // second starts at Z, so merge returns one pathway X→Y→Z→W.
                AbstractPathway mergedPathway = firstMatch.merge(secondMatch, node);
                    
                if (mergedPathway == null) { // both touch the node at the same end, so keep them apart
                    // Example: with pathways X→S and Y→S and the node S→T, both end at S, so merge
                    // returns null and only the first becomes X→S→T.
                    firstMatch.add(node);
                    
                    pathways.add(firstMatch);
                    pathways.add(secondMatch);
                } else {
                    pathways.add(mergedPathway);
                }
            } else {
                // if its more than 2.. something is wrong            
                throw new AutoMedTreeException("Something is very wrong. Schould not have more than 2 matching pathways");
            }
                
                
        }
    }
    
    /**
     * Identity transformations have action "ident"; they never join a pathway and are kept only in
     * idents. A missing action field makes getFieldValue return null, and this line then throws
     * NullPointerException.
     */
    private boolean isIdent(AutoMedObject tran) {
        Value action = tran.getFieldValue("action");
       
        if (action.getId().equals("ident")) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Caches the source and target schema keys of one transformation, so pathway matching compares
     * keys without re-reading fields.
     */
    private class TransformationNode {
        public PersistentKey fromSchema;
        public PersistentKey toSchema;
        AutoMedObject transformation;
        
        public TransformationNode(AutoMedObject transformation) {
            this.transformation = transformation;
            
            this.fromSchema = ((Reference)transformation.getFieldValue("fromSchema")).getKey();
            this.toSchema = ((Reference)transformation.getFieldValue("toSchema")).getKey();
        }
    }
    
    /**
     * A chain in which each node's toSchema equals the next node's fromSchema; startSchema and
     * endSchema track the outer ends as nodes are added or appended.
     */
    private class AbstractPathway {
        PersistentKey startSchema;
        PersistentKey endSchema;
        List transformations = new ArrayList();
        
        public AbstractPathway(TransformationNode node) {
            transformations.add(node);
            
            startSchema = node.fromSchema;
            endSchema = node.toSchema;
        }
        
        public List getRealTranformations() {
            List result = new ArrayList();
            
            for (int i = 0; i < transformations.size(); i++) {
                TransformationNode node = (TransformationNode)transformations.get(i);
                
                result.add(node.transformation);
            }
            
            return result;
        }
        
        /**
         * True when the node could extend this chain at either end: after it (the node's source is
         * the end schema) or before it (the node's target is the start schema).
         */
        public boolean matches(TransformationNode node) {
            if (node.fromSchema.equals(endSchema) || node.toSchema.equals(startSchema)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Two orientations are tried: this, then node, then other; or other, then node, then this.
         * The pathway returned is whichever object received the other's nodes. Null means the node
         * does not connect the two end to start.
         */
        public AbstractPathway merge(AbstractPathway otherPathway, TransformationNode node) {
            if (node.fromSchema.equals( endSchema) && node.toSchema.equals(otherPathway.startSchema)) {
                return addAndAppend(node, otherPathway);
            } else 
                if (node.fromSchema.equals(otherPathway.endSchema) && node.toSchema.equals(startSchema)) {    
                    return otherPathway.addAndAppend(node, this);
                }
            
            return null;
        }
        
        /**
         * Prepending is tried before appending, so a node that fits both ends goes to the front.
         * Returns false when the node touches neither end; addTransformation ignores the result.
         */
        public boolean add(TransformationNode node) {
            if (startSchema.equals(node.toSchema)) {
                startSchema = node.fromSchema;
                
                transformations.add(0, node);
            } else if (endSchema.equals(node.fromSchema)) {
                endSchema = node.toSchema;
                
                transformations.add(node);
            } else {
                return false;
            }
            return true;
        }
        
        /**
         * Appends the node and then every node of the other pathway, and moves the end schema to
         * the other's end; the start schema stays the same.
         */
        public AbstractPathway addAndAppend(TransformationNode node, AbstractPathway pathway) {
                transformations.add(node);
                
                transformations.addAll(pathway.transformations);
                
                endSchema = pathway.endSchema;
                
                return this;
        }
    }
}
