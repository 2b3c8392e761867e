package uk.ac.ic.doc.automed.p2p.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.ConstructScheme;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.TypeHierarchy;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;

/**
 * When a model is retrieved from the database as a tree in TreeGene
 * format the ModelObjectBuilder generates the corresponding objects in memory.
 *  
 * This class is itself an extension of {@link ObjectBuilder}.
 */
public class ModelObjectBuilder extends ObjectBuilder
{

	//--------------------------------------------------- methods ----------------------------------------------------
	
	/**
	 * Constructor.
	 * 
	 * @param root the AutoMedTree object corresponding to this tree
	 */
	public ModelObjectBuilder(Root root)
	{
		super(root);
	}
	
	
	/**
	 * Loops through all the nodes of the tree and creates all of the objects
	 * represented. This is the main method of the class.
	 * 
	 * @param overwrite an boolean specifying whether any existing objects should be overwritten
	 * @return a List of top level objects created
	 * @throws AutoMedTreeException 
	 */
	public List createAutoMedObjectsFromTree(boolean overwrite) throws AutoMedTreeException
	{
		List topLevelObjects = new ArrayList();

		// the top level objects are held in the collection for the Model class
		Class modelClass = Model.class;
		ObjectCollection col = tree.getCollectionForClass(modelClass);
		Model model = null;
		if (col==null)
			Logger.error("There is no collection for the main class: "+modelClass);
		else
		{
			List nodes = col.getChildren();
			// Every child of the Model collection is built, but only the last one is kept, so the
			// returned list always holds exactly one entry.
			for (int i=0; i<nodes.size(); i++) model = createModel((AutoMedObject)nodes.get(i),overwrite);
		}
		// When the collection is missing or has no children, the single entry added here is null.
		topLevelObjects.add(model);		
		
		return topLevelObjects;
	}

	
	/**
	 * Creates a model in memory from the 'metaAutoMedObject' (which binds some database data) and adds it to {@link #modelMap}.
	 * '_realObject' of 'metaAutoMedObject' is set to the new Model in memory.
	 * @param metaAutoMedObject holds the data for the Model
	 * @param overwrite a boolean specifying wether this object should be overwritten if it exists
	 * @throws AutoMedTreeException
	 */
	public Model createModel(AutoMedObject metaAutoMedObject, boolean overwrite) throws AutoMedTreeException
	{
		if (Debugger.atSectionDebugLevel(3,1))
			Logger.debug("ModelObjectBuilder","createModel()","Creating Model");
		
		String id = (metaAutoMedObject.getFieldValue("name")).getId().toString();
		Model model = null;

		try
		{
			// A NotFoundException is treated the same as "no such model" and falls through to
			// creation below.
			model = Model.getModel(id);
			// if model exists and overwrite is true then first
			// retract it it else do nothing and simply return existing model
			if (model!=null && !overwrite) return model; 					
		}
		catch (NotFoundException ex) {}

		try
		{
			// Types are optional and skipped when the field is absent, but the "constructs" field
			// is cast and read without a null check.
			model = initModel(metaAutoMedObject,overwrite);
			addObjectsToModel( ((ValueList)metaAutoMedObject.getFieldValue("constructs")).getChildren(), model );
			ValueList vl = (ValueList)metaAutoMedObject.getFieldValue("types");
			if (vl!=null) addTypeObjectsToModel( vl.getChildren(),model );
			return model;
		}
		catch (Exception e)
		{
			// Any failure, including a bad number or boolean text in a field, removes the model
			// held at this point, so a half-populated model is not left registered. The cause is
			// then wrapped.
			if (model!=null) retractModel(model);
			throw new AutoMedTreeException(e);
		}		
	}
	
	
	/**
	 * Creates a Model in memory from the AutoMedObject and adds it to modelMap.
	 * The 'realObject' of 'metaAutoMedObject' is set to the new Model.
	 * @param metaAutoMedObject holds the data for the Model
	 * @param overwrite a boolean specifying wether this model should be overwritten if it exists
	 * @return the new Model object created
	 * @throws AutoMedException
	 */
	protected Model initModel(AutoMedObject metaAutoMedObject,boolean overwrite) throws AutoMedException
	{
		// A node that already carries a real object has been built before. It is returned as is
		// and the overwrite flag has no effect.
		Model model = (Model)metaAutoMedObject.getRealObject();
		if (model==null)
		{
			String name = (metaAutoMedObject.getFieldValue("name")).getId().toString();
			
			if (overwrite) {				
				if (Debugger.atSectionDebugLevel(3,1))
					Logger.debug("ModelObjectBuilder", "initModel()","Overwritting model "+name);
				// The existing model of the same name is retracted before creating the new one, so
				// the name is free for Model.createModel.
				if (Model.exists(name)) Model.getModel(name).retract();
				model = Model.createModel(name);				
			} else {
				if (Debugger.atSectionDebugLevel(3,1))
					Logger.debug("ModelObjectBuilder", "initModel()","Creating model "+name);
				model = Model.createModel(name);
			}
			
			// store the realobject created in the tree node
			metaAutoMedObject.setRealObject(model);
			
			// store it in the collection node
			modelMap.put(name,model);
			if (Debugger.atSectionDebugLevel(3,1))
				Logger.debug("ModelObjectBuilder", "initModel()","Created Model "+model);
		}
		return model;
	}
	
	
	/**
	 * Given a list of references to AutoMedObjects where each object contains fields with
	 * data to represent a data model construct and a list of constraint objects, 
	 * add a new construct object for this list, in the ModelObject hdmModel.
	 * @param nodes a list of References which should correspond to construct objects
	 * @param model the Model object to add these Constructs to
	 * @throws NotFoundException
	 * @throws AutoMedTreeException
	 * @throws AutoMedException 
	 */
	private void addObjectsToModel(List nodes, Model model) 
		throws NotFoundException, AutoMedTreeException, AutoMedException
	{
		Map<Construct,List> constructSchemesMap   = new HashMap<Construct,List>();
		Map<String,Construct>     contructsUsingRealIdMap = new HashMap<String,Construct>();  // use real ids to resolve local constructs
		List constraintObjects=new ArrayList();
		
		if (Debugger.atSectionDebugLevel(3,8))
			Logger.debug(this.getClass(),"addObjectsToModel()","Creating constructs for model "+model.getMID()+": "+model.getName());
				
		/*
		 * First pass. Iterate over the Construct children of this model constructs object, creating a Construct for each.
		 * Associate each construct with its list of constraint objects and scheme objects children pending creation of these objects.
		 */
		for (int i=0; i<nodes.size(); i++)
		{
			Reference ref = (Reference)nodes.get(i);
			AutoMedObject metaAutoMedObject = tree.getAutoMedObject(ref);

			// read the fields
			String cname         = (String) (metaAutoMedObject.getFieldValue("name")).getId();
			String class_id      = (String) (metaAutoMedObject.getFieldValue("class")).getId();
			String is_root       = (String) (metaAutoMedObject.getFieldValue("is_root")).getId();
			if (Debugger.atSectionDebugLevel(3,8))
				Logger.debug(this.getClass(),"addObjectsToModel()","Construct "+i+" name="+cname+", class="+class_id+", isRoot="+is_root);
	
			// create the construct
			int classId = (new Integer(class_id)).intValue();
			// new Boolean(String) yields true only for "true", ignoring case; any other text,
			// including null, gives false.
			Construct mo = model.createConstruct(cname,classId, new Boolean(is_root));

			// associate (save) the construct with its scheme objects and constraint objects
			constructSchemesMap.put(mo, ((ValueList)metaAutoMedObject.getFieldValue("schemeObjects")).getChildren());
			
			ValueList vl = (ValueList)metaAutoMedObject.getFieldValue("constraintObjects");

			if (vl!=null) constraintObjects.addAll(vl.getChildren());
			
			if (Debugger.atSectionDebugLevel(3,8))
				Logger.debug("ModelObjectBuilder", "addObjectsToModel()", "Storing construct object "+mo.getCID()+
						" using its real id "+metaAutoMedObject.getKey().getKeyId());

			// associate (save) the construct with its real id
			contructsUsingRealIdMap.put(metaAutoMedObject.getKey().getKeyId(),mo);
		}
		
		// create the local schemes for each construct
		Iterator<Construct> mo_iter = constructSchemesMap.keySet().iterator();
		// Second pass over a HashMap: constructs are visited in no fixed order, which is harmless
		// only because every construct already exists.
		while (mo_iter.hasNext())
		{
			Construct mo = mo_iter.next();
			List mscheme_objects = constructSchemesMap.get(mo);
			for (int i=0; i<mscheme_objects.size(); i++)
			{
				Reference schemeRef = (Reference)mscheme_objects.get(i);
				AutoMedObject metaAutoMedObject = tree.getAutoMedObject(schemeRef);
				
				// read the fields
				Value v_arg_ref_id = metaAutoMedObject.getFieldValue("arg_ref_id");
				// 0 is just a placeholder. It is used only when the arg_ref_id field is present.
				int arg_ref_id = 0;
				if (v_arg_ref_id!=null)
					arg_ref_id = (new Integer((String)v_arg_ref_id.getId())).intValue();
				int scheme_pos = (new Integer((String)metaAutoMedObject.getFieldValue("scheme_pos").getId())).intValue();
				int     type   = new Integer((String)metaAutoMedObject.getFieldValue("type").getId()).intValue();
				int     hdm_type=new Integer((String)metaAutoMedObject.getFieldValue("hdm_type").getId());
				boolean is_key = (new Boolean((String)metaAutoMedObject.getFieldValue("is_key").getId())).booleanValue();
				int     lower_bound = (new Integer((String)metaAutoMedObject.getFieldValue("lower_bound").getId())).intValue();
				int     upper_bound = (new Integer((String)metaAutoMedObject.getFieldValue("upper_bound").getId())).intValue();
				
				// create the local scheme
				try
				{
					ConstructScheme scheme = mo.createConstructScheme(type, mo, is_key,hdm_type,lower_bound,upper_bound);
					if (Debugger.atSectionDebugLevel(3,8))
						Logger.debug("ModelObjectBuilder", "addObjectsToModel()", "Created scheme object: "+scheme.getCID());

					// if arg_ref_id is present for the local scheme then
					// we need to link this scheme to another construct
					// in the local model
					if (v_arg_ref_id!=null)
					{
						// An id with no matching construct gives null here.
						Construct v_lmo = (Construct)contructsUsingRealIdMap.get(""+arg_ref_id);
						if (Debugger.atSectionDebugLevel(3,8))
							Logger.debug("ModelObjectBuilder", "addObjectsToModel()", 
							"Setting arg_id for local scheme "+scheme.getCID()+" to its local construct "+v_lmo.getCID());
                        scheme.setArgConstruct(v_lmo);
					}
				}
				catch (Exception e)
				{
					throw new AutoMedTreeException("Unable to create ConstructScheme object ",e);
				}
			}		
		}
				
		// Constraints are added last because they find their construct by name through
		// model.getConstruct. The list gathers constraints from all constructs of the model.
		addConstraintObjectsToModel(constraintObjects,model);
	}
	

	
	/**
	 * Given a list of references where each referenced object has several fields
	 * representing a type construct, add a new typeobject to the type hierarchy of the model.
	 * @param tnodes a list of References corresponding to type objects
	 * @param model the Model to add the TypeObjects to
	 * @throws AutoMedTreeException
	 * @throws NotFoundException
	 * @throws AutoMedException 
	 */
	private void addTypeObjectsToModel(List tnodes, Model model) 
		throws AutoMedTreeException, NotFoundException, AutoMedException
	{
			Map<Construct,List> constructSchemesMap   = new HashMap<Construct,List>();

			TypeHierarchy th = model.getTypeHierarchy();
			String modelName = model.getName();

			if (Debugger.atSectionDebugLevel(3,8))
				Logger.debug(this.getClass(),"addTypeObjectsToModel()","Creating types for model "+modelName);
			
			// create type objects for the current model
			for (int i=0; i<tnodes.size(); i++) 
			{			
				Reference ref = (Reference)tnodes.get(i);
				AutoMedObject metaAutoMedObject = tree.getAutoMedObject(ref);

				// read the fields
				String name = (String)metaAutoMedObject.getFieldValue("name").getId();
				String tid = (String)metaAutoMedObject.getFieldValue("type_id").getId();
				String hdm_equiv = (String)metaAutoMedObject.getFieldValue("hdm_equiv").getId();
				String parent_type = (String)metaAutoMedObject.getFieldValue("parent_type").getId();
				String base_type = (String)metaAutoMedObject.getFieldValue("base_type").getId();
				// The literal string "null" marks a missing base type and is turned into a real
				// null.
				if (base_type.equals("null")) base_type = null;
				
				// we need the parent_type name to create the type
				int     _parent_tid = 0;  // local tid of parent type
				String  _tav        = null;
				String  _parent_type_name = null;
				int     _local_tid  = 0;
				if (Debugger.atSectionDebugLevel(3,8))
					Logger.debug(this.getClass(),"addTypeObjectsToModel()","Type "+i+
						" name="+name+
						", modelName="+modelName+
						", _hdm_equiv="+hdm_equiv+
						", _parent_type="+parent_type+
						", hdm_equiv_name (base_type)="+base_type);

				// A parent is resolved through the hierarchy built so far. Type nodes should
				// therefore come after their parent in the list; an unknown parent gives a null
				// parent name.
				if (!parent_type.equals("null"))
				{
						TypeHierarchy.TypeObject parent_typeObject = th.getType(parent_type);
						_parent_type_name = (parent_typeObject!=null)? parent_typeObject.getName() : null;
				}

				// create the type in the type hierarchy of the model
				Construct construct = null;

				// _parent_type_name is null either when the stored parent is the string "null" or
				// when it was not found.
				th.addTypeToHierarchy(name,_parent_type_name,base_type);

				if (Debugger.atSectionDebugLevel(3,8))
					Logger.debug(this.getClass(),"addTypeObjectsToModel()", "Created local type object with tid = "+_local_tid); 

					th.getType(name).getTypeId();
			}		
	}
	

	
	/**
	 * Given a list of references where each referenced object contains the name of a hdm object and the 
	 * constraint definition, add it to the ModelObject hdmModel
	 * @param nodes a list of References, corresponding to constraint objects
	 * @param model the Model to add the constraints to
	 * @throws AutoMedTreeException
	 * @throws NotFoundException
	 * @throws AutoMedException 
	 */
	private void addConstraintObjectsToModel(List nodes, Model model) 
				throws AutoMedTreeException, NotFoundException, AutoMedException
	{
		Map<Construct,List> constructSchemesMap   = new HashMap<Construct,List>();
		String modelName = model.getName();

		if (Debugger.atSectionDebugLevel(3,8))
			Logger.debug(this.getClass(),"addConstraintObjectsToModel()","Creating constraints for model "+modelName);
		
		// create the constraints for the current model
		for (int i=0; i<nodes.size(); i++)
		{
			Reference ref = (Reference)nodes.get(i);
			
			// get the metaAutoMedObject
			AutoMedObject metaAutoMedObject = tree.getAutoMedObject(ref);
			// The cname field must equal the name of a construct created in the first pass.
			// Otherwise getConstruct decides the outcome and a null result fails at getCID.
			String constraint_cname = (String)metaAutoMedObject.getFieldValue("cname").getId();
			String constraint_name  = (String)metaAutoMedObject.getFieldValue("name").getId();
			String constraint_definition= (String)metaAutoMedObject.getFieldValue("definition").getId();

			if (Debugger.atSectionDebugLevel(3,8))
				Logger.debug(this.getClass(),"addConstraintObjectsToModel()","Constraint "+i+
						" cname="+constraint_cname+
						", constraint_name="+constraint_name+
						", constraint_definition="+constraint_definition);
							
			// get the hdm construct corresponding to this constraint
			Construct construct = model.getConstruct(constraint_cname);		
			int cid = construct.getCID();
			
			if (Debugger.atSectionDebugLevel(3,8))
				Logger.debug(this.getClass(),"addConstraintObjectsToModel()","Adding constraint " +
						" cname="+constraint_cname+
						" for construct "+cid);
			
			construct.addConstructConstraint(cid,constraint_name,constraint_definition);
		}		
	}
	
}
