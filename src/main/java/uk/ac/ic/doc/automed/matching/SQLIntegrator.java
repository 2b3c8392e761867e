/*
 * Integrates two relational schemas by applying rename and add transformations, each of which
 * yields a new schema that replaces the one it was applied to. setSchemas indexes the tables,
 * columns, primary keys and foreign keys of both inputs in maps from each original object to its
 * current version, and every rename rewrites those map values so later steps can still find
 * objects by their original identity. resolveNamingConflicts renames tables, columns and keys in
 * the two inputs, and mergeSchemas then builds the merged schema. resolveStructuralConflicts
 * refuses to run before merging; it adds foreign keys, join tables and union tables to the merged
 * schema from the subsumption, overlap and disjointness pair lists inherited from the base class.
 */
package uk.ac.ic.doc.automed.matching;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.matching.relationships.Disjointness;
import uk.ac.ic.doc.automed.matching.relationships.Equivalence;
import uk.ac.ic.doc.automed.matching.relationships.Overlapness;
import uk.ac.ic.doc.automed.matching.relationships.SemanticRelationship;
import uk.ac.ic.doc.automed.matching.relationships.Superset;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.Transformation;
import uk.ac.ic.doc.automed.reps.TypeMismatchException;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapperFactory;
import uk.ac.ic.doc.automed.wrappers.SchemaMatchingSQLWrapperFactory;

/**
 * Only tables, columns and primary keys are tracked through renames; foreign-key objects are
 * indexed by setSchemas but replaceObject never updates their entries.
 */
public class SQLIntegrator extends uk.ac.ic.doc.automed.matching.Integrator
{
	//instance variables
	private Schema currentS1 = null;
	/**
	 * This field and currentS1 are replaced by the result of every rename applied to them, so
	 * after resolveNamingConflicts they hold the renamed schemas rather than the ones passed to
	 * setSchemas.
	 */
	private Schema currentS2 = null;
	/**
	 * Target of every add transformation in resolveStructuralConflicts; each one advances it to
	 * the transformation's resulting schema before the next add is built.
	 */
	private Schema mergedSchema = null;
	/**
	 * Set only by mergeSchemas; switches getSchemas to report the merged schema and lets
	 * resolveStructuralConflicts run.
	 */
	private boolean merged = false;
	/**
	 * Keys are objects of the first schema as originally supplied and values are their current
	 * versions; both start equal and diverge as renames are applied.
	 */
	private HashMap tables1 = new HashMap();
	private HashMap columns1 = new HashMap();
	private HashMap pks1 = new HashMap();
	private HashMap fks1 = new HashMap();
	/**
	 * Same original-to-current mapping for the second schema; the structural resolvers swap these
	 * with the first set when a table pair lists its tables in the other order.
	 */
	private HashMap tables2 = new HashMap();
	private HashMap columns2 = new HashMap();
	private HashMap pks2 = new HashMap();
	private HashMap fks2 = new HashMap();
	/**
	 * Supplies the model whose constructs are used when two tables being linked do not share one
	 * model.
	 */
	private AutoMedWrapperFactory sqlWF = new SchemaMatchingSQLWrapperFactory();
	private Model commonModel = null;
	
	/**
	 * Must run before any other operation, since every later step reads the two schemas and the
	 * maps filled here. Objects whose construct has none of the four names are left out. The maps
	 * are never cleared, so a second call adds to the entries of the earlier schemas.
	 */
	public void setSchemas(Schema[] schemas) throws IntegratorException
	{
		//an IntegratorException should be thrown if the number of schemas supplied is not two
		if (schemas.length!=2) {
			throw new IntegratorException("Integrator SQLIntegrator can only deal with two schemas");
		}
		
		//these are the schemas that this integrator object is operating on
		currentS1 = schemas[0];
		currentS2 = schemas[1];
		
		//create a map of the tables, columns and primary keys of the two schemas
		//this will make things faster as we won't have to keep looking these objects
		//up in the schema objects of the two schemas
		SchemaObject[] scSOs1 = currentS1.getSchemaObjects();
		SchemaObject[] scSOs2 = currentS2.getSchemaObjects();
		
		// Each object is stored as both key and value, so before any rename the current version of
		// an object is the object itself.
		for (int i=0; i<scSOs1.length; i++) {
			String oName = scSOs1[i].getConstruct().getName();
			if (oName.equals("table")) tables1.put(scSOs1[i],scSOs1[i]);
			else if (oName.equals("column")) columns1.put(scSOs1[i],scSOs1[i]);
			else if (oName.equals("primary_key")) pks1.put(scSOs1[i],scSOs1[i]);
			else if (oName.equals("foreign_key")) fks1.put(scSOs1[i],scSOs1[i]);
		}
		
		for (int i=0; i<scSOs2.length; i++) {
			String oName = scSOs2[i].getConstruct().getName();
			if (oName.equals("table")) tables2.put(scSOs2[i],scSOs2[i]);
			else if (oName.equals("column")) columns2.put(scSOs2[i],scSOs2[i]);
			else if (oName.equals("primary_key")) pks2.put(scSOs2[i],scSOs2[i]);
			else if (oName.equals("foreign_key")) fks2.put(scSOs2[i],scSOs2[i]);
		}
	}
	
	/**
	 * Before merging this returns the two current, possibly renamed, schemas; afterwards both
	 * slots hold the merged schema, so callers always receive a two-element array.
	 */
	public Schema[] getSchemas()
	{
		Schema[] result = new Schema[2];
		if (!merged) {
			result[0] = currentS1;
			result[1] = currentS2;
		}
		else {
			result[0] = mergedSchema;
			result[1] = mergedSchema;
		}
		return result;
	}

	public void mergeSchemas()
	{
		// Keeps the second element of the array returned by match. The per-schema maps still point
		// into the two input schemas, so the structural steps relocate objects inside the merged
		// schema by their scheme names.
		mergedSchema = currentS1.match(currentS2)[1];
		merged = true;
	}

	
	/**
	 * Visits every table of the first schema against every table of the second; for example, 3 and
	 * 4 tables give 12 calls. Each call may rename objects and advance currentS1 or currentS2.
	 * Lookups use the original objects held as map keys, so they stay valid after earlier pairs
	 * have renamed things.
	 */
	public void resolveNamingConflicts() throws IntegratorException, IntegrityException
	{
		//get the tables and columns within the two schemas
		SchemaObject[] tables1 = (SchemaObject[])this.tables1.keySet().toArray(new SchemaObject[0]);
		//for each table...
		for (int i=0; i<tables1.length; i++) {
			SchemaObject table1 = tables1[i];
			SchemaObject pk1 = getOldTablePK(table1,pks1);
			SchemaObject[] tableColumns1 = getOldTableColumns(table1,this.columns1);
			// Null when the table has no primary key; the same holds for pkColumns2 below.
			SchemaObject[] pkColumns1 = getOldTableColumnsOfPK(table1,pks1);
			SchemaObject[] tables2 = (SchemaObject[])this.tables2.keySet().toArray(new SchemaObject[0]);
			for (int j=0; j<tables2.length; j++) {
				SchemaObject table2 = tables2[j];
				SchemaObject pk2 = getOldTablePK(table2,pks2);
				SchemaObject[] tableColumns2 = getOldTableColumns(table2,this.columns2);
				SchemaObject[] pkColumns2 = getOldTableColumnsOfPK(table2,pks2);
				applyTransformationsForNameConflictRemoval(table1, pk1,
					tableColumns1, pkColumns1, this.tables1, this.columns1,
					table2, pk2, tableColumns2, pkColumns2, this.tables2, this.columns2);
			}
		}
	}
	
