package uk.ac.ic.doc.automed.xmlschema.output;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import uk.ac.ic.doc.automed.wrappers.xsdomobject.Attribute;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.ComplexType;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.Document;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.Element;

/**
 * Given a root element, a document structure and the filename
 * of the eventual output file, writes the XMLSchema file representing
 * the source.
 * 
 * The <code>XPathKeySelectors</code> and the <code>XPathKeyRefSelectors</code>
 * are Arraylists containing XPathSelector statements.  A Key XPathSelector is used
 * to uniquely identify an Element in the XML document.  A KeyRef XPathSelector is
 * used to establish links between Elements in the XML document.
 * 
 * In both of these ArrayList, each XPathSelector object stores the full
 * XPath Selectors.  The global field <code>XPathKeySelectors</code> and 
 * <code>XPathKeyRefSelectors</code> will store the full XPath selectors required
 * to generate the XML file.
 * 
 */
public class XMLSchemaOutputter {
	static final String preamble=                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n";
	/**
	 * Fragments beginning with a quote close the attribute value left open by a start fragment
	 * such as startElement.
	 */
	static final String endBracket=   	         "\">\n";
	static final String endBracketNoCR=          "\">";
	static final String endBracketAndElement=    "\"/>\n";
	static final String startAttribute=          "<xsd:attribute name = \"";
	static final String endAttribute=            "</xsd:attribute>\n";
	static final String startElement=            "<xsd:element name = \"";
	static final String endElement=              "</xsd:element>\n";
	static final String maxOccurs=               " maxOccurs=\"";
	static final String minOccurs=               " minOccurs=\"";
	static final String startComplexType=        "<xsd:complexType name = \"";
	static final String startComplexTypeNoName=	 "<xsd:complexType>\n";
	static final String endComplexType=			 "</xsd:complexType>\n";
	static final String startSequence=		     "<xsd:sequence>\n";
	static final String endSequence=			 "</xsd:sequence>\n";
	static final String startKey=				 "<xsd:key name = \"";
	static final String startKeyRef=			 "<xsd:keyref name = \"";
	static final String refer=					 "\" refer = \"";
	static final String endKey=					 "</xsd:key>\n";
	static final String endKeyRef=				 "</xsd:keyref>\n";
	static final String startSelector=			 "<xsd:selector xpath=\"";
	static final String startField= 			 "<xsd:field xpath=\"";
	/**
	 * Must match the "unique_" literal used for refer in processAttribute and processElement, so
	 * that each keyref names a key that is emitted.
	 */
	static final String keyPrefix=			     "unique_";
	static final String keyRefPrefix=			 "ref_";
	static final String endSchema=		         "</xsd:schema>";
	
	private FileWriter out;
	private String outputString=null;
	private String schemaLocation = null; 
	/**
	 * Both lists are filled while the complex types are emitted and read afterwards in
	 * processRoot. They are recreated on each run, so repeated output calls do not accumulate.
	 */
	private ArrayList XPathKeySelectors = null; // excluding selectors for keyref constraints
	private ArrayList XPathKeyRefSelectors = null;
	/**
	 * Set by the output methods; it must be set before processRoot runs.
	 */
	private Document doc = null;

	

	public XMLSchemaOutputter(String schemaLocation)  {
		this.schemaLocation = schemaLocation; 		
	}

