package uk.ac.ic.doc.automed.reps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.MDR;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.util.db.DBRecord;
import uk.ac.ic.doc.automed.util.db.DBResultSet;

/**
 * This class represents the type hierarchy for a particular model.
 * <p>
 * It provides methods to create a new type and to get types
 * by name and id.
 */

public class TypeHierarchy implements PersistentObject {

	// The HDM types
	public static final String HDM_TYPE_ANY = "HDManyHdmType";
	public static final String HDM_TYPE_STRING = "HDMstring";
	public static final String HDM_TYPE_NUMERIC = "HDMnumeric";
	public static final String HDM_TYPE_INTEGER = "HDMinteger";
	public static final String HDM_TYPE_BOOL = "HDMboolean";
	public static final String HDM_TYPE_FLOAT = "HDMfloat";
	public static final String HDM_TYPE_OID = "HDMoid";
	
	// A hash map to keep all type hierarchies
	private static HashMap typeHierarchyMap = new HashMap();
	
	
	// Hashtable for data type equivalences
	private static Hashtable nameEquivalences=new Hashtable();
	private static Hashtable hdmEquivalences=new Hashtable();

	private List typeObjects;
	
	// The MID of the model
	private int mid;
	
	private String rootTypeName;
	
	/**
	 * The constructor for a new type hierarchy for a model with the given id.
	 * Type hierarchies are normally created via the static createTypeHierarchies()
	 * method, and subsequently obtained via the getTypeHierarchy(int mid) method.
	 * 
	 * @param mid
	 */
	
	public TypeHierarchy(int mid) {
		this.mid = mid;
		this.typeObjects = new ArrayList();
	}
	
	/**
	 * This gets called when this class is initialised.
	 */
	static
	{
		// Runs once, when the class is first loaded, so every later static lookup sees the models
		// that existed in the repository at that moment; models created afterwards get an empty
		// hierarchy from getTypeHierarchy(int).
		createTypeHierarchies();
	}

	/**
	 * Loads the type hierarchies of all models in the repository.
	 */
	public static void createTypeHierarchies() {
		try {
			int[] mids = MDR.getModels();
			for (int i =0; i<mids.length; i++){
				int mid= mids[i];
				TypeHierarchy th = new TypeHierarchy(mid);
				try {
					// A model whose types cannot be read is left out of the map; a later
					// getTypeHierarchy call for it then creates an empty hierarchy instead of
					// failing.
					th = addAllTypesToHierarchy(th);
					typeHierarchyMap.put(new Integer(mid), th);
				} catch (NotFoundException nfe) {
				}
				
			}

		} catch (Exception e) {
			// Any other failure ends the loop early, so models after the failing one are also left
			// out of the map.
			System.out.println("Problem getting the type from the repository:\n"+e.getMessage());
		}
	}
	
	
	/**
	 * @param th
	 * @return TypeHierarchy
	 */

	
	public static TypeHierarchy addAllTypesToHierarchy(TypeHierarchy th) throws NotFoundException{
		List allTypes=new  ArrayList();
		DBResultSet db = MDR.getAllTypes(th.getTypeHierarchyId());
		for (int i = 0; i < db.size(); i++) {
			DBRecord record = db.getRecord(i);
			String name = record.getStringValue("name");
			int tid = record.getIntegerValue("tid");
			// Zero stands for "no parent" when the record has no parent_type value; the same
			// default is used when a parent name is given but not found.
			int parentTid = 0;
			try{
				parentTid = record.getIntegerValue("parent_type");
			} catch (NotFoundException nfe){ 
			}
			// Zero stands for "no HDM equivalent"; addTypeToCTH relies on this value to decide
			// whether a type still needs a common-hierarchy entry.
			int hdmEquiv = 0 ;
			try{
				hdmEquiv = record.getIntegerValue("hdm_equiv");
			} catch (NotFoundException nfe){
			}
			// Only builds the in-memory object; unlike the String overload, this adds nothing to
			// the repository.
			th.addTypeToHierarchy(tid,name,hdmEquiv, parentTid);
		}

		return th;

	}
	