	/**
	 * Handles one pair of tables. When the base class reports them equivalent, it aligns their
	 * column, key and table names. Otherwise it only gives table2 a new name when both tables
	 * currently carry the same one. The New maps translate original objects to their current
	 * versions, which supply the current names compared here.
	 */
	private void applyTransformationsForNameConflictRemoval(SchemaObject table1,
			SchemaObject pk1, SchemaObject[] columns1, SchemaObject[] pkColumns1,
			HashMap tables1New, HashMap columns1New,
			SchemaObject table2, SchemaObject pk2, SchemaObject[] columns2,
			SchemaObject[] pkColumns2, HashMap tables2New, HashMap columns2New)
			throws IntegratorException, IntegrityException
	{
		//get the relationship between the respective tables
		SchemaElementPair tablePair = new SchemaElementPair(SchemaElement.getElement(table1,false),
			SchemaElement.getElement(table2,false));
		SemanticRelationship relationship = getRelationship(tablePair);
		SchemaObject table1New = (SchemaObject)tables1New.get(table1);
		SchemaObject table2New = (SchemaObject)tables2New.get(table2);
		if (relationship == Equivalence.INSTANCE) {
			//find equivalent columns of the PKs
			ArrayList pkEqColumns = areRelated(pkColumns1,pkColumns2,Equivalence.INSTANCE,false);
			//find equivalent columns
			ArrayList eqRels = findRelated(columns1,columns2,Equivalence.INSTANCE,false);
			//choose a set from the found equivalent columns that map against all PK columns
			SchemaElementPair[] eqColumns = selectPairs(eqRels,pkEqColumns);
			// With no selected pairs the method returns before any rename, so equivalent tables
			// without usable column matches keep their names.
			if (eqColumns.length<=0) { return; }//no usable matches to exploit!
			System.out.println("Selected Eq Columns:");
			for (int i=0; i<eqColumns.length; i++) {
				System.out.println(eqColumns[i]);
			}
			System.out.println("-----");
			//rename the columns in the schemas
			//I hope that the following line UNIQUELY identifies columns from 2, easy mistakes to make
			for (int i=0; i<columns2.length; i++) {
				SchemaObject column2 = columns2[i];
				
				SchemaObject column2New = (SchemaObject)columns2New.get(column2);
				SchemaElement column2El = SchemaElement.getElement(column2,false);
				try {
					if (!existsIn(column2El,eqColumns,1) && objectNameExistsIn(column2,columns2New,columns1,columns1New)) {
						//			if this element is not inside an eqColumn pair and its name can be found in columns1
						//				then we create a new name for this element
						String newColumnName = createNewColumnName(
							currentS2.getName()+"_"+table2.getValue()+"_"+column2.getValue(),
							currentS2,table2New,column2New);
						// The original column is passed as key; createRenameTransformation looks
						// up its current version and then updates every map that refers to it.
						Transformation tr = createRenameTransformation(currentS2,column2,this.columns2,newColumnName,1);
						currentS2 = tr.getOtherSchema(currentS2);
					}
				}
				catch(IndexOutOfBoundsException ex) {
					throw new IntegratorException(ex);
				}
			}
			// Second pass: each selected pair receives one shared name, starting from the current
			// name of the table1 column. The candidate is numbered, as in id, id1, id2, while any
			// other column of either table holds it. Each side is renamed only when its current
			// name differs, so a pair that already agrees produces no transformation.
			for (int i=0; i<eqColumns.length; i++) {
				SchemaObject column1 = eqColumns[i].getFirstElement().getSchemaObject();
				SchemaObject column2 = eqColumns[i].getSecondElement().getSchemaObject();
				
				SchemaObject column2New = (SchemaObject)columns2New.get(column2);
				SchemaObject column1New = (SchemaObject)columns1New.get(column1);
				String  newColumnName = createNewColumnName(column1New.getValue(),
					currentS2,table2New,column2New,
					currentS1,table1New,column1New);
				if (!newColumnName.equals(column2New.getValue())) {
					Transformation tr = createRenameTransformation(currentS2,column2,columns2New,newColumnName,1);
					currentS2 = tr.getOtherSchema(currentS2);
				}
				if (!newColumnName.equals(column1New.getValue())) {
					Transformation tr = createRenameTransformation(currentS1,column1,columns1New,newColumnName,1);
					currentS1 = tr.getOtherSchema(currentS1);
				}
			}
			// Compares the original key names; table2's key then takes the current name of
			// table1's key, which sits at position 0 of a primary-key definition.
			if (!pk1.getValue().equals(pk2.getValue())) {
				//			if pk2' value differs from pk1' then rename pk2 to the name of pk1
				Transformation tr = createRenamePKTransformation(currentS2,pk2,pks2,pk1,pks1);
				currentS2 = tr.getOtherSchema(currentS2);
			}
			// The shared table name starts from table1's original name and must be unique across
			// all tables of both current schemas apart from the two being aligned; each table is
			// renamed only if its current name differs.
			String newTableName = createNewTableName(table1.getValue(),
				currentS2,table2New,currentS1,table1New);
			if (!newTableName.equals(table2New.getValue())) {
				Transformation tr = createRenameTransformation(currentS2,table2,tables2New,newTableName,0);
				currentS2 = tr.getOtherSchema(currentS2);
			}
			if (!newTableName.equals(table1New.getValue())) {
				Transformation tr = createRenameTransformation(currentS1,table1,tables1New,newTableName,0);
				currentS1 = tr.getOtherSchema(currentS1);
			}
		} // MAKE SURE THIS VALUE COMPARISON TEST IS OK!!!
		else if (equivalentNames(table1,tables1,table2,tables2)) {
			//		if table2' name is the same as table1' then create a new name for table2
			String newTableName = createNewTableName(currentS2.getName()+"_"+table2.getValue(),
				currentS2,table2New,currentS1,null);
			Transformation tr = createRenameTransformation(currentS2,table2,tables2,newTableName,0);
			currentS2 = tr.getOtherSchema(currentS2);
		}
	}
	
	
	/**
	 * Requires mergeSchemas first. The three resolvers all add to mergedSchema in this order, so
	 * the later ones see the tables and keys created by the earlier ones.
	 */
	public void resolveStructuralConflicts() throws IntegratorException, IntegrityException
	{
		if (!merged || mergedSchema==null) {
			throw new IntegratorException("Schemas have not been merged.");
		}
		resolveSubsumptions();
		resolveOverlaps();
		resolveDisjoints();
	}
	
	/**
	 * A table pair may list its tables in either schema order. The map sets are swapped so that
	 * the first set always indexes table1, and a pair that does not have one table from each
	 * schema raises an exception. Restructuring is tried in both directions because it only acts
	 * when its first table is reported as a superset of its second.
	 */
	protected void resolveSubsumptions() throws IntegratorException, IntegrityException
	{
		//for each table in subsumption relationships
		SchemaElementPair[] subTables = getRelatedTables(subsumptions);
		for (int n=0; n<subTables.length; n++) {
			SchemaElementPair subsumptionPair = subTables[n];
			SchemaObject table1 = subsumptionPair.getFirstElement().getSchemaObject();
			SchemaObject table2 = subsumptionPair.getSecondElement().getSchemaObject();
			
			HashMap tables1 = null;
			HashMap columns1 = null;
			HashMap pks1 = null;
			HashMap tables2 = null;
			HashMap columns2 = null;
			HashMap pks2 = null;
			// table1 belongs to the first schema and table2 to the second, so the maps are used as
			// they are.
			if (this.tables1.containsKey(table1) && this.tables2.containsKey(table2)) {
				tables1 = this.tables1;
				columns1 = this.columns1;
				pks1 = this.pks1;
				tables2 = this.tables2;
				columns2 = this.columns2;
				pks2 = this.pks2;
			}
			else if (this.tables1.containsKey(table2) && this.tables2.containsKey(table1)) {
				tables1 = this.tables2;
				columns1 = this.columns2;
				pks1 = this.pks2;
				tables2 = this.tables1;
				columns2 = this.columns1;
				pks2 = this.pks1;
			}
			else {
				throw new IntegratorException("PROBLEM");
			}
			
			SchemaObject pk1 = getOldTablePK(table1,pks1);
			SchemaObject[] tableColumns1 = getOldTableColumns(table1,columns1);
			SchemaObject[] pkColumns1 = getOldTableColumnsOfPK(table1,pks1);
			SchemaObject pk2 = getOldTablePK(table2,pks2);
			SchemaObject[] tableColumns2 = getOldTableColumns(table2,columns2);
			SchemaObject[] pkColumns2 = getOldTableColumnsOfPK(table2,pks2);
			applyTransformationsForSubsumptionRestructuring(
				table1,pkColumns1,tables1,columns1,
				table2,tableColumns2,tables2,columns2);
			applyTransformationsForSubsumptionRestructuring(
				table2,pkColumns2,tables2,columns2,
				table1,tableColumns1,tables1,columns1);
		}
	}
	
