package uk.ac.ic.doc.automed.matching;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import uk.ac.evmerel.dcs.automed.qproc.FunctionTable;
import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessor;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.StandardFunctionTable;
import uk.ac.evmerel.dcs.automed.qproc.annotate.FragmentProcessor;
import uk.ac.evmerel.dcs.automed.qproc.annotate.QueryAnnotationException;
import uk.ac.evmerel.dcs.automed.qproc.annotate.QueryAnnotationFactory;
import uk.ac.evmerel.dcs.automed.qproc.annotate.QueryAnnotationProvider;
import uk.ac.evmerel.dcs.automed.qproc.evaluate.Evaluator;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.optimise.PhysicalOptimiser;
import uk.ac.evmerel.dcs.automed.qproc.optimise.StandardOptimisationProvider;
import uk.ac.evmerel.dcs.automed.qproc.reformulate.QueryReformulationFactory;
import uk.ac.evmerel.dcs.automed.xml.wrappers.SAXWrapperFactory;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.qproc.eval.QueryEvaluationException;
import uk.ac.ic.doc.automed.qproc.refo.QueryReformulationException;
import uk.ac.ic.doc.automed.qproc.refo.QueryReformulationProvider;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapperFactory;
import uk.ac.ic.doc.automed.wrappers.PostgresWrapperFactory;

/** Represents a schema element at some level of abstraction:
 * 	- SQL table
 * 	- SQL column
 * 	- document type
 * 	- document element */

public class SchemaElement{

	// schema object pointing to this element
	private SchemaObject object;

	// the name which should be used when displaying this element
	private String name = null;

	// the data type of instances of this attribute as defined by java.sql.Types, or for composite
	// elements the generic types of the components combined by powers of ten
	private int datatype = -999;

	// flag to determine if an element's range contains atomic values
	private boolean isAtomic;

	// instances along with the number of their appearance
	private HashMap map = new HashMap();

	// the iql query which retrieves the set of instances of this schema object
	private String iqlQuery = null;

	// the iql variables for the query
	private String iqlQueryVariables = null;

	// the complete set of instances
	private String[] instanceArray;

	// the number of distinct instances
	private int numOfDistinctInstances = -1;

	// the set of attached objects that must have been associated to this element first
	private ArrayList attachedElements = new ArrayList();

	// caching the elements that are nonatomic and ...
	private static Hashtable nonatomic = new Hashtable();

	// ... element atomic
	private static Hashtable atomic = new Hashtable();

	// pointing to the appropriate wrapper factory for each data model
	private static AutoMedWrapperFactory sqlWF = (AutoMedWrapperFactory) new PostgresWrapperFactory();
	/**
	 * In the code here, these factories are used only for their model base names, to match objects
	 * by model name prefix.
	 */
	private static AutoMedWrapperFactory xmlWF = (AutoMedWrapperFactory) new SAXWrapperFactory();

	/* settings for selecting instances when schema scheme corresponds to multiple nodes */

	// all constants extracted from the instance
	private static final int ALL = -1;

	// the constant from the last instance node
	private static final int LAST = 1;

	// the patterns flags

	public static final Integer ELSE = new Integer(0);   // element contains not-numeric or character values
	public static final Integer NUM = new Integer(1);    // element contains only numeric values
	public static final Integer NUMCHAR = new Integer(2);  // element contains numeric and sting values
	public static final Integer CHAR = new Integer(3);	  // element contains only not-numeric values

	// the pattern of this element
	private Integer dtPattern;

	// the range of the length
	private Range lengthRange = null;

	// the range for NUM values only in the NUMCHAR
	private Range numRange = null;

	// the range for values of NUMCHAR pattern
	private Range numcharRange = null;

	// characters required in order to extract general characteristics about the instances of each attribute
	// the averages for the instances patterns have been calculated by counting the number of appearance of these characters
	public static final char[] features = {' ', ',', ':', '@', '-', '(', ')'};

	// get element's features from the first 200:
	public static int MAX_CHARS = 200;

	// the averages calculated for the elements features and numbers
	private Averages avgs = null;

	// assign the query. This is used to set the appropriate query for the leaf elements when
	// nesting is required. In this case the query of the parent element is inherited but the
	// variables change.
	public void setQuery(String iqlq) {
		iqlQuery = iqlq;
	}

