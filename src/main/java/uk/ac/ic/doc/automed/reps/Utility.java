package uk.ac.ic.doc.automed.reps;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.DSR;
import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.MDR;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.STR;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.wrappers.HDMWrapperFactory;

/**
 * Static helpers that read fixed positions in a SchemaObject's scheme to reach related objects,
 * after first checking which construct the object belongs to.
 */
public class Utility {

	// Static attributes

	private static String erModelName = "erOld";	
	/**
	 * The type checks below compare construct CIDs with the constructs looked up by these names in
	 * the named models.
	 */
	private static String entityConstructName = "entityOld";
	private static String attributeConstructName = "attributeOld";
	private static String relationshipConstructName = "relationshipOld";
	private static String generalizationConstructName = "generalisationOld";
	private static String relationalModelName = "sql92";
	private static String tableConstructName = "table";
	private static String fieldConstructName = "field";
	private static String primaryKeyConstructName = "primary_key";
	private static String foreignKeyConstructName = "foreign_key";
	private static String indexConstructName = "index";

	//    Static methods

	/**
	 * <P><CODE>[getSpecialConstructs]</CODE> Returns all the SchemaObjects(schemeObjs[3]...[n]) that have been associated with a SchemaObject,
	 * provided by its id, that represents a generalisation in the erModel</P>
	 *@param SchemaObject A SchemaObject 
	 *@return    An array of SchemaObjects
	 */

	public static SchemaObject[] getSpecialConstructs(SchemaObject schObj) throws AutoRepException,NotFoundException
	{
		Scheme[] schemeObjs= schObj.getSchemeObjects();
		Construct construct= schObj.getConstruct();
		ConstructScheme[] constructSchemes= construct.getScheme();
		Model erModel= Model.getModel(erModelName);
		// Only objects whose construct has the same CID as the generalisation construct are
		// accepted.
		Construct generalisationConstruct= erModel.getConstruct(generalizationConstructName);
		//Check if this is a generalisation
		if (construct.getCID()!=generalisationConstruct.getCID())
			throw new AutoRepException("This SchemaObject isn't a ER-Generalisation (obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");
		//Consistency tests
		if (schemeObjs==null)
			throw new AutoRepException("Invalid SchemaObject (obid: "+schObj.getOBID()+"). No scheme");
		if (constructSchemes==null)
			throw new AutoRepException("Invalid SchemaObject's Construct (cid: "+construct.getCID()+"). No ConstructScheme.");

		try
		{
			//Store all sub-tables
			SchemaObject[] subconstructs= new SchemaObject[schemeObjs.length-3];
			for (int j=0; j<subconstructs.length; j++)
				subconstructs[j]= schemeObjs[j+3].getRefSchemaObject();
			return subconstructs;
		}
		catch (IndexOutOfBoundsException ioode)
		{
			throw new AutoRepException("This SchemaObject isn't a ER-Generalisation (obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");
		}
	}

	/**
	 * <P><CODE>[getGeneralConstruct]</CODE> Returns the primary table (schemeObjs[2]) that has been associated with a SchemaObject
	 * that represents a generalisation in the erModel</P>
	 *@param SchemaObject An association SchemaObject 
	 *@return  A primary table
	 */

	public static SchemaObject getGeneralConstruct(SchemaObject schObj) throws AutoRepException,NotFoundException
	{
		Scheme[] schemeObjs= schObj.getSchemeObjects();
		Construct construct= schObj.getConstruct();
		ConstructScheme[] constructSchemes= construct.getScheme();
		Model erModel= Model.getModel(erModelName);
		Construct generalisationConstruct= erModel.getConstruct(generalizationConstructName);
		//Check if this is a generalisation
		if (construct.getCID()!=generalisationConstruct.getCID())
			throw new AutoRepException("This SchemaObject isn't a ER-Generalisation (obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");

		//Consistency tests
		if (schemeObjs==null)
			throw new AutoRepException("Invalid SchemaObject (obid: "+schObj.getOBID()+"). No scheme");
		if (constructSchemes==null)
			throw new AutoRepException("Invalid SchemaObject's Construct (cid: "+construct.getCID()+"). No ConstructScheme.");

		try
		{
			//Get schemeObjs[2]
			SchemaObject generalConstruct=schemeObjs[2].getRefSchemaObject();
			return generalConstruct;
		}
		catch (IndexOutOfBoundsException ioode)
		{
			// A scheme with fewer than 3 entries surfaces here as NotFoundException, not as the
			// AutoRepException used by the type check above.
			throw new NotFoundException("This SchemaObject isn't a ER-Generalisation (obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");
		}
	}

