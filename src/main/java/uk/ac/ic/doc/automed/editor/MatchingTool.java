/*
 * Builds a Swing window that compares two schemas, shows the semantic relationships found between
 * their elements, lets the user edit and tick them, and merges the two schemas using the ticked
 * ones. Setup loads the table and column elements of both schemas and builds the menus. A separate
 * thread, or the Match menu, then runs the module pipelines for columns as atoms, columns as
 * link-nodals and tables, feeds the results through an SQL extractor and shows the outcome in an
 * editable table. Parallel lists indexed by module position 0 to 6 hold, for each element kind,
 * the flags, results, viewed states and panels. The View check boxes use these lists to add or
 * remove result tabs. The STOP and RELATIONSHIPS_* flags gate which actions may run and let Exit
 * cut discovery short between steps.
 */
package uk.ac.ic.doc.automed.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.matching.Aggregator;
import uk.ac.ic.doc.automed.matching.BidirectionalDegree;
import uk.ac.ic.doc.automed.matching.BidirectionalMap;
import uk.ac.ic.doc.automed.matching.DegreeCombinator;
import uk.ac.ic.doc.automed.matching.Filter;
import uk.ac.ic.doc.automed.matching.IntegratorException;
import uk.ac.ic.doc.automed.matching.RelationshipConflictException;
import uk.ac.ic.doc.automed.matching.RelationshipExtractor;
import uk.ac.ic.doc.automed.matching.SQLIntegrator;
import uk.ac.ic.doc.automed.matching.SQLRelationshipExtractor;
import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.SchemaElementPairRelationship;
import uk.ac.ic.doc.automed.matching.SimilarSchemaElementPair;
import uk.ac.ic.doc.automed.matching.UninstantiatedException;
import uk.ac.ic.doc.automed.matching.Util;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;
import uk.ac.ic.doc.automed.matching.modules.bidirectionalmap.CheckExistenceModule;
import uk.ac.ic.doc.automed.matching.modules.bidirectionalmap.DataTypeModule;
import uk.ac.ic.doc.automed.matching.modules.bidirectionalmap.ElementNameModule;
import uk.ac.ic.doc.automed.matching.modules.bidirectionalmap.NaiveBayesModule;
import uk.ac.ic.doc.automed.matching.modules.bidirectionalmap.NumberInstancesModule;
import uk.ac.ic.doc.automed.matching.modules.bidirectionalmap.PrecisionModule;
import uk.ac.ic.doc.automed.matching.modules.bidirectionalmap.StatisticsModule;
import uk.ac.ic.doc.automed.matching.relationships.Disjointness;
import uk.ac.ic.doc.automed.matching.relationships.Equivalence;
import uk.ac.ic.doc.automed.matching.relationships.Overlapness;
import uk.ac.ic.doc.automed.matching.relationships.SemanticRelationship;
import uk.ac.ic.doc.automed.matching.relationships.Subset;
import uk.ac.ic.doc.automed.matching.relationships.Superset;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapperFactory;
import uk.ac.ic.doc.automed.wrappers.PostgresWrapperFactory;

/**
 * Runnable so that discovery can run off the caller's thread; it also listens to the pointer over
 * the result tabs and to the View menu check boxes.
 */