	public String getQuery() {
		return iqlQuery;
	}

	public void setQueryVariables(String iqlq) {
		iqlQueryVariables = iqlq;
	}

	public String getQueryVariables() {
		return iqlQueryVariables;
	}

	public Integer getDtPattern() {
		return dtPattern;
	}

	/* constructor */
	public SchemaElement(SchemaObject o, boolean atm) {
		object = o;
		isAtomic = atm;
		// Elements are cached by the decimal string of the object's hash code, one table for
		// atomic and one for non-atomic. A later element with the same key replaces the earlier
		// one.
		int hash = o.hashCode();

		if (atm)
			atomic.put(String.valueOf(hash), this);   // store the hashcode of this element as a key and the element itself as a value
		else
			nonatomic.put(String.valueOf(hash), this);
	}


	/**
	 * Same computation as setPatterns, except that numOfDistinctInstances is left untouched.
	 */
	protected void setFullPatterns() throws UninstantiatedException
	{
		boolean num = false;
		boolean nonum = false;

		String[] arr = getInstances();	// vector of values for the element
		int dt = getDataType();

		// check if element is a number or string
		if (dt == Types.NUMERIC || dt == Types.CHAR)
		{
			if (dt == Types.NUMERIC)
				dtPattern = NUM;
			else
				dtPattern = CHAR;
		}
		else
		{
			dtPattern = ELSE;
		}

		try
		{
			if (arr.length <= 0)
				return;
		}
		catch(Exception e)
		{
			return;
		}

		// initialise the markers for the range
		String minS = arr[0];
		String maxS = arr[0];
		Double minN = new Double(0);
		Double maxN = new Double(0);

		// initialise start range set the first instance
		try
		{
			minN = new Double(arr[0]);
			maxN = new Double(arr[0]);
		}
		catch(NumberFormatException e)
		{
			// continue
		}

		Double minL = new Double(arr[0].length());
		Double maxL = new Double(arr[0].length());

		// calculate the range of values beloning to this element
		for(int i=0;i<arr.length;i++)
		{
			// string range
			if (arr[i].compareTo(minS) < 0)
				minS = arr[i];
			if (arr[i].compareTo(maxS) > 0)
				maxS = arr[i];

			// length range
			Double d = new Double(arr[i].length());
			if (d.compareTo(minL) < 0)
				minL = d;
			if (d.compareTo(maxL) > 0)
				maxL = d;

			// numeric range:
			try
			{
				Double num1 = Double.valueOf(arr[i]);
				if (num1.compareTo(maxN) > 0)
					maxN = num1;
				if (num1.compareTo(minN) < 0)
					minN = num1;
				num = true;					// there is a number instance
			}
			catch(NumberFormatException e)
			{
				nonum = true;				// there is a non-number instance
			}
		}

		// if all numeric/not-numeric values are numeric/not-numeric then the set of values is conisdered numeric/not-numeric
		if (num == true && nonum == true) // pattern NUM-1...NUM-n CHAR-1...CHAR-l (1<=n/l)
			dtPattern = NUMCHAR;

		if (nonum == false && num == true)
			dtPattern = NUM;

		if (nonum == true && num == false)
			dtPattern = CHAR;

		lengthRange = new Range(minL, maxL);
		numcharRange = new Range(minS, maxS);
		numRange = new Range(minN, maxN);

		// calculate averages and store them in the Averages object
		// for numeric instances the following statistics will be calculated:
		// average, average of median values, standard deviation, average maximum value, average minimum values
		if (dtPattern == NUM)
		{
			double[] values = Util.getNumbers(arr);

			double average = Util.getAverage(values);
			double medium = Util.getMedium(values);
			double sd = Util.getStandardDeviation(values, average);
			double aMax = Util.getMaximum(values);
			double aMin = Util.getMinimum(values);

			double[] values2 = {average, medium, sd, aMax, aMin};
			avgs = new Averages(values2);
		}
		else
		{
			double[] values2 = new double[features.length];

			// calculate average appearances for each character:
			for(int i=0;i<features.length;i++)
			{
				values2[i] = Util.getAverageAppearances(arr, features[i]) / (MAX_CHARS / 2);
			}

			avgs = new Averages(values2);
		}
	}

