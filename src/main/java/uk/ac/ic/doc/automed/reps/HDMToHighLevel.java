package uk.ac.ic.doc.automed.reps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.wrappers.SQLWrapperFactory;

/**
 * Turns an HDM schema into a relational one, the way back from what {@link HighLevelToHDM}
 * makes: a node that no edge leads to stands for a table, an edge from it to another node for a
 * column of that table, and the constraints on them for nullability, primary and foreign keys.
 * The relational objects are added, with the HDM objects' extents as their queries, and then the
 * HDM objects are deleted, with the relational objects' extents as theirs, so that a pathway
 * joins the HDM schema to the relational one.
 */
public class HDMToHighLevel {

    /** The prefix HighLevelToHDM puts before node names. */
    private static final String HDM_PREFIX = "HDM";

    private final Schema hdmSchema;

    private final Construct node, edge, constraint;

    public HDMToHighLevel(Schema hdmSchema) throws NotFoundException {
        this.hdmSchema = hdmSchema;
        Model hdm = Model.getModel("hdm");
        node = hdm.getConstruct("node");
        edge = hdm.getConstruct("edge");
        constraint = hdm.getConstruct("constraint");
    }

    /**
     * Adds to the HDM schema, in model sql_30: a table <code>&lt;&lt;t&gt;&gt;</code> for each node
     * <code>HDMt</code> that no edge leads to; a column <code>&lt;&lt;t,c,nullability,type&gt;&gt;</code>
     * for each edge from such a node to a node <code>HDMc</code>, "not null" if a 22B3 constraint
     * binds the table's node and the edge, else "null", of the relational type of
     * <code>HDMc</code>'s HDM type; a primary key, named after its first column with _pk, of the
     * columns whose edges a 2192 constraint binds to the table's node; a foreign key, named after
     * the first column with _fk, <code>&lt;&lt;c1_fk,t2,column c2,t1,column c1&gt;&gt;</code>, for each
     * 2286 constraint of column node <code>c1</code> in <code>c2</code>. Then it deletes the
     * HDM constraints, edges and nodes.
     *
     * @return the relational schema, the last one made
     */
    public Schema hdmToRelational() throws AutoMedException {
        // the model RelationalOutputter reads, as the SQL wrappers define it: keys, nullability and types
        SQLWrapperFactory factory = new SQLWrapperFactory();
        // The constructs looked up below must exist in the model these feature bits give, or
        // getConstruct throws NotFoundException.
        factory.setFeatures(30);
        Model sql = factory.getAutoMedModel();
        Construct table = sql.getConstruct("table");
        Construct column = sql.getConstruct("column");
        Construct primaryKey = sql.getConstruct("primary_key");
        Construct foreignKey = sql.getConstruct("foreign_key");
        List nodes = new ArrayList(), edges = new ArrayList(), constraints = new ArrayList();
        SchemaObject[] objs = hdmSchema.getSchemaObjects();
        for (int i = 0; i < objs.length; i++) {
            Construct c = objs[i].getConstruct();
            (c == node ? nodes : c == edge ? edges : c == constraint ? constraints : new ArrayList()).add(objs[i]);
        }
        // The second end of every edge; a node found here is led to by some edge and so never
        // becomes a table.
        List targets = new ArrayList();
        for (int i = 0; i < edges.size(); i++) {
            targets.add(((SchemaObject) edges.get(i)).getReferencedSchemaObjects()[1]);
        }
        // Each apply returns a new Schema, so s always holds the latest one and last(s) gives the
        // object the latest add made.
        Schema s = hdmSchema;
        Map tables = new HashMap(), columns = new HashMap(), columnEdges = new HashMap();
        for (int i = 0; i < nodes.size(); i++) {
            SchemaObject n = (SchemaObject) nodes.get(i);
            if (!targets.contains(n)) {
                // The table's extent is the node's own scheme, e.g. node HDMperson gives table
                // <<person>> with <<HDMperson>> as its query.
                s = add(s, table, new Object[] {strip(n)}, n.getSchemeNamesString());
                tables.put(n, last(s));
            }
        }
        for (int i = 0; i < edges.size(); i++) {
            SchemaObject e = (SchemaObject) edges.get(i);
            SchemaObject[] ends = e.getReferencedSchemaObjects();
            // An edge becomes a column only if it runs from a table node to a node that is not a
            // table; edges to table nodes or to non-node objects are skipped.
            if (tables.containsKey(ends[0]) && nodes.contains(ends[1]) && !tables.containsKey(ends[1])) {
                String nullability = bound(constraints, "22B3", ends[0], e) ? "not null" : "null";
                s = add(s, column, new Object[] {tables.get(ends[0]), strip(ends[1]), nullability, type(sql, ends[1])},
                        e.getSchemeNamesString());
                // Both maps are keyed by the target node, so if two edges lead to one node, the
                // later edge's column replaces the earlier one.
                columns.put(ends[1], last(s));
                columnEdges.put(ends[1], e);
            }
        }
        for (int i = 0; i < nodes.size(); i++) {
            SchemaObject t = (SchemaObject) nodes.get(i);
            List key = new ArrayList();
            for (int j = 0; j < nodes.size(); j++) {
                SchemaObject c = (SchemaObject) nodes.get(j);
                // Only columns whose edge starts at t qualify, so a node that is not a table never
                // collects a key.
                if (columns.containsKey(c) && ((SchemaObject) columnEdges.get(c)).getReferencedSchemaObjects()[0] == t
                        && bound(constraints, "2192", t, (SchemaObject) columnEdges.get(c))) {
                    key.add(columns.get(c));
                }
            }
            if (!key.isEmpty()) {
                key.add(0, tables.get(t));
                // The argument is evaluated before this insert, so key.get(1) is the first column,
                // not the table; the scheme ends as {name, table, columns...}.
                key.add(0, ((SchemaObject) key.get(1)).getValue() + "_pk");
                s = add(s, primaryKey, key.toArray(), null);
            }
        }
        for (int i = 0; i < constraints.size(); i++) {
            SchemaObject[] refs = ((SchemaObject) constraints.get(i)).getReferencedSchemaObjects();
            // refs[0] is the referring column node and refs[1] the referred one, so the key goes
            // from c1's table to c2's table.
            if (((SchemaObject) constraints.get(i)).getValue().equals("2286") && columns.containsKey(refs[0])
                    && columns.containsKey(refs[1])) {
                SchemaObject c1 = (SchemaObject) columns.get(refs[0]), c2 = (SchemaObject) columns.get(refs[1]);
                s = add(s, foreignKey, new Object[] {c1.getValue() + "_fk", c2.getReferencedSchemaObjects()[0], c2,
                        c1.getReferencedSchemaObjects()[0], c1}, null);
            }
        }
        // Constraints go first because they refer to edges and nodes, which cannot be deleted
        // while something depends on them.
        for (int i = 0; i < constraints.size(); i++) {
            s = s.applyDeleteTransformation((SchemaObject) constraints.get(i), null, null);
        }
        // edges that other edges refer to go last
        for (List left = new ArrayList(edges); !left.isEmpty();) {
            for (int i = 0; i < left.size(); i++) {
                SchemaObject e = (SchemaObject) left.get(i);
                if (s.getDependentSchemaObjects(e).length == 0) {
                    SchemaObject[] ends = e.getReferencedSchemaObjects();
                    // Only the edge that became a column is recovered from that column; other
                    // edges are deleted with no query.
                    s = s.applyDeleteTransformation(e, columnEdges.get(ends[1]) == e ? ((SchemaObject) columns
                            .get(ends[1])).getSchemeNamesString() : null, null);
                    // The i-- keeps the index on the element that moved into the removed slot.
                    left.remove(i--);
                }
            }
        }
        for (int i = 0; i < nodes.size(); i++) {
            SchemaObject n = (SchemaObject) nodes.get(i);
            // A column node is recovered as the second part of its column's pairs, e.g.
            // [{y}|{x,y}<-<<person,name,...>>]; nodes that became neither get no query.
            String extent = tables.containsKey(n) ? tables.get(n).toString() : columns.containsKey(n)
                    ? "[{y}|{x,y}<-" + columns.get(n) + "]" : null;
            s = s.applyDeleteTransformation(n, extent, null);
        }
        return s;
    }