	/**
	 * Acts only when table1 is reported as a superset of table2. Superset matches between table1's
	 * key columns and table2's columns are filtered through selectPairs, and the surviving pairs
	 * become a foreign key from table2 to table1 in the merged schema. When no pair survives,
	 * nothing is added.
	 */
	private void applyTransformationsForSubsumptionRestructuring(SchemaObject table1,
			SchemaObject[] pkColumns1, HashMap tables1, HashMap columns1,
			SchemaObject table2, SchemaObject[] tableColumns2, HashMap tables2,
			HashMap columns2) throws IntegratorException, IntegrityException
	{
		//get the relationship between the respective tables
		SemanticRelationship rel = getRelationship(
			new SchemaElementPair(SchemaElement.getElement(table1,false),SchemaElement.getElement(table2,false)));
		if (rel==Superset.INSTANCE) {
			//find superset of columns
			ArrayList superRels = findRelated(pkColumns1,tableColumns2,Superset.INSTANCE,false);
			//choose a column that represents the whole PK of table1
			SchemaElementPair[] superColumns = selectPairs(superRels,
				Integrator.getElements(pkColumns1,false),0);
			if (superColumns.length<=0) { return; }//no usable matches to exploit!
			System.out.println("Selected Super Columns:");
			for (int i=0; i<superColumns.length; i++) {
				System.out.println(superColumns[i]);
			}
			System.out.println("-----");
			// Takes original objects plus the maps that turn them into current ones; the
			// transformation is applied at once by advancing mergedSchema.
			Transformation tr = createAddFKTransformation(mergedSchema,
				table1,
				table2,superColumns,
				tables1,
				tables2,
				columns1,
				columns2);
			mergedSchema = tr.getOtherSchema(mergedSchema);
		}
	}
	
	/**
	 * Pairs are oriented with the same swap as in resolveSubsumptions; here the restructuring is
	 * applied once per pair, with the first map set matching table1.
	 */
	protected void resolveOverlaps() throws IntegratorException, IntegrityException
	{
		//for each table in overlap relationships
		SchemaElementPair[] overTables = getRelatedTables(overlaps);
		for (int n=0; n<overTables.length; n++) {
			SchemaElementPair overlapPair = overTables[n];
			SchemaObject table1 = overlapPair.getFirstElement().getSchemaObject();
			SchemaObject table2 = overlapPair.getSecondElement().getSchemaObject();
			
			HashMap tables1 = null;
			HashMap columns1 = null;
			HashMap pks1 = null;
			HashMap tables2 = null;
			HashMap columns2 = null;
			HashMap pks2 = null;
			if (this.tables1.containsKey(table1) && this.tables2.containsKey(table2)) {
				tables1 = this.tables1;
				columns1 = this.columns1;
				pks1 = this.pks1;
				tables2 = this.tables2;
				columns2 = this.columns2;
				pks2 = this.pks2;
			}
			else if (this.tables1.containsKey(table2) && this.tables2.containsKey(table1)) {
				tables1 = this.tables2;
				columns1 = this.columns2;
				pks1 = this.pks2;
				tables2 = this.tables1;
				columns2 = this.columns1;
				pks2 = this.pks1;
			}
			else {
				throw new IntegratorException("PROBLEM");
			}
			
			SchemaObject pk1 = getOldTablePK(table1,pks1);
			SchemaObject[] tableColumns1 = getOldTableColumns(table1,columns1);
			SchemaObject[] pkColumns1 = getOldTableColumnsOfPK(table1,pks1);
			SchemaObject pk2 = getOldTablePK(table2,pks2);
			SchemaObject[] tableColumns2 = getOldTableColumns(table2,columns2);
			SchemaObject[] pkColumns2 = getOldTableColumnsOfPK(table2,pks2);
			applyTransformationsForOverlapnessRestructuring(
				table1,pk1,
				tableColumns1,pkColumns1,tables1,columns1,
				table2,pk2,
				tableColumns2,pkColumns2,tables2,columns2);
		}
	}
	
	/**
	 * For overlapping tables, matches between their columns are filtered through selectPairs
	 * together with the related key columns, and the surviving pairs drive the creation of a join
	 * table. Lookup and type exceptions from that step are rethrown as IntegratorException.
	 */
	private void applyTransformationsForOverlapnessRestructuring(SchemaObject table1,
			SchemaObject pk1, SchemaObject[] tableColumns1, SchemaObject[] pkColumns1,
			HashMap tables1, HashMap columns1, SchemaObject table2,
			SchemaObject pk2, SchemaObject[] tableColumns2, SchemaObject[] pkColumns2,
			HashMap tables2, HashMap columns2) throws IntegratorException,
			IntegrityException
	{
		//get the relationship between the respective tables
		SchemaElementPair tablePair = new SchemaElementPair(SchemaElement.getElement(table1,false),
				SchemaElement.getElement(table2,false));
		SemanticRelationship relationship = getRelationship(tablePair);
		if (relationship==Overlapness.INSTANCE) {
			//find overlapping columns of the PKs
			ArrayList pkEqColumns = areRelated(pkColumns1,pkColumns2,Overlapness.INSTANCE,false);
			//find overlapping columns
			ArrayList overRels = findRelated(tableColumns1,tableColumns2,Overlapness.INSTANCE,false);
			//choose a set from the found overlapping columns that map against all PK columns
			SchemaElementPair[] overColumns = selectPairs(overRels,pkEqColumns);
			if (overColumns.length<=0) { return; }//no usable matches to exploit!
			System.out.println("Selected Over Columns:");
			for (int i=0; i<overColumns.length; i++) {
				System.out.println(overColumns[i]);
			}
			System.out.println("-----");
			if (overColumns.length<=0) { return; }
			try {
				applyOverlapnessTransformations(table1,pkColumns1,tables1,columns1,
					table2,pkColumns2,tables2,columns2,overColumns);
			}
			catch (NotFoundException ex) {
				throw new IntegratorException(ex);
			}
			catch (TypeMismatchException ex) {
				throw new IntegratorException(ex);
			}
		}
	}
	
