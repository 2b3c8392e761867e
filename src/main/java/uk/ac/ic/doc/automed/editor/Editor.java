/*
 * Groups the repository's schemas into networks of schemas joined by transformations, and answers
 * command-line queries about those networks. The constructor builds three shared maps once:
 * networks maps a network name to its network, schemaNetwork maps a schema name to its network,
 * and networkName maps a network back to its name. Each network maps a schema name to the list of
 * schemas it is directly linked to. The query commands only read these maps. doPrintNetworkCommand
 * lays a network out on a grid as a tree grown outward from one schema and renders it as
 * monospaced text.
 */
package uk.ac.ic.doc.automed.editor;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;

import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.STR;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.Transformation;

/**
 * Command line editor offering commands on the schemas of the repository and on the
 * networks of schemas that are connected by transformations.
 */
public class Editor extends CommandLineDriver {

    private JFrame frame;

    /**
     * Any Throwable escaping construction or the inherited command loop is printed to standard
     * error with its stack trace instead of being propagated.
     */
    public static void main(String[] args) {

        try {

            new Editor(args).processCommands();

        } catch (Throwable e) {

            System.err.println(e);
            e.printStackTrace(System.err);
        }
    }

    /**
     * Constructs an editor and builds the schema networks. The arguments are not used.
     */
    public Editor(String[] args) {

        // The maps must be filled before any command runs, because every network command reads
        // them and none rebuilds them.
        createSchemaMap();
    }

    /**
     * Keys are decimal strings from networkCounter, such as "0" and "1"; values are network maps
     * from schema name to adjacency list.
     */
    HashMap networks = new HashMap();
    /**
     * Holds every schema placed in a network, so it also serves as the set of known schema names
     * for the list and print commands.
     */
    HashMap schemaNetwork = new HashMap();
    /**
     * Reverse of networks, keyed by the network map itself; this works because each network
     * overrides hashCode with its identity hash.
     */
    HashMap networkName = new HashMap();

