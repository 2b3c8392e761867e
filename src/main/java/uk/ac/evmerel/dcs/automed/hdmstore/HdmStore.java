/*
 * Stores a typed graph of nodes and edges in five relational tables over JDBC, with every row
 * tagged by a store id (hid) so several stores can share the tables. A caller first connects,
 * either through the DSR "HDM" connection or through the single access method of a named schema,
 * and then calls use, which loads the store's hid and schema name and caches the schema's node
 * types, edge types and edge names. The add, delete and query methods check their arguments
 * against those caches. They then build SQL from the constant fragments, concatenating hid and
 * numeric ids and binding text values. An edge is one edge row plus edge_span rows numbered in
 * path order, each pointing at a node or edge id with an 'n' or 'e' marker. Failures are passed to
 * debug and turned into false, -1, "NOT FOUND" or empty results rather than thrown.
 */
package uk.ac.evmerel.dcs.automed.hdmstore;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import uk.ac.ic.doc.automed.DSR;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.AccessMethod;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;

/**
 * The state shared by the methods is the connection, the connected flag, hid and the three type
 * caches. The caches are assigned only in use, so methods that read nodeTypes, edgeTypes or
 * edgeNames need a successful use first.
 */
public class HdmStore {

    /**
     * Every method sends its progress and error messages here through msg, waffle or error; the
     * no-argument constructor builds its own.
     */
    public  Debug debug;

    // when set, a missing node is added when add edge is called
    private boolean addMissingNodes = false;

    // AutoMed SQL commands
    // create
    private static final String[] createTableSQL =
    {"create table node (hid int, nid serial, node_type text, node_value text, primary key (hid, nid))",
     "create table edge (hid int, eid int, edge_name text, edge_type text, edge_value_as_string text," +
     "primary key (hid, eid))",
     "create table edge_span (hid int, eid int, span_number int, edge_or_node char(1), id int, " +
     " foreign key (hid, eid) references edge (hid, eid))",
     "create table hdm_store (hid serial, sid int, hdm_store_name text, schema_name text)",
     "create table node_datatype (hid int, node_type text, datatype text, primary key (hid, node_type))"
    };
    // drop
    private static final String dropTableSQL = "drop table ";

    // check existance of HDM store
    private static final String checkHdmExistsSQL1 = "select hid,schema_name from hdm_store "
    + "where hdm_store_name = ?";
    private static final String checkHdmExistsSQL2 = "";

    // check for node
    private static final String checkExistsSQL1 = "select nid,node_type,node_value from node "
    + "where node_type = ?";
    /**
     * Appended after checkExistsSQL1 these give "... where node_type = ? and node_value = ? and
     * hid = <hid>", so parameter 1 is the type and parameter 2 the value.
     */
    private static final String checkExistsSQL2 = " and node_value = ?";
    private static final String checkExistsSQL3 = " and hid = ";

    // check for edge
    private static final String checkEdgeExistsSQL1 = "select eid from edge where edge_type = ?";
    /**
     * With checkEdgeExistsSQL1 and the hid fragment below this matches on edge_type, then on
     * edge_value_as_string, then on the store id, in that parameter order.
     */
    private static final String checkEdgeExistsSQL2 = " and edge_value_as_string = ?";
    private static final String checkEdgeExistsSQL3 = " and hid = ";

    // check whether a node or edge is used as a span
    private static final String checkIfExistsAsASpanSQL1 = "select count(*) from edge_span where hid = ";
    /**
     * The marker character is wrapped in quotes by the quote that ends this fragment and the one
     * that starts the next, giving edge_or_node = 'n' or 'e'.
     */
    private static final String checkIfExistsAsASpanSQL2 = " and edge_or_node = '";
    private static final String checkIfExistsAsASpanSQL3 = "' and id = ";

    // set tables up
    private static final String defaultSchema = "HDMEg";

    // get number
    private static final String getMaxNumberSQL1 = "select max(";
    /**
     * Builds "select max(<field>) from <table> where hid = <hid>"; the field and table names are
     * concatenated, not bound.
     */
    private static final String getMaxNumberSQL2 = ") from ";
    private static final String getMaxNumberSQL3 = " where hid = ";

    // drop sequence
    private static final String noSeq = "NOSEQ";
    /**
     * Indexed in step with hdmStoreTables. dropTables skips an entry when it is the noSeq
     * reference, so with all five entries set to noSeq no sequence statement runs from there.
     */
    private static final String[] dropSequenceSQL = {noSeq,
                                                     noSeq,
                                                     noSeq,
                                                     noSeq,
                                                     noSeq};


    // table names
    private static final String[] hdmStoreTables = {"node",
                                                    "edge",
                                                    "edge_span",
                                                    "hdm_store",
                                                    "node_datatype"};

    // node datatype constants
    private static final String STRING  = "string";
    private static final String INTEGER = "integer";
    private static final String BOOLEAN = "boolean";

    // get hdm store give schema
    private static final String getHdmForSchemaSQL1 = "select hdm_store_name from hdm_store where sid =";

    // get edges
    private static final String getEdgesSQL1 = "select eid from edge where edge_type = ?";
    private static final String getEdgesSQL2 = " and hid =";

    // get nodes by id
    private static final String getNodeByIdSQL1 ="select node_type,node_value from node where node_id =";
    private static final String getNodeByIdSQL2 =" and hid =";

    // query node
    private static final String queryNodesSQL1 =
        "select nid, node_type, node_value from node where node_type like ?";
    /**
     * Uses like, so a node type of "%" matches every type, and "%" or "_" inside a type act as
     * wildcards.
     */
    private static final String queryNodesSQL2 =
        " and hid = ";

    // add datatype
    private static final String insertDatatypeSQL1 = "insert into node_datatype (hid, node_type, datatype) values (";
    /**
     * Yields "values (<hid>, ?, ?)", binding the node type then the datatype.
     */
    private static final String insertDatatypeSQL2 = ", ?";
    private static final String insertDatatypeSQL3 = ", ?";
    private static final String insertDatatypeSQL4 = ")";

    // update datatype
    private static final String updateDatatypeSQL1 = "update node_datatype set datatype = ?";
    /**
     * Yields "set datatype = ? where hid = <hid> and node_type = ?", so the datatype is bound
     * first and the node type second.
     */
    private static final String updateDatatypeSQL2 = " where hid = ";
    private static final String updateDatatypeSQL3 = " and node_type = ?";
    private static final String updateDatatypeSQL4 = "";

    // add nodes
    private static final String insertNodeSQL1 = "insert into node (hid,node_type,node_value) values (";
    /**
     * nid is not listed because the create statement declares it serial, so the database assigns
     * it.
     */
    private static final String insertNodeSQL2 = ", ?";
    private static final String insertNodeSQL3 = ", ?";
    private static final String insertNodeSQL4 = ")";

    // delete nodes
    private static final String deleteNodeSQL1 = "delete from node where node_type = ?";
    /**
     * Joined with the hid fragment this deletes every row with that type and value in the current
     * store.
     */
    private static final String deleteNodeSQL2 = " and node_value = ?";
    private static final String deleteNodeSQL3 = " and hid = ";

    // delete edges
    private static final String deleteEdgeSQL1 = "delete from edge where eid = ";
    /**
     * The eid and hid are concatenated as numbers; deleteEdge runs the span delete before the edge
     * delete.
     */
    private static final String deleteEdgeSQL2 = " and hid = ";
    private static final String deleteEdgeSpanSQL1 = "delete from edge_span where eid = ";
    private static final String deleteEdgeSpanSQL2 = " and hid = ";

    // node span value and datatype
    private static final String getNodeSpanSQL1 =
        "select n.node_value, t.datatype, n.node_type from node n, node_datatype t "
        + "where n.node_type = t.node_type and n.hid = t.hid and n.nid =";
    /**
     * The join pulls the node's value together with its type's datatype; a node whose type has no
     * node_datatype row yields no row.
     */
    private static final String getNodeSpanSQL2 =" and n.hid = ";