public class MatchingTool
  extends GUITool
  implements Runnable, MouseListener, ItemListener{

    /**
     * Kind 1 elements of the first schema, the tables according to the constructor's comment. All
     * six arrays are filled once in the constructor and read by every discovery pass and by the
     * element combo boxes.
     */
    private SchemaElement[]  elementsTables1;
    /**
     * Kind 2 elements fetched with the true flag; they feed the atomic column pass and, with the
     * tables, the choices in the first-column combo box.
     */
    private SchemaElement[]  elementsColumns1;
    /**
     * Kind 2 elements fetched with the false flag; they are matched as link-nodals and handed to
     * the extractor as non-atomic pairs together with the tables.
     */
    private SchemaElement[]  elementsColumnEdges1;

    private SchemaElement[]  elementsTables2;
    private SchemaElement[]  elementsColumns2;
    private SchemaElement[]  elementsColumnEdges2;


    /**
     * Output of SQLRelationshipExtractor. Its length marks the boundary between discovered rows
     * and rows the user added, which the editor and renderers use to decide what is editable and
     * how it is coloured.
     */
    private SchemaElementPairRelationship[]  discoveredRels; 
    /**
     * Always two entries: index 0 is the first schema and index 1 the second. Element names in
     * table columns 0 and 2 are looked up in these respectively.
     */
    private Schema[]  schemas;

    /**
     * Set only by a successful Merge Schemas; it stays null until SCHEMAS_INTEGRATED is true.
     */
    private Schema integratedSchema = null;

    /**
     * Filled through addPrecisionRels and its two siblings. The columns pass and the tables pass
     * both append, so entries for both element kinds share one list and nothing clears it.
     */
    private ArrayList precisionRels = new ArrayList();
    private ArrayList numofinstancesRels = new ArrayList();
    private ArrayList existenceRels = new ArrayList();
    
    /**
     * Editable model shown in the Semantic Rels tab, created only when discovery finishes. Add
     * Mapping and Merge Schemas use it, which is why those actions wait for
     * RELATIONSHIPS_DISCOVERED.
     */
    private MyTableModel model = null;
    private JTable jtable = null;

    // modules and their visualisation 
    ArrayList  modules = new ArrayList();

    /**
     * One check box per module in each View submenu, in the same order as modules, so a check
     * box's list index is its module index.
     */
    ArrayList  nodalItems = new ArrayList();
    ArrayList  linknodalAtomicItems = new ArrayList();
    ArrayList  linknodalNonatomicItems = new ArrayList();

    /**
     * Flags for each element kind, indexed by module position. A true flag enables that check box
     * and makes the matching pass build a result panel at that index.
     */
    ArrayList  nodalModules = new ArrayList();  	 // just the flags 
    ArrayList  linknodalAtomicModules = new ArrayList();
    ArrayList  linknodalNonatomicModules = new ArrayList();

    /**
     * Shared Boolean objects stored in every flag list; all reads go through booleanValue, so
     * object identity does not matter.
     */
    Boolean trueValue = new Boolean(true);
    Boolean falseValue = new Boolean(false);

    // Container for results produced by modules
    ArrayList  nodalModulesResults = new ArrayList();  	 
    /**
     * These lists are appended to during each pass rather than pre-sized. The panel loops read
     * them by module index, so the append order must follow the modules list.
     */
    ArrayList  linknodalAtomicModulesResults = new ArrayList();
    ArrayList  linknodalNonAtomicModulesResults = new ArrayList();

    // flags for modules' results that have been viewed  
    ArrayList  nodalModulesViewed = new ArrayList();  	 
    /**
     * Records whether each module's result tab is currently in the tabbed pane. It is compared
     * against the check box state so that only changes add or remove tabs.
     */
    ArrayList  linknodalAtomicModulesViewed = new ArrayList();
    ArrayList  linknodalNonatomicModulesViewed = new ArrayList();

    // Their corresponding panels
    ArrayList  nodalModulesPanel = new ArrayList();
    /**
     * run() fills these with placeholder JScrollPane objects; the matching passes then replace
     * each entry with a built panel or null.
     */
    ArrayList  linknodalAtomicModulesPanel = new ArrayList();
    ArrayList  linknodalNonatomicModulesPanel = new ArrayList();


    private JMenuItem validateItem = null;
    private JMenuItem exitItem = null;
    private JMenuItem addRelationshipItem = null;
    private JMenuItem matchSchemasItem = null;

    /**
     * Disabled text area shown as the Intermediate Results tab; printed output is routed towards
     * it once System.out is replaced in the constructor.
     */
    private JTextArea outputTextArea = new JTextArea();
    private ComboBoxRenderer   comboBoxRenderer = null;
    private MyDefaultTableCellRenderer   renderer = null;

    private JTabbedPane results = null;
    private JScrollPane finalRelsPanel = null;

    /**
     * The wait cursor is shown while the pointer is over the tabs before discovery has finished.
     */
    private Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
    private Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);

    private static AutoMedWrapperFactory  sqlWrapperFactory = new PostgresWrapperFactory();


    public final static int  ALL=-1;
    public final static int  LAST=1;


    /**
     * Set by Exit. Discovery checks it between steps and gives up, leaving the relationship table
     * unbuilt.
     */
    private boolean  STOP = false;
    /**
     * Set at the very end of discoverRelationships. It gates Merge Schemas, Add Mapping, the View
     * toggles and the choice of cursor.
     */
    private boolean  RELATIONSHIPS_DISCOVERED = false;
    /**
     * Set when Match is chosen; a later Match is refused while it is true.
     */
    private boolean  RELATIONSHIPS_ARE_BEING_DISCOVERED = false;
    private boolean  SCHEMAS_INTEGRATED = false;

    /**
     * Placeholder for an unset element. The model returns it for a null element and turns it back
     * into null when it is written, so any element whose name equals this text would be treated as
     * unset.
     */
    private String selectElementString = new String("select element");

    /**
     * Takes the two schemas as args[0] and args[1]. The constructor, which builds and shows the
     * window, runs on the calling thread, and discovery then starts on a new thread named matcher.
     * Always returns null; the merged schema is read later through getIntegratedSchema.
     */
    public static UserActionResult getTool(Object[] args){
	MatchingTool  tool = new MatchingTool((Schema)args[0],(Schema)args[1]);

	Thread  aThread = new Thread(tool,"matcher");

	aThread.start();

	return null;
    }    


    /**
     * Runs discovery. It is reached from the matcher thread started in getTool and from the Match
     * menu item; in the second case it runs on the thread that delivers the menu event.
     */
    public void run(){
	matchSchemasItem.setEnabled(false);

	Object  obj;
	for(Iterator  i=linknodalAtomicModules.iterator(); i.hasNext();){
	    obj = i.next();
	    // One placeholder per flag, so the later set(index, ...) calls in the matching passes find
	    // an element at every module index; the loop variable only advances the iterator.
	    linknodalAtomicModulesPanel.add(new JScrollPane());
	}
	for(Iterator  i=linknodalNonatomicModules.iterator(); i.hasNext();){
	    obj = i.next();
	    linknodalNonatomicModulesPanel.add(new JScrollPane());
	}
	for(Iterator  i=nodalModules.iterator(); i.hasNext();){
	    obj = i.next();
	    nodalModulesPanel.add(new JScrollPane());
	}


	discoverRelationships();
    }

    public boolean stopped(){
	return STOP;
    }

    /**
     * Lets the caller poll for completion; this is true only after Merge Schemas has succeeded and
     * the window has been disposed.
     */
    public boolean areSchemasIntegrated(){
	return SCHEMAS_INTEGRATED;
    }

    public Schema getIntegratedSchema(){
	return integratedSchema;
    }



    /**
     * Loads all six element arrays before building any widget. If loading throws, the error is
     * reported and the constructor returns early, so no menus, tabs or output redirection are set
     * up and display is not reached.
     */
    public MatchingTool(Schema  firstSchema, Schema  secondSchema){
	super("Discovering Relationships between schemas "+firstSchema.getName()+" and "+secondSchema.getName(),
	      false,null);


	// Closing the window from its frame does nothing; Exit in the Actions menu sets STOP and
	// disposes of the window.
	setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

	// The order matters: index 0 is used throughout for the first schema and index 1 for the
	// second.
	schemas = new Schema[]{ firstSchema, secondSchema };

	try{

	    // 1: tables, 2: columns
	    Util.printDate("Starting initialisation of schema: "+firstSchema.getName());
	    // Kind 1 with false gives the tables. Kind 2 is fetched twice, with false into the
	    // ColumnEdges arrays and with true into the Columns arrays, and the two sets are matched
	    // by separate passes.
	    elementsTables1 = SchemaElement.getSchemaElements(firstSchema,1,false);            
	    elementsColumnEdges1 = SchemaElement.getSchemaElements(firstSchema,2,false);            
	    elementsColumns1 = SchemaElement.getSchemaElements(firstSchema,2,true);            


	    Util.printDate("Starting initialisation of schema: "+secondSchema.getName());
	    elementsTables2 = SchemaElement.getSchemaElements(secondSchema,1,false);            
	    Util.printDate("......... tables finished");
	    elementsColumnEdges2 = SchemaElement.getSchemaElements(secondSchema,2,false);            
	    Util.printDate("......... link-nodal false finished");
	    elementsColumns2 = SchemaElement.getSchemaElements(secondSchema,2,true); 
	    Util.printDate("......... link-nodal true finished");

	    // PRINT SCHEMA ELEMENTS =====================================================

	    System.out.println("---");
	    // Dumps all six arrays. These prints run before System.out is replaced further down, so
	    // they go to the original stream, not the text area.
	    for(int i=0; i<elementsColumns1.length; i++)
		System.out.println(elementsColumns1[i]);
	    System.out.println("---");
	    for(int i=0; i<elementsColumnEdges1.length; i++)
		System.out.println(elementsColumnEdges1[i]);
	    System.out.println("---");
	    for(int i=0; i<elementsTables1.length; i++)
		System.out.println(elementsTables1[i]);
	    System.out.println("-----------------------------------------------------------");
	    for(int i=0; i<elementsColumns2.length; i++)
		System.out.println(elementsColumns2[i]);
	    System.out.println("---");
	    for(int i=0; i<elementsColumnEdges2.length; i++)
		System.out.println(elementsColumnEdges2[i]);
	    System.out.println("---");
	    for(int i=0; i<elementsTables2.length; i++)
		System.out.println(elementsTables2[i]);
	    System.out.println("---");

	}
	catch(Exception  e){
	    reportException("Can't discover relationships",e);
	    return;
	}


	// pack() below resizes the window to its components' preferred sizes, replacing this size.
	setSize(new Dimension(600,200));

	// The order here defines the module index used by every parallel list below. Each flag list,
	// result list and panel list assumes exactly these seven positions, so adding a module means
	// extending every list at the same index.
	modules.add("Data-Type Module"); //0
	modules.add("Statistics Module"); // 1
	modules.add("Name Module"); //2
	modules.add("Number of Instances Module"); //3
	modules.add("Existence Module"); //4
	modules.add("Naive-Bayes Module"); //5
	modules.add("Precision Module"); //6

	// specify which modules are applied to nodals  
	nodalModules.add(falseValue); // Data Type
	// Nodal (table) matching applies only Name and Number of Instances, indices 2 and 3. Only
	// those two nodal check boxes are enabled, and only those indices get panels.
	nodalModules.add(falseValue); // Statistics
	nodalModules.add(trueValue); //Name
	nodalModules.add(trueValue); //Num of instances
	nodalModules.add(falseValue); //Existence
	nodalModules.add(falseValue); //NaiveBayes
	nodalModules.add(falseValue); //Precision

	// specify which modules are applied to atomic link-nodals
	linknodalAtomicModules.add(falseValue); //Data Type 
	// Atomic link-nodal (column) matching applies Name, Number of Instances, Existence and
	// Precision, which are indices 2, 3, 4 and 6.
	linknodalAtomicModules.add(falseValue); //Statistics
	linknodalAtomicModules.add(trueValue); // Name
	linknodalAtomicModules.add(trueValue); //Num of instances
	linknodalAtomicModules.add(trueValue); //Existence
	linknodalAtomicModules.add(falseValue); //NaiveBayes
	linknodalAtomicModules.add(trueValue); //Precision

	// specify which modules are applied to non-atomic link-nodals	
	linknodalNonatomicModules.add(falseValue);//Data Type
	// Non-atomic link-nodal matching applies Name and Number of Instances, indices 2 and 3.
	linknodalNonatomicModules.add(falseValue); //Statistics
	linknodalNonatomicModules.add(trueValue); //Name
	linknodalNonatomicModules.add(trueValue); //Num of instances
	linknodalNonatomicModules.add(falseValue); //Existence
	linknodalNonatomicModules.add(falseValue); //NaiveBayes
	linknodalNonatomicModules.add(falseValue); //Precision


	// CREATE MENU BAR ====================================================

	JMenu  actionsMenu = new JMenu("Actions");
	// Every menu item reports to this class's actionPerformed, which tells them apart by the event
	// source.
	matchSchemasItem = new JMenuItem("Match...");
	actionsMenu.add(matchSchemasItem);
	matchSchemasItem.addActionListener(this);
	addRelationshipItem = new JMenuItem("Add Mapping");
	actionsMenu.add(addRelationshipItem);
	addRelationshipItem.addActionListener(this);
	validateItem = new JMenuItem("Merge Schemas");
	actionsMenu.add(validateItem);
	validateItem.addActionListener(this);
	exitItem = new JMenuItem("Exit");
	actionsMenu.add(exitItem);
	exitItem.addActionListener(this);


	JMenu  viewsMenu = new JMenu("View"); // viewing options
	JMenu  nodalSubmenu = new JMenu("Nodal Match");
	int index = 0;
	// index advances with the iterator, pairing each label with its flag. A module that is not
	// applied gets a disabled box, and every box gets a false viewed flag, so updateModulesViewed
	// sees a change only once a box is ticked.
	for (Iterator i=modules.iterator(); i.hasNext();index++) { 
	    String label = (String)i.next();
	    JCheckBoxMenuItem  cb = new JCheckBoxMenuItem(label); 
	    cb.setEnabled(((Boolean)nodalModules.get(index)).booleanValue());	
	    nodalModulesViewed.add(falseValue);
	    cb.addItemListener(this);
	    nodalItems.add(cb); 
	    nodalSubmenu.add(cb);
	}
	viewsMenu.add(nodalSubmenu);

	JMenu  atomicSubmenu = new JMenu("Link-Nodal Atomic Match");
	index = 0;
	for (Iterator i=modules.iterator(); i.hasNext(); index++) { 
	    String label = (String)i.next();
	    JCheckBoxMenuItem  cb = new JCheckBoxMenuItem(label);  
	    cb.setEnabled(((Boolean)linknodalAtomicModules.get(index)).booleanValue());	
	    linknodalAtomicModulesViewed.add(falseValue);
	    cb.addItemListener(this);
	    linknodalAtomicItems.add(cb);
	    atomicSubmenu.add(cb);
	}//for
	viewsMenu.add(atomicSubmenu);

	JMenu  nonatomicSubmenu = new JMenu("Link-Nodal Match");
	index = 0;
	for (Iterator i=modules.iterator();i.hasNext(); index++) { 
	    String label = (String)i.next();
	    JCheckBoxMenuItem  cb = new JCheckBoxMenuItem(label);  
	    cb.setEnabled(((Boolean)linknodalNonatomicModules.get(index)).booleanValue());	
	    linknodalNonatomicModulesViewed.add(falseValue);
	    cb.addItemListener(this);
	    linknodalNonatomicItems.add(cb);
	    nonatomicSubmenu.add(cb);
	}
	viewsMenu.add(nonatomicSubmenu);

	// Indices are looked up by label, so these labels must match those added to modules exactly;
	// indexOf gives -1 for a mismatch and get(-1) throws. Ticking the three boxes fires item
	// events that itemStateChanged ignores before discovery ends, so their tabs appear only when
	// discoverRelationships calls updateModulesViewed.
	int precisionModuleIndex = modules.indexOf("Precision Module");
	int numofinstancesModuleIndex = modules.indexOf("Number of Instances Module");
	int existenceModuleIndex = modules.indexOf("Existence Module");

	((JCheckBoxMenuItem)linknodalAtomicItems.get(precisionModuleIndex)).setState(true);
	((JCheckBoxMenuItem)linknodalAtomicItems.get(numofinstancesModuleIndex)).setState(true);
	((JCheckBoxMenuItem)linknodalAtomicItems.get(existenceModuleIndex)).setState(true);


	JMenuBar  mb = new JMenuBar();
	mb.add(actionsMenu);
	mb.add(viewsMenu);

	setJMenuBar(mb);

	// A single-cell grid makes the tabbed pane fill the content pane.
	JPanel  panel = new JPanel(new GridLayout(1,1));
	panel.setOpaque(true);

	results = new JTabbedPane();
	results.setPreferredSize(new Dimension(700,300));
	panel.add(results);
	// Lets mouseEntered show the wait cursor while discovery is still running.
	results.addMouseListener(this); // used to notify initialisation stage 

	outputTextArea.setEnabled(false);
	outputTextArea.setPreferredSize(results.getPreferredSize());
	JScrollPane  scrollPane = new JScrollPane(outputTextArea);
	results.add(scrollPane,"Intermediate Results");

	// From here on, System.out is a RedirectOutput built over the previous stream and the text
	// area. All later progress and result prints in this class go through it.
	System.setOut(new RedirectOutput(System.out,outputTextArea));

	getContentPane().add(panel);	

	// pack sizes the window to the preferred sizes set above, and display then shows it.
	pack();
	display();
    }



    /**
     * Runs the three matching passes in the order columns, column edges, tables, then extracts SQL
     * relationships and builds the Semantic Rels table. Any exception from the passes or the
     * extractor is reported and ends the method before the table exists. In that case
     * RELATIONSHIPS_DISCOVERED stays false, and Merge and Add Mapping stay blocked.
     */
    public void discoverRelationships(){


	try{
	    SchemaElementPairRelationship[]  elementRelationshipsTables;
	    SchemaElementPairRelationship[]  elementRelationshipsColumns;
	    SchemaElementPairRelationship[]  elementRelationshipsColumnEdges;

	    Util.printDate("Starting relationship discovery...");

	    // STOP is checked between steps, so Exit during a long pass takes effect at the next
	    // check; a stopped run returns without building the table.
	    if ( STOP ) return;
			
	    SchemaElementPairRelationship[]  emptyColumns = new SchemaElementPairRelationship[0];
	    Util.printDate("Comparing columns as atoms....");
	    // The arguments are the compatibility threshold 1.2 and the upper, middle and lower bounds
	    // 0.85, 0.3 and 0.15 for the BidirectionalMap that turns degrees into relationships. The
	    // same four values go to all three passes.
	    elementRelationshipsColumns = getRelationshipsColumns(1.2,0.85,0.3,0.15);

	    if ( STOP ) return;
	    SchemaElementPairRelationship[]  emptyColumnEdges = new SchemaElementPairRelationship[0];
	    Util.printDate("Comparing columns as link-nodals....");
	    elementRelationshipsColumnEdges = getRelationshipsColumnEdges(1.2,0.85,0.3,0.15);

	    if ( STOP ) return;
	    SchemaElementPairRelationship[]  emptyTables = new SchemaElementPairRelationship[0];
	    Util.printDate("Comparing tables....");
	    elementRelationshipsTables = getRelationshipsTables(1.2,0.85,0.3,0.15);

	    // Called directly rather than through itemStateChanged, which ignores events until
	    // RELATIONSHIPS_DISCOVERED is set. This call adds the tabs for the three pre-ticked atomic
	    // modules now that their panels exist.
	    updateModulesViewed(); // here we use "viewed" flags 

	    // PRINT RELATIONSHIPS =====================================================

	    System.out.println("-----------------------------------------------------------");
	    for(int i=0; i<elementRelationshipsColumns.length; i++)
		System.out.println(elementRelationshipsColumns[i]);
	    System.out.println("---");
	    for(int i=0; i<elementRelationshipsColumnEdges.length; i++)
		System.out.println(elementRelationshipsColumnEdges[i]);
	    System.out.println("---");
	    for(int i=0; i<elementRelationshipsTables.length; i++)
		System.out.println(elementRelationshipsTables[i]);
	    System.out.println("---");

	    // =====================================================

	    if ( STOP ) return;

	    // Tables and column edges together form the non-atomic pairs for the extractor; the column
	    // results are the atomic ones.
	    ArrayList  aux = new ArrayList();
	    aux.addAll(Arrays.asList(elementRelationshipsTables));
	    aux.addAll(Arrays.asList(elementRelationshipsColumnEdges));

	    // Extract SQL-specific relationships
	    // ======================================

	    RelationshipExtractor  extractor = new SQLRelationshipExtractor();

	    extractor.setSchemas(schemas);
	    extractor.setAtomicPairRelationships(elementRelationshipsColumns);
	    extractor.setNonAtomicPairRelationships((SchemaElementPairRelationship[])aux.toArray(new SchemaElementPairRelationship[0]));
	    discoveredRels = extractor.getRelationships();	    

	}
	catch(Exception  e){
	    reportException("Can't discover relationships",e);
	    return;
	}


	if ( STOP ) return;

	// Taken before the model is built, so the renderers hold separate pair objects. Edits go
	// through setRelationship on the model's pairs, which are the discoveredRels objects
	// themselves, while the clones keep each relationship as discovered for the blue and black
	// comparison.
	SchemaElementPairRelationship[] clonedRelationships = cloneRelationships(discoveredRels);

	model = new MyTableModel(discoveredRels);
	// Passing discoveredRels fixes which rows count as discovered: for rows below its length, the
	// element columns cannot be edited.
	jtable = new EditableJTable(model,discoveredRels);


	TableColumn  firstColumnEditor = jtable.getColumnModel().getColumn(0);

 	// A local combo box that shadows the field of the same name. It lists the placeholder first,
 	// at index 0, which is what the renderers reset to, followed by the first schema's tables and
 	// columns by name.
 	JComboBox  elementsTables1 = new JComboBox();

	elementsTables1.addItem(selectElementString);
	for(int i=0; i<this.elementsTables1.length; i++)
	    elementsTables1.addItem(this.elementsTables1[i].toString());
	for(int i=0; i<this.elementsColumns1.length; i++)
	    elementsTables1.addItem(this.elementsColumns1[i].toString());

	// Column 0 is edited through this combo box, and the chosen string is written back by
	// MyTableModel.setValueAt.
	firstColumnEditor.setCellEditor(new DefaultCellEditor(elementsTables1));


	TableColumn  secondColumnEditor = jtable.getColumnModel().getColumn(2);

 	// The same setup for column 2, using the second schema's tables and columns.
 	JComboBox  elementsTables2 = new JComboBox();

	elementsTables2.addItem(selectElementString);
	for(int i=0; i<this.elementsTables2.length; i++)
	    elementsTables2.addItem(this.elementsTables2[i].toString());
	for(int i=0; i<this.elementsColumns2.length; i++)
	    elementsTables2.addItem(this.elementsColumns2[i].toString());

	secondColumnEditor.setCellEditor(new DefaultCellEditor(elementsTables2));


	// As list renderer it greys out choices in the open list; as action listener it checks each
	// selection and resets a disallowed one to the placeholder.
	FirstElementRenderer  firstElementRenderer = new FirstElementRenderer(model,clonedRelationships);


	elementsTables1.setRenderer(firstElementRenderer);                // for first column
	// used for the opened combobox so that disabled elements are gray
	elementsTables1.addActionListener(firstElementRenderer); // for first column
	// used for the collapsed combobox when an element is selected

	SecondElementRenderer  secondElementRenderer = new SecondElementRenderer(model,clonedRelationships);


	elementsTables2.setRenderer(secondElementRenderer);                // for second column
	// used for the opened combobox so that disabled elements are gray
	elementsTables2.addActionListener(secondElementRenderer); // for second column



	TableColumn  columnsEditor = jtable.getColumnModel().getColumn(1);

	JComboBox  someComboBox = new JComboBox();


	// Column 1 offers these five relationship objects. Picking one stores that same object in the
	// row's pair through setValueAt.
	someComboBox.addItem(Equivalence.INSTANCE);
	someComboBox.addItem(Superset.INSTANCE);
	someComboBox.addItem(Subset.INSTANCE);
	someComboBox.addItem(Overlapness.INSTANCE);
	someComboBox.addItem(Disjointness.INSTANCE);

	someComboBox.setRenderer(new ComboBoxRenderer(jtable,clonedRelationships));
	columnsEditor.setCellEditor(new DefaultCellEditor(someComboBox)); 

	// Renders column 1 in blue wherever the row's relationship is still the object that was
	// discovered.
	MyDefaultTableCellRenderer  relationshipRenderer = new MyDefaultTableCellRenderer(clonedRelationships);
	relationshipRenderer.setToolTipText("Click to adjust relationship");

	columnsEditor.setCellRenderer(relationshipRenderer);


	// The column order must stay fixed because the model and renderers decode columns by index: 0
	// is the first element, 1 the relationship, 2 the second element and 3 the validated tick.
	jtable.getTableHeader().setReorderingAllowed(false); // we don't want reordering
	jtable.setPreferredScrollableViewportSize(new Dimension(600,200));
	initColumnSizes(jtable);

	finalRelsPanel = new JScrollPane(jtable);
	results.add(finalRelsPanel,"Semantic Rels");
	results.setSelectedComponent(finalRelsPanel);


	setTitle("Discovered Relationships between schemas "+schemas[0].getName()+" and "+schemas[1].getName());

	// Set last, after the tab exists, so the menu actions and View toggles that need model and
	// finalRelsPanel run only once both are set.
	RELATIONSHIPS_DISCOVERED = true;

    }



    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Shows the wait cursor over the tabs until discovery has finished, and the normal cursor
     * afterwards.
     */
    public void mouseEntered(MouseEvent e) {
	if(!RELATIONSHIPS_DISCOVERED) // discovery has not finished yet
	    setCursor(waitCursor);
	else
	    setCursor(normalCursor);
    }

    public void mouseExited(MouseEvent e) {
	setCursor(normalCursor);
    }


    protected void createFields(){
    }


    protected  void  updateFields(){
    }



    /**
     * Brings the tabs in line with the View check boxes. For each position where a box's state
     * differs from its viewed flag, it adds and selects the stored panel as a tab, or removes it,
     * then records the new state. Example: ticking Precision under Link-Nodal Atomic sets viewed
     * index 6 to true and adds the tab "LN Atomic Precision Module".
     */
    private void updateModulesViewed(){
	JCheckBoxMenuItem  cb; 
	int index = 0;
	for(Iterator i = nodalItems.iterator(); i.hasNext();index++){
	    cb = (JCheckBoxMenuItem)i.next(); 
	    boolean cbState = cb.getState();
	    if(cbState != ((Boolean)nodalModulesViewed.get(index)).booleanValue()){  // the state has changed 
		if(cbState){
		    nodalModulesViewed.set(index,trueValue); // change the "viewed" flag
		    results.add((JScrollPane)nodalModulesPanel.get(index), 
				"Nodal "+(String)modules.get(index)
				);
		    results.setSelectedComponent((JScrollPane)nodalModulesPanel.get(index));
		} 
		else{            
		    // hide it
		    nodalModulesViewed.set(index,falseValue);  // change the "viewed" flag
		    results.remove((JScrollPane)nodalModulesPanel.get(index));
		}
	    }
	}

	index = 0;
	for(Iterator i = linknodalAtomicItems.iterator(); i.hasNext(); index++){
	    cb = (JCheckBoxMenuItem)i.next(); 
	    boolean cbState = cb.getState();
	    if(cbState != ((Boolean)linknodalAtomicModulesViewed.get(index)).booleanValue()){  // the state has changed 
		if(cbState){
		    linknodalAtomicModulesViewed.set(index,trueValue); // change the "viewed" flag
		    results.add((JScrollPane)linknodalAtomicModulesPanel.get(index),
				"LN Atomic "+(String)modules.get(index)
				);
		    results.setSelectedComponent((JScrollPane)linknodalAtomicModulesPanel.get(index));
		} 
		else{            
		    linknodalAtomicModulesViewed.set(index,falseValue); // change the "viewed" flag
		    results.remove((JScrollPane)linknodalAtomicModulesPanel.get(index));
		}
	    }
	}

	index = 0;
	for(Iterator i = linknodalNonatomicItems.iterator(); i.hasNext(); index++){
	    cb = (JCheckBoxMenuItem)i.next(); 
	    boolean cbState = cb.getState();
	    if(cbState != ((Boolean)linknodalNonatomicModulesViewed.get(index)).booleanValue()){  // the state has changed 
		if(cbState){
		    linknodalNonatomicModulesViewed.set(index,trueValue); // change the "viewed" flag
		    results.add((JScrollPane)linknodalNonatomicModulesPanel.get(index),
				"LN Non-Atomic "+(String)modules.get(index)
				);
		    results.setSelectedComponent((JScrollPane)linknodalNonatomicModulesPanel.get(index));
		} 
		else{            
		    linknodalNonatomicModulesViewed.set(index,falseValue); // change the "viewed" flag 
		    results.remove((JScrollPane)linknodalNonatomicModulesPanel.get(index));
		}
	    }
	}
    }


    /**
     * Ignores changes until discovery finishes, so ticks made during construction are applied
     * later in one go. On deselection the Semantic Rels tab is shown again.
     */
    public void itemStateChanged(ItemEvent e) {
	int  action = e.getStateChange();

	if(!RELATIONSHIPS_DISCOVERED)  // nothing to show before discovery has finished
	    return;

	updateModulesViewed();

	results.revalidate();


	if(action == ItemEvent.DESELECTED)
	    results.setSelectedComponent(finalRelsPanel);
    }


    public void actionPerformed(ActionEvent e){
	Object o = e.getSource();

	// Match is refused once RELATIONSHIPS_ARE_BEING_DISCOVERED has been set by an earlier Match.
	if ( o == matchSchemasItem && RELATIONSHIPS_ARE_BEING_DISCOVERED) {
	    reportException("Wait until relationships have been discovered",
			    new Exception("Relationships have not yet been discovered"));
	    return;
	}



	// Merge and Add Mapping both need the model, which exists only after discovery.
	if ( o == validateItem && !RELATIONSHIPS_DISCOVERED ) {
	    reportException("Wait until relationships have been discovered",
			    new Exception("Relationships have not yet been discovered"));
	    return;
	}
	if ( o == addRelationshipItem && !RELATIONSHIPS_DISCOVERED ) {
	    reportException("Wait until relationships have been discovered",
			    new Exception("Relationships have not yet been discovered"));
	    return;
	}

	if ( o == matchSchemasItem) {
	    RELATIONSHIPS_ARE_BEING_DISCOVERED = true;
	    // run() is called directly here, so discovery runs on the thread delivering the menu event
	    // rather than on a new thread.
	    run();
	}

	if ( o == validateItem) {
	    // Only ticked rows with both elements set take part in the merge.
	    SchemaElementPairRelationship[]  validatedRels = model.getValidatedRelationships();
	    try{
		// The integrator steps run in this order: naming conflicts are resolved before merging and
		// structural conflicts after it. The merged result is read from index 0 of the
		// integrator's schemas.
		SQLIntegrator  integrator = new SQLIntegrator();
		integrator.setSchemas(schemas);
		integrator.setRelationships(validatedRels);
		integrator.resolveNamingConflicts();
		integrator.mergeSchemas();
		integrator.resolveStructuralConflicts();
		integratedSchema = integrator.getSchemas()[0];
		SCHEMAS_INTEGRATED = true;
		// On success the window is disposed, and the caller learns of it through
		// areSchemasIntegrated and getIntegratedSchema. On IntegratorException or
		// IntegrityException the error is reported and the window stays open for another try.
		dispose();
			
	    }
	    catch(IntegratorException  ie){
		reportException(ie);
	    }
	    catch(IntegrityException  ie){
		reportException(ie);
	    }
	}
	else if ( o == addRelationshipItem) {
	    // Appends a blank Equivalence row and switches to the table's tab so the user can fill the
	    // row in.
	    model.addRelationship();
	    results.setSelectedComponent(finalRelsPanel);
	}
	else if ( o == exitItem) {
	    // STOP makes a running discovery give up at its next check before the window goes away.
	    STOP = true;
	    dispose();
	}

	System.setOut(System.out);
	

    }


    /**
     * Wraps one module's result array in a read-only table for its tab; a null or empty array
     * gives a table with no rows.
     */
    private JTable relationshipsJTable(SchemaElementPairRelationship[]  relationships){             
	AbstractTableModel  aTableModel = new RelationshipsTableModel(relationships); 
	JTable  table = new JTable(aTableModel);
	table.getTableHeader().setReorderingAllowed(false); // we don't want reordering
	table.setPreferredScrollableViewportSize(new Dimension(600,200));
	initColumnSizes(table);

	return table; 
    }



    /**
     * Sizes only the first three columns to their widest cell; any further model column keeps its
     * default width.
     */
    private void initColumnSizes(JTable  table) {
	TableModel  model = table.getModel();
	TableColumnModel  columnModel = table.getColumnModel();
	int  maxWidth;

	// Sizes Element1 column
	int  column = 0;
	maxWidth = getMaximumWidth(model, column, null, table);
	columnModel.getColumn(column).setPreferredWidth(maxWidth);

	// Sizes Relationship column
	column = 1;
	maxWidth = getMaximumWidth(model, column, null, table);
	columnModel.getColumn(column).setPreferredWidth(maxWidth);

	// Sizes Element 2 column
	column = 2;
	maxWidth = getMaximumWidth(model, column, null, table);
	columnModel.getColumn(column).setPreferredWidth(maxWidth);
    }

    /**
     * Returns the largest preferred width among the column's cells, each drawn by the table's
     * default renderer for the column class; returns 0 when there are no rows. Example: cell
     * widths of 80, 120 and 95 give 120.
     */
    private int getMaximumWidth(TableModel model, int col, 
				FontMetrics fm, JTable table) {

	Component comp;
	int retVal = 0;
	int preferredWidth;
	Object value;

	int rows = model.getRowCount();

	if (rows <= 0)
	    return retVal;

	// Find the maximum width of the cells in the column
	Class columnClass = table.getModel().getColumnClass(col);
	for(int r = 0; r < rows; r++) {
	    value = model.getValueAt(r, col);
	    comp = table.getDefaultRenderer(columnClass
					    ).getTableCellRendererComponent(
									    table, value, false, false, r, col);
	    preferredWidth = comp.getPreferredSize().width;
	    retVal = (preferredWidth > retVal) ? preferredWidth : retVal;
	}
	return retVal;
    }



    /**
     * Clones each pair one to one into a new array of the same length; an empty input gives an
     * empty array.
     */
    private SchemaElementPairRelationship[] cloneRelationships(SchemaElementPairRelationship[]  rels){
	SchemaElementPairRelationship[]  cloneRels = new SchemaElementPairRelationship[rels.length];

	for(int i=0; i<rels.length; i++)
	    cloneRels[i] = (SchemaElementPairRelationship)rels[i].clone();

	return cloneRels;
    }



    /**
     * Nodal pass over the two tables arrays. Four modules go into a Filter, all of its pairs are
     * taken, sorted and printed, and a DegreeCombinator with the number-of-instances, existence
     * and precision modules maps the degrees to relationships through the BidirectionalMap. If
     * either side is empty it returns an empty array at once and also skips the result and panel
     * steps.
     */
    public SchemaElementPairRelationship[]  getRelationshipsTables(double compatibilityThreshold, double upperBound, double middleBound, double lowerBound)
	throws  UninstantiatedException,
		RelationshipConflictException,
		Exception{ // caught by discoverRelationships

	ElementNameModule elementNameTables = null;
	NumberInstancesModule numofinstancesTables = null;
	CheckExistenceModule existenceTables = null;
	PrecisionModule precisionTables  = null;


	if(elementsTables1.length == 0 || elementsTables2.length == 0)
	    return new SchemaElementPairRelationship[0];

	elementNameTables = new ElementNameModule(elementsTables1,elementsTables2);
	
	numofinstancesTables = new NumberInstancesModule(elementsTables1,elementsTables2);
	
	existenceTables = new CheckExistenceModule(elementsTables1,elementsTables2);
	
	precisionTables = new PrecisionModule(elementsTables1,elementsTables2);
	

	Filter  filterTables = new Filter(elementsTables1,elementsTables2);

	filterTables.addModule(numofinstancesTables);
	filterTables.addModule(precisionTables);
	filterTables.addModule(existenceTables);
	filterTables.addModule(elementNameTables);
	
	SimilarSchemaElementPair[]  similarityTables = filterTables.getAllPairs();
	Arrays.sort(similarityTables);
	System.out.println("Sorted ....");
	for(int i=0; i<similarityTables.length; i++)
	    System.out.println(similarityTables[i]);	
	
	BidirectionalMap  aBidirectionalMap = new BidirectionalMap(upperBound,middleBound,lowerBound);

	DegreeCombinator  combinationTables = new DegreeCombinator(similarityTables);

	combinationTables.setNumberInstancesModule(numofinstancesTables);
	combinationTables.setExistenceModule(existenceTables);
	combinationTables.setPrecisionModule(precisionTables);

	SchemaElementPairRelationship[]  displayableSimilarityTables = combinationTables.getRelationships(aBidirectionalMap);

	// Appends this pass's mapped pairs to the shared lists. The columns pass runs earlier in
	// discoverRelationships, so these table entries follow the column ones.
	addPrecisionRels(precisionTables,aBidirectionalMap);
	addExistenceRels(existenceTables,aBidirectionalMap);
	addNumofinstancesRels(numofinstancesTables,aBidirectionalMap);

	// store each module's results for display
	nodalModulesResults.add(null); // add null for Data Type 
	// Results are stored by position. The panel loop below reads only the indices whose nodal flag
	// is true, 2 for name and 3 for number of instances, and those match the third and fourth
	// entries added here.
	nodalModulesResults.add(null); //add for Statistics
	nodalModulesResults.add(getRelationships(elementNameTables,aBidirectionalMap)); // add for name
	nodalModulesResults.add(getRelationships(numofinstancesTables,aBidirectionalMap)); // add for number of instances
	nodalModulesResults.add(getRelationships(existenceTables,aBidirectionalMap)); // add for existence
	nodalModulesResults.add(null); // add for naive bayes
	nodalModulesResults.add(null);
	nodalModulesResults.add(getRelationships(precisionTables,aBidirectionalMap)); // add for precision


	int index = 0;
	// A true flag gets a table panel built from that index's result. A false flag sets the panel
	// to null, and its check box is disabled.
	for(Iterator  i = nodalModules.iterator(); i.hasNext();index++){
	    Boolean is = (Boolean)i.next();
	    if(is.booleanValue()){ // the module is applied
		SchemaElementPairRelationship[]  aList = (SchemaElementPairRelationship[])nodalModulesResults.get(index);

		// contents to be displayed set and ready to show
		nodalModulesPanel.set(index,new JScrollPane(relationshipsJTable(aList)));
	    }
	    else
		nodalModulesPanel.set(index,null);
	}

	return displayableSimilarityTables;
    }



    /**
     * Atomic pass over the Columns arrays using seven modules. Each module's degrees are computed
     * right after it is built, with a STOP check after each, so Exit can cut the pass short with
     * an empty result. Compatible pairs pass through an Aggregator and are then sorted, printed
     * and combined into relationships, as in the tables pass.
     */
    public SchemaElementPairRelationship[]  getRelationshipsColumns(double compatibilityThreshold, double upperBound, double middleBound, double lowerBound)
	throws  UninstantiatedException,
		RelationshipConflictException,
		Exception{ // caught by discoverRelationships


	if(elementsColumns1.length == 0 || elementsColumns2.length == 0)
	    return new SchemaElementPairRelationship[0];

	DataTypeModule dataTypeColumns = null;
	StatisticsModule statisticsColumns = null;
	ElementNameModule elementNameColumns = null;
	NumberInstancesModule  numofinstancesColumns = null ;
	CheckExistenceModule existenceColumns = null;
	PrecisionModule precisionColumns = null;
	NaiveBayesModule naiveBayesColumns = null;

	dataTypeColumns = new DataTypeModule(elementsColumns1,elementsColumns2);
	dataTypeColumns.getBidirectionalDegrees();
	if ( STOP ) return new SchemaElementPairRelationship[0];

	statisticsColumns = new StatisticsModule(elementsColumns1,elementsColumns2);		
	statisticsColumns.getBidirectionalDegrees();
	if ( STOP ) return new SchemaElementPairRelationship[0];

	elementNameColumns = new ElementNameModule(elementsColumns1,elementsColumns2);
	elementNameColumns.getBidirectionalDegrees(); 
	if ( STOP ) return new SchemaElementPairRelationship[0];

	numofinstancesColumns = new NumberInstancesModule(elementsColumns1,elementsColumns2);
	numofinstancesColumns.getBidirectionalDegrees();
	if ( STOP ) return new SchemaElementPairRelationship[0];

	existenceColumns = new CheckExistenceModule(elementsColumns1,elementsColumns2);
	existenceColumns.getBidirectionalDegrees(); 
	if ( STOP ) return new SchemaElementPairRelationship[0];

	precisionColumns = new PrecisionModule(elementsColumns1,elementsColumns2);
	precisionColumns.getBidirectionalDegrees();
	if ( STOP ) return new SchemaElementPairRelationship[0];

	naiveBayesColumns = new NaiveBayesModule(elementsColumns1,elementsColumns2); 
	naiveBayesColumns.getBidirectionalDegrees(); 
	if ( STOP ) return new SchemaElementPairRelationship[0];


	// The Filter receives six modules, without number of instances, and keeps pairs meeting the
	// compatibility threshold. The Aggregator then takes data type, statistics, precision,
	// existence and number of instances as non-auxiliary, and name as auxiliary.
	Filter  similarityColumnsFilter = new Filter(elementsColumns1,elementsColumns2);
	similarityColumnsFilter.addModule(dataTypeColumns);
	similarityColumnsFilter.addModule(statisticsColumns);
	similarityColumnsFilter.addModule(naiveBayesColumns);
	similarityColumnsFilter.addModule(precisionColumns);
	similarityColumnsFilter.addModule(elementNameColumns);
	similarityColumnsFilter.addModule(existenceColumns);


	SimilarSchemaElementPair[]  similarityColumns = similarityColumnsFilter.getCompatibles(compatibilityThreshold);

	Aggregator  aggregator = new Aggregator(similarityColumns);



	aggregator.addNonAuxiliaryModule(dataTypeColumns);
	aggregator.addNonAuxiliaryModule(statisticsColumns);
	aggregator.addNonAuxiliaryModule(precisionColumns);   
	aggregator.addNonAuxiliaryModule(existenceColumns);
	aggregator.addNonAuxiliaryModule(numofinstancesColumns); 
	aggregator.addAuxiliaryModule(elementNameColumns);

	similarityColumns = aggregator.getPairs();
	Arrays.sort(similarityColumns);
	System.out.println("Sorted ....");
	for(int i=0; i<similarityColumns.length; i++)
	    System.out.println(similarityColumns[i]);	


	BidirectionalMap  bidirectionalMapColumns = new BidirectionalMap(upperBound,middleBound,lowerBound);

	DegreeCombinator  combinationColumns = new DegreeCombinator(similarityColumns);

	combinationColumns.setNumberInstancesModule(numofinstancesColumns);
	combinationColumns.setExistenceModule(existenceColumns);
	combinationColumns.setPrecisionModule(precisionColumns);

	SchemaElementPairRelationship[]  displayableSimilarityColumns = combinationColumns.getRelationships(bidirectionalMapColumns);


	int index = 0;
	// Each true flag appends all seven results in module order, so with the four applied modules
	// 28 entries are added. The first batch sits at indices 0 to 6 and matches the module
	// positions read by the loop below.
	for(Iterator i = linknodalAtomicModules.iterator(); i.hasNext();index++){
	    boolean b = ((Boolean)i.next()).booleanValue();

	    if(b){ // the module is applied
		// results are added in the order of the "modules" ArrayList
		linknodalAtomicModulesResults.add(getRelationships(dataTypeColumns,bidirectionalMapColumns)); 
		linknodalAtomicModulesResults.add(getRelationships(statisticsColumns,bidirectionalMapColumns));
		linknodalAtomicModulesResults.add(getRelationships(elementNameColumns,bidirectionalMapColumns));
		linknodalAtomicModulesResults.add(getRelationships(numofinstancesColumns,bidirectionalMapColumns));
		linknodalAtomicModulesResults.add(getRelationships(existenceColumns,bidirectionalMapColumns));
		linknodalAtomicModulesResults.add(getRelationships(naiveBayesColumns,bidirectionalMapColumns));
		linknodalAtomicModulesResults.add(getRelationships(precisionColumns,bidirectionalMapColumns));
	    }
	}


	int index1 = 0;
	// Builds panels for the applied modules at 2, 3, 4 and 6 from that first batch and sets the
	// other entries to null.
	for(Iterator i = linknodalAtomicModules.iterator(); i.hasNext();index1++){
	    boolean b = ((Boolean)i.next()).booleanValue();
	    if(b){ // the module is applied
		SchemaElementPairRelationship[]  aList = (SchemaElementPairRelationship[])linknodalAtomicModulesResults.get(index1); 
		linknodalAtomicModulesPanel.set(index1,new JScrollPane(relationshipsJTable(aList)));
	    }
	    else
		linknodalAtomicModulesPanel.set(index1,null);
	}


	// Appends this pass's precision, existence and number-of-instances pairs to the shared lists;
	// this pass runs first, so its entries come first.
	addPrecisionRels(precisionColumns,bidirectionalMapColumns);
	addExistenceRels(existenceColumns,bidirectionalMapColumns);
	addNumofinstancesRels(numofinstancesColumns,bidirectionalMapColumns);

	return displayableSimilarityColumns;

    }



    /**
     * Non-atomic link-nodal pass over the ColumnEdges arrays, built like the tables pass with the
     * same four modules, though they are added to the Filter in a different order. Unlike the
     * other two passes, it adds nothing to the shared precision, existence and number-of-instances
     * lists. If either side is empty it returns an empty array and leaves its results and panels
     * unset.
     */
    public SchemaElementPairRelationship[]   getRelationshipsColumnEdges(double compatibilityThreshold, double upperBound, double middleBound, double lowerBound)
	throws  UninstantiatedException,
		RelationshipConflictException,
		Exception{ // caught by discoverRelationships



	ElementNameModule elementNameColumnEdges = null;
	NumberInstancesModule numofinstancesColumnEdges = null;
	CheckExistenceModule existenceColumnEdges = null;
	PrecisionModule precisionColumnEdges  = null;



	if(elementsColumnEdges1.length == 0 || elementsColumnEdges2.length == 0)
	    return new SchemaElementPairRelationship[0];

	elementNameColumnEdges = new ElementNameModule(elementsColumnEdges1,elementsColumnEdges2);
	
	numofinstancesColumnEdges = new NumberInstancesModule(elementsColumnEdges1,elementsColumnEdges2);
	
	existenceColumnEdges = new CheckExistenceModule(elementsColumnEdges1,elementsColumnEdges2);
	
	precisionColumnEdges = new PrecisionModule(elementsColumnEdges1,elementsColumnEdges2);
	
	Filter  filterColumnEdges = new Filter(elementsColumnEdges1,elementsColumnEdges2);

	filterColumnEdges.addModule(precisionColumnEdges);
	filterColumnEdges.addModule(elementNameColumnEdges);
	filterColumnEdges.addModule(existenceColumnEdges);
	filterColumnEdges.addModule(numofinstancesColumnEdges);

	SimilarSchemaElementPair[]  similarityColumnEdges = filterColumnEdges.getAllPairs();
	Arrays.sort(similarityColumnEdges);
	System.out.println("Sorted ....");
	for(int i=0; i<similarityColumnEdges.length; i++)
	    System.out.println(similarityColumnEdges[i]);	
	
	BidirectionalMap  aBidirectionalMap = new BidirectionalMap(upperBound,middleBound,lowerBound);

	DegreeCombinator  combinationColumnEdges = new DegreeCombinator(similarityColumnEdges);

	combinationColumnEdges.setNumberInstancesModule(numofinstancesColumnEdges);
	combinationColumnEdges.setExistenceModule(existenceColumnEdges);
	combinationColumnEdges.setPrecisionModule(precisionColumnEdges);


	SchemaElementPairRelationship[]  displayableSimilarityColumnEdges = combinationColumnEdges.getRelationships(aBidirectionalMap);

	// store each module's results for display
	linknodalNonAtomicModulesResults.add(null); // add null for Data Type 
	// Stored by position as in the tables pass; only indices 2 and 3 are read, because those are
	// the only true non-atomic flags.
	linknodalNonAtomicModulesResults.add(null); //add for Statistics
	linknodalNonAtomicModulesResults.add(getRelationships(elementNameColumnEdges,aBidirectionalMap)); // add for name
	linknodalNonAtomicModulesResults.add(getRelationships(numofinstancesColumnEdges,aBidirectionalMap)); // add for number of instances
	linknodalNonAtomicModulesResults.add(getRelationships(existenceColumnEdges,aBidirectionalMap)); // add for existence
	linknodalNonAtomicModulesResults.add(null); // add for naive bayes
	linknodalNonAtomicModulesResults.add(null);
	linknodalNonAtomicModulesResults.add(getRelationships(precisionColumnEdges,aBidirectionalMap)); // add for precision

	int index = 0;
	// Builds panels for the applied modules and sets null everywhere else, as in the other passes.
	for(Iterator i = linknodalNonatomicModules.iterator(); i.hasNext();index++){
	    boolean b = ((Boolean)i.next()).booleanValue();

	    if(b){ 
		SchemaElementPairRelationship[]  aList =  
		    (SchemaElementPairRelationship[])linknodalNonAtomicModulesResults.get(index);

		// contents to be displayed set and ready to show
		linknodalNonatomicModulesPanel.set(index,new JScrollPane(relationshipsJTable(aList)));
	    }
	    else
		linknodalNonatomicModulesPanel.set(index,null);

	}

	return displayableSimilarityColumnEdges;
    }


    /**
     * Asks the module for its degrees again and passes them on to be mapped and appended to
     * precisionRels.
     */
    private void addPrecisionRels(AbstractModule  aModule, BidirectionalMap bidirectionalMap){
	SimilarSchemaElementPair[] pairs = aModule.getBidirectionalDegrees();
	addRels(pairs, bidirectionalMap, precisionRels);
    }

    private void addExistenceRels(AbstractModule  aModule, BidirectionalMap bidirectionalMap){
	addRels(aModule.getBidirectionalDegrees(), bidirectionalMap, existenceRels);
    }

    private void addNumofinstancesRels(AbstractModule  aModule, BidirectionalMap bidirectionalMap){
	addRels(aModule.getBidirectionalDegrees(), bidirectionalMap, numofinstancesRels);
    }

    /**
     * Maps each pair's bidirectional degree to a relationship through the given map and appends a
     * new pair relationship to rels. An empty pairs array adds nothing, and the list is never
     * cleared here, so repeated calls keep accumulating.
     */
    private void addRels(SimilarSchemaElementPair[] pairs, BidirectionalMap bidirectionalMap, ArrayList rels) {
	BidirectionalDegree  degree;
	SemanticRelationship relationship; SchemaElement firstElement; SchemaElement secondElement;
	for (int i=0; i<pairs.length; i++) {

	    firstElement = pairs[i].getFirstElement();
	    secondElement = pairs[i].getSecondElement();
	    degree = pairs[i].getDegree();
	    relationship = bidirectionalMap.getRelationship(degree);
	    rels.add(new SchemaElementPairRelationship(firstElement, secondElement,relationship));
	}
		
    }


    /**
     * Same mapping as addRels, but into a new array of equal length, one relationship per pair in
     * the module's order; used to fill the per-module tabs.
     */
    private SchemaElementPairRelationship[]  getRelationships(AbstractModule  aModule, BidirectionalMap bidirectionalMap){

	SimilarSchemaElementPair[] pairs = aModule.getBidirectionalDegrees();
	SchemaElementPairRelationship[]  relations = new SchemaElementPairRelationship[pairs.length];

	for(int i = 0; i < pairs.length; i++) {
	    SchemaElement  firstElement = pairs[i].getFirstElement();
	    SchemaElement  secondElement = pairs[i].getSecondElement();
	    BidirectionalDegree degree = pairs[i].getDegree();
			
	    SemanticRelationship relationship = bidirectionalMap.getRelationship(degree);
	    relations[i] = new SchemaElementPairRelationship(firstElement, secondElement,relationship);
	}
		
	return relations;
    }



    /**
     * Copies every entry except those equal to the text "null". Each entry must be a non-null
     * String, or the cast or the equals call throws.
     */
    private static ArrayList removeNulls(ArrayList list){
	ArrayList  aList = new ArrayList();

	for(Iterator i=list.iterator(); i.hasNext();){
	    String  str = (String)i.next();

	    if(!str.equals("null"))
		aList.add(str);
	}

	return aList;
    }



    /**
     * Read-only model over a fixed array: column 0 is the first element, column 2 the second, and
     * any other column the relationship. Header names are null.
     */
    class RelationshipsTableModel
	extends AbstractTableModel{

	SchemaElementPairRelationship[]  rels = null; 

	public RelationshipsTableModel(SchemaElementPairRelationship[]  rels){
	    this.rels = rels;
	}

	public boolean isCellEditable(int row, int column){
	    return false;
	}

	public int getColumnCount(){
	    return 3;
	}

	public int getRowCount(){
	    if(rels == null)
		return 0;
	    return rels.length;
	}

	public String getColumnName(int columnIndex){
	    return null;
	}

	public Object getValueAt(int rowIndex, int columnIndex){
	    if(getRowCount() == 0)
		return null;

	    SchemaElementPairRelationship aRel = rels[rowIndex];	

	    if(columnIndex == 0 ) 
		return  aRel.getFirstElement();
	    else 
		if(columnIndex == 2)
		    return aRel.getSecondElement();
		else                              // column 1
		    return aRel.getRelationship(); 
	}


	/**
	 * The class of row 0's value decides which default renderer the table and getMaximumWidth use
	 * for the column.
	 */
	public Class getColumnClass(int columnIndex){
	    return getValueAt(0,columnIndex).getClass();
	}

    }


    /**
     * Keeps the element choices of discovered rows fixed while their relationship and tick columns
     * stay editable. Rows added by Add Mapping, at index rels.length or later, can edit every
     * column.
     */
    class EditableJTable
	extends JTable{

	SchemaElementPairRelationship[]  rels;

	public EditableJTable(TableModel  aTableModel, SchemaElementPairRelationship[]  aRels)
	{
	    super(aTableModel);
	    rels = aRels;

	}

	// the element columns of discovered rows cannot be edited
	public TableCellEditor getCellEditor(int row, int column){
	    // A null editor makes JTable refuse to start editing the cell.
	    if(row >= rels.length)
		return super.getCellEditor(row,column);
	    else
		{
		    if(column == 0 || column == 2)
			return null;

		    return super.getCellEditor(row,column);
		}
	}

    }


    /**
     * Editable four-column model behind Semantic Rels: first element name, relationship, second
     * element name and a validated tick. Each row wraps a pair with its tick state; discovered
     * pairs come first and Add Mapping appends blank ones.
     */
    class MyTableModel
	extends AbstractTableModel{

	/**
	 * Pairs a relationship with the user's tick; new rows start unticked.
	 */
	class ValidatedRelationship{
	    SchemaElementPairRelationship  rel = null;
	    boolean  validated = false;

	    public ValidatedRelationship(SchemaElementPairRelationship  aRel){
		rel = aRel;
	    }

	    public SchemaElementPairRelationship  getRelationship(){
		return rel;
	    }

	    public boolean isValid(){
		return validated;
	    }

	    public void validate(){
		validated = true;
	    }

	    public void invalidate(){
		validated = false;
	    }

	    public void setValid(boolean  valid){
		validated = valid;
	    }

	}

	/**
	 * Null only when the no-argument constructor was used and setRelationships has not been
	 * called; getRowCount treats that as zero rows.
	 */
	ArrayList  rels = null; 

	public MyTableModel(){
	}

	public MyTableModel(SchemaElementPairRelationship[]  relationships){
	    rels = new ArrayList();
	    for(int i=0; i<relationships.length; i++)
		rels.add(new ValidatedRelationship(relationships[i]));
	}

	public void setRelationships(SchemaElementPairRelationship[]  relationships){
	    rels = new ArrayList();
	    for(int i=0; i<relationships.length; i++)
		rels.add(new ValidatedRelationship(relationships[i]));
	}

	/**
	 * New rows have no elements, so they show the placeholder, and start as Equivalence. Firing an
	 * insert for the last index makes the table show the new row.
	 */
	public void addRelationship(){
	    rels.add(new ValidatedRelationship(
					       new SchemaElementPairRelationship(null,null,Equivalence.INSTANCE)
					       )
		     ); // starts as Equivalence with no elements selected
			
	    fireTableRowsInserted(rels.size() - 1, rels.size() - 1);
	}

	public ValidatedRelationship[]  getRelationships(){
	    return (ValidatedRelationship[])rels.toArray(new ValidatedRelationship[0]);    
	}


	/**
	 * Returns only rows with both elements set, ticked or not; the element renderers use it to
	 * find pairings already taken.
	 */
	public SchemaElementPairRelationship[]  getAllRelationships(){
	    ArrayList  rels2 = new ArrayList();
	    for(Iterator  i=rels.iterator(); i.hasNext();){
		SchemaElementPairRelationship  rel = ((ValidatedRelationship)i.next()).getRelationship();
		if(rel.getFirstElement() != null && rel.getSecondElement() != null)
		    rels2.add(rel);
	    }
	    return (SchemaElementPairRelationship[])rels2.toArray(new SchemaElementPairRelationship[0]);
	}


	public SchemaElementPairRelationship[]  getValidatedRelationships(){
	    ArrayList  rels2 = new ArrayList();
	    for(Iterator  i=rels.iterator(); i.hasNext();){
		ValidatedRelationship  vrel = (ValidatedRelationship)i.next();
		if(vrel.isValid()){
		    SchemaElementPairRelationship  rel = ((ValidatedRelationship)vrel).getRelationship();
		    if(rel.getFirstElement() != null && rel.getSecondElement() != null)
			rels2.add(rel);
		}
	    }
	    return (SchemaElementPairRelationship[])rels2.toArray(new SchemaElementPairRelationship[0]);
	}

	/**
	 * Every cell reports editable; EditableJTable narrows this for the element columns of
	 * discovered rows.
	 */
	public boolean isCellEditable(int row, int column){
		return true;
	}

	public int getColumnCount(){
	    return 4;
	}

	public int getRowCount(){
	    if(rels == null)
		return 0;
	    return rels.size();
	}

	public String getColumnName(int columnIndex){
	    return null;
	}

	/**
	 * Column 3 gives a new Boolean for the tick. Columns 0 and 2 give the element's string, or the
	 * placeholder when it is null. Any other column gives the relationship object.
	 */
	public Object getValueAt(int rowIndex, int columnIndex){
	    if(columnIndex == 3)
		return new Boolean(((ValidatedRelationship)rels.get(rowIndex)).isValid()); 
	    SchemaElementPairRelationship  aRel = ((ValidatedRelationship)rels.get(rowIndex)).getRelationship();
			
	    if(columnIndex == 0){ 
		SchemaElement  element = aRel.getFirstElement();
		if(element == null) return selectElementString;
		else return element.toString();
	    }
	    else 
		if(columnIndex == 2){
		    SchemaElement  element = aRel.getSecondElement();
		    if(element == null) return selectElementString;
		    else return element.toString();
		}
		else                              // column 1
		    return aRel.getRelationship(); 
	}



	/**
	 * The class is read from row 0: String for columns 0 and 2, Boolean for column 3 (shown as a
	 * tick box), and the relationship's class for column 1. At least one row must exist when the
	 * table asks.
	 */
	public Class getColumnClass(int columnIndex){
	    return getValueAt(0,columnIndex).getClass();
	}


	/**
	 * Applies an edit by column. A Boolean ticks or unticks the row, a relationship object
	 * replaces the pair's relationship, and an element name is looked up in the matching schema,
	 * with the placeholder clearing the element to null. If the lookup throws, the stack trace
	 * goes to System.err and the element keeps its old value, though the update event still fires.
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex){
	    if(columnIndex == 3)
		((ValidatedRelationship)rels.get(rowIndex)).setValid(((Boolean)value).booleanValue());

	    if(columnIndex == 1){
		((ValidatedRelationship)rels.get(rowIndex)).getRelationship().setRelationship((SemanticRelationship)value);
	    }

	    if(columnIndex == 0){
				
		SchemaElementPairRelationship  rel = ((ValidatedRelationship)rels.get(rowIndex)).getRelationship();

		if( ((String)value).equals(selectElementString) )
		    rel.setFirstElement(null);
		else
		    try{
			// The combo box name is looked up as a schema object of the first schema and turned
			// into a SchemaElement with the false flag.
			SchemaElement  element = 
			    SchemaElement.getElement(schemas[0].getSchemaObject((String)value),false);

			rel.setFirstElement(element);
		    }
		    catch(Exception  e){
			e.printStackTrace(System.err);
		    }
	    }


	    if(columnIndex == 2){
				
		SchemaElementPairRelationship  rel = ((ValidatedRelationship)rels.get(rowIndex)).getRelationship();

		if( ((String)value).equals(selectElementString) )
		    rel.setSecondElement(null);
		else
		    try{
			SchemaElement  element = 
			    SchemaElement.getElement(schemas[1].getSchemaObject((String)value),false);

			rel.setSecondElement(element);
		    }
		    catch(Exception  e){
			e.printStackTrace(System.err);
		    }
	    }

	    fireTableCellUpdated(rowIndex, columnIndex);
	}

    }



    /**
     * Draws the relationship column as plain text: blue when the row's relationship is the same
     * object as the one discovered for that row, black once it has been changed.
     */
    class MyDefaultTableCellRenderer
	extends DefaultTableCellRenderer{

	private SchemaElementPairRelationship[] discoveredRels = null;

	public MyDefaultTableCellRenderer(){
	    super();

	    Font  font = getFont();
	    setFont(new Font(font.getName(),Font.PLAIN,font.getSize())); 
	}


	public MyDefaultTableCellRenderer(SchemaElementPairRelationship[] discoveredRels){
	    super();

	    this.discoveredRels = discoveredRels;

	    Font  font = getFont();
	    setFont(new Font(font.getName(),Font.PLAIN,font.getSize())); 
	}

	public void setRelationships(SchemaElementPairRelationship[] discoveredRels){
	    this.discoveredRels = discoveredRels;
	}
	    

	public Component getTableCellRendererComponent(JTable table, Object value,
						       boolean isSelected, boolean hasFocus, int row, int column) {
	    SemanticRelationship rel = (SemanticRelationship)value;

	    if (isSelected) {
		setBackground(table.getSelectionBackground());
		setForeground(table.getSelectionForeground());
	    } else {
		setBackground(table.getBackground());
		setForeground(table.getForeground());
	    }

	    // discovered relationships left unchanged are shown in blue
	    if(discoveredRels!= null && row >= 0 && row < discoveredRels.length ){
		SemanticRelationship  discoveredRelationship = (SemanticRelationship)discoveredRels[row].getRelationship();
		if(rel == discoveredRelationship) // compare by reference
		    setForeground(Color.BLUE);
		else
		    setForeground(Color.BLACK);
	    }

	    setText(rel.toString());
	    return this;
	}
    }



    /**
     * Serves the first column's combo box both as list renderer and as selection listener. Both
     * paths check a candidate against the second element of the selected table row. A first
     * element already paired with that second element is disallowed, and so is one whose construct
     * differs from the second element's.
     */
    class FirstElementRenderer 
	extends JLabel 
	implements ListCellRenderer, ActionListener
    {

	private SchemaElementPairRelationship[] discoveredRels = null;
	private MyTableModel model = null;

	public FirstElementRenderer(MyTableModel  aModel,
				    SchemaElementPairRelationship[]  discoveredRels){
	    super();

	    this.model = aModel;
	    this.discoveredRels = discoveredRels;

	    setOpaque(true);

	}


	/**
	 * Discovered rows are left alone, since their element columns are not editable. With no
	 * selection, getSelectedRow gives -1, which is also below the length.
	 */
	public void actionPerformed(ActionEvent e){
	    JComboBox  aJComboBox = (JComboBox)e.getSource();           // with all elements
	    int  row = jtable.getSelectedRow();

	    if(row < discoveredRels.length)
		return;

	    String  elementName2 = (String)model.getValueAt(row,2);
			
	    Construct  construct2 = null;
			
	    try{
		if(! elementName2.equals(selectElementString)){
		    // A failed lookup is printed and leaves construct2 null, which switches off the
		    // construct check below.
		    construct2 = schemas[1].getSchemaObject(elementName2).getConstruct();
		}
	    }
	    catch(Exception  ex){
		ex.printStackTrace(System.err);
	    }

	    String  elementName1  = (String)aJComboBox.getSelectedItem(); // what has been selected now
			
	    Construct  construct1 = null;
	    try{
		if(! elementName1.equals(selectElementString)){
		    construct1 = schemas[0].getSchemaObject(elementName1).getConstruct();
		}
	    }
	    catch(Exception  ex){
		ex.printStackTrace(System.err);
	    }


	    System.out.println(elementName2);
	    System.out.println(construct2);
	    System.out.println(elementName1);
	    System.out.println(construct1);
			

	    // A disallowed choice snaps back to index 0, the placeholder. Example: with a complete row
	    // A to X, choosing A for a new row whose second element is X resets it. Here constructs
	    // are compared by name, while the list rendering compares them with equals.
	    if(findUnapplicableAssociations(elementName2).contains(elementName1) == true)
		aJComboBox.setSelectedIndex(0);
	    else{
		System.out.println("here");
		if(
		   (construct1 != null && construct2 != null) // both choices are set
		   &&(! construct1.getName().equals(construct2.getName())) // the constructs of the two choices are not the same
		   )
		    aJComboBox.setSelectedIndex(0);
		else
		    aJComboBox.setSelectedItem(elementName1); // set the selected Item to be what was selected 
	    }
	}
    


	// first-schema elements already paired with the given second-schema element
	private ArrayList findUnapplicableAssociations(String elementName2){
	    // From complete rows only, collects the first element names of rows whose second element
	    // name equals elementName2; the placeholder gives an empty list. Example: rows A-X, B-X
	    // and C-Y with X give [A, B]. The row being edited counts too once both of its elements
	    // are set.
	    ArrayList  toRemove = new ArrayList();

	    if(elementName2.equals(selectElementString))
		return toRemove;

	    SchemaElementPairRelationship[]  relationships = model.getAllRelationships();

	    System.out.println(" hhhh ");
	    for(int i=0; i<relationships.length; i++){
		SchemaElementPairRelationship relationship = relationships[i];
		SchemaElement secondElement = relationships[i].getSecondElement();
		String secondElementName = relationships[i].getSecondElement().toString();
		System.out.println("- "+secondElementName);

		if(secondElementName.equals(elementName2)){
		    String firstElementName = relationships[i].getFirstElement().toString();
		    System.out.println("-- "+firstElementName);
		    toRemove.add(firstElementName);
		}
	    }
	    return toRemove;
	}



	// Greys out elements that cannot be paired with the element chosen in the other column
	public Component getListCellRendererComponent(
						      JList list,
						      Object value,            // value to display
						      int index,               // cell index
						      boolean isSelected,      // is the cell selected
						      boolean cellHasFocus)    // the list and the cell have the focus
	{
	    // Renders one entry of the open list. For discovered rows, or with no selection, it only
	    // sets the text and returns early.
	    String  elementName1 = (String)value;

	    Construct  construct1 = null;
	    try{
		if(! elementName1.equals(selectElementString)){
		    construct1 = schemas[0].getSchemaObject(elementName1).getConstruct();
		}
	    }
	    catch(Exception  ex){
		ex.printStackTrace(System.err);
	    }

	    int  row = jtable.getSelectedRow();

	    if(row < discoveredRels.length){
		setText(elementName1);

		return this;
	    }

	    String  elementName2 = (String)model.getValueAt(row,2);
			
	    Construct  construct2 = null;
			
	    try{
		if(! elementName2.equals(selectElementString)){
		    construct2 = schemas[1].getSchemaObject(elementName2).getConstruct();
		}
	    }
	    catch(Exception  ex){
		ex.printStackTrace(System.err);
	    }


	    if(isSelected){
		setBackground(list.getSelectionBackground());
		setForeground(list.getSelectionForeground());
	    }
	    else{
		setForeground(list.getForeground());
		setBackground(Color.WHITE);
	    }

	    // Grey marks a choice the listener would reject: one already paired with this row's second
	    // element, or one of a different construct.
	    if(findUnapplicableAssociations(elementName2).contains(elementName1) == true)
		setBackground(Color.GRAY);
			
	    else if(
		    (construct1 != null && construct2 != null) // both choices are set
		    &&(! construct1.equals(construct2)) // the constructs of the two choices are not the same 
		    )
		setBackground(Color.GRAY);

			
	    // The font is reset to plain on every call.
	    Font  font = getFont();
	    setFont(new Font(font.getName(),Font.PLAIN,font.getSize())); 

	    setText(elementName1);

	    return this;
	}
    }



    /**
     * Mirror of FirstElementRenderer for column 2. The other side of each check is the row's first
     * element, and constructs are compared with equals both in the listener and in the list.
     */
    class SecondElementRenderer 
	extends JLabel 
	implements ListCellRenderer, ActionListener
    {

	private SchemaElementPairRelationship[] discoveredRels = null;
	private MyTableModel model = null;

	public SecondElementRenderer(MyTableModel  aModel,
				     SchemaElementPairRelationship[]  discoveredRels){
	    super();

	    this.model = aModel;
	    this.discoveredRels = discoveredRels;

	    setOpaque(true);

	}


	public void actionPerformed(ActionEvent e){
	    JComboBox  aJComboBox = (JComboBox)e.getSource();           // with all elements
	    int  row = jtable.getSelectedRow();

	    if(row < discoveredRels.length)
		return;

	    String  elementName1 = (String)model.getValueAt(row,0);
			
	    Construct  construct1 = null;
			
	    try{
		if(! elementName1.equals(selectElementString)){
		    construct1 = schemas[0].getSchemaObject(elementName1).getConstruct();
		}
	    }
	    catch(Exception  ex){
		ex.printStackTrace(System.err);
	    }

	    String  elementName2  = (String)aJComboBox.getSelectedItem(); // what has been selected now
			
	    Construct  construct2 = null;
	    try{
		if(! elementName2.equals(selectElementString)){
		    construct2 = schemas[1].getSchemaObject(elementName2).getConstruct();
		}
	    }
	    catch(Exception  ex){
		ex.printStackTrace(System.err);
	    }


	    if(findUnapplicableAssociations(elementName1).contains(elementName2) == true)
		aJComboBox.setSelectedIndex(0);
			
	    else if(
		    (construct1 != null && construct2 != null) // both choices are set
		    &&(! construct1.equals(construct2)) // the constructs of the two choices are not the same
		    )
		aJComboBox.setSelectedIndex(0);

	    else
		aJComboBox.setSelectedItem(elementName2); // set the selected Item to be what was selected 
	}
    


	// second-schema elements already paired with the given first-schema element
	private ArrayList findUnapplicableAssociations(String elementName1){
	    // Collects, from complete rows, the second element names of rows whose first element name
	    // equals elementName1; the placeholder gives an empty list. Example: rows A-X, A-Y and B-Z
	    // with A give [X, Y].
	    ArrayList  toRemove = new ArrayList();

	    if(elementName1.equals(selectElementString))
		return toRemove;

	    SchemaElementPairRelationship[]  relationships = model.getAllRelationships();

	    for(int i=0; i<relationships.length; i++){
		SchemaElementPairRelationship relationship = relationships[i];
		SchemaElement firstElement = relationships[i].getFirstElement();
		String firstElementName = relationships[i].getFirstElement().toString();
		if(firstElementName.equals(elementName1))
		    toRemove.add(relationships[i].getSecondElement().toString());
	    }
	    return toRemove;
	}



	// Greys out elements that cannot be paired with the element chosen in the other column
	public Component getListCellRendererComponent(
						      JList list,
						      Object value,            // value to display
						      int index,               // cell index
						      boolean isSelected,      // is the cell selected
						      boolean cellHasFocus)    // the list and the cell have the focus
	{
	    String  elementName2 = (String)value;

	    Construct  construct2 = null;
	    try{
		if(! elementName2.equals(selectElementString)){
		    construct2 = schemas[1].getSchemaObject(elementName2).getConstruct();
		}
	    }
	    catch(Exception  ex){
		ex.printStackTrace(System.err);
	    }
 			
	    int  row = jtable.getSelectedRow();


	    // With no selected row (-1) or a discovered row, the entry is drawn with its text only.
	    if(row < discoveredRels.length){
		setText(elementName2);

		return this;
	    }

	    String  elementName1 = (String)model.getValueAt(row,0);
			
	    Construct  construct1 = null;
			
	    try{
		if(! elementName1.equals(selectElementString)){
		    construct1 = schemas[0].getSchemaObject(elementName1).getConstruct();
		}
	    }
	    catch(Exception  ex){
		ex.printStackTrace(System.err);
	    }


	    if(isSelected){
		setBackground(list.getSelectionBackground());
		setForeground(list.getSelectionForeground());
	    }
	    else{
		setForeground(list.getForeground());
		setBackground(Color.WHITE);
	    }


	    if(findUnapplicableAssociations(elementName1).contains(elementName2) == true)
		setBackground(Color.GRAY);
			
	    else if(
		    (construct1 != null && construct2 != null) // both choices are set
		    &&(! construct1.equals(construct2)) // the constructs of the two choices are not the same
		    )

		setBackground(Color.GRAY);


	    Font  font = getFont();
	    setFont(new Font(font.getName(),Font.PLAIN,font.getSize())); 

	    setText(elementName2);

	    return this;
	}
    }




    /**
     * Renders the relationship choices in the column 1 editor. The choice that is the same object
     * as the selected row's discovered relationship shows in blue and the others in black; rows
     * added later keep the list's colours.
     */
    class ComboBoxRenderer 
	extends JLabel 
	implements ListCellRenderer
    {

	private JTable jtable;
	private SchemaElementPairRelationship[] discoveredRels = null;

	/**
	 * Without a baseline array, entries get no blue or black marking.
	 */
	public ComboBoxRenderer(JTable table){
	    super();
	    jtable = table;

	    setOpaque(true);
	}

	public ComboBoxRenderer(JTable table, SchemaElementPairRelationship[] discoveredRels){
	    super();
	    jtable = table;

	    this.discoveredRels = discoveredRels;

	    setOpaque(true);

	}

	public void setRelationships(SchemaElementPairRelationship[] discoveredRels){
	    this.discoveredRels = discoveredRels;
	}
	    

	public Component getListCellRendererComponent(
						      JList list,
						      Object value,            // value to display
						      int index,               // cell index
						      boolean isSelected,      // is the cell selected
						      boolean cellHasFocus)    // the list and the cell have the focus
	{
	    SemanticRelationship rel = (SemanticRelationship)value;

	    if(isSelected){
		setBackground(list.getSelectionBackground());
		setForeground(list.getSelectionForeground());
	    }
	    else{
		setForeground(list.getForeground());
		setBackground(Color.WHITE);
	    }
				
	    // The selected table row stands in for the row being edited, since a list renderer is not
	    // told which table row its editor belongs to.
	    int  row = jtable.getSelectedRow();

	    // the relationship originally discovered for the row is shown in blue
	    if(discoveredRels!= null && row >= 0 && row < discoveredRels.length ){
		SemanticRelationship  discoveredRelationship = (SemanticRelationship)discoveredRels[row].getRelationship();
		if(rel == discoveredRelationship) // compare by reference
		    setForeground(Color.BLUE);
		else
		    setForeground(Color.BLACK);
	    }

	    Font  font = getFont();
	    setFont(new Font(font.getName(),Font.PLAIN,font.getSize())); 

	    setText(rel.toString());

	    return this;
	}
    }




}