	/**
	 * Adds, in this order, a table T1_AND_T2 whose rows are table1 keys that agree with some
	 * table2 row on every selected column pair, one column per pair, a primary key, and two
	 * foreign keys to the source tables. Each add is applied immediately because later adds refer
	 * to objects that earlier ones created.
	 */
	private void applyOverlapnessTransformations(SchemaObject table1, SchemaObject[] pkColumns1,
			HashMap tables1, HashMap columns1, SchemaObject table2,
			SchemaObject[] pkColumns2, HashMap tables2, HashMap columns2,
			SchemaElementPair[] overColumns) throws IntegratorException,
			NotFoundException, TypeMismatchException, IntegrityException
	{
		Model newModel = sqlWF.getAutoMedModel();
		// The map gives the current version of an original table, and its scheme name string then
		// finds the matching object inside the merged schema; NotFoundException is thrown if there
		// is none.
		SchemaObject table1Old = mergedSchema.getSchemaObject(((SchemaObject)tables1.get(table1)).getSchemeNamesString());
		SchemaObject table2Old = mergedSchema.getSchemaObject(((SchemaObject)tables2.get(table2)).getSchemeNamesString());
		// The name is made unique among the merged schema's tables; passing null as the exception
		// keeps every table in the check.
		String tName = createNewTableName(table1Old.getValue()+"_AND_"+table2Old.getValue(),mergedSchema,null);
		// Reuse the model both tables share; otherwise the wrapper factory's model stays in use.
		if (table1Old.getConstruct().getModel() == table2Old.getConstruct().getModel()) {
			newModel = table1Old.getConstruct().getModel();
		}
		Construct tConstruct = newModel.getConstruct("table");
		String suffixes1 = "";
		String suffixes2 = "";
		// Builds the key-variable lists from the key sizes; for example, a two-column key in
		// table1 gives x0,x1 and a one-column key in table2 gives y0.
		for (int i=0; i<pkColumns1.length; i++) {
			suffixes1 += "x"+i;
			if (i<pkColumns1.length-1) {
				suffixes1 += ",";
			}
		}
		for (int i=0; i<pkColumns2.length; i++) {
			suffixes2 += "y"+i;
			if (i<pkColumns2.length-1) {
				suffixes2 += ",";
			}
		}
		// Generators that bind each table's key tuple to these variables.
		String table1Bin = "{"+suffixes1+"} <- "+table1Old.getSchemeNamesString(true);
		String table2Bin = "{"+suffixes2+"} <- "+table2Old.getSchemeNamesString(true);
		//join all of the columns and construct the join query string
		String tSQL = "";
		// For pair i, value a<i> from the table1 column and b<i> from the table2 column are bound
		// against the two key tuples and required to be equal; with two pairs the clauses for
		// a0=b0 and a1=b1 are joined by a semicolon.
		for (int i=0; i<overColumns.length; i++) {
			SchemaObject column1Old = mergedSchema.getSchemaObject(((SchemaObject)columns1.get(overColumns[i].getFirstElement().getSchemaObject())).getSchemeNamesString());
			SchemaObject column2Old = mergedSchema.getSchemaObject(((SchemaObject)columns2.get(overColumns[i].getSecondElement().getSchemaObject())).getSchemeNamesString());
			tSQL += "{{"+suffixes1+"},a"+i+"} <- "+column1Old.getSchemeNamesString(true)+";"+
				"{{"+suffixes2+"},b"+i+"} <- "+column2Old.getSchemeNamesString(true)+";"+
				"(=) a"+i+" b"+i;
			if (i<overColumns.length-1) {
				tSQL += ";";
			}
		}
		// The extent yields table1 key tuples, so the new table is keyed in the same way as
		// table1.
		Transformation tTr = Transformation.createAddTransformation(mergedSchema,
				tConstruct,new Object[] {tName},
				"[ {"+suffixes1+"} | "+table1Bin+";"+table2Bin+";"+tSQL+"]",null);
		mergedSchema = tTr.getOtherSchema(mergedSchema);
		System.out.println(tTr);
		SchemaObject table3Old = (SchemaObject)tTr.getSchemaObject(mergedSchema);
		Construct cConstruct = newModel.getConstruct("column");
		ArrayList table3PKColsOld = new ArrayList();
		ArrayList fkSOs1 = new ArrayList();
		ArrayList fkSOs2 = new ArrayList();
		List pkColumns1L = Arrays.asList(pkColumns1);
		//make all PK columns non-nullable
		for (int i=0; i<overColumns.length; i++) {
			SchemaObject column1New = overColumns[i].getFirstElement().getSchemaObject();
			SchemaObject column1 = (SchemaObject)columns1.get(column1New);
			SchemaObject column2 = (SchemaObject)columns2.get(overColumns[i].getSecondElement().getSchemaObject());
			SchemaObject column1Old = mergedSchema.getSchemaObject(column1.getSchemeNamesString());
			SchemaObject column2Old = mergedSchema.getSchemaObject(column2.getSchemeNamesString());
			String colType = null;
			// Membership is tested with the original column object from the pair against table1's
			// original key columns; key columns become notnull and the rest nullable.
			if (pkColumns1L.contains(column1New)) {
				colType = "notnull";
			}
			else {
				colType = "null";
			}
			// The name joins both current column names and is made unique within the new table.
			String cName = createNewColumnName(column1Old.getValue()+"_AND_"+column2Old.getValue(),mergedSchema,table3Old,null);
			// Its extent pairs each key tuple of the new table with the table1 column's value for
			// that key.
			Transformation cTr = Transformation.createAddTransformation(mergedSchema,
					cConstruct,new Object[] {table3Old,cName,colType},
					"[ {{"+suffixes1+"},o} | {"+suffixes1+"} <- "+table3Old.getSchemeNamesString(true)+" ; {{"+suffixes1+"},o} <- "+column1Old.getSchemeNamesString(true)+" ]",null);
			System.out.println(cTr);
			mergedSchema = cTr.getOtherSchema(mergedSchema);
			if (pkColumns1L.contains(column1New)) {
				//if this column is part of the PK of column 1 then we consider it part of the PK of
				//the new table that will be created inside the PATHWAY
				table3PKColsOld.add(cTr.getSchemaObject(mergedSchema));
				//		we also have to store information for twin foreign keys between the new table and
				//		the tables T1.MyDSS and T2.MyDSS
				fkSOs1.add(column1Old);
				fkSOs2.add(column2Old);
			}
		}
		//create the PK of table3 in the new model
		Construct pkConstruct = newModel.getConstruct("primary_key");
		// Key data holds the name, the owning table, then the key columns in the order they were
		// added; two key columns give an array of length 4. If no selected pair involved a key
		// column, only the name and table are passed.
		Object[] pkData = new Object[2+table3PKColsOld.size()];
		pkData[0] = tName+"_pk";
		pkData[1] = table3Old;
		int i=0;
		Iterator it = table3PKColsOld.iterator();
		while (it.hasNext()) {
			pkData[2+i] = (SchemaObject)it.next();
			i++;
		}
		Transformation pkTr = Transformation.createAddTransformation(mergedSchema,
			pkConstruct,pkData,null,null);
		System.out.println(pkTr);
		mergedSchema = pkTr.getOtherSchema(mergedSchema);
		Construct fkConstruct = newModel.getConstruct("foreign_key");
		// Foreign-key data holds the name, the referencing table, its n columns, the referenced
		// table and its n columns, hence 3+2n entries; with n=2, table1Old sits at index 4 and its
		// columns at 5 and 6.
		Object[] fkData1 = new Object[3+2*table3PKColsOld.size()];
		String fkName1 = table3Old.getValue()+"_"+table1Old.getValue()+"_fk";
		fkData1[0] = fkName1;
		fkData1[1] = table3Old;
		fkData1[2+table3PKColsOld.size()] = table1Old;
		// Column m of the new key is matched with the table1 column it was built from, since both
		// lists were filled in the same loop iteration.
		for (int m=0; m<table3PKColsOld.size(); m++) {
			fkData1[2+m] = table3PKColsOld.get(m);
			fkData1[2+table3PKColsOld.size()+1+m] = fkSOs1.get(m);
		}
		Transformation fkTr1 = Transformation.createAddTransformation(mergedSchema,
				fkConstruct,fkData1,null,null);
		System.out.println(fkTr1);
		mergedSchema = fkTr1.getOtherSchema(mergedSchema);
		// The second foreign key is built the same way against table2, using the table2 columns
		// recorded alongside.
		Object[] fkData2 = new Object[3+2*table3PKColsOld.size()];
		String fkName2 = table3Old.getValue()+"_"+table2Old.getValue()+"_"+"_fk";
		fkData2[0] = fkName2;
		fkData2[1] = table3Old;
		fkData2[2+table3PKColsOld.size()] = table2Old;
		for (int m=0; m<table3PKColsOld.size(); m++) {
			fkData2[2+m] = table3PKColsOld.get(m);
			fkData2[2+table3PKColsOld.size()+1+m] = fkSOs2.get(m);
		}
		Transformation fkTr2 = Transformation.createAddTransformation(mergedSchema,
				fkConstruct,fkData2,null,null);
		System.out.println(fkTr2);
		mergedSchema = fkTr2.getOtherSchema(mergedSchema);
	}
	