	/**
	 * <P><CODE>[getReferencedConstructs]</CODE> Returns the primary construct (schemeObjs[0]) that has been associated with a SchemaObject
	 * that represents a LINK object, and the other arguments in its scheme</P>
	 *@param SchemaObject A LINK SchemaObject 
	 *@return  The array of the primary construct plus the referenced argument
	 */

	public static SchemaObject[] getReferencedConstructs(SchemaObject schObj) 
	{
		Scheme[] schemeObjs= schObj.getSchemeObjects();
		Construct construct= schObj.getConstruct();
		ConstructScheme[] constructSchemes= construct.getScheme();
		//Check if this is a LINK object else throw InconsistentException
		if (construct.getConstructClass()!=3)
			throw new InconsistentException("This SchemaObject isn't a LINK object (obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");
		//Consistency tests
		if (schemeObjs==null)
			throw new InconsistentException("Invalid SchemaObject (obid: "+schObj.getOBID()+"). No scheme");
		if (constructSchemes==null)
			throw new InconsistentException("Invalid SchemaObject's Construct (cid: "+construct.getCID()+"). No ConstructScheme.");

		// Results keep scheme order, with one entry for each accepted scheme argument.
		ArrayList tmp= new ArrayList();
		for (int i=0; i<constructSchemes.length; i++)
		{
			if (constructSchemes[i].getSchemeType()==2)
			{
				int upper, j=i;
				boolean star= false;
				if (constructSchemes[i].getUpper()<constructSchemes[i].getLower())
				{
					star= true;
					upper=1;
				}
				else
					upper=constructSchemes[i].getUpper();
				// The scan starts at j=i, so entry i of the object's scheme lines up with
				// construct scheme item i. When upper<lower the item is unbounded: the range
				// starts with one slot and grows by one each time a further entry exists. Example:
				// i=1, unbounded, 4 entries: j runs 1, 2, 3 and stops, because the range is only
				// extended while j is below length-1.
				for (; j<upper+i; j++)
				{
					try
					{
						// Reaching the end of the entries inside the mandatory count is reported
						// as insufficient arguments. Reaching it beyond that count makes the array
						// access fail, and the catch below reports that.
						if (j==schemeObjs.length && j < constructSchemes[i].getLower()+i)
							throw new InconsistentException("Invalid SchemaObject. Insufficient scheme arguments.");
						SchemaObject otherSchObject= schemeObjs[j].getRefSchemaObject();
						int clas= otherSchObject.getConstruct().getConstructClass();
						// Only class 1 objects are collected. Any other class within the first
						// lower slots is an error; past those slots it ends this scheme item
						// early.
						if (clas==1)
						tmp.add(otherSchObject);
						else if (j < constructSchemes[i].getLower()+i)
							throw new InconsistentException("Invalid SchemaObject. Incorrect scheme arguments.");
						else
							break;
						if (star &&j< schemeObjs.length-1)
							upper++; //Extend scheme
					}
					catch (IndexOutOfBoundsException ioode)
					{
						throw new InconsistentException("This SchemaObject isn't a LINK object (obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");
					}
				}
			}
		}
		return (SchemaObject[]) tmp.toArray(new SchemaObject[0]);
	}

	/**
	 * <P><CODE>[getReferencedObjects]</CODE> Returns the primary construct (schemeObjs[0]) that has been associated with a SchemaObject
	 * that represents a LINK object, and the other arguments in its scheme</P>
	 *@param SchemaObject A LINK SchemaObject 
	 *@return  The array of the primary construct plus the referenced argument
	 */


