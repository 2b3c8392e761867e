// Stand-in written for this project, part of the embedded XML:DB driver that replaces the
// eXist client (see DatabaseImpl): XQuery over a collection, evaluated by Saxon-HE.
package org.exist.xmldb;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.CompiledExpression;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;

import net.sf.saxon.lib.ModuleURIResolver;
import net.sf.saxon.om.NamespaceUri;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XQueryCompiler;
import net.sf.saxon.s9api.XQueryEvaluator;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmEmptySequence;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.s9api.XdmValue;

/**
 * The XQuery service of a {@link LocalCollection}; see {@link XQueryService} for what a query
 * sees and what it returns.
 * <p>
 * Namespaces set with {@link #setNamespace} and the module load path are used by the next
 * {@link #compile}; variables set with {@link #declareVariable} are bound at each
 * {@link #execute} (the query declares them <code>external</code>; others are ignored).
 */
final class LocalXQueryService implements XQueryService {

	private LocalCollection collection;
	private final Map<String, String> output = new HashMap<String, String>();
	private final Map<String, String> namespaces = new LinkedHashMap<String, String>();
	private final Map<String, Object> variables = new LinkedHashMap<String, Object>();
	private boolean xpathCompatibility;
	private String moduleLoadPath;

	LocalXQueryService(LocalCollection collection) {
		this.collection = collection;
		output.put("indent", "no");
		output.put("encoding", "UTF-8");
		output.put("omit-xml-declaration", "yes");
	}

	public String getName() throws XMLDBException {
		return SERVICE_NAME;
	}

	public String getVersion() throws XMLDBException {
		return "1.0";
	}

	/**
	 * @param col	a collection of this driver
	 */
	public void setCollection(Collection col) throws XMLDBException {
		if (!(col instanceof LocalCollection))
			throw new XMLDBException(ErrorCodes.INVALID_COLLECTION, "Not a collection of the " + DatabaseImpl.NAME + " driver");
		collection = (LocalCollection) col;
	}

	/**
	 * @return a serialization property: indent, encoding, omit-xml-declaration, or any other set
	 */
	public String getProperty(String name) throws XMLDBException {
		return output.get(name);
	}

	public void setProperty(String name, String value) throws XMLDBException {
		if (value == null)
			output.remove(name);
		else
			output.put(name, value);
	}

	/**
	 * @param prefix	the prefix, or null or "" for the default element namespace
	 */
	public void setNamespace(String prefix, String uri) throws XMLDBException {
		namespaces.put(prefix == null ? "" : prefix, uri == null ? "" : uri);
	}

	public String getNamespace(String prefix) throws XMLDBException {
		return namespaces.get(prefix == null ? "" : prefix);
	}

	public void removeNamespace(String prefix) throws XMLDBException {
		namespaces.remove(prefix == null ? "" : prefix);
	}

	public void clearNamespaces() throws XMLDBException {
		namespaces.clear();
	}

	public ResourceSet query(String query) throws XMLDBException {
		return execute(compile(query));
	}

	/**
	 * Runs a query with one stored document of the collection as its context item.
	 */
	public ResourceSet queryResource(String id, String query) throws XMLDBException {
		XdmNode doc = collection.document(id);
		if (doc == null)
			throw new XMLDBException(ErrorCodes.NO_SUCH_RESOURCE, "No resource " + id + " in " + collection.getPath());
		return run((LocalCompiledExpression) compile(query), doc);
	}