	/**
	 * Process the root of the XMLSchema document.  Also generates the full XPath
	 * selectors using processComplexType.  These are processed into a more convenient
	 * form once the selectors strings are generated.
	 * At this point, the two ArrayLists are converted into output format to 
	 * generate the key and keyref constraints.
	 */
	private String processRoot() {
		XPathKeySelectors = new ArrayList();
		XPathKeyRefSelectors = new ArrayList();
		
		String PI = doc.getPI();
	
		outputString = preamble + PI;
		
		ArrayList types=doc.getRootTypes();
		
		// Complex types must be emitted before the key loops below, because emitting them is what
		// fills the selector lists.
		if (!types.isEmpty()) {
			processComplexType(types);
		}
		Element ele=doc.getRoot();
		
		// Key and keyref constraints are nested inside this root element declaration, which
		// endElement closes.
		outputString = outputString + startElement + ele.getName()+"\" type = \"" + ele.getType()+ endBracket;
		
		int size = XPathKeySelectors.size();
	
		for (int i=0;i<XPathKeySelectors.size();i++) {
			XPathSelector key =(XPathSelector)XPathKeySelectors.get(i);
			// Selector "person/address" with field "aid" gives key unique_aid, selector
			// ".//person/address" and field "@aid".
			String selector = ".//"+key.getSelector(); //the full xpath to the top of the complex type
			String field = "@" + key.getField(); //the field to be unique i.e "FName_cons"
			
			outputString= outputString + startKey + keyPrefix +key.getField() + "\">\n";
			outputString= outputString + startSelector + selector + "\"/>\n";
			outputString= outputString + startField + field + "\"/>\n";
			outputString = outputString + endKey;
			
		}
		
		for (int i=0;i<XPathKeyRefSelectors.size();i++) {
			XPathSelector keyref =(XPathSelector)XPathKeyRefSelectors.get(i);
			String selector = ".//"+keyref.getSelector(); //the full xpath to the top of the complex type
			String field = "@" + keyref.getField(); //the field to be unique i.e "FName_cons"
			
			// refers already carries the "unique_" prefix, e.g. "unique_aid".
			outputString= outputString + startKeyRef + keyRefPrefix +keyref.getField() + refer + keyref.getRefers() + "\">\n";
			
			outputString= outputString + startSelector + selector + "\"/>\n";
			outputString= outputString + startField + field + "\"/>\n";
			outputString = outputString + endKeyRef;
			
		}
		
		outputString=outputString + endElement;
		
		outputString=outputString + endSchema;
	
		return outputString;
	}		

	/**
	 * Extract top level complex type information from the document
	 * model.  For each complex type, extract header and trailer
	 * information as well as element children and attributes.
	 * For a given complex type, determine if it has a primary key
	 * and if so, determine its xpath.
	 * @param complexType
	 */
	private void processComplexType(ArrayList complexType) {
		String attType=null;
		String XPathSelector=null;
	
		for (int j=0;j<complexType.size();j++) {
			ComplexType root=(ComplexType)complexType.get(j);
			/*header*/

			outputString=outputString+startComplexType+root.getType()+endBracket;

			ArrayList childElements=root.getChildren();
			ArrayList childAttributes=root.getChildAttributes();
			
			/*sequence information */
			outputString=outputString+startSequence; 

			if (childElements!=null) {
				for (int i=0;i<childElements.size();i++) {
					processElement(root,(Element)childElements.get(i));
				}
			}    
			
			outputString=outputString+endSequence; 

			/*element information attributes */

			if (childAttributes!=null) {
				for (int k=0;k<childAttributes.size();k++) {
					processAttribute((Attribute)childAttributes.get(k));
				}
			} 

			outputString=outputString+endComplexType;
			
			/* determine if it has a primary key
			 * and if it does, construct a full xpath
			*/
			
			if (root.getPrimaryKey() != null) {
				// The search starts at the complex type of the document root. The trailing "/" is
				// then removed, so "person/address/" becomes "person/address".
				ComplexType thisRoot = doc.getRootType(doc.getRoot().getType());
				XPathSelector = createSelector(thisRoot,((Attribute)root.getPrimaryKey()).getName(),"");
				// createSelector returns "" when the name is not found, which is left as it is.
				if (XPathSelector != null && XPathSelector.length() > 0) {
					XPathSelector = XPathSelector.substring(0,XPathSelector.length()-1);
				}
				
				String key = ((Attribute)root.getPrimaryKey()).getName();
				
				XPathSelector thisroot = new XPathSelector(XPathSelector,key);
				XPathKeySelectors.add(thisroot);

			}
		}
	}

	/**
	 * pre requisite - <code>createSelector</code> should only be called
	 * if <code>name</code> is known to occur at least once in the tree.
	 * @param root
	 * @param name
	 * @param previousSelector
	 * @return
	 */
	private String createSelector(ComplexType root, String name, String previousSelector) {
		// Depth-first search. The path is built from complex type names, each followed by "/".
		// Attributes are checked before descending, and when several branches match, the last
		// matching child wins.
		ArrayList childElements = new ArrayList();
		ArrayList childAttributes = new ArrayList();
		String subSelector = "";
		
		String selector = previousSelector + root.getName() + "/";
		childElements = root.getChildren();
		childAttributes = root.getChildAttributes();
		
		/* search the attributes of this complex type to see if it is there */
		for (int r=0;r<childAttributes.size();r++) {
			if (((Attribute)childAttributes.get(r)).getName().equals(name)) {
				return selector;
			}
		}
		
		for (int i = 0; i < childElements.size(); i++) {	
			String type=((Element)childElements.get(i)).getType();
			// Only children whose type is a document complex type are descended into.
			if (doc.getRootType(type) != null) {	
				String childSelector = createSelector(doc.getRootType(type), name, selector);
				if (!childSelector.equals("")) {
					subSelector = childSelector;
				}
			}

		}
		return subSelector;
	}