	/**
	 * Derives the pattern flag, the string, length and numeric ranges, and the Averages from the
	 * instances. With null or no instances, only the flag from the data type is set, and the
	 * ranges and averages keep their previous values.
	 */
	protected void setPatterns() throws UninstantiatedException
	{
		boolean num = false;
		boolean nonum = false;

		String[] arr = getInstances();	// vector of values for the element
		int dt = getDataType();

		// check if element is a number or string
		if (dt == Types.NUMERIC || dt == Types.CHAR)
		{
			if (dt == Types.NUMERIC)
				dtPattern = NUM;
			else
				dtPattern = CHAR;
		}
		else
		{
			dtPattern = ELSE;
		}

		// A null instance array throws here and is caught, ending the method like an empty one.
		try
		{
			if (arr.length <= 0)
				return;
		}
		catch(Exception e)
		{
			return;
		}

		// initialise the markers for the range
		String minS = arr[0];
		String maxS = arr[0];
		Double minN = new Double(0);
		Double maxN = new Double(0);

		// initialise start range set the first instance
		try
		{
			// If the first instance is not numeric, the numeric range starts at 0..0 and so always
			// includes 0. For example, ["abc","5"] gives 0..5.
			minN = new Double(arr[0]);
			maxN = new Double(arr[0]);
		}
		catch(NumberFormatException e)
		{
			// continue
		}

		Double minL = new Double(arr[0].length());
		Double maxL = new Double(arr[0].length());

		ArrayList distinct = new ArrayList();

		// calculate the range of values belonging to this element
		for(int i=0;i<arr.length;i++)
		{
			// string range
			if (arr[i].compareTo(minS) < 0)
				minS = arr[i];
			if (arr[i].compareTo(maxS) > 0)
				maxS = arr[i];
			if (!distinct.contains(arr[i]))
				distinct.add(arr[i]);

			// length range
			Double d = new Double(arr[i].length());
			if (d.compareTo(minL) < 0)
				minL = d;
			if (d.compareTo(maxL) > 0)
				maxL = d;

			// numeric range:
			try
			{
				// Double.valueOf also accepts forms such as " 7 ", "1e3", "NaN" and "Infinity", so
				// these count as numeric.
				Double num1 = Double.valueOf(arr[i]);
				if (num1.compareTo(maxN) > 0)
					maxN = num1;
				if (num1.compareTo(minN) < 0)
					minN = num1;
				num = true;					// there is a number instance
			}
			catch(NumberFormatException e)
			{
				nonum = true;				// there is a non-number instance
			}
		}

		numOfDistinctInstances = distinct.size();

		// if all numeric/not-numeric values are numeric/not-numeric then the set of values is conisdered numeric/not-numeric
		if (num == true && nonum == true) // pattern NUM-1...NUM-n CHAR-1...CHAR-l (1<=n/l)
			dtPattern = NUMCHAR;

		// With at least one instance, one of these three branches always applies, so the data-type
		// pattern set above survives only for null or empty input.
		if (nonum == false && num == true)
			dtPattern = NUM;

		if (nonum == true && num == false)
			dtPattern = CHAR;

		lengthRange = new Range(minL, maxL);
		numcharRange = new Range(minS, maxS);
		numRange = new Range(minN, maxN);

		// calculate averages and store them in the Averages object
		// for numeric instances the following statistics will be calculated:
		// average, average of median values, standard deviation, average maximum value, average minimum values
		if (dtPattern == NUM)
		{
			double[] values = Util.getNumbers(arr);

			double average = Util.getAverage(values);
			double medium = Util.getMedium(values);
			double sd = Util.getStandardDeviation(values, average);
			double aMax = Util.getMaximum(values);
			double aMin = Util.getMinimum(values);

			// This order fixes the Averages positions: average, median, standard deviation,
			// maximum, minimum.
			double[] values2 = {average, medium, sd, aMax, aMin};
			avgs = new Averages(values2);
		}
		else
		{
			double[] values2 = new double[features.length];

			// calculate average appearances for each character:
			for(int i=0;i<features.length;i++)
			{
				// MAX_CHARS / 2 is integer division, giving 100 for 200. MAX_CHARS is public and
				// not final, so changing it changes the scale. Index i matches features[i].
				values2[i] = Util.getAverageAppearances(arr, features[i]) / (MAX_CHARS / 2);
			}

			avgs = new Averages(values2);
		}
	}

