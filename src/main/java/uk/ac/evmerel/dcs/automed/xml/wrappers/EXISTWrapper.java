/*
 * Connects to an eXist XML:DB collection and answers queries by compiling and running XQuery
 * strings on it, with each result resource's content turned into an ASG cell. There are two ways
 * to build it: the AccessMethod constructor, which also loads schema data through XMLDSSNXDB, and
 * the static newAutoMedWrapper, which takes raw connection settings. Both load the driver class by
 * reflection, register it with DatabaseManager, open col, and then call connect and cacheWrapper.
 * The four execute methods share the same compile-and-execute steps and differ only in how they
 * quote or pair the results. insertDocument and removeDocument store or delete a named resource in
 * a given collection.
 */
package uk.ac.evmerel.dcs.automed.xml.wrappers;

import java.util.ArrayList;

import org.exist.xmldb.XQueryService;
import org.w3c.dom.Document;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.CompiledExpression;
import org.xmldb.api.base.Database;
import org.xmldb.api.base.ResourceIterator;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XMLResource;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.wrappers.TranslationException;
import uk.ac.evmerel.dcs.automed.xml.XMLException;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.reps.AccessMethod;
import uk.ac.ic.doc.automed.reps.Protocol;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapperFactory;
import uk.ac.ic.doc.automed.wrappers.DataSourceException;


/**
 * An <code>EXISTWrapper</code> models the single collection contained in an 
 * eXistDB Native XML Database that is mapped to an AutoMed Schema. <br/>
 * In comparison with the general XMLWrapper, this class uses the XQuery
 * capabilities of eXistDB to answer queries.
 */
public class EXISTWrapper extends NXDBWrapper {
	static {
		
		// Runs when the class is loaded and registers EXISTWrapper for the "NXDB" protocol with
		// the eXist database class name as its driver.
		AutoMedWrapper.registerWrapper( EXISTWrapper.class,
										Protocol.assertProtocol("NXDB"),
										"org.exist.xmldb.DatabaseImpl",
										null
									  );
	}

	EXISTWrapper () {
		super();
	}

	public EXISTWrapper (AccessMethod am, String password) throws DataSourceException, XMLException {
		super ();
		this.am = am;
		// All connection settings are copied from the AccessMethod before the collection is
		// opened, because the code below reads driver and url.
		this.url = am.getURL();
		this.s = am.getSchema();
		this.driver = am.getDBDriver();
		this.password = password;
		this.username = am.getUsername();
		// Keeps an existing awf, or installs a new EXISTWrapperFactory if there is none.
		this.awf = getDefaultWrapperFactory ();
		this.sName = s.getName();
		this.sid = s.getSID();
		Database database;
		try {
			// The driver string must name a class with a public no-argument constructor that
			// implements Database; every failure up to the schema load is wrapped in a
			// DataSourceException.
			database = (Database) Class.forName(driver).newInstance();
			// The property is set before the database is registered, so it is already in place
			// when DatabaseManager opens the collection.
			database.setProperty("create-database", "true");
			DatabaseManager.registerDatabase(database);
			col = DatabaseManager.getCollection(url);
			XMLDSSNXDB.getXMLDSSNXDB(this, (XMLWrapperFactory)getAutoMedWrapperFactory());
			
		} catch (Exception e) {
			throw new DataSourceException ("Error connecting the collection", e);
		}
		this.setSchemaUIDDoc(this.schemaUIDDoc);
		this.setSchemaDoc(this.schemaDoc);
		// connect is empty in this class, so the collection opened above is the live connection.
		connect();
		cacheWrapper ();
	}
	
	
	public static AutoMedWrapper newAutoMedWrapper (String username,
										  			String password,
										  			String driver,
										  			String url,
										  			String schName,
										  			AutoMedWrapperFactory factory)
										  			throws IntegrityException, DataSourceException {
		
		EXISTWrapper e = new EXISTWrapper ();
		e.password = password;
		e.username = username;
		e.url = url;
		e.driver = driver;
		e.awf = factory;
		// Called only for its side effect, which installs an EXISTWrapperFactory when the factory
		// passed in was null; the return value is ignored.
		e.getDefaultWrapperFactory();
		e.sName = schName;
		Database database;
		try {
			database = (Database) Class.forName(e.driver).newInstance();
			database.setProperty("create-database", "true");
			DatabaseManager.registerDatabase(database);
			e.col = DatabaseManager.getCollection(e.url);
		} catch (Exception ex) {
			throw new DataSourceException ("Error connecting the collection", ex);
		}
		e.connect();
		e.cacheWrapper ();
		// The schema is loaded only when a name is given, so a null schName leaves the wrapper
		// without one.
		if (schName != null)
			e.getSchema(schName);
		return e;
	}
	
	public String getProtocolName () {
		return "NXDB";
	}
	
	protected AutoMedWrapperFactory getDefaultWrapperFactory () {
		if (awf == null)
			awf = new EXISTWrapperFactory ();
		return awf;
	}
	
	@Override
	protected void connect() throws DataSourceException {
	}
	