    // add hdm store record
    private static final String insertStoreSQL1 =
        "insert into hdm_store (sid, hdm_store_name, schema_name) values (";
    /**
     * Yields "values (<sid>, ?, ?)"; hid is left out because it is serial and assigned by the
     * database.
     */
    private static final String insertStoreSQL2 =", ?";
    private static final String insertStoreSQL3 =", ?";
    private static final String insertStoreSQL4 =")";

    // edge type of an edge span
    private static final String getEdgeSpanSQL1 = "select edge_type from edge where eid =";
    /**
     * Used to read an edge's type string by its eid within a given store.
     */
    private static final String getEdgeSpanSQL2 = " and hid = ";

    // add edge
    private static final String insertEdgeSQL1 = "insert into edge (hid, eid, edge_name, edge_type, edge_value_as_string) values (";
    /**
     * hid and eid are concatenated; eid is not serial, so addEdge computes it. The three
     * placeholders take name, type and value string in that order.
     */
    private static final String insertEdgeSQL2 = ",";
    private static final String insertEdgeSQL3 = ", ?";
    private static final String insertEdgeSQL4 = ", ?";
    private static final String insertEdgeSQL5 = ", ?";
    private static final String insertEdgeSQL6 = ")";

    // add span
    private static final String insertSpanSQL1 =
        "insert into edge_span (hid, eid, span_number, edge_or_node, id) values (";
    /**
     * Yields "values (<hid>, <eid>, <span number>, '<n or e>', <id>)", quoting the marker
     * character.
     */
    private static final String insertSpanSQL2 = ",";
    private static final String insertSpanSQL3 = ",";
    private static final String insertSpanSQL4 = ",'";
    private static final String insertSpanSQL5 = "',";
    private static final String insertSpanSQL6 = ")";

    // get spans
    private static final String getSpansSQL1 =
        "select edge_or_node, id from edge_span where eid =";
    /**
     * Ordering by span_number returns the spans in the same order addEdge wrote them.
     */
    private static final String getSpansSQL2 = " and hid=";
    private static final String getSpansSQL3 = " order by span_number";

    // check edge name
    private static final String isNameUniqueSQL1 = "select distinct(edge_type) from edge where edge_name = '";
    private static final String isNameUniqueSQL2 = "' and hid =";

    /**
     * These two characters are what edge_or_node holds and what checkIfExistsAsASpan and getSpans
     * compare against.
     */
    public static final char nodeSpan = 'n';
    public static final char edgeSpan ='e';
    /**
     * Set by either connect method; every query goes through it.
     */
    private Connection conn;
    /**
     * Set by createHdmStore, schemaName and use; createDBtables() reads it.
     */
    private String schemaName;
    /**
     * Node type names from the schema, filled only in use; addNode, deleteNode, nodeTypeExists and
     * populateDatabaseId test membership here.
     */
    private ArrayList nodeTypes;
    private ArrayList edgeTypes;
    private ArrayList edgeNames;
    /**
     * Set true by a successful connect and never reset; createDBtables, createHdmStore and use
     * connect only while it is false.
     */
    private boolean connected;
    /**
     * The current store id, concatenated into nearly every statement. It stays 0 until use or
     * createHdmStore sets it from the hdm_store row.
     */
    private int hid;

    /**
     * Uses the given Debug for all diagnostics; no connection is made here.
     */
    public HdmStore (Debug deb) {
        this.debug = deb;
    } // constructor

    /**
     * Same as above but builds its own Debug.
     */
    public HdmStore () {
        this.debug = new Debug(1);
    } // constructor

    /**
     * Checks the edge with okToAddEdge, inserts the edge row under a new eid, then inserts one
     * edge_span row per path element, numbered from 1 in path order. Returns false if the check
     * fails or if any insert fails; a failing edge insert skips all spans, and the span loop stops
     * at the first failing span.
     */
    public boolean addEdge (Edge edge) {
        ResultSet rs;
        String sql = "";
        String instr = "";
        int max = -1;
        boolean result = true;
        Span span;
        int spanNumber = 0;
        int eid = -1;

        // Validate Edge Path
        if (!okToAddEdge(edge)) return false;

        // The new eid is the store's highest eid plus one. Example: existing eids 1..4 give eid 5.
        // With no edges for this hid, max returns SQL NULL, getInt reads it as 0, and the first
        // edge gets eid 1.
        try {
            // Edge
            // get last edge id and incrment it to create next one
            eid = maxIdNumber("eid", "edge") + 1;

            // build sql
            sql = insertEdgeSQL1+ hid + insertEdgeSQL2 + eid +  insertEdgeSQL3
                + insertEdgeSQL4 +
                insertEdgeSQL5 + insertEdgeSQL6;

            // insert edge
            PreparedStatement ps = conn.prepareStatement(sql);
            ps.setString(1, String.valueOf(edge.name()));
            ps.setString(2, edge.type());
            ps.setString(3, edge.edgeValueAsString());
            ps.executeUpdate();
            this.debug.waffle("Added Edge "+sql);

        } catch (Exception e) {
            this.debug.error ("\nError in add edge: "+e.getMessage()+"\n");
            result = false;
        }

        // spans
        this.debug.waffle("about to add edge spans");
        // The path elements are Span objects; their order decides span_number.
        Iterator iter = edge.path().iterator();
        // Stops as soon as a span insert fails, because result turns false.
        while (iter.hasNext() && result) {
            spanNumber++;
            // Resolves the span's database id and its node or edge marker from its type and value
            // before it is written.
            span = populateDatabaseId((Span) iter.next());
            this.debug.waffle("about to add edge span " + span.display());

            // now add nodes and edges to the edge_span table
            try {
                // spanNumber was incremented before this line, so the first span is stored as
                // number 1.
                sql = insertSpanSQL1 + hid + insertSpanSQL2 + eid + insertSpanSQL3 + spanNumber +
                    insertSpanSQL4 +span.edgeOrNode()+ insertSpanSQL5 +span.id()+ insertSpanSQL6;

                conn.createStatement().executeUpdate(sql);
                this.debug.waffle("Added Edge "+sql);

            } catch (Exception e) {
                this.debug.error ("\nError in add edge (span): "+e.getMessage()+" sql is "+sql);
                result = false;
            }
        }

        return result;

    } // addEdge

    /**
     * Strips a leading "<<" by removing two characters from each end, e.g. "<<person>>" (length
     * 10) becomes substring(2, 8) = "person". Then the type must be in nodeTypes and the (type,
     * value) pair must not already exist. Returns true only when the insert succeeds.
     */
    public boolean addNode (String nodeType, String nodeValue) {
        String sql = "";

        // strip off <>
        if (nodeType.startsWith("<<")) nodeType = nodeType.substring(2, nodeType.length()-2);

        // Validate Node
        if (!nodeTypes.contains(nodeType)) {
            this.debug.error("Error: Node Type not valid - "+nodeType);
            return false;
        }

        // Check node does not exist
        if (nodeExists(nodeType, nodeValue)) {
            this.debug.error("Error: Node Already exists "+nodeType+" "+nodeValue);
            return false;
        }

        // The insert binds type and value; the database supplies nid from the serial column.
        try {
            // build sql
            sql = insertNodeSQL1+ hid + insertNodeSQL2 +  insertNodeSQL3
                + insertNodeSQL4;

            // insert node
            PreparedStatement ps = conn.prepareStatement(sql);
            ps.setString(1, nodeType);
            ps.setString(2, nodeValue);
            ps.executeUpdate();
            this.debug.waffle("Added Node "+sql);
            return true;
        } catch (Exception e) {
            this.debug.error ("\nError in add node: "+e.getMessage()+"\n");
            return false;
        }
    } // addNode