	public static SchemaObject[] getReferencedObjects(SchemaObject schObj) throws NotFoundException
	{
		Scheme[] schemeObjs= schObj.getSchemeObjects();
		Construct construct= schObj.getConstruct();
		// Unlike the other helpers, this one does not check the construct class, so any object
		// with a scheme is walked.
		ConstructScheme[] constructSchemes= construct.getScheme();
		// Consistency tests
		if (schemeObjs==null)
			throw new NotFoundException("Invalid SchemaObject (obid: "+schObj.getOBID()+"). No scheme");
		if (constructSchemes==null)
			throw new NotFoundException("Invalid SchemaObject's Construct (cid: "+construct.getCID()+"). No ConstructScheme.");
		ArrayList tmp= new ArrayList();
		for (int i=0; i<constructSchemes.length; i++)
		{
			if (constructSchemes[i].getSchemeType()==2)
			{
				int upper, j=i;
				boolean star= false;
				if (constructSchemes[i].getUpper()<constructSchemes[i].getLower())
				{
					star= true;
					upper=1;
				}
				else
					upper=constructSchemes[i].getUpper();
				// This is the same multiplicity walk as in getReferencedConstructs, but every
				// referenced object is added whatever its class, and a class never ends the item
				// early. Each pair of OBIDs is printed to standard output.
				for (; j<upper+i; j++)
				{
					try
					{
						if (j==schemeObjs.length && j < constructSchemes[i].getLower()+i)
							throw new NotFoundException("Invalid SchemaObject. Insufficient scheme arguments.");
						SchemaObject otherSchObject= schemeObjs[j].getRefSchemaObject();
						int clas= otherSchObject.getConstruct().getConstructClass();
						System.out.println("PK:"+schObj.getOBID()+" obid:"+otherSchObject.getOBID());
						tmp.add(otherSchObject);
						if (star &&j< schemeObjs.length-1)
							upper++; //Extend scheme
					}
					catch (IndexOutOfBoundsException ioode)
					{
						throw new NotFoundException("Index Out of bounds exception, when checking scheme(obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");
					}
				}
			}
		}

		return (SchemaObject[]) tmp.toArray(new SchemaObject[0]);

	}


	/**
	 * <P><CODE>[getReferencedConstruct]</CODE> Returns the primary construct (schemeObjs[0]) that has been associated with a SchemaObject
	 * and the other arguments in its scheme</P>
	 *@param SchemaObject A SchemaObject which represents a LINK-NODAL Construct
	 *@return  The first referenced argument of the scheme
	 */

	public static SchemaObject getReferencedConstruct(SchemaObject schObj) throws AutoRepException
	{
		Scheme[] schemeObjs= schObj.getSchemeObjects();
		Construct construct= schObj.getConstruct();
		ConstructScheme[] constructSchemes= construct.getScheme();
		SchemaObject referencedConstruct=null;
		//Check if this is a LINK-NODAL
		if (construct.getConstructClass()!=2)
			throw new AutoRepException("This SchemaObject isn't a LINK-NODAL object (obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");
		//Consistency tests
		if (schemeObjs==null)
			throw new AutoRepException("Invalid SchemaObject (obid: "+schObj.getOBID()+"). No scheme");
		if (constructSchemes==null)
			throw new AutoRepException("Invalid SchemaObject's Construct (cid: "+construct.getCID()+"). No ConstructScheme.");

		// Index i of the construct scheme is reused as the index into the object's scheme. Only
		// the first item of scheme type 2 is read, and if there is none the result stays null.
		for (int i=0; i<constructSchemes.length; i++)
		{
			if (constructSchemes[i].getSchemeType()==2)
			{
				try
				{
					referencedConstruct= schemeObjs[i].getRefSchemaObject();
					break;
				}
				catch (IndexOutOfBoundsException ioode)
				{
					throw new AutoRepException("This SchemaObject isn't a LINK-NODAL object (obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");
				}
			}
		}
		return referencedConstruct;
	}

	/**
	 * <P><CODE>[getReferencedTable]</CODE> Returns the primary-key construct (schemeObjs[0]) that has been associated with a SchemaObject
	 * and the referenced table</P>
	 *@param SchemaObject A SchemaObject which represents a primary-key
	 *@return  The referenced construct (schemeObjs[1])
	 */

