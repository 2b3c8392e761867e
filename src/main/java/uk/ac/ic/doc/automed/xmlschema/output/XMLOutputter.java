package uk.ac.ic.doc.automed.xmlschema.output;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;

import uk.ac.evmerel.dcs.automed.qproc.StandardFunctionTable;
import uk.ac.evmerel.dcs.automed.qproc.annotate.FragmentProcessor;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.reformulate.GAVQueryReformulationProvider;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.Attribute;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.ComplexType;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.Document;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.Element;
import uk.ac.ic.doc.automed.wrappers.xsdomobject.XSDOMObject;

/**
 * Builds an XML instance document as one string by querying through the reformulation provider.
 * outputString is appended to by every process method, so the calls must run in document order.
 */
public class XMLOutputter {
	static final String preamble =        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n";
	static final String XMLSchemaNamespace = "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n";
	static final String NoNamespace =     "xsi:noNamespaceSchemaLocation=";
	
	private String outputString = null;
	private GAVQueryReformulationProvider qr;
	private Document doc;
	private String schemaLocation;
	/**
	 * Shared by all queries: extractResults writes into this map and returns it, so entries
	 * accumulate, and a later query with the same prefix replaces the entries of that prefix.
	 */
	private HashMap results=new HashMap();
	
	public XMLOutputter(Document doc, GAVQueryReformulationProvider qr, String schemaLocation) {
		this.qr = qr;
		this.doc=doc;
		this.schemaLocation=schemaLocation;
	}
	
	/**
	 * Extracts values from the results of a query and places
	 * them in a HashMap.  Individual key value pairs are
	 * inserted into the map by postfixing the given prefix
	 * with a unique number.  This allows the values originating
	 * from a list to be retrieved in the correct order as long
	 * as the order of processing is the same as the order of
	 * processing the children of the originating element.
	 * @param prefix
	 * @param output
	 * @return
	 */
	private HashMap extractResults(String prefix, String output) {
		// Each value lies between a '{' and the next '}', excluding the character just before the
		// '}'. For '{' at 3 and '}' at 9, characters 4 to 7 are taken. Output with no '}' adds no
		// entries.
		int cPos=output.indexOf('}'); //Position of first close brace
		int oPos=output.indexOf('{'); //Position of first open brace
		int count=0;
		String value;

		while (cPos!=-1) {
			if (oPos+1>cPos-1) {
				/* Can occur where no value is found for a particular
				 * key.
				 */
				value="";
			} else {
				value=output.substring(oPos+1,cPos-1);
			}
			
			// Keys are the prefix followed by 0, 1, 2, ...; for example, prefix "name" gives
			// "name0", "name1".
			String key=prefix+count;
			results.put(key,value);
			// The next '{' is searched from the current '}', so each value starts after the
			// previous one closes.
			oPos=output.indexOf('{',cPos);
			cPos=output.indexOf('}',cPos+1);
			count++;
		}
		// Entries left by an earlier query with this prefix and more values are dropped.
		while (results.remove(prefix+count++)!=null);
		
		return results;
	}
	
	/**
	 * Reformulates, annotates and evaluates the same ASG, in that order, then parses its text form
	 * into the shared results map.
	 */
	private HashMap doQuery(String prefix, String hdmQuery) throws NotFoundException, Exception {
		FragmentProcessor fp=new FragmentProcessor();
		StandardFunctionTable ft=new StandardFunctionTable();
		Evaluator ev=new Evaluator(ft);
		ASG asg=new ASG(hdmQuery);
		qr.reformulate(asg,null);
		fp.process(asg);
		ev.evaluate(asg,null);
		String queryResult=ASG.fromASG(asg);
		return extractResults(prefix, queryResult);
	}
	
