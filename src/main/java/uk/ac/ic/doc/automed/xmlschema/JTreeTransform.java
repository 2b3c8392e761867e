/*
 * Rewrites the schema held in sourceSchema through add, delete and contract transformations on
 * constructs of the xmlschema model, replacing it with each step's result. The constructor looks
 * up the model and its constructs once. The public methods then build scheme strings of the form
 * <<a,b,...>> from the names and types of XSDOMObject arguments, look up the matching schema
 * objects and chain transformations on them. getKey turns an element into an attribute of its
 * field's type when needed and then adds a key over it. addKey and addKeyRef go through getKey,
 * and addKeyRef then adds a keyref to the key it returns. addNestTransform and removeNestTransform
 * move nest links between types and elements. Because every public call starts from the schema the
 * previous call left, their order matters, while updateType works only on the schema it is given.
 */
package uk.ac.ic.doc.automed.xmlschema;

import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.Transformation;
import uk.ac.ic.doc.automed.reps.TypeMismatchException;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.XSDOMObject;

public class JTreeTransform {
	
	private Model xs;
	private Construct type;
	private Construct element;
	private Construct attribute;
	private Construct keyref;
	private Construct key;
	private Construct complexTypeNest;
	
	private Model xml;
	private Construct xmlelement;
	private Construct xmlnest;
	private Construct xmlattribute;
	
	/**
	 * Current schema. Each public transforming method replaces it with its result, so later calls
	 * start from the schema left by earlier ones.
	 */
	private Schema sourceSchema;

	
	/**
	 * @throws NotFoundException if the xmlschema model or one of the constructs used here is not
	 *         in the repository
	 */
	public JTreeTransform(Schema source) throws NotFoundException {

		sourceSchema = source;
		xs = Model.getModel("xmlschema");
		type = xs.getConstruct("type");
		element = xs.getConstruct("element");
		attribute = xs.getConstruct("attribute");
		keyref = xs.getConstruct("keyref");
		key = xs.getConstruct("key");
		complexTypeNest = xs.getConstruct("complexTypeNest");
	}
	
	/**
	 * Replaces the type scheme <<typeToRemove_type>> with a new type whose extent is
	 * <<typeToAdd>>. Each xmlschema complexElement and attribute whose scheme mentions the old
	 * type is re-created against the new type and then contracted, and the old type is contracted
	 * last. For example, typeToRemove "book" makes it look up <<book_type>>. The sourceSchema
	 * field is left unchanged.
	 */
	Schema updateType(Schema schema, String typeToRemove, String typeToAdd) throws IntegrityException, TypeMismatchException, NotFoundException{
		String removeScheme = typeToRemove + "_type";
		SchemaObject schemeToRemove = schema.getSchemaObject("<<" + removeScheme + ">>");
		
		Schema intermediate = schema.applyAddTransformation(type, new Object[]{removeScheme,typeToAdd}, "<<" + typeToAdd + ">>", null);
		// The transformation between schema and intermediate is the single add just applied, so
		// its schema object is the new type.
		SchemaObject newType = Transformation.getTransformation(schema, intermediate).getSchemaObject(intermediate);
		intermediate.getSchemaObjects();
		
		//get each member of schema and if it uses the affected type then re-based it to work with the new type
		SchemaObject[] objects = intermediate.getSchemaObjects();
		
		for(int i = 0; i < objects.length; i++){
			if(objects[i].getConstruct().getModel().getName().equals("xmlschema") && objects[i].getConstruct().getName().equals("complexElement")){
				if (schemeToRemove.appearsInSchemeOf(objects[i])){
					// Index 1 of a complexElement's referenced objects is the end kept for the new
					// complexTypeNest, which links the new type to it. The nest's extent reads
					// pairs from <<_,newName,oldName>>.
					SchemaObject refObj = objects[i].getReferencedSchemaObjects()[1];
					String oldName = refObj.getSchemeNamesString(true);
					String newName = newType.getSchemeNamesString();
					String transform = "[{x,y}|{x,y}<-<<_," + newName + "," + oldName + ">>]"; 
					// The add comes before the contract, so the replacement nest exists before the
					// old complexElement is removed.
					intermediate = intermediate.applyAddTransformation(complexTypeNest, new Object[]{"_",newType,refObj}, transform, null).applyContractTransformation(objects[i], "", null);
				}
			}
			else if(objects[i].getConstruct().getModel().getName().equals("xmlschema") && objects[i].getConstruct().getName().equals("attribute")){
				if (schemeToRemove.appearsInSchemeOf(objects[i])){
					String oldName = objects[i].getSchemeNamesString(true);
					Object[] names = objects[i].getSchemeNames();
					// An attribute's scheme names are taken as {owner type, field name, {field
					// type,...}}. The field name and the first part of the type are reused to
					// re-create the attribute on the new type, with the old attribute's scheme as
					// its extent.
					String fieldName = (String)names[1];
					String fieldType = (String)((Object[])names[2])[0];
					intermediate = intermediate.applyAddTransformation(attribute, new Object[]{newType,fieldName,fieldType}, oldName, null).applyContractTransformation(objects[i], "", null);
				}
			}
		}
		
		// The old type is contracted only after the complexElements and attributes that mentioned
		// it have been re-created on the new type.
		return intermediate.applyContractTransformation(schemeToRemove, "", null);
	}
	