	/** Returns the Averages object of this element **/

	public Averages getAverages()
	{
		return avgs;
	}

	/** Returns the Range object of the length of element's instances **/
	public Range getLengthRange()
	{
		return lengthRange;
	}

	/** Returns the Range of string/numeric value for all string/numeric instances of element **/
	public Range getNumCharRange()
	{
		return numcharRange;
	}

	/** Returns the range of numeric value if the element contains both numeric and string instances **/
	public Range getNumRange()
	{
		return numRange;
	}

	/** Returns whether this element is atomic or not **/

	public boolean isAtomic() {
		return isAtomic;
	}


	/* object equality and hash code */
	public boolean equals(Object o) {
		// o must be a non-null SchemaElement, or a ClassCastException or NullPointerException is
		// thrown. Equality and hash code follow the schema object only.
		return object.equals(((SchemaElement)o).getSchemaObject());
	}
	public int hashCode() {
		return object.hashCode();
	}
	public String toString() {
		return object.toString();
	}


	/* the schema object of this element */
	public SchemaObject getSchemaObject() {
		return object;
	}

	/* the name of this element */
	public void setName(String s) {
		name = s;
	}
	public String getName() {
		return name;
	}


	/* data type for this element */

	public void setDataType(int dt) {
		datatype = dt;
	}

	/** Returns the data type of this element **/

	public int getDataType() {
		return datatype;
	}


	/* private method for adding instances to this element. Used internally by setDistinctInstances */
	private void addInstance(String s1) {
		// Keeps one count per distinct string. For example, "a","b","a" gives a=2, b=1.
		if (map.containsKey(s1))  {					// if the instance already exists, increase the occurrence count by 1
			int count = ((Integer)map.get(s1)).intValue();
			map.put(s1, new Integer(++count));
		}
		else {
			map.put(s1, new Integer(1));
		}
	}


	/* returns a random instance of this schema element; throws if there are no instances for this element */

	public String getRandomInstance() throws UninstantiatedException, MatchException {
		if ((instanceArray == null) || (instanceArray.length == 0)) {
			throw new UninstantiatedException("Element "+this+" doesn't contain any values");
		}

		int pos = Util.random(instanceArray.length);
		return instanceArray[pos];
	}


	/** Returns true if 's' is stored in the table of this instance. **/

	public boolean containsInstance(Object s) throws MatchException {
		// Needs instances to have been set, and s must be a String.
		for (int i=0;i<instanceArray.length;i++) {
			if (instanceArray[i].equals((String)s))
				return true;
		}
		return false;
	}


	/* returns the number of instances for this element */

	public int numOfInstances() throws MatchException {
		return instanceArray.length;
	}


	/* storing instances into the map (instance/#ofinstances) of this element */
	private void setDistinctInstances(String[] array) {
		map = new HashMap();
		if (array == null || array.length == 0) {
			return;
		}
		for(int i=0;i<array.length;i++)
			addInstance(array[i]);
	}

	/* setting the instances of this element */

	public void setInstances(ArrayList list) {
		// A null list leaves the current instances unchanged.
		if (list != null)
			instanceArray = (String[])list.toArray(new String[0]);
	}

	/* getting the instances of this element */
	public String[] getInstances() {
		return instanceArray;
	}

	/* returning the number of distinct instances for this element */

	public int getNumOfDistinctInstances() {
		return numOfDistinctInstances;
	}


	/* the set of objects which must have been attached to this object */

	public void addAttachedElement(SchemaElement e) {
		attachedElements.add(e);
	}

	/* get all attached elements to this element */

	public SchemaElement[] getAttachedElements() {
		return (SchemaElement[])attachedElements.toArray(new SchemaElement[0]);
	}


	/* returns the different instances of this object sorted by their cardinality */

	public Instance[] getInstancesSorted() throws MatchException {

		setDistinctInstances(instanceArray);

		// sorting..
		Set set = map.keySet();
		Instance[] array = new Instance[set.size()];		// instances/cardinality

		int i=0;
		for(Iterator it = set.iterator();it.hasNext();) {
			Object o = it.next();
			int cal = ((Integer)map.get(o)).intValue();
			array[i++] = new Instance((String)o, cal);
		}

		// The ordering comes from Instance's own compare method.
		Arrays.sort(array, new Instance());

		return array;
	}