	/**
	 * Process the root of the document.
	 * Query the staging area for the values for any root level attributes.
	 * @param doc the document model
	 * @throws Exception 
	 * @throws NotFoundException 
	 */
	private void processRoot(Document doc) throws NotFoundException, Exception {
		// Resets the buffer, discarding anything built before.
		outputString=preamble;
		Element rootEle=doc.getRoot();
		
		// The root tag declares the xsi namespace and points xsi:noNamespaceSchemaLocation at
		// schemaLocation.
		outputString=outputString+"<"+rootEle.getName()+" "+XMLSchemaNamespace+NoNamespace+"\""+schemaLocation+"\">\n";
		
		ArrayList rootTypes=doc.getRootTypes();
		for (int i=0;i<rootTypes.size();i++) {
			ComplexType ct=(ComplexType)rootTypes.get(i);
			int depth=2; 
			processComplexType(rootEle,ct,1);
			outputString=outputString+"</"+rootEle.getName()+">\n";
		}
				
		outputString=outputString+"</"+rootEle.getName()+">";
	}
	
	
	/**
	 * Process a complex type by processing all its children.
	 * If the complex type has attributes, process them.
	 * @param element - the element to be displayed 
	 * @param ct - the complex type definition for this element
	 */
	private void processComplexType(Element element, ComplexType ct, int currentDepth) throws NotFoundException, Exception {
		ArrayList children=ct.getChildren();
		ArrayList attributes=ct.getChildAttributes();
		
		// Exactly one opening tag is written: processAttributes writes it with its attributes,
		// otherwise a bare tag is written here.
		if (attributes.size()!=0) {
			processAttributes(element, ct,attributes,currentDepth);
		} else {
			outputString=outputString+"<"+element.getName()+">\n";
		}
		
		/* Get query for all elements 
		 * Query staging area for value of elements 
		 * Display element elements
		 */
		
		if (children!=null) {
			/* Get the query results for each of the child elements */
			for (int i=0;i<children.size();i++) {
				// First pass: simple children only fill results, while nested types write their
				// markup straight away. The second pass below reads results back.
				processComplexElement((Element)children.get(i),ct.getName(),currentDepth);
			}
			
			/* Extract an element from each set of results in turn
			 * and display in the order specified in the Dtd, for as
			 * many rows as any child has values
			 */
			for (int j=0;hasRow(children,j);j++) {
				for (int i=0;i<children.size();i++) {
					Element e=(Element)children.get(i);
					// Matches the prefix+count keys stored by extractResults.
					String hdmName=e.getName()+j;
					String hdmValue=(String)results.get(hdmName);
					outputString=outputString+"<"+e.getName()+">"+(hdmValue==null ? "" : hdmValue)+"</"+e.getName()+">\n";
				}
			}
			
		}
	}
	
	/**
	 * @return whether the results hold a value at index j for any of the children
	 */
	private boolean hasRow(ArrayList children, int j) {
		for (int i=0;i<children.size();i++)
			if (results.containsKey(((Element)children.get(i)).getName()+j))
				return true;
		return false;
	}
	
	/**
	 * Process an element of type complex.
	 * Use the primary key of the parent to join the 
	 * nested complex type and extract the value.
	 * Query the staging area for the child elements
	 * of the nested type.
	 * @param element
	 * @param ct
	 * @param currentDepth
	 * @throws Exception 
	 * @throws NotFoundException 
	 */
	private void processNestedType(Element element, String parentType, ComplexType ct, int currentDepth) throws NotFoundException, Exception {
		// When the nested or parent type has no primary key, "integer_cons" is used as the
		// construct name.
		XSDOMObject pk=ct.getPrimaryKey();
		// The parent type is looked up with a "_type" suffix; for example, "person" becomes
		// "person_type".
		XSDOMObject parentKey=(XSDOMObject)doc.getRootType(parentType+"_type").getPrimaryKey();
		String joinString,parentString;
		
		if (pk==null) {
			joinString="<<"+element.getType()+","+"integer_cons>>";
		} else {
			joinString="<<"+element.getType()+","+pk.getName()+"_cons>>";
		}
		
		if (parentKey==null) {
			parentString="<<"+parentType+"_type,"+"integer_cons>>";
		} else {
			parentString="<<"+parentType+"_type,"+parentKey.getName()+"_cons>>";
		}
		
		/* Get query for all elements 
		 * Query staging area for value of elements 
		 * Display element elements
		 */
		String hdmQuery="<<_,"+parentString+","+
			  "<<"+element.getName()+","+
			  joinString+
			  ">>"+
			 ">>";
		HashMap results=doQuery(element.getName(), hdmQuery);
				
		/* Get the value of the primary key for the nested type*/
		String key_value=(String)results.get(element.getName()+0);
		// Keeps the text after the first comma; "x,42" gives "42". With no comma the whole string
		// is kept.
		key_value=key_value.substring(key_value.indexOf(',')+1,key_value.length());
		
		/* Generate the tag */
		outputString=outputString+"<"+element.getName()+(pk==null ? "" : " "+pk.getName()+"=\""+key_value+"\"")+">\n";
		
		ArrayList children=ct.getChildren();
		
		if (children!=null) {
			/* Generate individual query for each of the children elements of the nested type
			 * Each query joins on the parent complex type name and then on the required value
			 * of the parent type 
			 */
			for (int i=0;i<children.size();i++) {
				Element e=(Element)children.get(i);
				outputString=outputString+"<"+e.getName()+">";
				String childTypeCons=
					"<<"+e.getName()+","+
					"<<"+e.getType()+","+e.getType()+"_cons>>"+
					">>";
				// Selects y from each {x,y} pair whose x equals key_value. key_value is inserted
				// into the query text unquoted.
				hdmQuery="[{y}"+
						"|"+
						"{x,y}"+
						"<-<<_,"+joinString+","+childTypeCons+">>"+
						";(=) x "+key_value+
						"]";
				HashMap childResults=doQuery(e.getName(), hdmQuery);
				String value=(String)childResults.get(e.getName()+0);
				outputString=outputString+value+"</"+e.getName()+">\n";
			}
		}
		
	}
	