    /**
     * Counts edge_span rows in this store whose marker and id match, so it tells whether a node or
     * edge is used inside any edge. An error returns true, which makes deleteEdge and deleteNode
     * refuse the delete.
     */
    private boolean checkIfExistsAsASpan  (int id, char edgeOrNode) {
        int count = 0;
        ResultSet rs;
        String sql = "";

        try {
            // build sql
            sql = checkIfExistsAsASpanSQL1 + hid + checkIfExistsAsASpanSQL2 + edgeOrNode
                + checkIfExistsAsASpanSQL3 + id;

            // count(*) always returns one row, so the single next() below lands on the count.
            rs = conn.createStatement().executeQuery(sql);

            // iterate through the rs
            rs.next();
            count = rs.getInt(1);

        } catch (Exception e) {
            this.debug.error ("\nError in checkIfEdgeIsASpan: "+e.getMessage()+"\n");
            return true;
        }

        if (count > 0) return true;
        else return false;
    } // checkIfExistsAsASpan

    /**
     * Returns true only if every name in hdmStoreTables appears in v, compared exactly and
     * case-sensitively. It stops at the first missing name; e.g. a list lacking "edge_span" ends
     * the scan at index 2 with false.
     */
    private boolean checkTablesAreSetUp (ArrayList v) {
        boolean retval = true;
        int i = 0;
        int k = 0;
        boolean found = false;
        int size = v.size();
        String tblName = "";
        String str = "";

        // iterate looking for legal names
        while (i<hdmStoreTables.length && retval) {
            found = false;
            tblName = hdmStoreTables[i];
            k = 0;
            while (k<size) {
                str = (String) v.get(k);
                if(str.compareTo(tblName) == 0) found = true;
                k++;
            }
            if (!found) {
                this.debug.waffle(" in checkTablesAreSetUp not found"+tblName);
                retval = false;
            }
            else {
                this.debug.waffle("in checkTablesAreSetUp did find table "+tblName);
            }
            i++;
        }
        return retval;
    } // checkTablesAreSetUp

   /**
    * connect
    * does the AutoMed Source and Repository stuff to get source details
    **/
    public boolean connect () {
        this.debug.msg("connect");
        // Takes the connection registered under "HDM"; unlike the schema-based connect it does not
        // call use, so hid and the caches stay as they were.
        try {
            this.conn = DSR.getDataSourceConnection("HDM");
        }
        catch (Exception e) {
            this.debug.waffle("\nError in connect: \n"+e.getMessage());
            return false;
        }
        connected = true;
        return true;

    } // connect

   /**
    * connect - takes the schema name to do the Automed Source and Repository stuff
    **/
    public boolean connect (String requiredSchema) {
        // Passes an empty password to the two-argument form.
        return connect(requiredSchema,"");
    }

    /**
     * Looks up the schema, requires exactly one access method, splits its URL into a JDBC URL and
     * a store name, loads the driver, opens the connection with the access method's user name and
     * the given password, then calls use on the store name. The result of use is not passed back;
     * once the connection opens, the method returns true.
     */
    public boolean connect (String requiredSchema, String password) {
        String user = null;
        ArrayList schemas = new ArrayList();
        int numSchemas = 0;
        Schema schema = null;
        String sql = "";
        String constructName;
        int i = -1;
        String instr = "";
        int lenName = 0;
        AccessMethod am = null;
        String mdbParam = "";
        String dbParam = "";
        String dbSchemaString = "";
        int position = -1;

        this.debug.msg("HdmStore connect schema");
        // get the information of the required and stored source datasets
        try {
            // A NotFoundException here means no schema by that name, and the method returns false
            // before any connection is tried.
            schema = Schema.getSchema(requiredSchema);
            schema.getSID();
        } catch (NotFoundException e) {
            this.debug.error("HdmStore connect could not find schema called "+requiredSchema);
            e.printStackTrace();
            return false;
        }

        // ok now do the access method stuff
        // get the access methods
        AccessMethod[] as = schema.getAccessMethods();

        // and go!
        i = 0;
        // The loop only counts: it leaves i equal to the number of access methods and am holding
        // the last one.
        while (i<as.length) {
            am = as[i];
            i++;
        }
        // Zero methods or more than one both fail here, so am is only used when it is the sole
        // method.
        if (i != 1) {
            this.debug.error ("There were "+i+" access methods for the schema "+
                              requiredSchema+"need to be 1");
            return false;
        }

        // the part after the last colon names the hdm store
        String url = am.getURL();
        position = url.lastIndexOf(":");
        dbSchemaString = url.substring(position+1);
        url = url.substring(0, position);

        try
        {
            // Load the JDBC driver
            this.debug.waffle("Loading the JDBC driver...");
            String driverName = am.getDBDriver();
            // Loading the named driver class lets DriverManager find it for the URL.
            Class.forName(driverName);

            // Make a connection to the database
            this.debug.waffle("Connecting to the databse ...");
            // The password comes from the caller, not from the access method.
            this.conn = DriverManager.getConnection(url, am.getUsername(), password);

        } catch (Exception e) {
            this.debug.error ("\nError in connect: \n"+e.getMessage());
            return false;
        }

        // Loads hid and the type caches for the store named in the URL.
        use (dbSchemaString);
        connected = true;
        return true;

    } // connect

    /**
     * Connects through the DSR connection and reuses schemaName left by an earlier call.
     */
    public boolean createDBtables () {
        this.connect();
        return createDBtables(this.schemaName);

    } // createDBtables

    /**
     * Drops every store table that exists, lists the tables again and creates whichever are
     * missing; after the drop all five are normally missing, so all are recreated and existing
     * data is lost. Always returns true.
     */
    public boolean createDBtables (String requiredSchema) {
        this.debug.waffle("createDBtables");
        ArrayList v = null;
        if (!connected) this.connect(requiredSchema);

        // get rid of current tables
        v = tablesInDB();
        // Re-reading the table list after the drop is what lets checkTablesAreSetUp see the tables
        // as gone.
        dropTables(v);
        v = tablesInDB();

        // Tables are created only when at least one required name is absent, and then only the
        // absent ones.
        if (!checkTablesAreSetUp(v)) {
            // set up tables
            setupStoreTables(v);
        }

        return true;

    } // createDBtables


    /**
    We need to create a hdm_store record
    we also need to set up datatypes

    returns true on success

    */

