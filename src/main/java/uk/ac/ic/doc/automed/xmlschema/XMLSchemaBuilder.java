/*
 * Builds an XSDOM Document from the xmlschema objects of an AutoMed schema. The constructor keeps
 * only objects whose construct belongs to the xmlschema model. createXSDOM calls findTypes, which
 * turns each rootElement object into a ComplexType holding its complexElement children and
 * attributes. The Document receives these types plus a rootType with one element per type, and a
 * root element "root" of type "rootType_type". An InconsistentException is thrown for a
 * rootElement with no child elements or for an element with no type.
 */
package uk.ac.ic.doc.automed.xmlschema;

import java.util.ArrayList;

import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.Scheme;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.Attribute;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.ComplexType;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.Document;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.Element;

//This class builds the XSDOM from an AutoMed schema

public class XMLSchemaBuilder {

	
	private Schema s;
	private String schemaName;

	/**
	 * Filled once in the constructor and read by every find method. Later changes to the schema
	 * are not picked up.
	 */
	private ArrayList allXMLSchemaObjects;

	
	public XMLSchemaBuilder(Schema s) {
		schemaName = s.getName();
		this.s = s;
		allXMLSchemaObjects = new ArrayList();
		
		SchemaObject[] sobjs = s.getSchemaObjects();
		for(int i=0; i<sobjs.length; i++) {
			if(sobjs[i].getConstruct().getModel().getName().compareTo("xmlschema")==0) {
				allXMLSchemaObjects.add(sobjs[i]);
			}
		}
	}
	
	
	
	/**
	 * Collects attribute objects whose first scheme refers to rootSchObj. Each Attribute's name is
	 * the second scheme name and its type is the first scheme name of the object the third scheme
	 * refers to.
	 */
	private ArrayList findComplexAttributes(Object rootSchObj) {
		ArrayList attribs = new ArrayList();
		SchemaObject schObj;
		for(int i =0; i<allXMLSchemaObjects.size(); i++) {
			schObj = (SchemaObject)allXMLSchemaObjects.get(i);
			if(schObj.getConstruct().getName().compareTo("attribute")==0) {
				Scheme[] scheme = schObj.getSchemeObjects();
				Object[] schemeNames = schObj.getSchemeNames();
				
				if(scheme[0].getRefSchemaObject().equals(rootSchObj)) {
					String attribType = ((Scheme)scheme[2]).getRefSchemaObject().getSchemeNames()[0].toString();
					//Attrib is attached to the rootElement
					Attribute attrib = new Attribute(schemeNames[1].toString(),attribType,true);
					attribs.add(attrib);
				}
					
			}
		}
		return attribs;
	}
	
	/**
	 * Collects complexElement objects whose second scheme refers to rootSchObj, then reads the
	 * element object from the third scheme. Its first scheme name is the element name, and the
	 * object its second scheme refers to gives the type.
	 */
	private ArrayList findComplexElements(Object rootSchObj) {
		ArrayList elements = new ArrayList();
		SchemaObject schObj;
		for(int i=0; i< allXMLSchemaObjects.size(); i++) {
			schObj = (SchemaObject)allXMLSchemaObjects.get(i);
			if(schObj.getConstruct().getName().compareTo("complexElement")==0) {
				Scheme[] scheme = schObj.getSchemeObjects();
				Object[] schemeNames = schObj.getSchemeNames();
				if(scheme[1].getRefSchemaObject().equals(rootSchObj)) {
					schObj = ((Scheme)scheme[2]).getRefSchemaObject();
					schemeNames = schObj.getSchemeNames();
					scheme = schObj.getSchemeObjects();
					String elName = schemeNames[0].toString();
					String elType = null;
					if(schemeNames.length > 1) {
						elType = ((Scheme)scheme[1]).getRefSchemaObject().getSchemeNames()[0].toString();
						Element el = new Element(elName, elType);
						elements.add(el);
					} else {
						throw new InconsistentException("XMLSchema Element found with no type");
					}
					
				}
			}
		}
		return elements;
	}
	
	private ArrayList findTypes() {
		ArrayList types = new ArrayList();
		SchemaObject schObj;
		Object[] schemeNames;
		String rootName;
		ComplexType type;
		ArrayList elements;
		ArrayList attribs;
		for(int i = 0; i < allXMLSchemaObjects.size(); i++) {
			schObj = (SchemaObject)allXMLSchemaObjects.get(i);
			
			if(schObj.getConstruct().getName().equals("rootElement")){
				schemeNames = schObj.getSchemeNames();
				rootName = (String)schemeNames[0];
				elements = findComplexElements(schObj);
				attribs = findComplexAttributes(schObj);

				
				// A rootElement with attributes but no child elements is still rejected.
				if(elements.isEmpty()) {
					throw new InconsistentException("Tried to add an XML Schema simple type. This is not supported");
				}
				else{
					//Type name is the root element name up to the first '_'
					type = new ComplexType(schemeNames[0].toString().substring(0,schemeNames[0].toString().indexOf('_')));
					type.addChildAttributes(attribs);
					type.addChild(elements);
					types.add(type);
				}
			}
			
		}
		
		return types;	
	}

	public Document createXSDOM() {
		Document doc;
		ComplexType rootType;
		ComplexType t;
		Element tempType;
		Element el;
		ArrayList all = findTypes();
		String t_name;
		
		// The Document is created with an element named after the schema, of type "tempType",
		// together with all the types found.
		tempType = new Element(schemaName, "tempType");
		doc = new Document(tempType,all);
		rootType = new ComplexType("rootType");
		
		for(int i = 0; i < all.size(); i++) {
			t = (ComplexType)all.get(i);
			t_name = t.getName();
			// One element per found type is added to rootType, named after the type and typed with
			// "_type" appended.
			el = new Element(t_name, t_name + "_type", 0, true);
			rootType.addChild(el);
		}
		
		doc.addRootType(rootType);

		el = new Element("root", "rootType_type");
		
		doc.setRoot(el);
		
		// The XML Schema namespace string is passed to addPI.
		doc.addPI("http://www.w3.org/2001/XMLSchema");
		
		return doc;
	}
	
}