	public static SchemaObject getReferencedTable(SchemaObject schObj) throws AutoRepException,NotFoundException
	{
		Scheme[] schemeObjs= schObj.getSchemeObjects();
		Construct construct= schObj.getConstruct();
		SchemaObject referencedConstruct=null;
		Model erModel= Model.getModel(relationalModelName);
		Construct tableConstruct= erModel.getConstruct(tableConstructName);
		Construct fieldConstruct= erModel.getConstruct(fieldConstructName);
		Construct primaryKeyConstruct= erModel.getConstruct(primaryKeyConstructName);
		Construct foreignKeyConstruct= erModel.getConstruct(foreignKeyConstructName);
		//Check if this is a primary-key
		if (construct.getCID()!=primaryKeyConstruct.getCID())
			throw new AutoRepException("This SchemaObject isn't a primary-key (obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");
		//Consistency tests
		if (schemeObjs==null)
			throw new AutoRepException("Invalid SchemaObject (obid: "+schObj.getOBID()+"). No scheme");

		try
		{
			//Get schemeObjs[1]
			referencedConstruct= schemeObjs[1].getRefSchemaObject();
			return referencedConstruct;
		}
		catch (IndexOutOfBoundsException ioode)
		{
			throw new AutoRepException("This SchemaObject isn't a primary-key (obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");
		}
	}


	/**
	 * <P><CODE>[getReferencedField]</CODE> Returns the primary-key construct (schemeObjs[0]) that has been associated with a SchemaObject
	 * and the field used to explicitly name it (for the creation of the XML version)</P>
	 *@param SchemaObject A SchemaObject which represents a primary-key
	 *@return  The referenced construct (schemeObjs[2])
	 */

	public static SchemaObject getReferencedField(SchemaObject schObj) throws AutoRepException, NotFoundException
	{
		Scheme[] schemeObjs= schObj.getSchemeObjects();
		Construct construct= schObj.getConstruct();
		SchemaObject referencedConstruct=null;
		Model erModel= Model.getModel(relationalModelName);
		Construct tableConstruct= erModel.getConstruct(tableConstructName);
		Construct fieldConstruct= erModel.getConstruct(fieldConstructName);
		Construct primaryKeyConstruct= erModel.getConstruct(primaryKeyConstructName);
		Construct foreignKeyConstruct= erModel.getConstruct(foreignKeyConstructName);
		//Check if this is a primary-key
		if (construct.getCID()!=primaryKeyConstruct.getCID())
			throw new AutoRepException("This SchemaObject isn't a primary-key (obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");
		//Consistency tests
		if (schemeObjs==null)
			throw new AutoRepException("Invalid SchemaObject (obid: "+schObj.getOBID()+"). No scheme");

		try
		{
			//Get schemeObjs[2]
			referencedConstruct= schemeObjs[2].getRefSchemaObject();
			return referencedConstruct;
		}
		catch (IndexOutOfBoundsException ioode)
		{
			throw new AutoRepException("This SchemaObject isn't a primary-key (obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");
		}
	}
	

	/**
	 * <P><CODE>[getTableWithForeignKey]</CODE> Returns the foreign-key (schemeObjs[0]) referred by a SchemaObject and its
	 * table</P>
	 *@param SchemaObject A SchemaObject
	 *@return    SchemaObject A SchemaObject
	 *
	 */