    public boolean createHdmStore (String schemaName,
                                   String hdmStoreName){
        int i = 0;
        int sid = 0;
        String sql = "";

        // Requires a store name not yet present and an existing schema. It inserts the hdm_store
        // row, reads back the hid the database assigned, and gives each node construct of the
        // schema a node_datatype row with the default datatype "string". It sets hid and
        // schemaName but not the type caches, so use is still needed before adding nodes or edges.
        this.debug.waffle("createHdmStore");
        if (!connected) this.connect(schemaName);

        // hdmStoreExists is true only for exactly one matching row.
        if (!hdmStoreExists(hdmStoreName)) {
            if (Schema.exists(schemaName)) {
                try {
                    // get sid of this new scheme
                    sid = Schema.getSchema(schemaName).getSID();

                    // build sql
                    sql = insertStoreSQL1+ sid + insertStoreSQL2 +  insertStoreSQL3
                        + insertStoreSQL4;

                    // insert the hdm store row
                    PreparedStatement ps = conn.prepareStatement(sql);
                    // Parameter 1 is the store name and parameter 2 the schema name, matching the
                    // column order of the insert.
                    ps.setString(1, hdmStoreName);
                    ps.setString(2, schemaName);
                    ps.executeUpdate();
                    this.debug.waffle("createHdmStore added new store: "+sql);

                } catch (Exception e) {
                    this.debug.waffle("Error in createHdmStore: "+e.getMessage()+"/n/t sql is "+sql);
                    return false;
                }

                // need to set up default datatypes. we populate it with string for now
                this.schemaName = schemaName;

                try {
                    // hid is serial, so the new store's id is only known by reading it back by
                    // name.
                    hid = hid(hdmStoreName);

                    // insert default types to node data type table
                    Schema s = Schema.getSchema(schemaName);
                    SchemaObject sO[] = s.getSchemaObjects();
                    for (i = 0; i < sO.length; i++) {
                        // default datatype
                        if (sO[i].getConstruct().getName().equals("node")) {
                            // Only schema objects whose construct is named "node" get a datatype
                            // row; edge constructs are skipped.
                            sql = insertDatatypeSQL1+ hid + insertDatatypeSQL2 +
                                insertDatatypeSQL3 + insertDatatypeSQL4;
                            PreparedStatement ps = conn.prepareStatement(sql);
                            ps.setString(1, String.valueOf(sO[i].getValue()));
                            ps.setString(2, STRING);
                            ps.executeUpdate();
                            this.debug.waffle("createHdmStore added new default data type: "+sql);
                        }
                    }
                } catch (Exception e) {
                    this.debug.error ("\nError in use "+hdmStoreName+e.getMessage());
                    return false;
                }

            }
            else {
                this.debug.error("Error - can't create HdmStore cos schema "+schemaName+"does not exist");
                return false;
            }
        }
        else {
            this.debug.error("Error - can't create hdm store "+hdmStoreName+"as it already exists");
            return false;
        }

        return true;

    } // createHdmStore



    /**
     * Refuses unless the edge type is cached, the edge exists, and no other edge uses it as a
     * span. It then deletes the edge's spans and after that the edge row, returning true only if
     * both deletes run.
     */
    public boolean deleteEdge (String edgeType, String edgeValue) {
        String sql = "";
        int edgeInstanceId = -1;

        // Validate Edge type
        if (!edgeTypes.contains(edgeType)) {
            this.debug.error("Error in deleteEdge: Edge Type not valid - "+edgeType);
            return false;
        }

        // Check edge does exist
        if (!edgeExists(edgeType, edgeValue)) {
            this.debug.error("Error in deleteEdge: Edge does not exist"+edgeType+" "+edgeValue);
            return false;
        }

        // check edge is not referenced as span of another edge - only can delete edges cos node can exist on
        // more than one edge eg persons in restaurant edge and hotel edge

        // get edge instance id
        edgeInstanceId = edgeInstanceId(edgeType, edgeValue);

        // Only edges are checked here as spans of other edges; node spans do not block an edge
        // delete, since a node may sit on several edges.
        if (checkIfExistsAsASpan (edgeInstanceId, edgeSpan)) {
            this.debug.error("Error in deleteEdge: Edge exists as a span in another edge & cant be deleted "+
                             edgeType+" "+edgeValue);
            return false;
        }

        // Spans go first because edge_span has a foreign key to edge, so deleting the edge row
        // while its spans remain would be refused.
        try {
            // build sql
            sql = deleteEdgeSpanSQL1+ edgeInstanceId + deleteEdgeSpanSQL2 + hid;

            // delete the edge spans
            conn.createStatement().executeUpdate(sql);
            this.debug.waffle("Deleted Edge Spans "+sql);
        } catch (Exception e) {
            this.debug.error ("\nError in delete edge while deleting spans: "+e.getMessage()+"\n");
            return false;
        }

        // Runs only after the span delete succeeded.
        try {

            // build sql
            sql = deleteEdgeSQL1+ edgeInstanceId + deleteEdgeSQL2 + hid;

            // delete the edge
            conn.createStatement().executeUpdate(sql);
            this.debug.waffle("Deleted Edge"+sql);
            return true;

        } catch (Exception e) {
            this.debug.error ("\nError in delete edge while deleting spans: "+e.getMessage()+"\n");
            return false;
        }

    } // deleteEdge

    /**
     * Refuses unless the type is cached, the node exists, and no edge lists the node's nid as a
     * span; then deletes by type, value and hid.
     */
    public boolean deleteNode (String nodeType, String nodeValue) {
        String sql = "";
        Span span;

        // Validate Node type
        if (!nodeTypes.contains(nodeType)) {
            this.debug.error("Error in deleteNode: Node Type not valid - "+nodeType);
            return false;
        }

        // Check node does exist
        if (!nodeExists(nodeType, nodeValue)) {
            this.debug.error("Error in deleteNode: Node does not exist "+nodeType+" "+nodeValue);
            return false;
        }

        // check node is not referenced as another edge span - only can delete nodes directly

        // get node instance id
        span = new Span ();
        // The span only carries type and value for the id lookup; the "String" datatype given here
        // plays no part in it.
        span.populateNodeValue(nodeValue, "String", nodeType);
        // populateDatabaseId looks up the node's nid by type and value, and that nid is checked
        // against node spans.
        if (checkIfExistsAsASpan (populateDatabaseId(span).id(), nodeSpan)) {
            this.debug.error("Error in deleteNode: Node is a span on an edge "+
                             nodeType+" "+nodeValue);
            return false;
        }

        try {

            // build sql
            sql = deleteNodeSQL1+ deleteNodeSQL2 + deleteNodeSQL3 + hid;

            // delete the node
            PreparedStatement ps = conn.prepareStatement(sql);
            // Both values are bound, so quotes in a type or value need no escaping.
            ps.setString(1, nodeType);
            ps.setString(2, nodeValue);
            ps.executeUpdate();
            this.debug.waffle("Deleted Node "+sql);
        } catch (Exception e) {
            this.debug.error ("\nError in delete node: "+e.getMessage()+"\n");
            return false;
        }

        return true;

    } // deleteNode

     /**
      * Runs only the first entry of dropSequenceSQL; a failure is reported and not rethrown.
      */
     public void dropSequence() {
        int i = 0;
        String instr = "";

        try {
            conn.createStatement().executeUpdate(dropSequenceSQL[0]);
                this.debug.waffle("Dropped "+dropSequenceSQL[0]);
            }
        catch (Exception e) {
            this.debug.error ("\nError in drop sequence: "+e.getMessage()+"\n");
        }
        // This message is emitted whether or not the statement above succeeded.
        this.debug.waffle("Dropped sequence"+dropSequenceSQL[0]);

    } // dropSequence

    /**
     * For each store table in the given list, drops it with cascade and then its sequence entry. A
     * failure on one table is reported and the loop goes on to the next.
     */
    private void dropTables (ArrayList tables) {
        int i = 0;
        String instr = "";

        for (i=0; i<hdmStoreTables.length; i++) {
            this.debug.waffle ("Considering dropping "+hdmStoreTables[i]+" len "+hdmStoreTables.length);
            // Only tables reported by tablesInDB are dropped, so absent tables cause no error.
            if (tables.contains(hdmStoreTables[i])) {
                try {
                    // need a new statement
                    Statement s = conn.createStatement();
                    // cascade also removes dependent objects such as the edge_span foreign key on
                    // edge.
                    s.executeUpdate(dropTableSQL+hdmStoreTables[i]+" cascade");
                    this.debug.waffle("Dropped table"+hdmStoreTables[i]);

                    // drop sequence
                    if(dropSequenceSQL[i] != noSeq) {
                        // The check above compares references with !=, so this runs only for
                        // entries that are not the noSeq constant itself.
                        s.executeUpdate(dropSequenceSQL[i]);
                        this.debug.waffle("Dropped sequence"+dropSequenceSQL[i]);
                    }
                }
                catch (Exception e) {
                    this.debug.error ("\nError in drop tables: "+e.getMessage()+"\n");
                }
            }
        }

    } // dropTables