	/**
	 * Process the attributes of a complex type.
	 * Attributes are defined in a complex type definition
	 * but their values must be extracted from the attribute
	 * entity in the staging area.  Attributes are extracted 
	 * and then displayed.
	 * @param element - the root element of this complex type
	 * @param ct - the complex type definition for this complex type
	 * @param list - the set of attributes for this complex type
	 */
	private void processAttributes(Element element, ComplexType ct, ArrayList list, int depth)throws NotFoundException, Exception {
		String hdmQuery,hdmName,value;
		HashMap results;
		
		// The tag is left open: each attribute appends name="value" and a space, and the end of
		// the method closes it, e.g. <person id="7">.
		outputString=outputString+"<"+element.getName()+" ";
		
		
		/* Get the value for each attribute of this element*/
		for (int i=0;i<list.size();i++) {
			Attribute a=(Attribute)list.get(i);
			
			outputString=outputString+a.getName()+"=\"";

			/* Get the primary key of parent complex type
			 * and use it to query the value of the attribute 
			 */
			String parentKey=null;
			
			// Without a primary key the construct is built from "xsinteger_cons" and the attribute
			// type plus "_cons". With a key, the plain names are used.
			if (ct.getPrimaryKey()==null) {
				hdmQuery="<<<<"+ct.getType()+","+"xsinteger_cons>>,"+a.getName()+","+a.getType()+"_cons>>";
			} else {
				hdmQuery="<<<<"+ct.getType()+","+ct.getPrimaryKey().getName()+">>,"+a.getName()+","+a.getType()+">>";
			}
			
			results=doQuery(a.getName(), hdmQuery);
			hdmName=a.getName()+0;

			value=(String)results.get(hdmName);
			// Keeps the text after the first comma, as in processNestedType.
			value=value.substring(value.indexOf(',')+1,value.length());
			outputString=outputString+value+"\" ";
		}
		// Drops the trailing space left by the last attribute. The list is never empty here,
		// because the caller checks its size.
		outputString=outputString.substring(0,outputString.length()-1)+">\n";
	}
	
	
	/**
	 * Process an element of type complex.
	 * @param element
	 * @param currentDepth
	 * @throws NotFoundException 
	 * @throws Exception 
	 */
	private void processComplexElement(Element element, String parentType, int currentDepth) throws NotFoundException, Exception {
		/* Check it is a simple type */
		if (Model.getModel("hdm").getTypeHierarchy().getType(element.getType())!=null) { //TODO Need to parameterise the Metamodel?
			String name=element.getName();
			// Only an index above 0 counts, so a name starting with "keyref" is kept whole.
			// "dept_keyref" gives "dept".
			int pos=element.getName().indexOf("keyref");
			
			if (pos>0) {//extract actual element name removing "_keyref" extension
				if (element.getName().charAt(pos-1)=='_') pos--;
				name=element.getName().substring(0,pos);
			}
			
			String hdmQuery="<<"+name+","+element.getType()+">>";
			
			results=doQuery(element.getName(),hdmQuery);
		} else {
			String atype=element.getType();
			// A type that is neither in the hdm hierarchy nor a document complex type gets only a
			// closing tag.
			ComplexType child=(ComplexType)doc.getRootType(atype);

			if (child != null) {//if it is a nested complex type
				processNestedType(element, parentType, child,currentDepth);
			}

			outputString=outputString+"</"+element.getName()+">\n";
		}
	}
	
	
	/**
	 * Call appropriate entry point in order to start generating the 
	 * XML file.
	 * @return
	 * @throws Exception 
	 * @throws NotFoundException 
	 */
	public String output() throws NotFoundException, Exception {
		
		// The built text goes to standard output and is then cleared, so the returned string is
		// always empty.
		processRoot(doc);
		System.out.println(outputString);
		outputString="";
		
		return outputString;
	}
	
	/** 
	 * Output to the specified file
	 * @param fn filename
	 * @throws Exception 
	 * @throws NotFoundException 
	 */
	public void output(String fn) throws NotFoundException, Exception {
		// The file is created or truncated before processing, so an exception from processRoot
		// leaves it empty.
		FileWriter out=new FileWriter(new File(fn));
		
		outputString="";
		
		processRoot(doc);
		
		out.write(outputString);
		out.flush();
	}
}