	/**
	 * Asserts that the type with the given name exists in the type
	 * hierarchy.  If not, the type is created.
	 * 
	 * @param name
	 * @param parent
	 */
	public void assertType(String name, String parent) throws NotFoundException{
		try{
			// Matching is by exact name, so a differently cased name counts as a new type and is
			// created.
			this.getType(name); //sees if the type is there
		} catch (NotFoundException nsee){
			addTypeToHierarchy(name, parent, HDM_TYPE_ANY); //adds base type as 'any' in hdm if type does not exist
		}
		
		
	}
	

	
	/**
	 * adds a type to the hierarchy
	 */
	
	public TypeObject addTypeToHierarchy(int tid, String name, int hdmEquiv, int parentTid) throws NotFoundException{
		String parentName = null;
		try{
			// If the parent id has no name in the repository, including the zero "no parent" id,
			// the type is kept with a null parent name.
			parentName = MDR.getTypeName(parentTid);
		} catch (NotFoundException e) {

		}
		TypeObject newType = new TypeObject(tid, this.getTypeHierarchyId(), name, hdmEquiv, parentTid, parentName, null);
		typeObjects.add(newType);
		return newType;
	}
	
	/**
	 * This method 'inserts' a new type into the hierarchy.  That is, it creates a
	 * new type in the repository and returns it.
	 * 
	 * @param	name
	 * 			The name of the new type
	 * 
	 * @param	parent
	 * 			The name of the new type's parent
	 * 
	 * @return	TypeObject
	 * @throws NotFoundException 
	 */
	
	public TypeObject addTypeToHierarchy(String name, String parent, String hdmEquivName) throws NotFoundException 
	{
		
		//now get the parent type id
		int parentTid = 0;

		if(parent!= null) {
			try{
				// An unknown parent name is not an error: the type is created with no parent
				// instead.
				parentTid= getType(parent).getTypeId();
			} catch (NotFoundException nfe){
				parentTid = 0;
			}
		}
		
		// Now we add it to the type hierarchy
		
		int hdmEquivTid=0;
		if (hdmEquivName!=null){
			// Looks the HDM type up by name in the hierarchy with id 1; an unknown name throws
			// NotFoundException here rather than giving zero.
			TypeObject hdm = this.getTypeHierarchy(1).getType(hdmEquivName);
			if (hdm!=null) hdmEquivTid=hdm.getTypeId();
		}
		
		// The repository row is written first, so its generated tid can be stored on the in-memory
		// object.
		int tid = MDR.createType(this.getTypeHierarchyId(), name, hdmEquivTid, parentTid);
		TypeObject newType = new TypeObject(tid, this.getTypeHierarchyId(), name, hdmEquivTid, parentTid, parent, hdmEquivName);
		typeObjects.add(newType);
		return newType;
	}
	
	/**
	 * Gets the type hierarchy for the given model id.  If no type hierarchy exists
	 * yet for this model (because it has just been created, for example), a new one
	 * is created, added to the type hierarchy map and returned.
	 * 
	 * @param	mid
	 * 			The id of the model for which the type hierarchy should be
	 * 			retrieved.
	 * 
	 * @return	TypeHierarchy
	 */
	public static TypeHierarchy getTypeHierarchy(int mid) throws NotFoundException{
		
		TypeHierarchy th = (TypeHierarchy) typeHierarchyMap.get(new Integer(mid));
		if (th == null){
			// If we didn't find the type hierarchy in the map, we must
			// be trying to get the type hierarchy of a new model.  So
			// make a new one and put it in the map
			th = new TypeHierarchy(mid);
			// Caching the new empty hierarchy means later calls return the same instance and see
			// the types added to it.
			typeHierarchyMap.put(new Integer(mid), th);
		}
		return th;
	}
	
	/**
	 * Get a TypeObject by name 
	 * @param typeName
	 * @return TypeObject
	*/
	public TypeObject getType(String typeName) throws NotFoundException{
		int tid = 0;
		TypeObject type = null;
		// Linear search; if several types share a name, the first one added wins.
		for (int i = 0; i < typeObjects.size(); i++) {
			TypeObject t = (TypeObject) typeObjects.get(i);
			if ( t.getName().equals(typeName)){
				return t;
			}
		}
		
		throw new NotFoundException("Unable to find type with name "+typeName);
	}
	