	/**
	 * Scans schema for key objects whose first referenced object equals element. It returns the
	 * second part of the third scheme name of the first match, or null when no key matches.
	 */
	private String findKey(Schema schema, SchemaObject element){
		SchemaObject key;
		SchemaObject[] objects = schema.getSchemaObjects();
		
		for (int i = 0; i < objects.length; i++){
			if(objects[i].getConstruct().getName().equals("key")){
				key = objects[i];
				if (element.equals(key.getReferencedSchemaObjects()[0]))
					return (String)((Object[])key.getSchemeNames(true)[2])[1];
			}
		}
		
		return null;
	}
	
	/**
	 * Adds a keyref named after referenceElement plus "_fk" (e.g. "author" gives "author_fk"),
	 * linking an attribute on targetElement's type to the key that getKey finds or creates. getKey
	 * runs first and may itself replace sourceSchema, so the lookups below see its result.
	 */
	public Schema addKeyRef(XSDOMObject referenceElement, XSDOMObject element, XSDOMObject keyField, XSDOMObject targetElement) throws IntegrityException, TypeMismatchException, NotFoundException  {
		SchemaObject keyRefElement;
		SchemaObject key = getKey(element, keyField);
		
		String refType = element.getType();
		
		String refName = referenceElement.getName() + "_fk";
		//Default to anyType when the element has no type
		refType = (refType==null)?"anyType":refType;
		
		// With reference name "a", its type "T", target type "U" and refType "R", these give
		// <<a,<<T,T>>>>, <<U>> and <<<<U>>,a,R>>.
		String elementTypeScheme = "<<" + referenceElement.getType() + "," + referenceElement.getType() + ">>";
		String elementAsAttributeScheme = "<<" + referenceElement.getName() + "," + elementTypeScheme + ">>";
		String targetTypeScheme = "<<" + targetElement.getType() + ">>";
		String elementAsAttributeField = "<<" + targetTypeScheme + "," + referenceElement.getName() + "," + refType + ">>";
		if(sourceSchema.contains(elementAsAttributeScheme)) {
			// the reference element doesn't already appear as a field of its type, so add it as a new attribute and 
			// delete its old leaf
			SchemaObject fieldTypeObject = sourceSchema.getSchemaObject(targetTypeScheme);
			// The new attribute on the target type takes the element leaf's scheme as its extent.
			// Then the nest from the target type to the leaf is deleted before the leaf itself,
			// since the nest's scheme refers to the leaf.
			Schema newSchema = sourceSchema.applyAddTransformation(attribute, new Object[] { fieldTypeObject, referenceElement.getName(), refType },  
					elementAsAttributeScheme, null);
			// The add just applied is the only step between the two schemas, so its object is the
			// new attribute.
			keyRefElement = Transformation.getTransformation(sourceSchema, newSchema).getSchemaObject(newSchema);
			newSchema = newSchema.applyDeleteTransformation(newSchema.getSchemaObject("<<_," + targetTypeScheme + "," + elementAsAttributeScheme + ">>"),
					"[{x,y}|{x,y} <- <<_," + targetElement.getType() + "," + referenceElement.getName() + ">>]", null);
			SchemaObject elementSchemeObj = newSchema.getSchemaObject(elementAsAttributeScheme);
			newSchema = newSchema.applyDeleteTransformation(elementSchemeObj, elementAsAttributeScheme, null);
			sourceSchema = newSchema;
		}
		else {
			// reference element already appears as a field of its type, so use the existing field 
			keyRefElement = sourceSchema.getSchemaObject(elementAsAttributeField);
		}
		
		
		// The keyref is given no extent query. Its scheme is the name, the referencing attribute
		// and the key object.
		Schema newSchema = sourceSchema.applyAddTransformation(keyref,  new Object[] { refName, keyRefElement, key }, null, null);	    
	    sourceSchema = newSchema;
	    return sourceSchema;
	}
	