	ASG executeElementQuery (String evalString) throws TranslationException {
		ArrayList lc;
		XMLResource res;
		ResourceIterator i;
		try {
			// The XQueryService is fetched and configured again on every call; results are not
			// indented and are encoded as UTF-8.
			XQueryService xqs = (XQueryService) col.getService("XQueryService", "1.0");
			xqs.setProperty("indent", "no");
			xqs.setProperty("encoding", "UTF-8");

			// remember: eval must be compiled before being executed.
			CompiledExpression expr = xqs.compile(evalString);
			ResourceSet rs = xqs.execute(expr);
			i = rs.getIterator();
			res = null;
			lc = new ArrayList ();
			while (i.hasMoreResources()) {
				res = (XMLResource) i.nextResource();
				// The content is kept unquoted, unlike executeTextQuery, which wraps each value in
				// single quotes.
				lc.add(new Cell (13, res.getContent().toString()));
			}
			return ASG.toASGList(lc);
		} catch (XMLDBException e) {
			throw new TranslationException ("Problem executing EXISTXMLDB XQuery", e);
		}
	}
	
	ASG executeTextQuery (String evalString) throws TranslationException {
		ArrayList lc;
		XMLResource res;
		ResourceIterator i;
		try {
			XQueryService xqs = (XQueryService) col.getService("XQueryService", "1.0");
			xqs.setProperty("indent", "no");
			xqs.setProperty("encoding", "UTF-8");

			// remember: eval must be compiled before being executed.
			CompiledExpression expr = xqs.compile(evalString);
			ResourceSet rs = xqs.execute(expr);
			i = rs.getIterator();
			res = null;
			lc = new ArrayList ();
			while (i.hasMoreResources()) {
				res = (XMLResource) i.nextResource();
				// Quoting makes each text value a string literal, so abc becomes 'abc'.
				lc.add(new Cell (13, "'"+res.getContent().toString()+"'"));
			}
			return ASG.toASGList(lc);
		} catch (XMLDBException e) {
			throw new TranslationException ("Problem executing EXISTXMLDB XQuery", e);
		}
	}
	
	/**
	 * Reads the result resources two at a time, one tuple per pair, so the query must return an
	 * even number of resources. The first item of each pair, and the second when texts is false,
	 * has ':' replaced by '*', so "x:a" becomes "x*a". When texts is true, the second item is
	 * quoted instead, so abc becomes 'abc'.
	 */
	ASG executeEdgeQuery (String evalString, boolean texts) throws TranslationException {
		ArrayList results, lc;
		XMLResource res;
		ResourceIterator i;
		String f, s;
		try {
			XQueryService xqs = (XQueryService) col.getService("XQueryService", "1.0");
			xqs.setProperty("indent", "no");
			xqs.setProperty("encoding", "UTF-8");

			// remember: eval must be compiled before being executed.
			CompiledExpression expr = xqs.compile(evalString);
			ResourceSet rs = xqs.execute(expr);
			i = rs.getIterator();
			res = null;
			results = new ArrayList ();
			while (i.hasMoreResources()) {
				lc = new ArrayList ();
				res = (XMLResource) i.nextResource();
				f = res.getContent().toString();	
				f = f.replace(':','*');
				lc.add(new Cell (13, f));
				res = (XMLResource) i.nextResource();
				/* We need to add single quote sign to enclose text. */
				if (texts)
					lc.add(new Cell (13, "'"+res.getContent().toString()+"'"));
				else { 
					s = res.getContent().toString();	
					s = s.replace(':','*');
					lc.add(new Cell (13, s));
				}
				results.add(ASG.toASGTuple(lc).root());
			}
			return ASG.toASGList(results);
		} catch (XMLDBException e) {
			throw new TranslationException ("Problem executing EXISTXMLDB XQuery", e);
		}
	}
	
	ASG executeCollectionQuery (String evalString) throws TranslationException {
		ArrayList lc;
		XMLResource res;
		ResourceIterator i;
		try {
			XQueryService xqs = (XQueryService) col.getService("XQueryService", "1.0");
			xqs.setProperty("indent", "no");
			xqs.setProperty("encoding", "UTF-8");

			// remember: eval must be compiled before being executed.
			CompiledExpression expr = xqs.compile(evalString);
			ResourceSet rs = xqs.execute(expr);
			i = rs.getIterator();
			res = null;
			lc = new ArrayList ();
			while (i.hasMoreResources()) {
				res = (XMLResource) i.nextResource();
				// Logs the content of each resource at FINEST level before it is added.
				logger.finest("[EXISTWrapper] Content of resource: "+res.getContent().toString());
				lc.add(new Cell (13, res.getContent().toString()));
			}
			return ASG.toASGList(lc);
		} catch (XMLDBException e) {
			throw new TranslationException ("Problem executing EXISTXMLDB XQuery", e);
		}
	}
	
	/**
	 * Inserts <code>doc</code> in <code>col</code> under document name <code>docName</code>.
	 * @param col		an eXistDB Collection
	 * @param doc		an XML document
	 * @param docName	an XML document name 
	 */
	public void insertDocument (Collection col, Document doc, String docName) throws XMLException {
		XMLResource res = null;
		try {
	          // The resource is created under docName and given the document's root element;
	          // storeResource writes it into col.
	          res = (XMLResource)col.createResource(docName, "XMLResource");
	          res.setContentAsDOM ( doc.getDocumentElement());
	          col.storeResource(res);
		} catch (XMLDBException e) {
          throw new XMLException ("Unable to insert document in collection", e);
		} 
	}

	public void removeDocument (Collection col, Document doc, String docName) throws XMLException {
		XMLResource res = null;
		try {
	          // The resource is found by docName alone; a fresh resource with that name is passed
	          // to removeResource.
	          res = (XMLResource)col.createResource(docName, "XMLResource");
	          col.removeResource(res);
		} catch (XMLDBException e) {
          throw new XMLException ("Unable to remove document in collection", e);
		} 
	}
	
}
