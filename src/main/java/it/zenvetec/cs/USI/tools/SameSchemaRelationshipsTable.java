/*
 * Builds a graph of nodes from a schema's foreign_key objects, then compares two schema objects by
 * the relationship code of their nodes. Each foreign key makes scheme element 4 a parent of scheme
 * element 1, creating either node on first sight.
 */
package it.zenvetec.cs.USI.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;

public class SameSchemaRelationshipsTable {
    /**
     * Keyed by each schema object's toString, so objects with equal strings share one node.
     */
    Map nodes = new HashMap();
    
    public SameSchemaRelationshipsTable(Schema schema) {
        ArrayList tables = new ArrayList();
        
        SchemaObject[] sos = schema.getSchemaObjects();
        for(int i = 0; i < sos.length; i++) {
            if(sos[i].getConstruct().getName().equals("foreign_key")) {
                Object[] scheme = sos[i].getSchemeDefinition();
                
                InternalSemanticRelationshipNode child, parent;
                // Reuses the node when one already exists for this name, so repeated keys add
                // edges instead of duplicate nodes.
                if( (child = (InternalSemanticRelationshipNode) (nodes.get(((SchemaObject)scheme[1]).toString())) ) == null) {
                    child = new InternalSemanticRelationshipNode(((SchemaObject)scheme[1]).toString());
                    nodes.put(((SchemaObject)scheme[1]).toString(), child);
                }
                if( (parent = (InternalSemanticRelationshipNode) (nodes.get(((SchemaObject)scheme[4]).toString())) ) == null) {
                    parent = new InternalSemanticRelationshipNode(((SchemaObject)scheme[4]).toString());
                    nodes.put(((SchemaObject)scheme[4]).toString(), parent);
                }
                // Both directions are recorded, because ancestor lookups follow parents and
                // descendant lookups follow children.
                parent.addChild(child);
                child.addParent(parent);
            }
            else if(sos[i].getConstruct().getName().equals("table")) tables.add(sos[i].getSchemeDefinition()[0]);
        }
    }
    
    /**
     * Both objects must appear in some foreign key; otherwise the lookup returns null and the call
     * on na fails.
     */
    int compare(SchemaObject a, SchemaObject b) {
        InternalSemanticRelationshipNode na = (InternalSemanticRelationshipNode) nodes.get(a.toString());
        InternalSemanticRelationshipNode nb = (InternalSemanticRelationshipNode) nodes.get(b.toString());
        return na.getSemanticRelationship(nb);
    }
}