	/**
	 * Compiles a query; static errors are reported here.
	 */
	public CompiledExpression compile(String query) throws XMLDBException {
		QueryEngine engine = collection.getEngine();
		XQueryCompiler compiler = engine.getProcessor().newXQueryCompiler();
		try {
			compiler.setBaseURI(new URI(collection.documentURI("")));
		} catch (URISyntaxException e) {
			throw new XMLDBException(ErrorCodes.INVALID_URI, e.getMessage(), e);
		}
		for (Map.Entry<String, String> ns : namespaces.entrySet()) {
			if (ns.getKey().length() == 0)
				compiler.getUnderlyingStaticContext().setDefaultElementNamespace(NamespaceUri.of(ns.getValue()));
			else
				compiler.declareNamespace(ns.getKey(), ns.getValue());
		}
		if (moduleLoadPath != null) {
			final String loadPath = moduleLoadPath;
			compiler.setModuleURIResolver(new ModuleURIResolver() {
				public StreamSource[] resolve(String moduleURI, String baseURI, String[] locations) {
					if (locations == null || locations.length == 0)
						return null;
					StreamSource[] sources = new StreamSource[locations.length];
					for (int i = 0; i < locations.length; i++) {
						File file = new File(locations[i]);
						if (!file.isAbsolute())
							file = new File(loadPath, locations[i]);
						sources[i] = new StreamSource(file);
					}
					return sources;
				}
			});
		}
		try {
			return new LocalCompiledExpression(compiler.compile(query), engine);
		} catch (SaxonApiException e) {
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, "Error compiling XQuery: " + QueryEngine.describe(e), e);
		}
	}

	/**
	 * Runs a compiled query. When the collection holds exactly one document, it is the
	 * context item.
	 */
	public ResourceSet execute(CompiledExpression expression) throws XMLDBException {
		if (!(expression instanceof LocalCompiledExpression))
			throw new XMLDBException(ErrorCodes.UNKNOWN_ERROR, "Not an expression compiled by the " + DatabaseImpl.NAME + " driver");
		String[] names = collection.listResources();
		// The context item is set only when the collection holds exactly one document; with none
		// or several the query has no context item. eXist's service instead evaluates the query
		// against the documents of the collection.
		XdmNode context = (names.length == 1) ? collection.document(names[0]) : null;
		return run((LocalCompiledExpression) expression, context);
	}

	private ResourceSet run(LocalCompiledExpression expression, XdmNode context) throws XMLDBException {
		QueryEngine engine = collection.getEngine();
		if (expression.getEngine() != engine)
			throw new XMLDBException(ErrorCodes.UNKNOWN_ERROR, "The expression was compiled for another collection");
		try {
			XQueryEvaluator evaluator = expression.getExecutable().load();
			evaluator.setResourceResolver(engine.getResourceResolver());
			if (context != null)
				evaluator.setContextItem(context);
			for (Map.Entry<String, Object> var : variables.entrySet())
				evaluator.setExternalVariable(qname(var.getKey()), toValue(var.getValue()));
			XdmValue result = evaluator.evaluate();

			LocalResourceSet set = new LocalResourceSet(collection);
			for (XdmItem item : result) {
				int kind = LocalXMLResource.TEXT;
				if (item instanceof XdmNode && ((XdmNode) item).getNodeKind() == XdmNodeKind.DOCUMENT)
					kind = LocalXMLResource.DOCUMENT;
				else if (QueryEngine.isMarkup(item))
					kind = LocalXMLResource.FRAGMENT;
				String documentId = documentIdOf(item);
				String id = (kind == LocalXMLResource.DOCUMENT) ? documentId : null;
				set.addResource(LocalXMLResource.forResult(collection, id, engine.serialize(item, output), kind, documentId));
			}
			return set;
		} catch (SaxonApiException e) {
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, "Error evaluating XQuery: " + QueryEngine.describe(e), e);
		}
	}

	/** The name of the database document a node belongs to, or null. */
	private static String documentIdOf(XdmItem item) {
		if (!(item instanceof XdmNode))
			return null;
		URI uri = ((XdmNode) item).getRoot().getDocumentURI();
		if (uri == null || !QueryEngine.isDatabaseURI(uri.toString()))
			return null;
		try {
			String path = DatabaseImpl.collectionPath(uri.toString());
			return path.substring(path.lastIndexOf('/') + 1);
		} catch (XMLDBException e) {
			return null;
		}
	}

	/**
	 * Binds an external variable for the following executions.
	 *
	 * @param qname	<code>name</code>, <code>prefix:name</code> (prefix set with
	 *				{@link #setNamespace}) or <code>{uri}name</code>
	 * @param value	a Saxon <code>XdmValue</code>, a DOM document or element, a
	 *				<code>java.util.Collection</code> or array of values (a sequence), a string,
	 *				number, boolean or other value Saxon can make atomic; null for the empty
	 *				sequence
	 */
	public void declareVariable(String qname, Object value) throws XMLDBException {
		qname(qname);
		toValue(value);
		variables.put(qname, value);
	}

	private QName qname(String name) throws XMLDBException {
		try {
			if (name.startsWith("{"))
				return QName.fromClarkName(name);
			int colon = name.indexOf(':');
			if (colon < 0)
				return new QName(name);
			String uri = namespaces.get(name.substring(0, colon));
			if (uri == null)
				throw new XMLDBException(ErrorCodes.UNKNOWN_ERROR, "No namespace set for the prefix of " + name);
			return new QName(uri, name);
		} catch (IllegalArgumentException e) {
			throw new XMLDBException(ErrorCodes.UNKNOWN_ERROR, "Bad variable name " + name, e);
		}
	}

	private XdmValue toValue(Object value) throws XMLDBException {
		if (value == null)
			return XdmEmptySequence.getInstance();
		if (value instanceof XdmValue)
			return (XdmValue) value;
		if (value instanceof Document || value instanceof Element) {
			try {
				XdmNode doc = collection.getEngine().parse(LocalXMLResource.serialize((Node) value), null);
				return (value instanceof Element) ? doc.getOutermostElement() : doc;
			} catch (SaxonApiException e) {
				throw new XMLDBException(ErrorCodes.WRONG_CONTENT_TYPE, "Can not read the DOM node: " + e.getMessage(), e);
			}
		}
		if (value instanceof Node)
			return new XdmAtomicValue(((Node) value).getTextContent());
		if (value instanceof java.util.Collection || value instanceof Object[]) {
			Iterable<?> members = (value instanceof Object[]) ? java.util.Arrays.asList((Object[]) value) : (java.util.Collection<?>) value;
			List<XdmItem> items = new ArrayList<XdmItem>();
			for (Object member : members) {
				for (XdmItem item : toValue(member))
					items.add(item);
			}
			return new XdmValue(items);
		}
		try {
			return XdmAtomicValue.makeAtomicValue(value);
		} catch (IllegalArgumentException e) {
			throw new XMLDBException(ErrorCodes.WRONG_CONTENT_TYPE, "Can not pass a " + value.getClass().getName() + " to XQuery", e);
		}
	}

	/**
	 * Kept for the interface only: Saxon has no XPath 1.0 compatibility mode for XQuery, so the
	 * flag does not change how queries run.
	 */
	public void setXPathCompatibility(boolean backwardsCompatible) {
		xpathCompatibility = backwardsCompatible;
	}

	/**
	 * @param path	the folder against which relative locations in <code>import module</code>
	 *				are resolved, from the next {@link #compile} on
	 */
	public void setModuleLoadPath(String path) {
		moduleLoadPath = path;
	}
}