    /**
     * Uses the span's type and value as the edge type and value string.
     */
    public boolean edgeExists (Span span) {
        return edgeExists (span.type(), span.value());
    }


    /**
     * Converts the type with Edge.returnInternalSeperators and requires it in edgeTypes. It
     * returns false when the store has no edge of that type, and otherwise returns what
     * edgeInstanceExists reports for the converted type and the given value. Errors are reported
     * and give false unless retval was already true.
     */
    public boolean edgeExists (String edgeType, String edgeValue) {
        ResultSet rs = null;
        int numRows = -1;
        String sql = "";
        int edgeId = -1;
        boolean retval = false;
        String eT = "";

        this.debug.waffle("checking if edge exists <<"+edgeType+","+edgeValue+">>");

        // The cached edge types and the stored edge_type use this converted form, so comparing the
        // raw string could miss.
        eT = Edge.returnInternalSeperators(edgeType);
        // does it qualify as an edge type
        if (!edgeTypes.contains(eT)) {
            this.debug.waffle("edgeExists does not recognise this edge type"+eT);
            return false;
        }

        // Selects every eid of that type in the current store; the value is checked separately
        // below.
        sql = checkEdgeExistsSQL1+getEdgesSQL2+hid;
        try {
            // A scrollable result set is needed because numberOfRowsInResultSet rewinds it with
            // beforeFirst.
            PreparedStatement ps = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.setString(1, eT);
            rs = ps.executeQuery();
            numRows = numberOfRowsInResultSet(rs);

            this.debug.waffle("\tnum rows is"+numRows);

            if (numRows <1 ) {
                this.debug.waffle("\t returning false as no edges of this type exist");
                return  false;
            }

            // iterate through the rs
            while (rs.next() && !retval) {
                // get good edge - we know which edge id is good, we need to see which value s the correct one.
                edgeId = rs.getInt(1);
                // Each pass repeats the edgeInstanceExists check for the converted type and the
                // given value; the loop ends once it is true or the rows run out.
                this.debug.waffle("\t good edge is"+edgeId);

                //check whether the edge can exist
                retval = edgeInstanceExists(eT, edgeValue);
            }
        }

        catch (Exception e)
        {
            this.debug.error ("\nError in edgeExists: "+e.getMessage()+"\n");
        }

        return retval;

    } // edgeExists

    /**
     * Counts edges in this store with exactly this type and value string. Exactly one gives true
     * and none gives false. More than one is reported and gives true, and so does an error,
     * because numRows is left at -1 and reaches the final return.
     */
    public boolean edgeInstanceExists (String edgeType, String edgeValue) {
        ResultSet rs = null;
        int numRows = -1;
        Statement s = null;
        String sql = "";
        int edgeId = -1;

        try {
            sql = checkEdgeExistsSQL1+checkEdgeExistsSQL2+checkEdgeExistsSQL3+hid;

            this.debug.waffle("checking if edge instance exists <<"+edgeType+","+edgeValue+">>");
            this.debug.waffle("\t and the sql is :"+sql);

            // Scrollable for the same reason as in edgeExists: the row count rewinds the set.
            PreparedStatement ps = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.setString(1, edgeType);
            ps.setString(2, edgeValue);
            rs = ps.executeQuery();
            numRows = numberOfRowsInResultSet(rs);
        }

        catch (Exception e)
        {
            this.debug.error ("\nError in edgeInstanceExists: "+e.getMessage()+"\n");
        }

        // The type is used as given here, so callers pass it already converted when needed.
        if (numRows == 1) return true;

        // 0 so not found
        if (numRows == 0) return false;

        // should be 1 so this is bad, but we return true
        this.debug.error ("\nError in edgeInstanceExists: num edge rows found was "+
                    numRows+"\n");

        // Reached for numRows of 2 or more, or -1 after an exception.
        return true;

    } // edgeInstanceExists

    /**
     * Returns the eid of the first edge in this store matching type and value. If nothing matches
     * or the query fails, the error path leaves the result at -1.
     */
    private int edgeInstanceId (String edgeType, String edgeValue){
        ResultSet rs = null;
        int count = 0;
        Statement s = null;
        String sql = "";
        ArrayList v;
        int edgeId = -1;

        try {
            sql = checkEdgeExistsSQL1+checkEdgeExistsSQL2+checkEdgeExistsSQL3+hid;

            this.debug.waffle("edgeInstanceId:checking if edge instance exists <<"+edgeType+","+edgeValue+">>");
            this.debug.waffle("\t and the sql is :"+sql);

            PreparedStatement ps = conn.prepareStatement(sql);
            ps.setString(1, edgeType);
            ps.setString(2, edgeValue);
            rs = ps.executeQuery();

            // what's the id
            rs.next();
            // Only the first row is read; a duplicate type and value pair yields the first eid
            // returned.
            edgeId =  rs.getInt(1);

            this.debug.waffle("\tid is "+edgeId);

        }

        catch (Exception e)
        {
            this.debug.error ("\nError in edgeInstanceId: "+e.getMessage()+"\n");
        }

        return edgeId;
    } // edgeInstanceId

    /**
     * Takes the text between index 2 and the first comma. Example: "<<works,person,dept>>" has its
     * first comma at 7, giving substring(2, 7) = "works".
     */
    private String edgeName (String p) {
        int i = 0;

        // find first comma
        i = p.indexOf(",");
        // Covers a missing comma (-1) and a comma at 0 or 1, where no name could sit after the two
        // leading characters.
        if (i < 2) {
            this.debug.waffle("\nError in edgeName could not find comma in "+p);
            return "NOT FOUND";
        }

        this.debug.waffle("Edgename returning "+p.substring(2, i));
        return p.substring(2, i);
    } // edgeName

    /**
     * Counts cached edge names equal to name; true only when exactly one edge uses it, so both 0
     * and 2 or more give false.
     */
    public boolean edgeNameIsUnique (String name){
        int i =0;
        EdgeName edgeName;
        int found = 0;

        this.debug.waffle("In edgeNameIsUnique: "+ name);

        // we know what edge names there are
        for (i=0; i<edgeNames.size(); i++) {
            edgeName = (EdgeName) edgeNames.get(i);
            if (edgeName.name().compareTo(name)==0) found++;
        }
        if (found == 1) return true;
        return false;

    } // edgeNameIsUnique

    /**
     * Exact match against the cached edge types; unlike nodeTypeExists it strips nothing.
     */
    public boolean edgeTypeExists (String type) {

        if (edgeTypes.contains(type)){
            this.debug.waffle("checked edge type and it exists "+type);
            return true;
        }
        this.debug.waffle("checked edge type and it does not exists "+type);
        return false;
    } // edgeTypeExists

    /**
     * Returns the type of the first cached edge whose name equals name, or "NOT FOUND".
     */
    public String edgeTypeForName (String name){
        int i =0;
        EdgeName edgeName;
        int found = 0;

        this.debug.waffle("In edgeTypeForName: "+ name);

        // we know what edge names there are
        for (i=0; i<edgeNames.size(); i++) {
            this.debug.waffle("In edgeTypeForName: i is "+ i);

            edgeName = (EdgeName) edgeNames.get(i);
            if (edgeName.name().compareTo(name)==0) {
                this.debug.waffle("In edgeTypeForName: about to duck out and return "+edgeName.type());
                return edgeName.type();
            }
        }

        return "NOT FOUND";

    } // edgeTypeForName

