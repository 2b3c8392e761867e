/*
 * Holds the shared setup and querying for materialisers. The constructor opens the output file,
 * takes the schema UID document from the global schema's XML wrapper and creates a query
 * processor, and subclasses implement materialiseSchema on top of that. Each extent helper builds
 * a scheme string such as <<parent,child>> and hands it to performQuery. performQuery runs the
 * string through the query processor with the global and data source schemas and returns the
 * result tuples as a list.
 */
package uk.ac.evmerel.dcs.automed.xml.materialisation;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.w3c.dom.Document;

import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.QProcLogger;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessor;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.IQLUtility;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.xml.XMLQPConfiguration;
import uk.ac.evmerel.dcs.automed.xml.functions.XMLFunctionTable;
import uk.ac.evmerel.dcs.automed.xml.wrappers.XMLWrapper;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;


public abstract class Materialiser {

	protected Logger _logger = QProcLogger.getLogger();

	protected File _file;

	protected Schema _globalSchema;

	protected Schema[] _dataSourceSchemas;

	protected QueryProcessor _qp;

	protected QueryProcessorConfiguration _qpc;
	
	/**
	 * Schema document whose elements carry AutoMedID attributes; subclasses walk it to decide
	 * which extents to query.
	 */
	protected Document _schemaUIDDoc;

	protected boolean _useGenericRoot = true;

	/**
	 * Name of the element placed above all materialised top-level instances.
	 */
	public static final String genericRoot = "AutoMedGenericRoot";

	private Materialiser() {

	}

	protected Materialiser(Schema globalSchema, Schema[] dss, String dir,
			String fileName, QueryProcessorConfiguration qpc) {
		// Exceptions are printed and rethrown unchecked, so a failed construction does not leave
		// a half-built object.
		try {
			_globalSchema = globalSchema;
			_dataSourceSchemas = dss;
			_qpc = qpc;

			if (dir != null && fileName != null) {
				// Directory and name are joined directly, so dir needs its own trailing separator;
				// for example, out/ and a.xml give out/a.xml. createNewFile leaves an existing
				// file in place.
				_file = new File(dir + fileName);
				_file.createNewFile();
			} else {
				// Unless both a directory and a name are given, a temporary file is used and
				// deleted when the JVM exits.
				_file = File.createTempFile("automedXMLMaterialisation",
						"xml");
				_file.deleteOnExit();
			}

			// Only the first access method is consulted, and its wrapper must be an XMLWrapper to
			// supply the schema UID document.
			AutoMedWrapper amw = AutoMedWrapper
					.getAutoMedWrapper(_globalSchema
							.getAccessMethods()[0]);
			if (amw instanceof XMLWrapper)
				_schemaUIDDoc = ((XMLWrapper) amw).getSchemaUIDDoc();
			else
				throw new XMLMaterialisationException(
						"Not an XMLDSS schema: " + globalSchema.getName());

			QueryProcessorConfiguration conf = new XMLQPConfiguration();
			conf.addFunctionTable(new XMLFunctionTable());
			_qp = new QueryProcessor();
			_logger
					.fine("[Materialiser] Query processor set.");
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}

	public abstract void materialiseSchema()
			throws XMLMaterialisationException;

	
	public File getMaterialisedFile() {
		return _file;
	}

	public boolean getGenericRoot(boolean b) {
		return _useGenericRoot;
	}
	
	public void setGenericRoot(boolean b) {
		_useGenericRoot = b;
	}

	protected ArrayList getTextExtent(String elementID)
			throws XMLMaterialisationException {
		String query = "<<" + elementID + ',' + "text" + ">>";
		return performQuery(query);
	}

	/**
	 * Example: element book$3_7 with order 2 gives <<2,book$3_7,text,makeCard2 <<2,book$3_7,text>>
	 * {0,N} {1,1}>>.
	 */
	protected ArrayList getTextExtent(String elementID, String nodeOrder)
			throws XMLMaterialisationException {
		String query = "<<" + nodeOrder + ',' + elementID + ','
				+ "text" + ",makeCard2 <<"
				+ nodeOrder + "," + elementID + ","
				+ "text" + ">> {0,N} {1,1}" + ">>";

		return performQuery(query);
	}

	
	protected ArrayList getElementExtent(String elementID)
			throws XMLMaterialisationException {
		String query = "<<" + elementID + ">>";
		return performQuery(query);
	}

	protected ArrayList getNestListExtent(String parentID, String childID)
			throws XMLMaterialisationException {
		String query = "<<" + parentID + ',' + childID + ">>";
		return performQuery(query);
	}

	protected ArrayList getAttributeExtent(String elementID, String attributeName)
			throws XMLMaterialisationException {
		String query = "<<" + elementID + ',' + attributeName + ">>";

		return performQuery(query);
	}

	/**
	 * process works on temp in place, so temp holds the result afterwards. An empty list, or the
	 * configuration's default query for its range semantics, both yield an empty list. Parse and
	 * processing exceptions are wrapped with the cause's text added to the message.
	 */
	protected ArrayList performQuery(String query)
			throws XMLMaterialisationException {
		try {

			ASG temp = new ASG(query);
			_logger.finest("[Materialiser] temp query: " + temp);

			_qp
					.process(temp, _globalSchema, _dataSourceSchemas,
							null, _qpc);
			_logger.finest("[Materialiser] temp result: " + temp);

			if (temp.equals(ASG.emptyList()))
				return new ArrayList();

			if (temp.equals(new ASG((IQLUtility.getDefaultQuery(_qpc.getRangeSemantics())))))
				return new ArrayList();

			return ASG.fromASGList(temp);

		} catch (ParseException pe) {
			throw new XMLMaterialisationException(
					"Exception parsing query " + query + ", cause: "
							+ (pe.getCause() != null ? pe.getCause() : pe).toString(), pe);
		} catch (QProcException pe) {
			pe.printStackTrace();
			throw new XMLMaterialisationException(
					"Exception processing query " + query + ", cause: "
							+ (pe.getCause() != null ? pe.getCause() : pe).toString(), pe);
		}
	}
	
	
}