    /**
     *  Groups the schemas into networks, where a network holds the schemas that are
     *  connected through transformations, and records for each schema the schemas it
     *  is directly connected to.
     */
    private void createSchemaMap() {

        // Clearing first means a second call rebuilds the maps from scratch instead of mixing in
        // stale networks.
        this.networks.clear();
        this.schemaNetwork.clear();
        this.networkName.clear();

        // Only columns 3 and 4 of each row are read, as Integer schema IDs; they give the to and
        // from schema of that transformation.
        Object[][] transformations
                = Transformation.getTransformations();

        int[] schemaIDs = Schema.getSchemaIDs();

        // Collects every schema name seen in any transformation, so the second loop can pick out
        // schemas with no transformation.
        HashSet transSchemas = new HashSet();

        // Names of networks absorbed by a merge are not reused, so the surviving names can have
        // gaps, for example "0" and "2".
        int networkCounter = 0;

        // When getTransformations returns null, neither loop runs and all three maps stay empty.
        if( transformations!=null ) {

            for( int t=0; t<transformations.length; t++ ) {

                String toName   = Schema.getName(((Integer)transformations[t][3]).intValue());
                String fromName = Schema.getName(((Integer)transformations[t][4]).intValue());

                transSchemas.add(toName);
                transSchemas.add(fromName);

                if( STR.atDebugLevel(5) ) {
                    System.out.print(toName+"->"+fromName+" : ");
                }

                // A null result means the schema has not yet been placed in any network. The four
                // branches below cover both unplaced, one unplaced, both in the same network, and
                // both in different networks.
                HashMap toNetwork = (HashMap)this.schemaNetwork.get(toName);
                HashMap fromNetwork = (HashMap)this.schemaNetwork.get(fromName);

                HashMap useNetwork = null;

                if( toNetwork==null && fromNetwork==null ) {

                    // HashMap's own hashCode is computed from its entries, so it would change as
                    // schemas are added. The identity hash keeps the network's bucket in
                    // networkName fixed while its contents grow.
                    useNetwork = new HashMap(){
                        public int hashCode() {
                            // need to distinguish between networks of same size
                            // with maps being used as map keys
                            return System.identityHashCode(this);
                        }
                    };
                    String netName = Integer.toString(networkCounter++);
                    this.networks.put(netName,useNetwork);
                    this.networkName.put(useNetwork,netName);

                    // Each newly placed schema starts with an empty adjacency list; the edge for
                    // this transformation is appended after the branches.
                    useNetwork.put(toName, new LinkedList());
                    this.schemaNetwork.put(toName, useNetwork);

                    useNetwork.put(fromName, new LinkedList());
                    this.schemaNetwork.put(fromName, useNetwork);

                    if( STR.atDebugLevel(5) ) {
                        System.out.println("new network "+netName);
                    }

                }
                else if( toNetwork==null ) { // add to schema to fromNetwork

                    // The from schema's network absorbs the new to schema.
                    useNetwork = fromNetwork;

                    useNetwork.put(toName, new LinkedList());
                    this.schemaNetwork.put(toName, useNetwork);

                    if( STR.atDebugLevel(5) ) {
                        System.out.println("to network "+this.networkName.get(useNetwork));
                    }
                }
                else if( fromNetwork==null ) { // add from schema to toNetwork

                    // The to schema's network absorbs the new from schema.
                    useNetwork = toNetwork;

                    useNetwork.put(fromName, new LinkedList());
                    this.schemaNetwork.put(fromName, useNetwork);

                    if( STR.atDebugLevel(5) ) {
                        System.out.println("from network "+this.networkName.get(useNetwork));
                    }
                }
                else if( toNetwork==fromNetwork ) {

                    // Nothing to merge, so only the edge is appended. Two transformations between
                    // the same pair therefore leave repeated entries in both adjacency lists.
                    useNetwork = toNetwork;

                    if( STR.atDebugLevel(5) ) {
                        System.out.println("to & from network "+this.networkName.get(useNetwork));
                    }
                }
                else { // move all schemas from fromNetwork to toNetwork

                    if( STR.atDebugLevel(5) ) {
                        System.out.println("join toNetwork "+this.networkName.get(fromNetwork)+
                                " to fromNetwork "+this.networkName.get(toNetwork));
                    }

                    // The two networks are merged. First, every schema whose entry points to
                    // fromNetwork, compared by reference, is collected and removed through the
                    // iterator. The names are then put back pointing to toNetwork only after the
                    // iteration ends.
                    List newToNetwork = new LinkedList();

                    Iterator setsItr = this.schemaNetwork.entrySet().iterator();
                    while( setsItr.hasNext() ) {

                        Map.Entry schemaMap = (Map.Entry)setsItr.next();

                        if( schemaMap.getValue()==fromNetwork ) {
                            newToNetwork.add(schemaMap.getKey());
                            setsItr.remove();
                        }
                    }

                    Iterator toItr = newToNetwork.iterator();
                    while( toItr.hasNext() ) {
                        this.schemaNetwork.put(toItr.next(),toNetwork);
                    }

                    // A schema belongs to one network only, so the key sets are disjoint and
                    // putAll moves the adjacency lists without overwriting any. The absorbed
                    // network's name is then dropped from both name maps.
                    toNetwork.putAll(fromNetwork);
                    this.networks.remove(this.networkName.get(fromNetwork));
                    this.networkName.remove(fromNetwork);
                    useNetwork = toNetwork;
                }

                ((List)useNetwork.get(toName)).add(fromName);
                ((List)useNetwork.get(fromName)).add(toName);
            }

            // schemas without any transformation each form a network of their own
            for( int s=0; schemaIDs!=null && s<schemaIDs.length; s++ ) {

                // Names, not IDs, are compared, since transSchemas holds the names resolved from
                // the transformations.
                String name = Schema.getName(schemaIDs[s]);

                if( !transSchemas.contains(name) ) {

                    // Each isolated schema gets its own one-schema network with an empty adjacency
                    // list, using the same identity hash as above.
                    HashMap network = new HashMap(){
                        public int hashCode() {
                            // need to distinguish between networks of same size
                            // with maps being used as map keys
                            return System.identityHashCode(this);
                        }
                    };
                    String netName = Integer.toString(networkCounter++);
                    this.networks.put(netName,network);
                    this.networkName.put(network,netName);

                    network.put(name, new LinkedList());
                    this.schemaNetwork.put(name, network);
                }
            }
        }
    }