	public static SchemaObject getTableWithForeignKey(SchemaObject schObj) throws AutoRepException,NotFoundException
	{
		Scheme[] schemeObjs= schObj.getSchemeObjects();
		Construct construct= schObj.getConstruct();
		SchemaObject tableObj=null;
		//Get relational model and foreign-key-construct
		Model sqlModel= Model.getModel(relationalModelName);
		Construct tableConstruct= sqlModel.getConstruct(tableConstructName);
		Construct fieldConstruct= sqlModel.getConstruct(fieldConstructName);
		Construct primarykeyConstruct= sqlModel.getConstruct(primaryKeyConstructName);
		Construct foreignkeyConstruct= sqlModel.getConstruct(foreignKeyConstructName);
		//Check if this is a foreign-key
		if (construct.getCID()!=foreignkeyConstruct.getCID())
			throw new AutoRepException("This SchemaObject isn't a foreign-key (obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");
		//Consistency tests
		if (schemeObjs==null)
			throw new AutoRepException("Invalid SchemaObject (obid: "+schObj.getOBID()+"). No scheme");

		try
		{
			//Try to get schemeObjs[1]
			tableObj= schemeObjs[1].getRefSchemaObject();
			return tableObj;
		}
		catch (IndexOutOfBoundsException ioode) 
		{
			throw new AutoRepException("This SchemaObject isn't a foreign-key (obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");
		}
	}

	/**
	 * <P><CODE>[getTableForeignKeyPoints]</CODE> returns the primary key pointed by a foreign key</P>
	 *@param SchemaObject foreign-key SchemaObject
	 *@return  a field from the foreign-key-points table
	 */

	public static SchemaObject getTableForeignKeyPoints(SchemaObject schObj) throws AutoRepException, NotFoundException
	{
		Scheme[] schemeObjs= schObj.getSchemeObjects();
		Construct construct= schObj.getConstruct();
		SchemaObject tableObj=null;
		//Get relational model and foreign-key-construct
		Model sqlModel= Model.getModel(relationalModelName);
		Construct tableConstruct= sqlModel.getConstruct(tableConstructName);
		Construct fieldConstruct= sqlModel.getConstruct(fieldConstructName);
		Construct primarykeyConstruct= sqlModel.getConstruct(primaryKeyConstructName);
		Construct foreignkeyConstruct= sqlModel.getConstruct(foreignKeyConstructName);
		//Check if this is a foreign-key
		if (construct.getCID()!=foreignkeyConstruct.getCID())
			throw new AutoRepException("This SchemaObject isn't a foreign-key (obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");
		//Consistency tests
		if (schemeObjs==null)
			throw new AutoRepException("Invalid SchemaObject (obid: "+schObj.getOBID()+"). No scheme");

		try
		{
			//Try to get schemeObjs[3]
			tableObj= schemeObjs[3].getRefSchemaObject();
			return tableObj;
		}
		catch (IndexOutOfBoundsException ioode) 
		{
			throw new AutoRepException("This SchemaObject isn't a foreign-key (obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");
		}
	}

	/**
	 * <P><CODE>[isPrimaryKeyForeignKey]</CODE> Returns true if a SchemaObject represents a foreign-key part of a primary-key</P>
	 *@param SchemaObject A SchemaObject
	 *@return  boolean
	 */
	

	public static boolean isPrimaryKeyForeignKey(Schema schema, SchemaObject schObj) throws AutoRepException, NotFoundException
	{
		Scheme[] schemeObjs= schObj.getSchemeObjects();
		Construct construct= schObj.getConstruct();
		//Get relational model and foreign-key-construct
		Model sqlModel= Model.getModel(relationalModelName);
		Construct tableConstruct= sqlModel.getConstruct(tableConstructName);
		Construct fieldConstruct= sqlModel.getConstruct(fieldConstructName);
		Construct primarykeyConstruct= sqlModel.getConstruct(primaryKeyConstructName);
		Construct foreignkeyConstruct= sqlModel.getConstruct(foreignKeyConstructName);
		//Check if this is a foreign-key
		if (construct.getCID()!=foreignkeyConstruct.getCID())
			throw new AutoRepException("This SchemaObject isn't a foreign-key (obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");
		//Consistency tests
		if (schemeObjs==null)
			throw new AutoRepException("Invalid SchemaObject (obid: "+schObj.getOBID()+"). No scheme");

		SchemaObject foreignKeyTable=null;
		SchemaObject foreingKeyTablePK=null;
		try
		{
			//Try to get (1) the referred table and (2) the foreign key field
			foreignKeyTable= schemeObjs[1].getRefSchemaObject();
			foreingKeyTablePK=schemeObjs[2].getRefSchemaObject();
		}
		catch (IndexOutOfBoundsException ioode) 
		{
			throw new AutoRepException("This SchemaObject isn't a foreign-key (obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");
		}
		//Get the primary key of the foreign table
		SchemaObject foreignKeyTablePrimaryKey = getPrimaryKeyOfTable(schema, foreignKeyTable);
		//Get the field used the create the primary key
		Scheme[] primaryKeySchemeObjs= foreignKeyTablePrimaryKey.getSchemeObjects();
		SchemaObject foreignKeyField=null;
		try
		{
			//Try to get the first primary key field
			foreignKeyField= primaryKeySchemeObjs[2].getRefSchemaObject();
		}
		catch (IndexOutOfBoundsException ioode) 
		{
			throw new AutoRepException("the SchemaObject isn't a primary-key (obid: "+foreignKeyTablePrimaryKey.getOBID()+")");
		}
		//Check if the foreign key field is the primary key field
		if (foreingKeyTablePK.getOBID()==foreignKeyField.getOBID())
			return true;
		else
			return false;
	}