	/**
	 * Process an attribute 
	 * @param attribute
	 */
	private void processAttribute(Attribute attribute){
		String XPathSelector = null;
		
		// Only attributes with a keyref add a constraint. The selector is the full path found from
		// the root type.
		if (attribute.getKeyRef() != null) {
			ComplexType thisRoot = doc.getRootType(doc.getRoot().getType());
			XPathSelector = createSelector(thisRoot,attribute.getName(),"");
			
			if (XPathSelector != null && XPathSelector.length() > 0) {
				XPathSelector = XPathSelector.substring(0,XPathSelector.length()-1);
			}
			
			String name = attribute.getName();
			String refer = "unique_" + attribute.getKeyRef();
			
			XPathSelector path = new XPathSelector(XPathSelector,name,refer);
			XPathKeyRefSelectors.add(path);
		}  
		
		String type;
		// Only "xsinteger" becomes xsd:integer; every other attribute type is written as
		// xsd:string.
		if (attribute.getType().equals("xsinteger")) {
			type="xsd:integer";
		} else {
			type="xsd:string";
		}

		outputString=outputString+  startAttribute + attribute.getName() + "\" type = \"" + 
		type + "\">";
		outputString=outputString+endAttribute;
	}
	
	/**
	 * Process an element
	 * @param root - its root complex type
	 * @param element - the element in question
	 */
	private void processElement(ComplexType root, Element element) {
		String name = element.getName();
		
		if (element.getKeyRef() != null) {
			String field = name;
			String refer = "unique_" + element.getKeyRef() ;
			// For elements the selector is only the enclosing type's name, not a full path.
			String path = root.getName();
			XPathSelector p = new XPathSelector(path,field,refer);
			XPathKeyRefSelectors.add(p);
		}
		
		
		// Each optional part opens by closing the previous quote. Name age, type xsinteger,
		// minOccurs 0 and maxOccurs true give <xsd:element name = "age" type = "xsd:integer"
		// minOccurs="0"  maxOccurs="unbounded"></xsd:element>.
		outputString=outputString+  startElement + name;

		/*
		 * Does it have a simple data type, if so get it right from the start
		 */
		if (element.getType()!= null) {
			String type=element.getType();
			// Types other than the three listed are written unchanged.
			if (type.equals("xsinteger")) { 
				type = "xsd:integer" ;
			}
			else if(type.equals("xsanyType")) {
				type = "xsd:anyType";
			}
			else if(type.equals("xsstring")) {
				type = "xsd:string";
			}
			// the closing quote and bracket are appended once all the parts are built
			outputString=outputString+  "\" type = \"" + type;
		}

		// minOccurs is written only when it differs from 1, the XML Schema default. maxOccurs is
		// written only as unbounded.
		if (element.getMinOccurs()!=1) {
			outputString=outputString+  "\"" + minOccurs + element.getMinOccurs();
		}
		if (element.getMaxOccurs()==true) {
			
			outputString=outputString+  "\" " + maxOccurs + "unbounded";
		}
	

		outputString = outputString + endBracketNoCR;
		

		outputString=outputString+endElement;    
	}

	public String getSchemaLocation() {
		return schemaLocation; 
	}

	/**
	 * Generate the full file output and write it to a file.
	 * @param filename
	 * @param doc
	 * @throws IOException
	 */
	public void output(String filename, Document doc) throws IOException {
		this.doc = doc; 
		out=new FileWriter(new File(filename));
		outputString="";
		outputString=processRoot();
		
		out.write(outputString);
		out.flush();
	}
	
	/**
	 * Generate the full file output and return it as a string to be written later.
	 * @param doc
	 * @return XMLSchema file as a String
	 */
	public String output(Document doc) {
		this.doc = doc; 
	
		outputString=""; 
		outputString=processRoot();
		
		return outputString; 
	}
}