	/**
	 * Returns the key named after the element plus "_pk", creating whatever is missing. First it
	 * makes an attribute <<fieldType,elementName,elementType>> on the field's type, reused if
	 * present, and then the key over it, also reused if present. Each creation replaces
	 * sourceSchema.
	 */
	public SchemaObject getKey(XSDOMObject element, XSDOMObject fieldWrapper) throws IntegrityException, TypeMismatchException, NotFoundException  {
	    SchemaObject field;
	    SchemaObject fieldTypeObject;

		String fieldName = fieldWrapper.getName();
		String fieldType = fieldWrapper.getType();
		String elementName = element.getName();
		String keyName = elementName + "_pk";
		String refType = element.getType();

		Schema newSchema;
		String fieldElementScheme;
		
		// Both parts come from element.getType(), so a type "B" gives <<B,B>>.
		String elementTypeScheme = "<<" + element.getType() + "," + refType + ">>";
		SchemaObject elementTypeObj = sourceSchema.getSchemaObject(elementTypeScheme);
		String elementScheme = (elementName + "," + elementTypeObj.getSchemeNamesString(true));
		String elementSchemeObjectName = "<<" + elementScheme + ">>";		
		
		String fieldTypeScheme = "<<" + fieldType + ">>";
		fieldTypeObject = sourceSchema.getSchemaObject(fieldTypeScheme);
		String fieldTypeSchemeString = fieldTypeObject.getSchemeNamesString(true);
		String attributeScheme = "<<" + fieldTypeSchemeString + "," + element.getName() + "," + element.getType() + ">>";
		
		if(sourceSchema.contains(attributeScheme)) {
			//sourceSchema contains the transform already
			field = sourceSchema.getSchemaObject(attributeScheme);
		}
		else {
			// add the element as an attribute of the field type, then remove its old nest and leaf
			String transform = "[{x,x}|{x}<-" + elementSchemeObjectName + "]"; 
			
			newSchema = sourceSchema.applyAddTransformation(attribute, new Object[]{fieldTypeObject,element.getName(),element.getType()}, transform, null);
			field = Transformation.getTransformation(sourceSchema, newSchema).getSchemaObject(newSchema) ;
			// The nest from the field type to the element is deleted before the element, because
			// the nest's scheme includes the element's scheme.
			newSchema = newSchema.applyDeleteTransformation(newSchema.getSchemaObject("<<_," + fieldTypeSchemeString + "," + elementSchemeObjectName + ">>"),
					"[{x,y}|{x,y} <- <<_," + fieldType + "," + elementName + ">>]", null);
			SchemaObject elementSchemeObj = newSchema.getSchemaObject(elementSchemeObjectName);
			newSchema = newSchema.applyDeleteTransformation(elementSchemeObj, elementSchemeObjectName, null);
			sourceSchema = newSchema;
			
		}
		
		// now add the key object
		SchemaObject keyObj;
		String fieldTypeAndNameScheme = field.getSchemeNamesString(true);

		
		//We do not add the key if it already exists
		fieldElementScheme = "<<" + keyName + "," + fieldType + "," + fieldTypeAndNameScheme + ">>";
		if(!sourceSchema.contains(fieldElementScheme)) {
			newSchema = sourceSchema.applyAddTransformation(key, new Object[] { keyName, fieldTypeObject, field},  null, null);
			keyObj = Transformation.getTransformation(sourceSchema, newSchema).getSchemaObject(newSchema);
			sourceSchema = newSchema;
		}
		else {
			keyObj = sourceSchema.getSchemaObject(fieldElementScheme);
		}
		return keyObj;
		
	}
	