    public static final String getNetworksHelp
            = "Returns an array of networks where a network is an array of schema\n"
            + "names that are linked through some transformation pathway.";
    public static final String[] getNetworksSyntax = {};
    /**
     * argv is ignored. Both the order of networks and the order of names within each inner array
     * follow HashMap iteration, so neither is sorted.
     */
    public String[][] doGetNetworksCommand( final String[] argv )
    {
        // Sized from networks, so each entry of networks fills exactly one row.
        String[][] svgtable = new String[this.networks.size()][];

        int i = 0;
        Iterator networksItr = this.networks.values().iterator();

        while( networksItr.hasNext() ) {

            HashMap network = (HashMap)networksItr.next();
            svgtable[i] = new String[network.size()];
            int j = 0;
            Iterator schemaItr = network.keySet().iterator();
            while( schemaItr.hasNext() ) {

                svgtable[i][j] = (String)schemaItr.next();
                j++;
            }
            i++;
        }

        return svgtable;
    }

    public static final String getNetworkHelp
            = "Returns the given network, i.e. an array of schema\n"
            + "names that are linked through some transformation pathway.";
    public static final String[] getNetworkSyntax = { "Network Name" };
    /**
     * Returns null for an unknown network name. argv must hold at least one element.
     */
    public String[] doGetNetworkCommand( final String[] argv )
    {
        if( !this.networks.containsKey(argv[0]) ) {
            return null;
        }

        HashMap network = (HashMap)this.networks.get(argv[0]);
        String[] svgtable = new String[network.size()];

        int j = 0;
        Iterator schemaItr = network.keySet().iterator();
        while( schemaItr.hasNext() ) {

            svgtable[j] = (String)schemaItr.next();
            j++;
        }

        return svgtable;
    }

    public static final String getNetworkNamesHelp
            = "Returns an array of network names";
    public static final String[] getNetworkNamesSyntax = {};
    /**
     * argv is ignored, and the names come back in HashMap key order.
     */
    public String[] doGetNetworkNamesCommand( final String[] argv )
    {
        String[] networkNames = new String[this.networks.size()];

        int i=0;
        Iterator networksItr = this.networks.keySet().iterator();

        while( networksItr.hasNext() ) {

            networkNames[i] = networksItr.next().toString();
            i++;
        }

        return networkNames;
    }

    public static final String getSchemaNetworkHelp
            = "Returns the name of the network containing the given schema";
    public static final String[] getSchemaNetworkSyntax = {"Schema Name"};
    /**
     * Returns null for an unknown schema. The exception is reached only if schemaNetwork points to
     * a map that networkName does not know, meaning the two maps disagree.
     */
    public String doGetSchemaNetworkCommand( final String[] argv )
    {
        Object hmValue = this.schemaNetwork.get(argv[0]);
        if (hmValue==null) {
            return(null);
        }
        else if( this.networkName.containsKey(hmValue) ) {
            return(this.networkName.get(hmValue).toString());
        }
        else {
            throw new RuntimeException(
                    "Invalid state, network containing schema \""+
                            argv[0]+"\" does not have a name.");
        }
    }

    public static final String listSchemaHelp
            = "Lists the constructs of a given schema in <construct type>:<<scheme>> form.\n"
            + "If \"all\" is specified then object ids and construct types are listed\n"
            + "for all scheme arguments.";
    public static final String[] listSchemaSyntax = { "-1","Schema Name","\"all\"" };
    /**
     * Existence is checked against the schemas captured when the editor was built, not against a
     * fresh repository lookup.
     */
    public String doListSchemaCommand( final String[] argv)
            throws EditorException, NotFoundException
    {
        if( !this.schemaNetwork.containsKey(argv[0]) ) {
            throw new EditorException("No such schema \""+argv[0]+"\"");
        }

        // With a second argument it must be exactly "all", which selects the fuller listing; any
        // other value is rejected.
        if( argv.length==2 ) {

            if( !argv[1].equals("all") )
                throw new EditorException("Invalid argument \""+argv[1]+"\"" +
                        ", should be blank or \"all\"");

            return Schema.getSchema(argv[0]).getAllSchemeNamesString(true,-1,-1);
        }
        else {
            return Schema.getSchema(argv[0]).getAllSchemeNamesString();
        }
    }