	/**
	 * <P><CODE>[getPrimaryKeyOfTable]</CODE> returns the primary key part of a table</P>
	 *@param table SchemaObject
	 *@return  primary-key SchemaObject
	 *
	 */

	public static SchemaObject getPrimaryKeyOfTable(Schema schema, SchemaObject schObj) throws NotFoundException, AutoRepException
	{
		Construct construct= schObj.getConstruct();
		//Get relational model and its constructs
		Model sqlModel= Model.getModel(relationalModelName);
		Construct tableConstruct= sqlModel.getConstruct(tableConstructName);
		Construct fieldConstruct= sqlModel.getConstruct(fieldConstructName);
		Construct primarykeyConstruct= sqlModel.getConstruct(primaryKeyConstructName);
		Construct foreignkeyConstruct= sqlModel.getConstruct(foreignKeyConstructName);
		//Check if this is a table
		if (construct.getCID()!=tableConstruct.getCID())
			throw new NotFoundException("This SchemaObject isn't a table (obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");

		SchemaObject primarykey=null;
		//Get referring objects and its primary-key          
		SchemaObject[] referringObjs=getReferringObjects(schema, schObj);
		for (int i=0; i<referringObjs.length; i++)
		{
			//Check if this is the primary key
			if (referringObjs[i].getConstruct().getCID()==primarykeyConstruct.getCID())
			{
				primarykey=referringObjs[i];
				break;
			}
		}
		if (primarykey==null)
			throw new AutoRepException("Table hasn't a primary key! (obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");
		return primarykey;
	}
	
	/**
	 * <P><CODE>[getConstraintReferencedConstructs]</CODE> Returns an array of Constructs associated with a CONSTRAINT</P>
	 *@param SchemaObject A CONSTRAINT SchemaObject 
	 *@return  The array of the referenced NODAL, LINK and LINK-NODAL objects
	 */
	