	/**
	 * Get an type id for a type name
	 * @param mid
	 * @param typeName
	 * @return int
	*/
	public static int getTypeID(int mid, String typeName)
	  throws NotFoundException{
		  return getTypeHierarchy(mid).getType(typeName).getTypeId();
	}


	/**
	 * Get a TypeObject by type id
	 * @param tid
	 * @return TypeObject
	*/
	public TypeObject getType(int tid) throws NotFoundException{
		int index = 0;
		TypeObject type = null;
		for (int i = 0; i < typeObjects.size(); i++) {
			TypeObject t = (TypeObject) typeObjects.get(i);
			if ( t.getTypeId()==tid){
				return t;
			}
		}
		throw new NotFoundException("Unable to find type with id "+tid);
	}

	/**
	 * Get a TypeObject by names of its parent
	 * @param parentName
	 * @return TypeObject
	*/
	public TypeObject getParentType(String parentName) throws NotFoundException{
		TypeObject type = null;
		for (int i = 0; i < typeObjects.size(); i++) {
			TypeObject t = (TypeObject) typeObjects.get(i);
			// Returns the first type whose parent has this name, or null when there is none,
			// instead of throwing as the other lookups do.
			if ( t.getParentName() != null && t.getParentName().equals(parentName)){
					return t;
			}
		}
		return null;
	}
	
	/**
	 * Return the list of type objects contained in this type hierarchy.
	 * 
	 * @return	List
	 * 			List of type objects
	 * @throws NotFoundException 
	 */
	public List getTypeObjects() throws NotFoundException
	{
		// The live list is returned, so changes made by the caller change this hierarchy.
		return typeObjects;
	}
	
	/**
	 * Return the MID for this type hierarchy.
	 * 
	 * @return	int
	 */
	public int getTypeHierarchyId() throws NotFoundException{
		return mid;
	}
	
	
	
	/**
	 * Augments the common type hierarchy with a type from a particular local schema
	 */
	private void addTypeToCTH(TypeHierarchy CTLH, TypeObject to) throws NotFoundException{
		
		String typeName = to.getName();
		String parentName=to.getParentName();
		
		//no equivalent type in the common type hierarchy...
		if ((parentName!= null)&&(to.getHDMEquiv()==0)){
			// The parent must already be in this hierarchy and mapped into CTLH, or this throws;
			// types with a mapped parent must therefore be handled after that parent.
			int parentHDM = getType(parentName).getHDMEquiv();
			parentName = CTLH.getType(parentHDM).getName();
			TypeObject t = null;
			try {
				// Reuses a common type with the same name before creating one, so merging twice
				// does not add duplicates.
				t=CTLH.getType(typeName);
			} catch (NotFoundException nfe) {
				t=CTLH.addTypeToHierarchy(typeName, parentName,null);
			}

			// Writes the new equivalence both to this object and to the repository.
			to.setHDMEquiv(CTLH, t.getTypeId());
		}
		
		
	}
	
	/**
	 * Merge the common type hierarchy with the types from a particular local schema
	 * 
	 * @return	TypeHierarchy
	 */
	public TypeHierarchy mergeTypeHierarchy(TypeHierarchy CTLH) throws NotFoundException{
		
		// With no hierarchy given, the hierarchy of the model named "hdm" is used.
		if (CTLH == null) CTLH=Model.getModel("hdm").getTypeHierarchy();
		
		//test all the local types and if there isnt one equivalent in the common type hierachy, add it up:
		List ll = getTypeObjects(); //list of type object in LS
	
		// Processed in list order, which is load or insertion order; a parent must be mapped
		// before its children for the lookup above to succeed.
		for (int i=0; i <  ll.size(); i++){
			TypeObject to = (TypeObject) ll.get(i);
			addTypeToCTH(CTLH, to);
		}
		
		return CTLH;
	}
	

	public boolean castType(int fromTypeID, int toTypeID) throws AutoMedException{
		boolean castType = false;
		
		return castType;
		
	}