	/**
	 * Pairs are oriented with the same swap as in the other resolvers, so the first map set always
	 * indexes table1.
	 */
	protected void resolveDisjoints() throws IntegratorException, IntegrityException
	{
		//for each table in disjoint relationships
		SchemaElementPair[] disTables = getRelatedTables(disjoints);
		for (int n=0; n<disTables.length; n++) {
			SchemaElementPair disjointPair = disTables[n];
			SchemaObject table1 = disjointPair.getFirstElement().getSchemaObject();
			SchemaObject table2 = disjointPair.getSecondElement().getSchemaObject();
			
			HashMap tables1 = null;
			HashMap columns1 = null;
			HashMap pks1 = null;
			HashMap tables2 = null;
			HashMap columns2 = null;
			HashMap pks2 = null;
			if (this.tables1.containsKey(table1) && this.tables2.containsKey(table2)) {
				tables1 = this.tables1;
				columns1 = this.columns1;
				pks1 = this.pks1;
				tables2 = this.tables2;
				columns2 = this.columns2;
				pks2 = this.pks2;
			}
			else if (this.tables1.containsKey(table2) && this.tables2.containsKey(table1)) {
				tables1 = this.tables2;
				columns1 = this.columns2;
				pks1 = this.pks2;
				tables2 = this.tables1;
				columns2 = this.columns1;
				pks2 = this.pks1;
			}
			else{
				throw new IntegratorException("PROBLEM");
			}
			
			SchemaObject pk1 = getOldTablePK(table1,pks1);
			SchemaObject[] tableColumns1 = getOldTableColumns(table1,columns1);
			SchemaObject[] pkColumns1 = getOldTableColumnsOfPK(table1,pks1);
			SchemaObject pk2 = getOldTablePK(table2,pks2);
			SchemaObject[] tableColumns2 = getOldTableColumns(table2,columns2);
			SchemaObject[] pkColumns2 = getOldTableColumnsOfPK(table2,pks2);
			applyTransformationsForDisjointnessRestructuring(
				table1,pk1,tableColumns1,pkColumns1,tables1,columns1,
				table2,pk2,tableColumns2,pkColumns2,tables2,columns2);
		}
	}
	
	/**
	 * Like the overlap case but for disjoint tables: the selected column pairs feed a union table
	 * instead of a join table.
	 */
	private void applyTransformationsForDisjointnessRestructuring(
			SchemaObject table1, SchemaObject pk1, SchemaObject[] tableColumns1, SchemaObject[] pkColumns1,
			HashMap tables1, HashMap columns1, SchemaObject table2,
			SchemaObject pk2, SchemaObject[] tableColumns2, SchemaObject[] pkColumns2,
			HashMap tables2, HashMap columns2) throws IntegratorException,
			IntegrityException
	{
		//get the relationship between the respective tables
		SchemaElementPair tablePair = new SchemaElementPair(SchemaElement.getElement(table1,false),
				SchemaElement.getElement(table2,false));
		SemanticRelationship relationship = getRelationship(tablePair);
		if (relationship==Disjointness.INSTANCE) {
			//find disjoint columns of the PKs
			ArrayList pkEqColumns = areRelated(pkColumns1,pkColumns2,Disjointness.INSTANCE,false);
			//find disjoint columns
			ArrayList disRels = findRelated(tableColumns1,tableColumns2,Disjointness.INSTANCE,false);
			//choose a set from the found disjoint columns that map against all PK columns
			SchemaElementPair[] disColumns = selectPairs(disRels,pkEqColumns);
			if (disColumns.length<=0) { return; }//no usable matches to exploit!
			System.out.println("Selected Disjoint Columns:");
			for (int i=0; i<disColumns.length; i++) {
				System.out.println(disColumns[i]);
			}
			System.out.println("-----");
			if (disColumns.length<=0) { return; }			
			try {
				applyDisjointnessTransformations(table1,pkColumns1,tables1,columns1,
					table2,pkColumns2,tables2,columns2,disColumns);
			}
			catch (NotFoundException ex) {
				throw new IntegratorException(ex);
			}
			catch (TypeMismatchException ex) {
				throw new IntegratorException(ex);
			}
		}
	}

	/**
	 * Adds a table T1_OR_T2 that holds the union of both tables' key values, one column per
	 * selected pair, a primary key, and foreign keys from each source table to the new one. Only
	 * pairs whose two columns both belong to their tables' primary keys supply the shared key
	 * variables.
	 */
	private void applyDisjointnessTransformations(SchemaObject table1,
			SchemaObject[] pkColumns1, HashMap tables1, HashMap columns1,
			SchemaObject table2, SchemaObject[] pkColumns2, HashMap tables2,
			HashMap columns2, SchemaElementPair[] disColumns)
			throws IntegratorException, NotFoundException,
			TypeMismatchException, IntegrityException
	{
		List pkColumns1L = Arrays.asList(pkColumns1);
		List pkColumns2L = Arrays.asList(pkColumns2);
		String suffixes1 = "";
		String suffixes2 = "";
		for (int i=0; i<pkColumns1.length; i++) {
			String suffix = "x"+i;
			suffixes1 += suffix;
			if (i<pkColumns1.length-1) {
				suffixes1 += ",";
			}
		}
		for (int i=0; i<pkColumns2.length; i++) {
			String suffix = "y"+i;
			suffixes2 += suffix;
			if (i<pkColumns2.length-1) {
				suffixes2 += ",";
			}
		}
		ArrayList newWhereClauses = new ArrayList();
		String selectVars = "";
		// Each such pair binds variable p<i>, keeping the pair's index, so selecting pairs 0 and 2
		// gives p0,p2. Its two where clauses bind that variable to the key column value in table1
		// and in table2 respectively.
		for (int i=0; i<disColumns.length; i++) {
			SchemaObject columnCo1 = disColumns[i].getFirstElement().getSchemaObject();
			SchemaObject columnCo2 = disColumns[i].getSecondElement().getSchemaObject();
			SchemaObject column1Old = mergedSchema.getSchemaObject(((SchemaObject)columns1.get(columnCo1)).getSchemeNamesString());
			SchemaObject column2Old = mergedSchema.getSchemaObject(((SchemaObject)columns2.get(columnCo2)).getSchemeNamesString());
			if (pkColumns1L.contains(columnCo1) && pkColumns2L.contains(columnCo2)) {
				if (!selectVars.equals("")) {
					selectVars += ",";
				}
				String bindingVar = "p"+i;
				selectVars += bindingVar;
				String[] whereClauses = new String[2];
				whereClauses[0] = "{{"+suffixes1+"},"+bindingVar+"} <- "+column1Old.getSchemeNamesString(true);
				whereClauses[1] = "{{"+suffixes2+"},"+bindingVar+"} <- "+column2Old.getSchemeNamesString(true);
				newWhereClauses.add(whereClauses);
			}
		}
		Model newModel = sqlWF.getAutoMedModel();
		SchemaObject table1Old = mergedSchema.getSchemaObject(((SchemaObject)tables1.get(table1)).getSchemeNamesString());
		SchemaObject table2Old = mergedSchema.getSchemaObject(((SchemaObject)tables2.get(table2)).getSchemeNamesString());
		if (table1Old.getConstruct().getModel() == table2Old.getConstruct().getModel()) {
			newModel = table1Old.getConstruct().getModel();
		}
		// The union table's name is made unique among the merged schema's tables, with no table
		// excluded.
		String tName = createNewTableName(table1Old.getValue()+"_OR_"+table2Old.getValue(),mergedSchema,null);
		Construct tConstruct = newModel.getConstruct("table");
		String iq1 = "";
		String iq2 = "";
		// Joins the clauses of each side with semicolons, giving one generator list per source
		// table.
		Iterator it = newWhereClauses.iterator();
		while (it.hasNext()) {
			String[] whereClauses = (String[])it.next();
			iq1 += whereClauses[0];
			iq2 += whereClauses[1];
			if (it.hasNext()) {
				iq1 += "; ";
				iq2 += "; ";
			}
		}
		// The extent is the union (++) of the key values drawn from table1 and those drawn from
		// table2.
		String tSQL = "[ {"+selectVars+"} |"+iq1+"]"+
		" ++ "+
		"[ {"+selectVars+"} |"+iq2+"]";
		Transformation tTr = Transformation.createAddTransformation(mergedSchema,
			tConstruct,new Object[] {tName},tSQL,null);
		mergedSchema = tTr.getOtherSchema(mergedSchema);
		System.out.println(tTr);
		SchemaObject table3Old = (SchemaObject)tTr.getSchemaObject(mergedSchema);
		Construct cConstruct = newModel.getConstruct("column");
		ArrayList table3PKColsOld = new ArrayList();
		ArrayList fkSOs1 = new ArrayList();
		ArrayList fkSOs2 = new ArrayList();
		for (int i=0; i<disColumns.length; i++) {
			SchemaObject columnCo1 = disColumns[i].getFirstElement().getSchemaObject();
			SchemaObject columnCo2 = disColumns[i].getSecondElement().getSchemaObject();
			SchemaObject column1Old = mergedSchema.getSchemaObject(((SchemaObject)columns1.get(columnCo1)).getSchemeNamesString());
			SchemaObject column2Old = mergedSchema.getSchemaObject(((SchemaObject)columns2.get(columnCo2)).getSchemeNamesString());
			String colType = null;
			// A column counts as a key column only when both members of its pair are key columns,
			// the same rule that built selectVars.
			if (pkColumns1L.contains(columnCo1) && pkColumns2L.contains(columnCo2)) {
				colType = "notnull";
			}
			else {
				colType = "null";
			}
			String cName = createNewColumnName(column1Old.getValue()+"_OR_"+column2Old.getValue(),mergedSchema,table3Old,null);
			// The column's extent is the union of table1 values and table2 values, each keyed by
			// the shared variables.
			Transformation cTr = Transformation.createAddTransformation(mergedSchema,
				cConstruct,new Object[] {table3Old,cName,colType},
				"[ {"+selectVars+",a} |\t"+iq1+"; {{"+suffixes1+"},a} <- "+column1Old.getSchemeNamesString(true)+"]"+
				"++"+
				"[ {"+selectVars+",a} |\t"+iq2+"; {{"+suffixes2+"},a} <- "+column2Old.getSchemeNamesString(true)+"]",null);
			System.out.println(cTr);
			mergedSchema = cTr.getOtherSchema(mergedSchema);
			if (pkColumns1L.contains(columnCo1) && pkColumns2L.contains(columnCo2)) {
				//if this column is part of the PK of column 1 then we consider it part of the PK of
				//the new table that will be created inside the PATHWAY
				table3PKColsOld.add(cTr.getSchemaObject(mergedSchema));
				//		we also have to store information for twin foreign keys between the new table and
				//		the tables T1.MyDSS and T2.MyDSS
				fkSOs1.add(column1Old);
				fkSOs2.add(column2Old);
			}
		}
		//create the PK of table3 in the new model
		Construct pkConstruct = newModel.getConstruct("primary_key");
		// Same key layout as in the overlap case: name, table, then the key columns in the order
		// they were added.
		Object[] pkData = new Object[2+table3PKColsOld.size()];
		pkData[0] = tName+"_pk";
		pkData[1] = table3Old;
		int i=0;
		it = table3PKColsOld.iterator();
		while (it.hasNext()) {
			pkData[2+i] = (SchemaObject)it.next();
			i++;
		}
		Transformation pkTr = Transformation.createAddTransformation(mergedSchema,
				pkConstruct,pkData,null,null);
		System.out.println(pkTr);
		mergedSchema = pkTr.getOtherSchema(mergedSchema);
		Construct fkConstruct = newModel.getConstruct("foreign_key");
		// Unlike the overlap case, references run from each source table to the new table, so
		// fkData1 lists table1's key columns first and the new table's key columns after
		// table3Old.
		Object[] fkData1 = new Object[3+2*table3PKColsOld.size()];
		String fkName1 = table1Old.getValue()+"_"+table3Old.getValue()+"_fk";
		fkData1[0] = fkName1;
		fkData1[1] = table1Old;
		fkData1[2+table3PKColsOld.size()] = table3Old;
		for (int m=0; m<table3PKColsOld.size(); m++) {
			fkData1[2+m] = fkSOs1.get(m);
			fkData1[2+table3PKColsOld.size()+1+m] = table3PKColsOld.get(m);
		}
		Transformation fkTr1 = Transformation.createAddTransformation(mergedSchema,
				fkConstruct,fkData1,null,null);
		System.out.println(fkTr1);
		mergedSchema = fkTr1.getOtherSchema(mergedSchema);
		Object[] fkData2 = new Object[3+2*table3PKColsOld.size()];
		String fkName2 = table2Old.getValue()+"_"+table3Old.getValue()+"_fk";
		fkData2[0] = fkName2;
		fkData2[1] = table2Old;
		fkData2[2+table3PKColsOld.size()] = table3Old;
		for (int m=0; m<table3PKColsOld.size(); m++) {
			fkData2[2+m] = fkSOs2.get(m);
			fkData2[2+table3PKColsOld.size()+1+m] = table3PKColsOld.get(m);
		}
		Transformation fkTr2 = Transformation.createAddTransformation(mergedSchema,
				fkConstruct,fkData2,null,null);
		System.out.println(fkTr2);
		mergedSchema = fkTr2.getOtherSchema(mergedSchema);
	}
	