	public static SchemaObject[] getConstraintReferencedConstructs(SchemaObject schObj) throws AutoRepException, NotFoundException
	{
		Scheme[] schemeObjs= schObj.getSchemeObjects();
		Construct construct= schObj.getConstruct();
		ConstructScheme[] constructSchemes= construct.getScheme();
		//Check if this is a CONSTRAINT
		if (construct.getConstructClass()!=4)
			throw new AutoRepException("This SchemaObject isn't a CONSTRAINT (obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");
		//Consistency tests
		if (schemeObjs==null)
			throw new AutoRepException("Invalid SchemaObject (obid: "+schObj.getOBID()+"). No scheme");
		if (constructSchemes==null)
			throw new AutoRepException("Invalid SchemaObject's Construct (cid: "+construct.getCID()+"). No ConstructScheme.");

		ArrayList tmp= new ArrayList();
		for (int i=0; i<constructSchemes.length; i++)
		{
			if (constructSchemes[i].getSchemeType()==2)
			{
				int upper, j=i;
				boolean star= false;
				if (constructSchemes[i].getUpper()<constructSchemes[i].getLower())
				{
					star= true;
					upper=1;
				}
				else
					upper=constructSchemes[i].getUpper();
				
				for (; j<upper+i; j++)
				{
					try
					{
						if (j==schemeObjs.length && j < constructSchemes[i].getLower()+i)
							throw new AutoRepException("Invalid SchemaObject. Insufficient scheme arguments.");
						SchemaObject otherSchObject= schemeObjs[j].getRefSchemaObject();
						int clas= otherSchObject.getConstruct().getConstructClass();
						// Classes 1, 2 and 3 are accepted. Any other class follows the same
						// mandatory/optional rule as in getReferencedConstructs.
						if (clas==1 || clas==3 || clas==2)
							tmp.add(otherSchObject);
						else if (j < constructSchemes[i].getLower()+i)
							throw new AutoRepException("Invalid SchemaObject. Incorrect scheme arguments.");
						else
							break;
						if (star &&j< schemeObjs.length-1)
							upper++; //Extend scheme
					}
					catch (IndexOutOfBoundsException ioode)
					{
						throw new AutoRepException("This SchemaObject isn't a CONSTRAINT (obid: "+schObj.getOBID()+" cid:"+construct.getCID()+")");
					}
				}
			}
		}
		return (SchemaObject[]) tmp.toArray(new SchemaObject[0]);
	}


	/**
	 * <P><CODE>[getReferringObjects]</CODE> Returns all the SchemaObjects that refer to the construct, provided as an argument</P>
	 *@param Construct A construct 
	 *@return   An array of SchemaObjects that refer to the construct, given as an argument
	 */

	public static SchemaObject[] getReferringObjects(Schema schema, SchemaObject construct) throws InconsistentException
	{
		ArrayList tmp= new ArrayList();
		SchemaObject referringObj=null;
		Scheme schemeObjs[];
		SchemaObject schObjs[]= schema.getSchemaObjects();
		for (int i=0; i<schObjs.length; i++)
		{
			referringObj=schObjs[i];
			schemeObjs= referringObj.getSchemeObjects();
			// Matching is by OBID. The break keeps an object that refers to the target several
			// times from being listed twice. Results follow the order of
			// schema.getSchemaObjects().
			for (int j=0; j<schemeObjs.length; j++)
				if (schemeObjs[j].getRefSchemaObject().getOBID()==construct.getOBID())
				{
					tmp.add(referringObj);
					break;
				}
		}
		return (SchemaObject []) tmp.toArray(new SchemaObject[0]);
	}

	/**
	 * <P><CODE>[initRepository]</CODE> Recreates the MDR and STR repositories, the HDM model and the JDBC protocol</P>
	 */

	public static void initRepository() throws AutoMedException
	{
		// Every step after the two repository calls runs against repositories that were just
		// dropped and recreated, and all existing MDR and STR content is lost.
		Logger.info("Intialising MDR model...");
		initialiseRepository(MDR.getDataSourceName());
		
		Logger.info("Intialising STR model...");
		initialiseRepository(STR.getDataSourceName());
		
		Logger.info("Intialising HDM model...");
		HDMWrapperFactory factory= new HDMWrapperFactory();
		factory.createModel();
		
		Logger.info("Asserting JDBC protocol...");
		// Clearing first leaves jdbc as the only asserted protocol, whatever was asserted before.
		Protocol.clearProtocols();
		Protocol.assertProtocol("jdbc");
		
		TypeHierarchy.getTypeHierarchy(1);
	}

	public static void initialiseRepository(String repositoryName) throws AutoMedException
	{
		// The repository name is passed as the second argument of the DSR commands.
		String args[] = { "", repositoryName };
		
		try
		{
			// Drop runs before create so the same name can be reused. If the drop fails, create is
			// not attempted. Either failure is wrapped in AutoMedException with the original
			// cause.
			DSR.doDropdbCommand(args);
			DSR.doCreatedbCommand(args);
		}
		catch (IOException e)
		{
			throw new AutoMedException("Failed to initialise repository", e);
		}
		catch (SQLException e)
		{
			throw new AutoMedException("Failed to initialise repository", e);
		}
		
		Logger.info("--> Repository "+ repositoryName +" initialised");
	}
}