	/**
	 * Calls getKey only for its effect on sourceSchema and drops the returned key object.
	 */
	public Schema addKey(XSDOMObject element, XSDOMObject fieldWrapper) throws IntegrityException, TypeMismatchException, NotFoundException {
		getKey(element,fieldWrapper);
		
		return sourceSchema;
	}
	/**
	 * Adds an element named after addEl over the data type leaf <<addType,xsinteger_cons>>, taking
	 * its instances from the parent element leaf. It nests the new element under
	 * <<delete_type,xsinteger_cons>>, deletes the old nest and the parent leaf, and, when present,
	 * contracts the leaf <<addField,...>> and its nest from <<add_type,xsinteger_cons>>.
	 */
	public Schema addNestTransform(String delete, String add, XSDOMObject parent, XSDOMObject addEl) throws IntegrityException, TypeMismatchException, NotFoundException {
		
		Schema newSchema;
		Schema localSchema = sourceSchema;
		
		String parentTypeLeaf = "<<" + parent.getType() + "," + parent.getType() + "_cons" + ">>";
		String parentElementLeaf = "<<" + parent.getName() + "," + parentTypeLeaf + ">>";
		
		String addDataType = addEl.getType();
		
		// One constraint name is used for both the added data type leaf and the removed type leaf.
		String constraintName = "xsinteger_cons";
		
		String addTypeLeaf = "<<" + addDataType + "," + constraintName + ">>";
		// Strips a trailing five-character suffix, so "price_type" gives "price". A name shorter
		// than five characters makes substring throw.
		String addField = addEl.getName().substring(0,addEl.getName().length() - "_type".length());
		String addFieldScheme = addField + "," + addTypeLeaf;
		String addFieldLeaf = addEl.getName() + "," + addTypeLeaf;
		
		String removeField = delete + "_type";
		String removeFieldScheme = removeField + "," + constraintName;
		String removeFieldLeaf = "<<" + removeFieldScheme + ">>";
		String removeType = add + "_type";
		
		SchemaObject toAddObj;
		SchemaObject typeObj;
		if(sourceSchema.contains("<<" + addFieldLeaf + ">>")) {
			toAddObj = sourceSchema.getSchemaObject("<<" + addFieldLeaf + ">>");
		}            
		else {
			toAddObj = sourceSchema.getSchemaObject("<<" + addFieldScheme + ">>");
		}
		
		typeObj = sourceSchema.getSchemaObject(removeFieldLeaf);               
		
		SchemaObject addElObj;
		
		SchemaObject xsdinteger = sourceSchema.getSchemaObject(addTypeLeaf);
		// The new element takes the parent element leaf as its extent, so it holds the instances
		// that leaf had.
		newSchema = sourceSchema.applyAddTransformation(element, new Object[]{addEl.getName(), xsdinteger}, parentElementLeaf, null);
		addElObj = Transformation.getTransformation(sourceSchema, newSchema).getSchemaObject(newSchema);
		localSchema = newSchema;
		
		String tType = "[{x,y}|{x,y} <- <<_," + removeFieldLeaf + "," + parentElementLeaf + ">>]";
		
		
		// The new nest copies the pairs of the old nest <<_,removeFieldLeaf,parentElementLeaf>>,
		// so it must be added before that nest is deleted below.
		newSchema = localSchema.applyAddTransformation(complexTypeNest, new Object[]{"_" ,typeObj, addElObj},  tType, null);
		localSchema = newSchema;
		//Delete the parent element's nest, then the parent element leaf
		
		
		String toNest = "<<_," + removeFieldLeaf + "," + parentElementLeaf + ">>";
		newSchema = newSchema.applyDeleteTransformation(newSchema.getSchemaObject(toNest),"[{x,y}|{x,y} <- " + toNest + "]", null);
		newSchema = newSchema.applyDeleteTransformation(newSchema.getSchemaObject(parentElementLeaf),"[{x}|{x} <- " + parentElementLeaf + "]", null);
		
		String followScheme = "<<" + addField + "," + addTypeLeaf + ">>";
		String pkScheme = "<<" + removeType + "," + constraintName + ">>";
		// With the query "Void", the field leaf and its nest are contracted only when the leaf
		// still exists. The leaf goes first, and its nest second.
		if(newSchema.contains(followScheme)) {
			newSchema = newSchema.applyContractTransformation(newSchema.getSchemaObject(followScheme), "Void", null);
			newSchema = newSchema.applyContractTransformation(newSchema.getSchemaObject("<<_," + pkScheme + "," + followScheme + ">>"), "Void", null);
		}
		
		
		
		sourceSchema = newSchema;
		return newSchema;
	}
	/**
	 * Builds the nest under <<parent_type>> (e.g. "order" gives "order_type") and adds an element
	 * over leaf whose instances are the second components of the nest
	 * <<_,parent_type,intermediate>>. It nests that element under the parent type and, when
	 * <<child_type>> and <<intermediate>> both exist, adds a nest between them. Finally it deletes
	 * the old nest if it is present.
	 */
	public Schema removeNestTransform(String parent, String intermediate, String leaf, String child) throws IntegrityException, TypeMismatchException, NotFoundException {
		
		String type, add, tType;
		Schema newSchema;
		Schema localSchema = sourceSchema;
		
		type = parent + "_type";
		add = child + "_type";

		String t1;
		SchemaObject obj;
		SchemaObject elObj = null;
		SchemaObject childObj = null;
		SchemaObject intermediateObj = null;
		
		// The query keeps the second component y of each {x,y} pair of the old nest.
		tType = "[{y}|{x,y} <- <<_," + type + "," + intermediate + ">>]";		
		newSchema = localSchema.applyAddTransformation(element,  new Object[]{leaf},  tType, null);
		if(newSchema.contains("<<" + type + ">>"))
			elObj = newSchema.getSchemaObject("<<" + type + ">>");
		// The only step between sourceSchema and newSchema is the element add, so this is the new
		// element.
		obj = Transformation.getTransformation(sourceSchema, newSchema).getSchemaObject(newSchema);
		localSchema = newSchema;
		
		// The nest from the parent type to the new element copies the old nest's pairs unchanged.
		tType = "[{x,y}|{x,y} <- <<_," + type + "," + intermediate +  ">>]";
		
		newSchema = localSchema.applyAddTransformation(complexTypeNest,  new Object[]{"_" ,elObj, obj},  tType, null);
		localSchema = newSchema;
		
		tType = "[{y}|{x,y} <- <<_," + type + "," + intermediate +  ">>]";
		
		//child and intermediate schemes need not exist
		String addName = "<<" + add + ">>";
		if(localSchema.contains(addName))
			childObj = localSchema.getSchemaObject(addName);
		String intermediateName = "<<" + intermediate + ">>";
		if(localSchema.contains(intermediateName))
			intermediateObj = localSchema.getSchemaObject(intermediateName);
		
		// This reuses the {y} projection of the old nest as the query; the nest is added only
		// when both its ends exist.
		if(childObj != null && intermediateObj != null)
			newSchema = localSchema.applyAddTransformation(complexTypeNest,  new Object[]{"_" ,childObj, intermediateObj },  tType, null);
		
		//Remove the old nest between the parent type and the intermediate
		t1 = "<<_," + type + "," + intermediate + ">>";
		// If no child nest was added, newSchema still equals localSchema from the step above, so
		// the delete works on the schema holding the new nest.
		if(newSchema.contains(t1))
			newSchema = newSchema.applyDeleteTransformation(newSchema.getSchemaObject(t1),"[{x,y}|{x,y} <- " + t1 + "]", null);
		
		sourceSchema = newSchema;
		return newSchema;
	}
}