    /**
     * Returns one edge-marked Span per eid of the given type in the current store, in the order
     * the query returns them. On error it returns what was gathered so far, which may be empty.
     */
    public LinkedList getEdgeInstances (String edgeType){
        ResultSet rs = null;
        String edgeValue = "";
        Statement s = null;
        String sql = "";
        int edgeId;
        Span span;
        LinkedList edgeInstances = new LinkedList();

        try {
            // The type is bound as parameter 1 and the store id concatenated.
            sql = getEdgesSQL1+getEdgesSQL2+hid;
            this.debug.waffle("getEdgeInstances: sql is "+sql);

            PreparedStatement ps = conn.prepareStatement(sql);
            ps.setString(1, edgeType);
            rs = ps.executeQuery();

            while (rs.next()) {
                edgeId =  rs.getInt(1);
                span = new Span (edgeType, edgeSpan, edgeId, hid);
                edgeInstances.add(span);
            }

        }

        catch (Exception e)
        {
            this.debug.waffle ("\nError in getEdgeInstances: "+e.getMessage()+"\n");
        }

        return edgeInstances;
    } // getEdgeInstances

    /**
     * The type goes through retrieveNodes, so it is matched with like and may carry "<<...>>"
     * wrapping.
     */
    public LinkedList getNodeInstances (String nodeType) {
        return retrieveNodes(nodeType, false);
    } // getNodeInstances

    /**
     * Reads an edge's spans in span_number order and turns each into a Span filled with its node
     * value and datatype or its edge type. The schemeId argument, not the hid field, selects the
     * store. On error it returns the spans read so far.
     */
    public LinkedList getSpans (int schemeId, int edgeId) {
        ResultSet rs = null;
        String edgeValue = "";
        Statement s = null;
        String sql = "";
        String edgeOrNode = "";
        int nodeId;
        int edgeN;
        Span span;
        LinkedList spans = new LinkedList();

        try {
            s = conn.createStatement();

            sql = getSpansSQL1+edgeId + getSpansSQL2 + schemeId + getSpansSQL3;
            this.debug.waffle("getSpans: sql is "+sql);
            rs = s.executeQuery(sql);

            while (rs.next()) {
                this.debug.waffle("getSpans: doing next span ");

                edgeOrNode = rs.getString(1);
                nodeId = rs.getInt(2);
                // Only "e" marks an edge span; any other marker is treated as a node span.
                if (edgeOrNode.compareTo("e") == 0 ) {
                    edgeN = edgeSpan;
                }
                else {
                    edgeN = nodeSpan;
                }
                // edgeN holds the marker as an int, so it is cast back to char for the
                // constructor.
                span = new Span ((char) edgeN, nodeId, schemeId);

                // Node spans take their value and datatype from the node join; edge spans only get
                // their edge type.
                if (edgeN == nodeSpan) {
                    span = (Span) populateNodeValue(span);
                }
                else {
                    span = (Span) populateEdgeValue(span);
                }
                spans.add(span);
            }

        }

        catch (Exception e)
        {
            this.debug.waffle ("\nError in getSpans: "+e.getMessage());
        }

        return spans;
    } // getSpans

    /**
     * True only when exactly one hdm_store row has this name; zero rows, duplicates or a query
     * error all give false.
     */
    public boolean hdmStoreExists (String i_hdmStoreName){
        ResultSet rs;
        Statement s = null;
        String sql = "";
        int numRows =0;

        this.debug.waffle("hdmStoreExists"+i_hdmStoreName);
        try
        {
            sql = checkHdmExistsSQL1+checkHdmExistsSQL2;
            // Scrollable so numberOfRowsInResultSet can count and rewind.
            PreparedStatement ps = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.setString(1, i_hdmStoreName);
            rs = ps.executeQuery();
            numRows = numberOfRowsInResultSet(rs);
        }

        catch (Exception e)
        {
            this.debug.error ("\nError in hdmStoreExists: "+e.getMessage()+
                        " sql is "+sql);
            return false;
        }

        if (numRows == 1) return true;

        return false;

    } // hdmStoreExists

    /**
     * Returns the hid of the first hdm_store row with this name. A missing name or a failing query
     * leaves the result at -1.
     */
    public int hid (String i_hdmStoreName) {
        ResultSet rs = null;
        int numRows = 0;
        Statement s = null;
        String sql = "";
        int schemeId = -1;

        try
        {
            // need a new statement
            sql = checkHdmExistsSQL1+checkHdmExistsSQL2;
            PreparedStatement ps = conn.prepareStatement(sql);
            ps.setString(1, i_hdmStoreName);
            rs = ps.executeQuery();

            // iterate through the rs
            rs.next();
            schemeId = rs.getInt(1);
        }

        catch (Exception e)
        {
            this.debug.error ("\nError in hid: "+e.getMessage()+"\n");
        }

        return schemeId;
    } // hid

    /**
     * "%" makes the like pattern match every node type in the current store.
     */
    public void listNodes () {
        listNodes("%");
    } // listNodes

    /**
     * Prints through retrieveNodes and discards the list it builds.
     */
    public void listNodes (String nodeType) {
        retrieveNodes(nodeType, true);
    } // listNodes

    /**
     * Returns the largest value of idField in table for the current store. A NULL max, as with no
     * rows, reads as 0, and an error also returns 0. Both names are concatenated into the SQL, so
     * only fixed column and table names belong here.
     */
    private int maxIdNumber (String idField, String table) {
        ResultSet rs = null;
        int numRows = 0;
        int i = 0;
        ArrayList v;
        int eid = 0;
        Statement s = null;
        String sql = "";

            try { // try to get the max id value
                sql = getMaxNumberSQL1 + idField + getMaxNumberSQL2 + table + getMaxNumberSQL3 +
                    hid;
                rs = conn.createStatement().executeQuery(sql);
                rs.next();
                eid = rs.getInt(1);
            }
            catch (Exception e) {
                this.debug.error ("\nError in maxIdNumber: "+e.getMessage()+"\n");
            }
        return eid;

    } // maxIdNumber

    /**
     * Uses the span's type and value as the node type and value.
     */
    public boolean nodeExists (Span span) {
        return nodeExists (span.type(), span.value());
    }

    /**
     * Strips "<<...>>" like addNode, then counts nodes in this store with that type and value.
     * True only for exactly one row; none, duplicates or a query error all give false.
     */
    public boolean nodeExists (String nodeType, String nodeValue) {
        ResultSet rs = null;
        int numRows = 0;
        int i = 0;
        String instr = "";
        ArrayList v;
        String sql = "";
        Statement s = null;

        // Removes two characters from each end, e.g. "<<city>>" becomes "city".
        if (nodeType.startsWith("<<")) nodeType = nodeType.substring(2, nodeType.length()-2);
        try {
            sql = checkExistsSQL1+checkExistsSQL2+checkExistsSQL3+hid;
            this.debug.waffle("checking if node exists <<"+nodeType+","+nodeValue+">>");
            // Scrollable so the row count can rewind the set.
            PreparedStatement ps = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.setString(1, nodeType);
            ps.setString(2, nodeValue);
            rs = ps.executeQuery();
            numRows = numberOfRowsInResultSet(rs);
        }

        catch (Exception e) {
            this.debug.error ("\nError in list nodes: "+e.getMessage()+"\n");
        }

        // 1 is good
        if (numRows == 1) return true;

        // may be 0 so not found
        if (numRows == 0) return false;

        // too many
        return false;

    } // nodeExists

    /**
     * True when at least one node of the type, or of any type matching it as a like pattern,
     * exists in this store; an error leaves the count at 0 and gives false.
     */
    private boolean nodeInstancesExist (String nodeType) {
        ResultSet rs = null;
        ArrayList v;
        String sql = "";
        Statement s = null;
        int count = 0;

        // strip off <>
        if (nodeType.startsWith("<<")) nodeType = nodeType.substring(2, nodeType.length()-2);

        try
        {
            // Reuses the node query, so the type is matched with like.
            sql = queryNodesSQL1+queryNodesSQL2+hid;
            this.debug.waffle("sql is "+sql);

            PreparedStatement ps = conn.prepareStatement(sql);
            ps.setString(1, nodeType);
            rs = ps.executeQuery();

            while (rs.next()) {
                count++;
            }
        }

        catch (Exception e)
        {
            this.debug.error ("\nError in doNodeInstancesExist: "+e.getMessage()+"\n");
        }

        if (count > 0) return true;

        return false;
    } // nodeInstancesExist