	/**
	 * Compares the current names of two original objects, each looked up through its own map.
	 */
	boolean equivalentNames(SchemaObject os1, HashMap os1New, SchemaObject os2, HashMap os2New)
	{
		SchemaObject os1N = (SchemaObject)os1New.get(os1);
		SchemaObject os2N = (SchemaObject)os2New.get(os2);
		return (os1N.getValue().equals(os2N.getValue()));
	}
	
	/**
	 * True if the current name of os equals the current name of any original object in newSet,
	 * each translated through os2New; an empty newSet gives false.
	 */
	boolean objectNameExistsIn(SchemaObject os, HashMap osNew,
			SchemaObject[] newSet, HashMap os2New)
	{
		SchemaObject osN = (SchemaObject)osNew.get(os);
		for (int i=0; i<newSet.length; i++) {
			if (osN.getValue().equals(((SchemaObject)os2New.get(newSet[i])).getValue())) {
				return true;
			}
		}
		return false;
	}
	
	//SHOULD BE GENERALIZED LATER!!!!
	private String createNewTableName(String value, Schema source, SchemaObject exception,
			Schema target, SchemaObject exception2)
	{
		// Returns value if no table in either schema has that name; otherwise it tries value1,
		// value2 and so on, always appending the counter to the unchanged base, as in Emp, Emp1,
		// Emp2. The two exception tables are left out of the check, so an object can keep the name
		// it already has.
		SchemaObject[] sourceTables = getTables(source);
		SchemaObject[] targetTables = getTables(target);
		sourceTables = removeSchemaObject(exception,sourceTables);
		targetTables = removeSchemaObject(exception2,targetTables);
		String name = value;
		int appendix = 1;
		while (nameExists(name,sourceTables) || nameExists(name,targetTables)) {
			name = value+appendix;
			appendix++;
		}
		return name;
	}

	/**
	 * Single-schema form of the same numbering; a null exception leaves every table in the check.
	 */
	private String createNewTableName(String value, Schema target, SchemaObject exception)
	{
		SchemaObject[] targetTables = getTables(target);
		targetTables = removeSchemaObject(exception,targetTables);
		String name = value;
		int appendix = 1;
		while (nameExists(name,targetTables)) {
			name = value+appendix;
			appendix++;
		}
		return name;
	}
	
	/**
	 * Same numbering scheme as createNewTableName, but checked only against the columns of the
	 * given table in each schema.
	 */
	private String createNewColumnName(String value, Schema source, SchemaObject sTable,
			SchemaObject exception, Schema target, SchemaObject tTable, SchemaObject exception2)
	{
		SchemaObject[] sourceColumns = getColumnsOfTable(source,sTable);
		SchemaObject[] targetColumns = getColumnsOfTable(target,tTable);
		sourceColumns = removeSchemaObject(exception,sourceColumns);
		targetColumns = removeSchemaObject(exception2,targetColumns);
		String name = value;
		int appendix = 1;
		while (nameExists(name,sourceColumns) || nameExists(name,targetColumns)) {
			name = value+appendix;
			appendix++;
		}
		return name;
	}

	/**
	 * Single-schema form; a null exception leaves every column of the table in the check.
	 */
	private String createNewColumnName(String value, Schema target, SchemaObject tTable,
			SchemaObject exception)
	{
		SchemaObject[] targetColumns = getColumnsOfTable(target,tTable);
		targetColumns = removeSchemaObject(exception,targetColumns);
		String name = value;
		int appendix = 1;
		while (nameExists(name,targetColumns)) {
			name = value+appendix;
			appendix++;
		}
		return name;
	}
	
	
	//this method returns the tables of a schema
	protected SchemaObject[] getTables(Schema schema)
	{
		SchemaObject[] result = null;
		// Scans all objects of the schema on each call and keeps those whose construct is named
		// table.
		SchemaObject[] allObjects = schema.getSchemaObjects();
		ArrayList tables = new ArrayList();
		for (int i=0; i<allObjects.length; i++) {
			SchemaObject allObject = (SchemaObject)allObjects[i];
			String cName = allObject.getConstruct().getName();
			if (cName.equals("table")) {
				tables.add(allObject);
			}
		}
		result = (SchemaObject[])tables.toArray(new SchemaObject[0]);
		return result;
	}
	