	/**
	 * If this hierarchy is the hdm hierarchy, given an hdm type name, this method
	 * works back through the hierarchy and return the name of a high level type
	 * with this hdm equivalent...
	 * 
	 * @return	String
	 */
	public String hdmToHighLevelTypeLookup(String hdmName) throws NotFoundException{

		if (hdmName==null) return null;
		
		String toName=null;
		int CTH=1;
		
		
		List ll = getTypeObjects(); //list of type object in LS
		for (int i=0; i <  ll.size(); i++){
			TypeObject to = (TypeObject) ll.get(i);
			// Returns the first local type whose HDM equivalent has this name; a type with no
			// equivalent is skipped.
			if (to.getHDMEquiv()!=0 && MDR.getTypeName(to.getHDMEquiv()).equals(hdmName)){
				return to.getName(); 
			}
		}


		// With no direct match, the search moves to the HDM type's parent and repeats, so a more
		// general local type may be returned; null when the root is reached.
		String parentType = Model.getModel("hdm").getTypeHierarchy().getType(hdmName).getParentName();
		if (parentType!=null)
			toName =hdmToHighLevelTypeLookup(parentType);
		
		return toName;
	}
	
	/**
	 * Translate the type to HDM type equivalence to the type hierarchy of the hdm...
	 * 
	 * @return	String
	 */
	public String highLevelToHDMTypeLookup(int type) throws NotFoundException{
		// Goes from type id to name to the local type, then gives the name of its HDM equivalent.
		return MDR.getTypeName(getType(MDR.getTypeName(type)).getHDMEquiv());
	}
	
	public Map getPersistentAttributes() {
		Map attributes = new HashMap();
		try {
			attributes.put("typeHierarchy_id", getTypeHierarchyId() + "");
		} catch (NotFoundException e) {
			e.printStackTrace();
		}
		
		return attributes;
	}
	
	public PersistentKey getKey() {
		return new PersistentKey(mid, TypeHierarchy.class);
	}
	
	public class TypeObject implements PersistentObject
	{
		//This is the underlying repository data
		private int tid;
		private int mid;
		private String typeName;
		private int hdmEquiv;
		private int parentTid;
		private String parentName;
		private String baseTypeName;
			
		public TypeObject(int tid, int mid, String typeName, int hdmEquiv, int parentTid, String parentName, String baseType){
			this.tid = tid;
			this.mid = mid;
			this.typeName = typeName;
			this.hdmEquiv = hdmEquiv;
			this.parentName = parentName;
			this.parentTid = parentTid;
			this.baseTypeName = baseType;
		}
		  
		
		/**
		 * @return Returns the tid.
		 */


		public int getTypeId() {
			return tid;
		}

		
		/**
		 * @param tid The tid to set.
		 */
		public void setTypeId(int tid) {
			this.tid = tid;
		}

		public String getName() throws NotFoundException{
			return typeName;
		}
		
		public String getParentName() throws NotFoundException{
			return parentName;
		}
		
		public int getMID() throws NotFoundException{
			return mid;
		}
		
		public int getParentTid() throws NotFoundException{
			return parentTid;
		}		
		
		public void setHDMEquiv(TypeHierarchy th, int hdm) throws NotFoundException{
			hdmEquiv=hdm;
			MDR.setHdmEquiv(tid, hdm);
		}
		
		public int getHDMEquiv() throws NotFoundException{
			return hdmEquiv;
		}
		
		public String getBaseTypeName() throws NotFoundException {
			String bt = baseTypeName;
			// With no stored base type name, it is derived from the HDM equivalent, which needs a
			// repository lookup.
			if (bt == null) bt = MDR.getTypeName(hdmEquiv);
			return bt;
		}
		
		public Map getPersistentAttributes() {
			Map attributes = new HashMap();

		    String tID = null;
		    String name = null;
		    String hdm = null;
		    String parent = null;
		    String baseType = null;

		    // If any getter fails, the remaining values stay null.
		    try {
				tID = getTypeId()+"";
				name = getName();
				hdm = getHDMEquiv() + "";
				parent = getParentName();
				baseType = getBaseTypeName();
			} catch (NotFoundException e1) {
			}
			
			// Appending "" turns a null into the text "null", so every key is always present with
			// a non-null value.
			attributes.put("type_id", tID + "");
			attributes.put("name", name + "");
			attributes.put("hdm_equiv",hdm + "");
			attributes.put("parent_type", parent + "");
			attributes.put("base_type", baseType +"");
			return attributes;
		}
		
		public PersistentKey getKey() {
			// Keyed by tid alone, so two objects with the same tid share a persistent key.
			return new PersistentKey(this.tid, TypeObject.class);
		}

	}
}