    /**
     * Strips "<<...>>" and then needs an exact match in the cached node types.
     */
    public boolean nodeTypeExists (String nodeType){
        // strip off <>
        if (nodeType.startsWith("<<")) nodeType = nodeType.substring(2, nodeType.length()-2);

        if (nodeTypes.contains(nodeType)) {
            this.debug.waffle("checked node type and it exists "+nodeType);
            return true;
        }
        this.debug.waffle("checked node type and it does not exists "+nodeType);
        return false;
    } // nodeTypeExists

    /**
     * Counts the rows, then rewinds with beforeFirst so the caller can still iterate. This needs a
     * scrollable result set, so the callers prepare their statements scrollable.
     */
    public int numberOfRowsInResultSet (ResultSet rs){
        int num = 0;
        boolean more = false;

        try {
            // count the rows, then rewind
            rs.beforeFirst();
            while (rs.next()) {
                num++;
            }
            // Rewinding leaves the cursor before the first row, so the caller's first next()
            // returns row one.
            rs.beforeFirst();
        }

        catch (Exception e) {
            // On error it returns the count reached so far; a forward-only set fails on the first
            // beforeFirst and yields 0.
            this.debug.error ("\nError in numberOfRowsInResultSet: "+e.getMessage());
        }

        return num;

    } // numberOfRowsInResultSet

    /**
     * Refuses when an edge with the same type and value string already exists. Each path element
     * must then exist as a node or as an edge. Missing nodes of a known node type are added first
     * when addMissingNodes is set.
     */
    public boolean okToAddEdge (Edge e) {
        boolean retval = true;
        Iterator iter;
        Span p;

        // the edge
        if (edgeInstanceExists(e.type(), e.edgeValueAsString())) return false;

        // the arry objects
        iter = e.path().iterator();
        // The loop does not stop at a bad element, so later missing nodes are still added before
        // false is returned.
        while (iter.hasNext()) {

            p = (Span) iter.next();

            // we can add nodes if we are told to
            if (nodeTypeExists(p.type())) {
                // nodeExists strips any "<<...>>" from the span type, the same as nodeTypeExists
                // does.
                if (!nodeExists(p)) {
                    // The result of addNode is not checked; the existence test below decides.
                    if (addMissingNodes) addNode(p.type(),p.value());
                }
            }

            // An element passes if it is found either as a node or as an edge.
            if ((!nodeExists(p)) && (!edgeExists(p))) retval = false;
        }

        return retval;
    } // okToAddEdge

    /**
     * Fills the span's database id and marker. A type found in nodeTypes (exact match, nothing
     * stripped) is looked up as a node; any other type is treated as an edge and looked up through
     * edgeInstanceId with the converted type. A failed node lookup leaves the id at -1.
     */
    private Span populateDatabaseId (Span theSpan) {
        ResultSet rs = null;
        int numRows = 0;
        int i = 0;
        ArrayList v;
        int nid = -1;
        String nidStr = "";
        String instr = "";
        String sql = "";
        char edgeOrNode;
        int dbId;

        // Membership decides node versus edge, so a node type not in the cache is looked up as an
        // edge.
        if (this.nodeTypes.contains(theSpan.type())) {
            edgeOrNode = nodeSpan;

            try {
                // might have a whole lot of nodes
                sql = checkExistsSQL1+checkExistsSQL2+checkExistsSQL3+hid;
                PreparedStatement ps = conn.prepareStatement(sql);
                ps.setString(1, theSpan.type());
                ps.setString(2, theSpan.value());
                rs = ps.executeQuery();

                rs.next();
                // Only the first matching nid is used.
                nid = rs.getInt(1);
                this.debug.waffle("id is "+nid);
            }
            catch (Exception e) {
                this.debug.waffle ("\nError in list nodes: "+e.getMessage()+"\n");
            }
            theSpan.populateDatabaseId(nodeSpan, nid);
        }
        else {
            // Edge ids come from edgeInstanceId, which returns -1 when no edge matches.
            edgeOrNode = edgeSpan;
            // get the id.
            dbId =  edgeInstanceId(Edge.returnInternalSeperators(theSpan.type()),
                                    theSpan.value());

           theSpan.populateDatabaseId(edgeSpan, dbId);
        }
        return theSpan;
    } // populateDatabaseId

    /**
     * Reads the edge type for the span's id and store and stores it on the span; a failed read
     * stores the empty string.
     */
    private Span populateEdgeValue (Span p){
        ResultSet rs = null;
        Statement s = null;
        String sql = "";
        String edgeType = "";

        try {
            s = conn.createStatement();
            // Uses the span's own hid, not the field, so the span decides which store is read.
            sql = getEdgeSpanSQL1+p.id() + getEdgeSpanSQL2 +p.hid();
            rs = s.executeQuery(sql);
            rs.next();
            edgeType = rs.getString(1);
        }

        catch (Exception e)
        {
            this.debug.error ("\nError in populateEdgeValue: "+e.getMessage()+"\n");
        }

        p.populateEdgeValue(edgeType);

        return p;
    } // populateEdgeValue

    /**
     * Joins node with node_datatype on node_type and hid and reads the first row. If there is no row or an
     * error occurs, the span gets empty value, datatype and type.
     */
    private Span populateNodeValue (Span p) {
        ResultSet rs = null;
        int numRows = 0;
        int i = 0;
        ArrayList v;
        String nodeValue = "";
        String datatype = "";
        String nodeType = "";
        Statement s = null;
        String sql = "";

        try {
            s = conn.createStatement();
            // Like populateEdgeValue, this reads from the store named by the span's hid.
            sql = getNodeSpanSQL1+p.id() + getNodeSpanSQL2 +p.hid();
            this.debug.msg("populateNodeValue gettting value for id:"+p.id() + ","+p.hid());

            rs = s.executeQuery(sql);
            rs.next();
            nodeValue = rs.getString(1);
            datatype = rs.getString(2);
            nodeType = rs.getString(3);
            this.debug.waffle("value is: "+nodeValue);
        }

        catch (Exception e)
        {
            this.debug.waffle ("\nError in populateNodeValue: "+e.getMessage()+"\n");
        }

        // now return  it as
        p.populateNodeValue(nodeValue, datatype, nodeType);
        return p;

    } // populateNodeValue

    /**
     * Matches node types with like in the current store. When doPrint is set it prints a header
     * and one tab-separated line per node. Each row becomes an EdgeElement carrying the requested
     * type string, not the row's node_type, the row's value and the STRING datatype. On error it
     * returns the elements built so far.
     */
    private LinkedList retrieveNodes (String nodeType, boolean doPrint) {
        ResultSet rs = null;
        String nodeValue = "";
        String tmpNodeValue = "";
        String tmpNodeType = "";
        String tmpNodeId = "";
        Statement s = null;
        String sql = "";
        LinkedList nodeValues = new LinkedList();

        // strip off <>
        if (nodeType.startsWith("<<")) nodeType = nodeType.substring(2, nodeType.length()-2);

        try
        {
            // The type is bound as the like pattern and hid concatenated.
            sql = queryNodesSQL1+queryNodesSQL2+hid;
            this.debug.waffle("sql is "+sql);
            PreparedStatement ps = conn.prepareStatement(sql);
            ps.setString(1, nodeType);
            rs = ps.executeQuery();

            // The header is printed even when no rows follow.
            if (doPrint) {
                System.out.println("\n\nNode ID\tNode Type\tNode Value");
                System.out.println("=======\t=========\t==========");
            }

            while (rs.next()) {
                tmpNodeId =  rs.getString(1);
                tmpNodeType = rs.getString(2);
                tmpNodeValue = rs.getString(3);
                if (doPrint) {
                    System.out.println(tmpNodeId+"\t"+tmpNodeType+"\t"+tmpNodeValue);
                }
                // With the pattern "%" every element gets "%" as its type, because the argument is
                // stored rather than the column read into tmpNodeType.
                nodeValues.add(new EdgeElement(nodeType, tmpNodeValue, STRING));
            }

        }
        catch (Exception e) {
            this.debug.error ("\nError in list nodes: "+e.getMessage()+"\n");
        }

        return nodeValues;
    } // retrieveNodes