	//returns the columns of a table contained in a schema
	protected SchemaObject[] getColumnsOfTable(Schema schema, SchemaObject table)
	{
		SchemaObject[] result = null;
		SchemaObject[] allObjects = schema.getSchemaObjects();
		ArrayList columns = new ArrayList();
		for (int i=0; i<allObjects.length; i++) {
			SchemaObject allObject = (SchemaObject)allObjects[i];
			String cName = allObject.getConstruct().getName();
			// A column's scheme definition holds its table at position 0.
			if (cName.equals("column") && allObject.getSchemeDefinition()[0].equals(table)) {
				columns.add(allObject);
			}
		}
		result = (SchemaObject[])columns.toArray(new SchemaObject[0]);
		return result;
	}
	
	/**
	 * Uses identity comparison, so only that exact object is removed; a null os removes no
	 * non-null element.
	 */
	protected SchemaObject[] removeSchemaObject(SchemaObject os, SchemaObject[] sources)
	{
		SchemaObject[] result;
		ArrayList remaining = new ArrayList();
		for (int j=0; j<sources.length; j++) {
			if (sources[j] != os) {
				remaining.add(sources[j]);
			}
		}
		result = (SchemaObject[])remaining.toArray(new SchemaObject[0]);
		return result;
	}
	
	/**
	 * Checks the current versions held as map values, not the original keys.
	 */
	private boolean nameExists(String name, HashMap objects)
	{
		Iterator it = objects.values().iterator();
		boolean exists = false;
		while (it.hasNext()) {
			SchemaObject nextSO =(SchemaObject)it.next();
			if (nextSO.getValue().equals(name)) {
				exists = true;
				break;
			}
		}
		return exists;
	}
	
	private boolean nameExists(String name, SchemaObject[] objects)
	{
		boolean exists = false;
		for (int i=0; i<objects.length; i++) {
			if (objects[i].getValue().equals(name)) {
				exists = true;
				break;
			}
		}
		return exists;
	}
	
	/**
	 * Translates the original tables and column pairs into their counterparts in source, through
	 * the current-version maps and scheme name lookups. Each pair is reversed so that the table2
	 * column comes first, which makes the foreign key run from table2Old to tableOld.
	 */
	private Transformation createAddFKTransformation(Schema source,
			SchemaObject tableOld, SchemaObject table2Old,
			SchemaElementPair[] cols, HashMap tables1, HashMap tables2, HashMap columns1,
			HashMap columns2) throws IntegratorException, IntegrityException
	{
		//create foreign key on superset columns
				SchemaObject table2New = (SchemaObject)tables2.get(table2Old);
				SchemaObject tableNew = (SchemaObject)tables1.get(tableOld);
				System.out.println(table2New);
				System.out.println(tableNew);
				Transformation tr = null;
				try {
					table2New = source.getSchemaObject(table2New.getSchemeNamesString());
					tableNew = source.getSchemaObject(tableNew.getSchemeNamesString());
				}
				catch(NotFoundException ex) {
					throw new IntegratorException(ex);
				}
				SchemaElementPair[] cols2 = new SchemaElementPair[cols.length];
				for (int i=0; i<cols2.length; i++) {
					SchemaElementPair col = cols[i];
					SchemaObject col1Old = col.getFirstElement().getSchemaObject();
					SchemaObject col2Old = col.getSecondElement().getSchemaObject();
					SchemaObject col2New = (SchemaObject)columns2.get(col2Old);
					SchemaObject col1New = (SchemaObject)columns1.get(col1Old);
					SchemaObject col2New2 = null;
					SchemaObject col1New2 = null;
					try {
						col2New = source.getSchemaObject(col2New.getSchemeNamesString());
						col2New2 = col2New;
						col1New = source.getSchemaObject(col1New.getSchemeNamesString());
						col1New2 = col1New;
					}
					catch(NotFoundException ex) {
						throw new IntegratorException(ex);
					}
					SchemaElement col2NewEl = SchemaElement.getElement(col2New2,false);
					SchemaElement col1NewEl = SchemaElement.getElement(col1New2,false);
					cols2[i] = new SchemaElementPair(col2NewEl,col1NewEl);
				}
				tr = createAddFKTransformation(source,table2New,tableNew,cols2);
				return tr;
	}
	
	/**
	 * Builds a foreign key named table2_table1_fk from the first column of each pair in table2 to
	 * the second in table1. The model is the one both tables share if they agree, else the wrapper
	 * factory's. The transformation is returned without being applied to any field.
	 */
	private Transformation createAddFKTransformation(Schema source,
			SchemaObject table2, SchemaObject table1,
			SchemaElementPair[] cols) throws IntegratorException, IntegrityException
	{
Model newModel = sqlWF.getAutoMedModel();
System.out.println("SO SubTable: "+table2+" Model: "+table2.getConstruct().getModel()+" ModelName: "+table2.getConstruct().getModel().getName());
System.out.println("SO SuperTable: "+table1+" Model: "+table1.getConstruct().getModel()+" ModelName: "+table1.getConstruct().getModel().getName());
if (table2.getConstruct().getModel() == table1.getConstruct().getModel()) {
	newModel = table2.getConstruct().getModel();
}
Construct fkConstruct;
try {
	fkConstruct = newModel.getConstruct("foreign_key");
}
catch(NotFoundException ex) {
	throw new IntegratorException(ex);
}
String fkName = table2.getValue()+"_"+table1.getValue()+"_fk";
// With one column pair the layout is: index 0 the name, 1 table2, 2 its column, 3 table1, 4 its
// column.
Object[] fkData = new Object[3+2*cols.length];
fkData[0] = fkName;
fkData[1] = table2;
fkData[2+cols.length] = table1;
for (int j=0; j<cols.length; j++) {
	fkData[2+j] = cols[j].getFirstElement().getSchemaObject();
	fkData[2+cols.length+1+j] = cols[j].getSecondElement().getSchemaObject();
}
Transformation fkTr = null;
try {
	fkTr = Transformation.createAddTransformation(source,
			fkConstruct,fkData,null,null);
}
catch (TypeMismatchException ex) {
	throw new IntegratorException(ex);
}
System.out.println(fkTr);
return fkTr;
}
	
	/**
	 * Renames srcEntity to the current name of tgtEntity by rewriting position 0 of its
	 * definition.
	 */
	private Transformation createRenameTableTransformation(Schema source, SchemaObject srcEntity, HashMap srcTables, SchemaObject tgtEntity, HashMap tgtTables) throws IntegratorException, IntegrityException
	{
		return createRenameTransformation(source, srcEntity, srcTables, ((SchemaObject)tgtTables.get(tgtEntity)).getValue(),0);
	}
	
	/**
	 * Primary-key definitions also keep their name at position 0, as in the key data built above;
	 * srcTables must be the map that indexes srcEntity.
	 */
	private Transformation createRenamePKTransformation(Schema source, SchemaObject srcEntity, HashMap srcTables, SchemaObject tgtEntity, HashMap tgtTables) throws IntegratorException, IntegrityException
	{
		return createRenameTransformation(source, srcEntity, srcTables, ((SchemaObject)tgtTables.get(tgtEntity)).getValue(),0);
	}
	
	/**
	 * Looks up the current version of an original object and writes the new name at position
	 * noInPath of its definition: 0 for tables and keys, 1 for columns, whose position 0 holds the
	 * table. That definition is then handed to the transformation.
	 */
	private Transformation createRenameTransformation(Schema source, SchemaObject entity, HashMap tables, String name, int noInPath) throws IntegratorException, IntegrityException
	{
		SchemaObject tableNew = (SchemaObject)tables.get(entity);
		Object[] newDef = tableNew.getSchemeDefinition();
		newDef[noInPath] = name;
		return createRenameTransformation(source,tableNew,newDef);
	}
	