    /**
     * Sentinel markers placed in the layout grid. Their toString supplies the drawn character, and
     * the renderer tells them apart from schema names with instanceof String.
     */
    private static final Object crossbar = new Object() {
        public String toString() { return("-"); }
    };
    private static final Object connection = new Object() {
        public String toString() { return("+"); }
    };
    public static final String printNetworkHelp
            = "Returns a string suitable for printing in a monospaced font that represents"
            + " the given network with the transformations connecting the schemas";
    public static final String[] printNetworkSyntax = { "-1","Network Name","Start Schema" };
    /**
     * The grid output[row][col] stores each tree depth as a column, with schema names on even rows
     * and connector markers between them. At rendering time the grid is transposed: each column
     * becomes one text line and each row becomes one fixed-width cell, so the tree is printed
     * top-down with depth increasing line by line.
     */
    public String doPrintNetworkCommand( final String[] argv )
            throws EditorException
    {
        if( !this.networks.containsKey(argv[0]) ) {
            throw new EditorException("No such network \""+argv[0]+"\"");
        }

        HashMap network = (HashMap)this.networks.get(argv[0]);
        String startSchema = null;

        if( argv.length==2 ) {

            if( !this.schemaNetwork.containsKey(argv[1]) ) {
                throw new EditorException("No such schema \""+argv[1]+"\"");
            }
            if( !network.containsKey(argv[1]) ) {
                throw new EditorException("Schema \""+argv[1]+"\" belongs to " +
                        "network \""+this.networkName.get(this.schemaNetwork.get(argv[1]))+
                        "\", not \""+argv[0]+"\"");
            }
            startSchema = argv[1];
        }
        else { // start from the schema with the most connections

            // Starting at -1 means even a network whose only schema has an empty list gets a start
            // schema. On ties, the first schema in HashMap order wins.
            int topCount = -1;
            Iterator networkItr = network.entrySet().iterator();
            while( networkItr.hasNext() ) {

                Map.Entry schemaMap = (Map.Entry)networkItr.next();

                if( ((List)schemaMap.getValue()).size()>topCount ) {
                    topCount = ((List)schemaMap.getValue()).size();
                    startSchema = (String)schemaMap.getKey();
                }
            }
        }

        // subPathParent maps each placed schema to the schema it was reached from, so the link
        // back to the parent is not drawn as a child. subPathPrinted holds the schemas already
        // expanded.
        HashMap subPathParent = new HashMap();
        HashSet subPathPrinted = new HashSet();

        // Allocates 2n by 2n cells for a network of n schemas.
        Object[][] output = new Object[network.size()*2][network.size()*2];
        for( int i=0; i<output.length; i++ )
            for( int j=0; j<output[i].length; j++ )
                output[i][j] = null;

        output[0][0] = startSchema;

        int rows = 1;
        int cols = 1;
        boolean subPathsPrinted = false;

        // Each pass scans the deepest column, cols-1, at even rows and expands every unexpanded
        // schema by inserting rows and placing its children in column cols. If any schema was
        // expanded, cols grows by one and the scan repeats; a pass that adds nothing ends the
        // loop.
        while( !subPathsPrinted ) {
            subPathsPrinted = true;

            for( int i=0; i<rows; i+=2 ) {

                if( output[i][cols-1] instanceof String ) {

                    if( !subPathPrinted.contains(output[i][cols-1]) ) {

                        String parent = (String)subPathParent.get(output[i][cols-1]);
                        // The list is copied so that removing the parent does not alter the
                        // network's adjacency list. For the start schema the parent is null and
                        // nothing is removed.
                        List connectedTo = new LinkedList((List)network.get(output[i][cols-1]));

                        Iterator connItr = connectedTo.iterator();
                        while( connItr.hasNext() ) {
                            if( ((String)connItr.next()).equals(parent) ) {
                                connItr.remove();
                            }
                        }

                        int subRows = connectedTo.size();

                        if( subRows>0 ) { // if any subpaths add crossbars and nodes to output

                            subPathsPrinted = false;

                            // Children are centred on their parent. 2*((subRows-1)/2) rows are
                            // inserted above the parent, and i is advanced so it still points at
                            // the parent. Then 2*(subRows/2) rows are inserted below. For example,
                            // 3 children add 2 rows above and 2 below and land at rows i-2, i and
                            // i+2; 2 children add 0 above and 2 below and land at i and i+2.
                            for( int l=2*((subRows-1)/2); l>0; l-- ) {

                                for( int j=0; j<cols; j++ ) {

                                    // Only columns 0 to cols-1 are shifted, since column cols
                                    // holds nothing yet below the current parent in this pass.
                                    for( int k=rows; k>i; k-- ) {
                                        output[k][j] = output[k-1][j];
                                    }
                                }

                                rows++;
                                i++;
                            }

                            for( int l=2*(subRows/2); l>0; l-- ) {

                                for( int j=0; j<cols; j++ ) {

                                    for( int k=rows; k>i+1; k-- ) {
                                        output[k][j] = output[k-1][j];
                                    }
                                }

                                rows++;
                            }

                            // sbp is the first child's row; each later child goes two rows further
                            // down.
                            int sbp = i - 2*((subRows-1)/2);

                            Iterator itr = connectedTo.iterator();
                            while( itr.hasNext() ) {
                                // A child above the parent gets a connection at its own row and a
                                // crossbar toward the parent. A child below gets a crossbar above
                                // it and a connection at its row. A child on the parent's row
                                // needs neither.
                                if( sbp<i ) {
                                    output[sbp][cols-1] = connection;
                                    output[sbp+1][cols-1] = crossbar;
                                }
                                else if( sbp>i ) {
                                    output[sbp-1][cols-1] = crossbar;
                                    output[sbp][cols-1] = connection;
                                }
                                output[sbp][cols] = (String)itr.next();

                                // Records the link back to the parent, so the child's own
                                // expansion in the next pass skips it.
                                subPathParent.put(output[sbp][cols],output[i][cols-1]);

                                sbp = sbp + 2;
                            }

                            subPathPrinted.add(output[i][cols-1]);
                        }
                    }
                }
            }

            if( subPathsPrinted==false ) {
                cols += 1;
            }
        }

        // find the max width of each column and then convert to string and print

        String result = "\n";

        // Indexed by grid row, because each row becomes one cell on every printed line. Each cell
        // is as wide as its longest entry in any column, and at least 3 characters.
        int[] colLengths = new int[rows];

        for( int i=0; i<rows; i++ ) {

            colLengths[i] = 0;

            for( int j=0; j<cols; j++ ) {
                if( output[i][j]!=null &&
                        output[i][j].toString().length()>colLengths[i] ) {

                    colLengths[i] = output[i][j].toString().length();
                }
            }

            if( colLengths[i]<3 ) {
                colLengths[i] = 3;
            }
        }

        // Each grid column becomes one text line. For every column but the first, a line of bars
        // is printed before it, with a "|" centred over each schema cell to link it to the line
        // above.
        for( int j=0; j<cols; j++ ) {

            String oString = "";
            String oBars = "";

            for( int i=0; i<rows; i++ ) {

                String oElem = output[i][j]==null?" ":output[i][j].toString();
                String oCrossbar = output[i][j] instanceof String? "|":" ";

                // Builds the bar by padding alternately: even k adds on the left, odd k on the
                // right. For width 5, k=4,3,2,1 gives "  |  ".
                for( int k=colLengths[i]-1; k>0; k-- ) {
                    if(k==(k/2)*2) {
                        oCrossbar = " "+oCrossbar;
                    }
                    else {
                        oCrossbar = oCrossbar+" ";
                    }
                }

                // Pads with the same alternation. The padding is a dash instead of a space when
                // the cell is a marker, or is a name next to a marker on that side, so the
                // horizontal connectors join up. Left padding checks row i-1 and right padding
                // checks row i+1.
                for( int k=colLengths[i]-oElem.length(); k>0; k-- ) {
                    if(k==(k/2)*2) {

                        oElem = (output[i][j]!=null && i!=0 &&
                                (!(output[i][j] instanceof String) ||
                                        (output[i-1][j]!=null && !(output[i-1][j] instanceof String)))? "-":" ")
                                +oElem;
                    }
                    else {
                        oElem = oElem+
                                (output[i][j]!=null && i!=(rows-1) &&
                                        (!(output[i][j] instanceof String) ||
                                                (output[i+1][j]!=null && !(output[i+1][j] instanceof String)))? "-":" ");
                    }
                }

                oString = oString + oElem;
                oBars = oBars + oCrossbar;
            }

            if( j>0 ) {
                result = result+oBars+"\n";
            }
            result = result + oString + "\n";
        }

        return result;
    }

    public static final String getModelsHelp = "Returns an array of all model names";
    public static final String[] getModelsSyntax = {};

    public String[] doGetModelsCommand( final String[] argv )
            throws IOException{

        // The IOException declared by this method is the one getModels may raise. The names keep
        // the order of the returned models.
        Model[] models = Model.getModels();

        String[] names = new String[models.length];

        for( int i=0; i<models.length; i++ ) {
            names[i] = models[i].getName();
        }

        return(names);
    }

    public static final String helpGetCurrentModel = "";
    public static final String[] getCurrentModelSyntax = { "-1","command" };

}