	/* prints all elements that have been created so far */

	public static void printElements() {
		System.out.println("-----------------------------");
		for(Iterator it1 = atomic.values().iterator();it1.hasNext();)
			System.out.println(it1.next());
		System.out.println("-----------------------------");
		for(Iterator it1 = nonatomic.values().iterator();it1.hasNext();)
			System.out.println(it1.next());
		System.out.println("-----------------------------");
	}


	/** Return the element corresponding to the given hashcode **/
	public static SchemaElement getElement(String hash, boolean atm) {
		if (atm) {
			return (SchemaElement)atomic.get(hash);
		}
		else
			return (SchemaElement)nonatomic.get(hash);
	}


	/** Returns the schema element for schema object 's'. There is only one element for each schema object.
	 **/

	public static SchemaElement getElement(SchemaObject s, boolean atm) {
		// Returns the cached element if one exists, otherwise creates one, which registers itself.
		String hash = String.valueOf(s.hashCode());
		if (atm) {
			if (atomic.containsKey(hash))
				return (SchemaElement)atomic.get(hash);
		}
		else
			if (nonatomic.containsKey(hash))
				return (SchemaElement)nonatomic.get(hash);

		return new SchemaElement(s, atm);
	}



	/* Returns the set of schema elements of schema 's' whose construct class equals 'type',
	 * coupled with their populations.
	 *
	 * The Query Processor is used for requesting the data that correspond to
	 * the schema elements.
	 */

	public static SchemaElement[] getSchemaElements(Schema s, int type, boolean atomic) throws IntegrityException, Exception {

		// pick only objects of type 'type' from parameter's 's' set of objects
		return getSchemaElements(s, s.getSchemaObjects(), type, atomic);
	}

	/** Variation of the previous method. Instead of a schema, a set of possibly attached schema objects is given.
	 */