    /**
     * Sets the schemaName field from the second column of the first matching hdm_store row and
     * returns it. If the name is missing or the query fails, the field keeps its earlier value,
     * which is what is returned.
     */
    public String schemaName (String i_hdmStoreName) {
        ResultSet rs;
        Statement s = null;
        String sql = "";
        int numRows =0;
        String notFound = "NOT FOUND";

        try
        {
            // need a new statement
            sql = checkHdmExistsSQL1+checkHdmExistsSQL2;
            PreparedStatement ps = conn.prepareStatement(sql);
            ps.setString(1, i_hdmStoreName);
            rs = ps.executeQuery();

            rs.next();
            // Column 2 of checkHdmExistsSQL1 is schema_name.
            this.schemaName = rs.getString(2);
        }

        catch (Exception e)
        {
            this.debug.error ("\nError in schemaName: "+e.getMessage()+
                        " sql is "+sql);
        }

        return this.schemaName;
    } // schemaName

    /**
     * Turns on adding missing span nodes in okToAddEdge.
     */
    public void setAddMissingNodes (boolean addEm) {
        this.addMissingNodes = addEm;
    }

    /**
     * Changes a node type's datatype in this store, but only while no node of that type exists.
     * Returns true when the update runs, even if no node_datatype row matched.
     */
    public boolean setDatatype (String nodeType, String datatype) {
        ResultSet rs = null;
        int i = 0;
        Statement s = null;
        String sql = "";

        // strip off <>
        if (nodeType.startsWith("<<")) nodeType = nodeType.substring(2, nodeType.length()-2);

        // can't change node type if there are instances of the type
        if (nodeInstancesExist(nodeType)) {
            // Existing node values were stored under the old datatype, which is why a type with
            // nodes is left unchanged.
            this.debug.error("\nError in setDatatype - can't set datatype if instances exist");
            return false;
        }

        // OK do it
        try {
            // Parameter 1 is the new datatype and parameter 2 the stripped node type.
            sql = updateDatatypeSQL1+updateDatatypeSQL2+hid+updateDatatypeSQL3+
                updateDatatypeSQL4;

            // update data ype
            PreparedStatement ps = conn.prepareStatement(sql);
            ps.setString(1, datatype);
            ps.setString(2, nodeType);
            ps.executeUpdate();
            this.debug.waffle("setDatatype changed datatype: "+sql);
            return true;
        } catch (Exception e) {
            this.debug.error ("\nError in setDatatype: "+e.getMessage()+"\n");
            return false;
        }
    } // setDatatype

    /**
     * Creates each store table absent from v, running the createTableSQL entry at the same index,
     * in array order. A failure is reported and the next table is still tried.
     */
    private void setupStoreTables (ArrayList v) {
        int i = 0;
        int k = 0;
        boolean found = false;
        int size = v.size();
        String tblName = "";
        String str = "";

        // iterate looking for legal names
        while (i<hdmStoreTables.length) {
            found = false;
            tblName = hdmStoreTables[i];
            k = 0;
            while (k<size) {
                str = (String) v.get(k);
                if(str.compareTo(tblName) == 0) found = true;
                k++;
            }
            if (!found)
            {
                try
                {
                    // Because edge precedes edge_span in the arrays, the foreign key target is
                    // created first.
                    conn.createStatement().executeUpdate(createTableSQL[i]);
                    this.debug.waffle("Created "+createTableSQL[i]);
                }
                catch (Throwable e)
                {
                    // Throwable is caught, so even errors other than exceptions only produce a
                    // message.
                    this.debug.error ("\nError in setupStoreTables: "+e.getMessage()+"\n");
                }
            }
            i++;
        }

    } // setupStoreTables

    /**
     * Lists table names through JDBC metadata with no catalog or schema filter and the name
     * pattern "%". An error returns the names read so far.
     */
    private ArrayList tablesInDB () {
        ResultSet rs = null;
        ArrayList v = new ArrayList ();

        try
        {
            // The null catalog and schema arguments mean names from every schema the connection
            // can see are returned.
            rs = conn.getMetaData().getTables(null, null, "%", null);
            {
                String table;
                while (rs.next())
                {
                    // Column 3 of the JDBC getTables result is the table name; the comparisons
                    // elsewhere are exact and case-sensitive.
                    table = rs.getString(3);
                    v.add(table);
                }
                rs.close();
                rs = null;
            }
        }
        catch (Exception e)
        {
            this.debug.waffle ("\nError in tablesInDB: "+e.getMessage()+"\n");
        }
        return v;
    } // tablesInDB

    /**
     * Clears the three caches, connects through DSR if needed, checks the store exists, then reads
     * its schema name and hid. Node constructs are cached by value. Edge constructs are cached by
     * their scheme names string, together with an EdgeName built from the text before the first
     * comma. Since the caches are cleared first, a failed use leaves them empty or partly filled.
     */
    public boolean use (String hdmStoreName){
        ResultSet rs = null;
        int numRows = 0;
        int i = 0;
        String instr = "";
        ArrayList v;
        int schemeId = -1;
        AccessMethod am;
        Statement s = null;
        String sql = "";
        String constructName = "";
        String key = "";
        String url = "";
        String removed = "";
        int p = -1;
        EdgeName edgeName;

        this.debug.waffle("use");

        // init stuff
        nodeTypes = new ArrayList();
        edgeTypes = new ArrayList();
        edgeNames = new ArrayList();

        // Only the DSR connection is tried here; a schema-based connect must happen beforehand if
        // that connection is wanted.
        if (!connected) this.connect();
        try
        {

            // Exactly one store row with this name is required.
            if (!hdmStoreExists(hdmStoreName)) {
                this.debug.error("Error - can't find hdm store "+hdmStoreName);
                return false;
            }

            // get the schema name
            this.schemaName = schemaName(hdmStoreName);
            // Every later statement is scoped to this hid.
            hid = hid(hdmStoreName);

            // get the node and edge types
            Schema s1 = Schema.getSchema(schemaName);
            SchemaObject sO[] = s1.getSchemaObjects();
            // The schema objects come from the schema named in the store row, not from any earlier
            // connect argument.
            for (i = 0; i < sO.length; i++) {
                constructName = sO[i].getConstruct().getName();
                // Node types are cached as the construct's value, which is the form addNode and
                // nodeExists compare after stripping.
                if (constructName.equals("node")) nodeTypes.add(sO[i].getValue());
                else if (constructName.equals("edge")) {
                    // The scheme names string is the form edgeExists compares against after
                    // Edge.returnInternalSeperators.
                    edgeTypes.add(sO[i].getSchemeNamesString());

                    // edgeName takes the text between the second character and the first comma of
                    // the scheme names string as the edge's name.
                    edgeName = new EdgeName (edgeName(sO[i].getSchemeNamesString()),
                                             sO[i].getSchemeNamesString());
                    edgeNames.add(edgeName);
                }
            }
        }

        catch (Exception e)
        {
            this.debug.error ("\nError in use "+hdmStoreName+e.getMessage());
            return false;
        }

        return true;

    } // use

} // HdmStore