	private Transformation createRenameTransformation(Schema source, SchemaObject scObject, Object[] schemeDef) throws IntegratorException, IntegrityException
	{
		Transformation tr = null;
		try {
			tr = Transformation.createRenameTransformation(source,scObject,schemeDef);
		}
		catch(TypeMismatchException ex) {
			throw new IntegratorException(ex);
		}
		// The renamed object itself is replaced first. Then the definitions before and after the
		// rename are walked in parallel, and every map value equal to an old schema object
		// component is replaced by the component at the same position, keeping the
		// original-to-current maps in step.
		Schema target = tr.getOtherSchema(source);
		Object[] components2 = null;
		Object[] components1 = null;
		SchemaObject oldSO = null;
		SchemaObject newSO = null;
		try {
			oldSO = tr.getSchemaObject(source);
			newSO = tr.getSchemaObject(target);
			components2 = oldSO.getSchemeDefinition();
			components1 = newSO.getSchemeDefinition();
		}
		catch(NotFoundException ex) {
			throw new IntegratorException(ex);
		}
		// The renamed object itself is swapped in every map before its components are.
		replaceObject(oldSO,newSO);
		for (int i=0; i<components2.length; i++) {
			if (components2[i] instanceof SchemaObject && components1[i] instanceof SchemaObject) {
				replaceObject((SchemaObject)components2[i],(SchemaObject)components1[i]);
			}
		}
		System.out.println(tr);
		return tr;
	}
	
	/**
	 * Updates the table, column and key maps of both schemas, since the object may be referenced
	 * from either side; foreign-key maps are not included.
	 */
	private void replaceObject(SchemaObject scObject, SchemaObject newSC)
	{
		replaceObject(scObject,newSC,tables1,tables2);
		replaceObject(scObject,newSC,columns1,columns2);
		replaceObject(scObject,newSC,pks1,pks2);
	}
	
	/**
	 * Every entry whose value equals cObject is pointed at nCObject, in both maps. Replacing the
	 * value of an existing key during keySet iteration leaves the map's structure unchanged, so
	 * the iteration is undisturbed. containsValue skips the scan when nothing matches.
	 */
	private void replaceObject(SchemaObject cObject, SchemaObject nCObject, HashMap orig, HashMap equiv)
	{
		if (orig.containsValue(cObject)) {
			Iterator sCs = orig.keySet().iterator();
			while (sCs.hasNext()) {
				SchemaObject otherObject = (SchemaObject)sCs.next();
				if (((SchemaObject)orig.get(otherObject)).equals(cObject)) {
					orig.put(otherObject,nCObject);
				}
			}
		}
		if (equiv.containsValue(cObject)) {
			Iterator sCs = equiv.keySet().iterator();
			while (sCs.hasNext()) {
				SchemaObject otherObject = (SchemaObject)sCs.next();
				if (((SchemaObject)equiv.get(otherObject)).equals(cObject)) {
					equiv.put(otherObject,nCObject);
				}
			}
		}
	}
	
	
	/**
	 * Keeps only pairs whose two objects are both tables and drops repeats by equals. The list
	 * elements must be SchemaElementPairRelationship instances, and they are returned in a
	 * SchemaElementPair array.
	 */
	protected SchemaElementPair[] getRelatedTables(ArrayList pairs)
	{
		ArrayList eqTables = new ArrayList();
		Iterator it = pairs.iterator();
		while (it.hasNext()) {
			SchemaElementPairRelationship relationship = (SchemaElementPairRelationship)it.next();
			SchemaElement first = relationship.getFirstElement();
			SchemaElement second = relationship.getSecondElement();
			SchemaObject firstSC = first.getSchemaObject();
			SchemaObject secondSC = second.getSchemaObject();
			if (firstSC.getConstruct().getName().equals("table") &&
				secondSC.getConstruct().getName().equals("table") &&
				!eqTables.contains(relationship)) {
					eqTables.add(relationship);
			}
		}
		return (SchemaElementPair[])eqTables.toArray(new SchemaElementPair[0]);
	}
	
	/**
	 * Translates an original table to its current version; null if the table is not a key of the
	 * map.
	 */
	private SchemaObject getNewTable(SchemaObject tableOld, HashMap tables)
	{
		return (SchemaObject)tables.get(tableOld);
	}
	
	private SchemaObject getNewPK(SchemaObject pkOld, HashMap pks)
	{
		return (SchemaObject)pks.get(pkOld);
	}
	
	private SchemaObject getNewColumn(SchemaObject colOld, HashMap columns)
	{
		return (SchemaObject)columns.get(colOld);
	}
	
	/**
	 * Element-wise translation; the result keeps the length and order of the input.
	 */
	private SchemaObject[] getNewColumns(SchemaObject[] columnsOld, HashMap columns)
	{
		SchemaObject[] result = new SchemaObject[columnsOld.length];
		for (int i=0; i<columnsOld.length; i++) {
			result[i] = getNewColumn(columnsOld[i],columns);
		}
		return result;
	}
	
	/**
	 * Scans the original keys for one whose definition names tableOld at position 1. The first hit
	 * in the map's iteration order wins, and null means the table has no key.
	 */
	private SchemaObject getOldTablePK(SchemaObject tableOld, HashMap pks)
	{
		SchemaObject result = null;
		Iterator pkIOs = pks.keySet().iterator();
		while (pkIOs.hasNext()) {
			SchemaObject pkOld = (SchemaObject)pkIOs.next();
			Object[] components = pkOld.getSchemeDefinition();
			if (components[1].equals(tableOld)) {
				result = pkOld;
				break;
			}
		}
		return result;
	}
	
	private SchemaObject getNewTablePK(SchemaObject tableOld, HashMap pks)
	{
		SchemaObject result = null;
		SchemaObject pkOld = getOldTablePK(tableOld,pks);
		if (pkOld==null) {
			return null;
		}
		//such a PK exists!
		result = getNewPK(pkOld,pks);
		return result;
	}
	
	/**
	 * Collects originals whose definition has tableOld at position 0; the order follows the map's
	 * iteration, not the schema.
	 */
	private SchemaObject[] getOldTableColumns(SchemaObject tableOld, HashMap columns)
	{
		SchemaObject[] result;
		ArrayList cs = new ArrayList();
		Iterator it = columns.keySet().iterator();
		while (it.hasNext()) {
			SchemaObject colOld = (SchemaObject)it.next();
			Object[] components = colOld.getSchemeDefinition();
			if (components[0].equals(tableOld)) {
				cs.add(colOld);
			}
		}
		result = (SchemaObject[])cs.toArray(new SchemaObject[0]);
		return result;
	}
	
	/**
	 * Current versions of a table's columns, in the order getOldTableColumns returns them.
	 */
	private SchemaObject[] getNewTableColumns(SchemaObject tableOld, HashMap columns)
	{
		SchemaObject[] result;
		SchemaObject[] columnsToUpdate = getOldTableColumns(tableOld,columns);
		result = getNewColumns(columnsToUpdate,columns);
		return result;
	}
	
	/**
	 * Key columns are the definition entries from position 2 on, so [name, table, c1, c2] yields
	 * c1 and c2 as stored in the original key. Returns null, not an empty array, when the table
	 * has no key.
	 */
	private SchemaObject[] getOldTableColumnsOfPK(SchemaObject tableOld, HashMap pks)
	{
		SchemaObject[] result;
		SchemaObject pkOld = getOldTablePK(tableOld,pks);
		if (pkOld==null) {
			return null;
		}
		Object[] components = pkOld.getSchemeDefinition();
		ArrayList pkCs = new ArrayList();
		for (int i=2; i<components.length; i++) {
			pkCs.add(components[i]);
		}
		result = (SchemaObject[])pkCs.toArray(new SchemaObject[0]);
		return result;
	}
	
	/**
	 * Null is passed on when there is no key; otherwise each key column is translated through the
	 * column map.
	 */
	private SchemaObject[] getNewTableColumnsOfPK(SchemaObject tableOld, HashMap pks, HashMap columns)
	{
		SchemaObject[] result;
		SchemaObject[] pkCsOld = getOldTableColumnsOfPK(tableOld,pks);
		if (pkCsOld==null) {
			return null;
		}
		result = getNewColumns(pkCsOld,columns);
		return result;
	}
}