	public static SchemaElement[] getSchemaElements(Schema s, SchemaObject[] objects, int type, boolean atomic) throws IntegrityException, Exception {

		// Never returns null; no objects or no matches give an empty array.
		if (objects == null || objects.length == 0)
			return new SchemaElement[0];

		ArrayList objectVec = new ArrayList();


		// pick only objects of type 'type' from parameter's 's' set of objects
		for(int i=0;i<objects.length;i++) {
			if (objects[i].getConstruct().getConstructClass() == type)
				objectVec.add(objects[i]);
		}

		// retrieve the set of attached schemas
		Schema[] attachedSchemas = s.getAttachedSchemas(3);

		// now create the respective object of the schema element and set its query and attributes:
		ArrayList resVec = new ArrayList();
		// query processor

	    		QueryProcessorConfiguration configuration = new QueryProcessorConfiguration();
	    		QueryProcessor processor = new QueryProcessor();
	    		FragmentProcessor fragmentProcessor = new FragmentProcessor();

	    		FunctionTable functionTable = new StandardFunctionTable();
	    		Evaluator evaluator = new Evaluator(configuration);

	    		StandardOptimisationProvider opt = new StandardOptimisationProvider();
	    		PhysicalOptimiser physicalOptimiser = new PhysicalOptimiser();

	    		QueryReformulationProvider refo = QueryReformulationFactory.
				getProviderInstance("uk.ac.evmerel.dcs.automed.qproc.reformulate.QueryReformulator");
	    		QueryAnnotationProvider annot = QueryAnnotationFactory.
				getProviderInstance("uk.ac.evmerel.dcs.automed.qproc.annotate.StandardQueryAnnotationProvider", attachedSchemas);


		// iterate through schema objects
		for(Iterator it = objectVec.iterator();it.hasNext();) {


			// current schema object
			SchemaObject currentObject = (SchemaObject)it.next();

			// source data model for current object
			Model model = currentObject.getConstruct().getModel();

			int pos = -1;

			// pos selects how constants are picked per tuple. It is 1 (LAST) for atomic objects of
			// construct class 2. For XML with xmlPCData it is the index of the scheme part whose
			// first entry is "xmlPCData". It stays -1 (ALL) otherwise.
			if ((type == 2) && atomic)
				pos = 1;
			else if (atomic && model.getName().startsWith(xmlWF.getModelBaseName()) && s.contains("<<xmlPCData>>")) {
				// find the scheme position holding the xmlPCData component
				Object[] array1 = currentObject.getSchemeNames(true);
				for(int i=0;i<array1.length;i++)
					if (array1[i] instanceof Object[]) {
						Object o = ((Object[])array1[i])[0];
						if (o instanceof String)
							if (((String) o).equals("xmlPCData")) {
								pos = i;
								break;
							}
					}

				// An XML object with no xmlPCData part is skipped entirely.
				if (pos == -1)
					continue;
			}
			// A failure for one object is printed and that object skipped, so the other objects
			// are still processed.
			try {

				// create the element and set its properties. Instances are set within this method:
				SchemaElement elem = transformObjectToElement(currentObject, s, attachedSchemas, processor, configuration, refo, annot, opt, physicalOptimiser, functionTable, evaluator,
					pos, atomic, objects);
				if (elem != null) {
					resVec.add(elem);
				}
				// otherwise the object is ignored
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}

		if (resVec.size() == 0)
			return new SchemaElement[0];

		return (SchemaElement[])resVec.toArray(new SchemaElement[0]);
	}


 	/** Make an AutoMed initialisation query for the given object, execute it to return the
	 * initial data population for the element, and make a schema element out of this object.
	 */

	private static SchemaElement transformObjectToElement(SchemaObject o, Schema s, Schema[] attachedSchemas, QueryProcessor processor,
	QueryProcessorConfiguration configuration, QueryReformulationProvider refo, QueryAnnotationProvider annot, StandardOptimisationProvider opt, PhysicalOptimiser pOpt,
	FunctionTable functionTable, Evaluator evaluator, int pos1, boolean atm, SchemaObject[] schemaObjects) throws InvalidElementException, Exception, NotFoundException {

		int type = -1;
		Construct construct = o.getConstruct();
		int cons_class = construct.getConstructClass();
		Object[] schemeArray = o.getSchemeDefinition();	// the scheme definition of this object
		String name = construct.getName();				// scheme name of this object (table, column, node, edge, etc;)


		Model model = construct.getModel();
		String model_name = model.getName();

		String schemeType = "";
		String representation = o.getValue();

		// the instances for this object:
		ArrayList instanceVec = new ArrayList();	// a vector to hold instances for this object

		String query = "";
		String freeVariables = "";

		// The constructor registers elem in the static cache, so it stays there even when this
		// method returns null below.
		SchemaElement elem = new SchemaElement(o, atm);

		// ignore xmlPCData object. These schemes are not counted as separated elements. They are
		// merged with their owner table or columns:
		if (representation.equals("xmlPCData"))
			return null;




		// initialise the type of elements:

		if (model_name.startsWith(sqlWF.getModelBaseName())) {

			// A model name with no '_' or a non-numeric suffix yields null, and the caller drops
			// the object.
			int index = model_name.lastIndexOf('_');
			if (index < 0)
				return null;

			int temp = -1;
			try {
				temp = Integer.parseInt(model_name.substring(index+1));
			}
			catch(NumberFormatException e) {
				return null;
			}

			// position of the data type in the scheme definition, depending on the model variant flags
			type = 2;

			// The text after the last '_' of the model name is read as bit flags. Bit 16 must be
			// set or the object is skipped. Bit 8 moves the data type index from 2 to 3. For
			// example, suffix 16 gives 2, 24 gives 3, and 8 gives null.
			int x = temp & 16;
			if (x != 16)
				return null;

			x = temp & 8;
			if (x == 8)
				type++;
		}

		System.out.print("Initialising element:"+elem);
		System.out.println();


		// prepare the query, execute it and return the results in the instance vector:

		if (cons_class == 1) {   // table or column

			SchemaObject[] colArray = new SchemaObject[0];

			// if object is a table then iterate through all columns in order to find the primary key columns
			// namely, <<pk,{<<table>>,<<column1>>,<<column2>>}>> or <<pk,{<<table>>,<<column1>>}>>
			if (model_name.startsWith(sqlWF.getModelBaseName())) {
				// Only the passed schemaObjects are searched. The first primary key whose table
				// entry equals o is used.
				String pk = model.getConstruct("primary_key").getName();

				for(int i=0;i<schemaObjects.length;i++) {
					if (schemaObjects[i].getConstruct().getName().equals(pk)) {
						Object[] array = schemaObjects[i].getSchemeDefinition();
						if (array[1].equals(o)) {				// a primary key for this table has been found
							schemeType = "";
							// The definition is <<pk, table, col1, ...>>, so columns start at
							// index 2 and there are length-2 of them. For example, <<pk,t,c1,c2>>
							// gives 2 columns.
							colArray = new SchemaObject[array.length-LAST-1];
							for(int j=0;j<colArray.length;j++) {
								colArray[j] = (SchemaObject)array[j+2];
								// type is positive only for SQL models, where it is the index of
								// the column's data type in its scheme definition.
								if (type > 0)
									schemeType += colArray[j].getSchemeDefinition()[type]+",";
								else
									schemeType +="text"+",";
							}
							break;
						}
					}
				}
			}

			if (schemeType.equals(""))
				schemeType = "text";

			// prepare the query:
			if (colArray.length > 0) {
				for (int i=0;i<colArray.length;i++) {
					freeVariables = freeVariables+ "x"+i;
					if (i != colArray.length-1) {
						freeVariables=freeVariables+",";   // x0,x1,...
					}
				}
				// One variable per key column: two columns give "[ {x0,x1} | {x0,x1} <- ... ]". A
				// table with no key gives "[ {z} | {z} <- ... ]".
				query = "{"+freeVariables+"} <- "+o.getSchemeNamesString(true);

			}
			else {
				query = "{z} <- "+o.getSchemeNamesString(true);
				freeVariables = "z";
			}

			// call query processor and get back instances for this object:
			try {
				String final_query = "[ {"+freeVariables+"} | "+query+"]";

				ASG asg = new ASG(final_query);
				// evaluate the query:
				process(asg, s, attachedSchemas, processor, configuration, refo, opt, annot, pOpt, evaluator);
				// collect the constant values from the result:
				getResults(asg.root(), instanceVec, null, pos1);
			}
			catch(Exception e) {
				e.printStackTrace();
			}

		}
		else if (cons_class == 2) {   // <<cl,{<<col,ta>>,<<ta>>}> OR <<col,ta>,dm>

			// attach the owner element of this scheme:
			elem.addAttachedElement(getElement((SchemaObject)schemeArray[0], false));

			if (model_name.startsWith(sqlWF.getModelBaseName())) {
				if (type > 0)
					schemeType = (String)(schemeArray[type]);
				else
					schemeType = "text";

			}

			if (schemeType.equals(""))
				schemeType = "text";

			int y = 1;

			// Only the second component is returned: "[ {x1} | {z,x1} <- ... ]".
			query = "{z,x"+y+"} <- "+o.getSchemeNamesString(true);
			freeVariables = "{x"+y+"}";


			// call query processor and get back instances for this object:
			try {
				String final_query = "[ "+freeVariables+" | "+query+"]";

				System.out.println("run query: "+final_query);
				ASG asg = new ASG(final_query);
				process(asg, s, attachedSchemas, processor, configuration, refo, opt, annot, pOpt, evaluator);
				System.out.println("... results are back.");
				getResults(asg.root(), instanceVec, null, pos1);
				System.out.println("... results are processed");
			}
			catch(Exception e) {
				e.printStackTrace();
			}


		}
		else if (cons_class == 3) {
			// nothing to query for constraints
		}
		else {
			// check which model this object belongs.
			if (model_name.startsWith("HDM")) {				   // get the instances of this object:

				representation = o.getValue();

				if (name.equals("edge")) {
					if (!atm) {
						SchemaObject node1 = (SchemaObject)schemeArray[1];
						String nname1 = (String)node1.getSchemeDefinition()[1];
						nname1 += ",";
						SchemaObject node2 = (SchemaObject)schemeArray[2];
						String nname2 = (String)node2.getSchemeDefinition()[1];
						nname1 += nname2;
						schemeType = nname1;
					}
				}
				else if (name.equals("node")) {
					schemeType = (String)schemeArray[1];
				}
				else
					return null;
			}
			else						   // unknown model
				  return null;
		}


		// Set the object's representation (name)
		elem.setName(representation);

		// store the query for future use:

		elem.setQuery(query);
		elem.setQueryVariables(freeVariables);

		// String.split drops trailing empty strings, so the trailing comma added in the primary
		// key loop yields no extra token.
		String[] tokens = schemeType.split(",");

		// set the data type for the given scheme type:
		if (tokens.length == 1) {
			elem.setDataType(getGenericDataType(tokens[0]));
		}
		else {
			int result=0;
			for(int i=0;i<tokens.length;i++) {
				// Composite type: token i is weighted by 10^i. With java.sql.Types CHAR = 1 and
				// NUMERIC = 2, "int4,text" gives 1*2 + 10*1 = 12.
				result += (((int)Math.pow(10, i)) * getGenericDataType(tokens[i]));
			}
			elem.setDataType(result);
		}

 		// set the elements instance
		elem.setInstances(instanceVec);

		elem.setPatterns();					   // set the pattern flag for this element

		return elem;
	}


	/** Methods that return the data range for the given underlying data types: SQL, HDM, etc.
	 * For now JDBC datatypes are considered only. These datatypes are converted to
	 * generic ones.
	 */

	protected static int getGenericDataType(String type) throws InvalidElementException {

		// classify the data types as string, numeric, date, etc
		if (type.equals("bpchar") || type.equals("text") || type.equals("varchar") || type.equals("interval") || type.equals("char") || type.equals("HDMstring") || type.equals("HDManyHdmType") || type.equals("HDMoid"))
			return  Types.CHAR;

		if (type.equals("int2") || type.equals("int4") || type.equals("numeric") || type.equals("int") || type.equals("HDMinteger"))
			return Types.NUMERIC;

		// Prefix matches, so any type name starting with these maps to DATE. Every unlisted name
		// falls back to CHAR.
		if (type.startsWith("timestamptz") || type.startsWith("date") || type.startsWith("bool"))
			return  Types.DATE;

		// otherwise it is char
		return  Types.CHAR;
	}


	/** Processes a query by invoking the respective query processor component
	 */

	private static void process(ASG queryASG, Schema schema, Schema[] attachedSchemas, QueryProcessor processor, QueryProcessorConfiguration configuration, QueryReformulationProvider refo,
	StandardOptimisationProvider opt, QueryAnnotationProvider annot, PhysicalOptimiser pOpt, Evaluator evaluator) throws QueryReformulationException, QueryAnnotationException,
	QueryEvaluationException, QProcException {

		// references to the processor components are not used for now:
		processor.process(queryASG, schema, attachedSchemas, "++", configuration);
	}

	/** Simple instance extraction from the given query result. There are two flags: ALL or
	 * LAST that are used in order to select one or all constants for schema
	 * objects that have been mapped to more than one nodes.
	 */
	private static void getResults(Cell node, ArrayList instances, ArrayList var_values, int cpm) {

		// Walks the result tree depth first, left before right. Each subtree whose left child is a
		// "Cons" constructor becomes one instance. var_values is null until such a subtree is
		// reached, so constants are only expected beneath a Cons.
		if (node == null)
			return;

		Cell left = node.l();
		Cell right = node.r();

		if (left != null && left.isConstructor("Cons")) {

			ArrayList array = new ArrayList();
			// The constants of one tuple are gathered from the right subtree only, into a fresh
			// list per tuple.
			getResults(right, instances, array, cpm);

			String output = new String();

			// With LAST, the tuple needs at least one constant, or get(size-1) throws. A null or
			// "null" constant drops the whole tuple, not just that field.
			if (cpm == LAST) {
				// only the constant of the last node is kept
				output = (String)array.get(array.size()-1);
				if (output == null || output.equals("null"))
					return;
			}
			else if (cpm == ALL) {
				// all constants are concatenated
				for(int i=0;i<array.size();i++) {
					String string = (String)array.get(i);
					if (string == null || string.equals("null"))
						return;

					output+=string;
				}
			}
			instances.add(output);
			return;
		}

		// store any constants found from the query (the query here is free of variables)
		if (node.isConstant()) {
			var_values.add(node.text());
		}

		// then continue to the rest of the literals (either constants or constructors)
		getResults(left, instances, var_values, cpm);
		getResults(right, instances, var_values, cpm);
	}


}