    private static Schema add(Schema s, Construct c, Object[] scheme, String query) throws AutoMedException {
        return s.applyAddTransformation(c, scheme, query, null);
    }

    /** @return the object the transformation to <code>s</code> added */
    private static SchemaObject last(Schema s) throws NotFoundException {
        // The first transformation of s is the one that produced it.
        return s.getTransformations()[0].getSchemaObject(s);
    }

    /** @return the node's name less the HDM prefix */
    private static String strip(SchemaObject n) {
        String name = n.getValue();
        // E.g. "HDMperson" gives "person"; a name without the prefix is returned unchanged.
        return name.startsWith(HDM_PREFIX) ? name.substring(HDM_PREFIX.length()) : name;
    }

    /** @return whether a constraint of that name binds the two objects, in that order */
    private static boolean bound(List constraints, String name, SchemaObject a, SchemaObject b) {
        for (int i = 0; i < constraints.size(); i++) {
            SchemaObject c = (SchemaObject) constraints.get(i);
            SchemaObject[] refs = c.getReferencedSchemaObjects();
            // The order matters, and a constraint that does not have exactly two references never
            // matches; objects are compared by identity.
            if (c.getValue().equals(name) && refs.length == 2 && refs[0] == a && refs[1] == b) {
                return true;
            }
        }
        return false;
    }

    /** @return the relational type of a node's HDM type (any, if it has none), or the HDM type's name if sql_30 has none */
    private static String type(Model sql, SchemaObject n) throws NotFoundException {
        // A type of 0 means the node has no type and is treated as the any type.
        String hdmType = n.getSchemaObjectType() == 0 ? TypeHierarchy.HDM_TYPE_ANY : n.getSchemaObjectTypeName();
        String type = null;
        try {
            type = sql.getTypeHierarchy().hdmToHighLevelTypeLookup(hdmType);
        } catch (NotFoundException e) {
            // not in the HDM type hierarchy either
        }
        return type == null ? hdmType : type;
    }
}
