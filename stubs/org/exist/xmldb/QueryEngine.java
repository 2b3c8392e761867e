// Stand-in written for this project, part of the embedded XML:DB driver that replaces the
// eXist client (see DatabaseImpl): the Saxon-HE side of one collection.
package org.exist.xmldb;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.ref.SoftReference;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmldb.api.base.XMLDBException;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.CollectionFinder;
import net.sf.saxon.lib.Resource;
import net.sf.saxon.lib.ResourceCollection;
import net.sf.saxon.lib.ResourceRequest;
import net.sf.saxon.lib.ResourceResolver;
import net.sf.saxon.om.Item;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.trans.XPathException;

/**
 * The Saxon side of one collection: a processor whose default collection (the one
 * <code>collection()</code> returns) is that collection, a cache of parsed documents, and the
 * resolvers that map <code>exist:</code> URIs in <code>doc()</code> and <code>collection()</code>
 * to the folders under {@link DatabaseImpl#baseDirectory()}.
 * <p>
 * Trees are kept per processor, as Saxon needs, and dropped when the file changes (time, size
 * or file key) or memory runs short.
 */
final class QueryEngine {

	private static final Logger LOGGER = Logger.getLogger(QueryEngine.class.getName());

	private static final Map<String, QueryEngine> ENGINES = new ConcurrentHashMap<String, QueryEngine>();

	/** A parsed document and the file state it was parsed from. */
	private static final class CachedDocument {
		final Object modified, size, key;
		final SoftReference<XdmNode> node;

		CachedDocument(BasicFileAttributes attrs, XdmNode node) {
			this.modified = attrs.lastModifiedTime();
			this.size = Long.valueOf(attrs.size());
			this.key = attrs.fileKey();
			this.node = new SoftReference<XdmNode>(node);
		}

		boolean matches(BasicFileAttributes attrs) {
			return modified.equals(attrs.lastModifiedTime()) && size.equals(Long.valueOf(attrs.size()))
				&& Objects.equals(key, attrs.fileKey());
		}
	}

	private final Processor processor;
	private final Map<String, CachedDocument> documents = new ConcurrentHashMap<String, CachedDocument>();

	private QueryEngine(String collectionPath) {
		processor = new Processor(false);
		Configuration config = processor.getUnderlyingConfiguration();
		config.setDefaultCollection(DatabaseImpl.uriOf(collectionPath));
		// Errors reach the caller as exceptions; Saxon's own report goes to the log, not stderr.
		config.setErrorReporterFactory(c -> error -> LOGGER.fine((error.isWarning() ? "XQuery warning: " : "XQuery error: ")
				+ (error.getErrorCode() == null ? "" : error.getErrorCode().getLocalName() + " ") + error.getMessage()));
		final CollectionFinder standard = config.getCollectionFinder();
		config.setCollectionFinder(new CollectionFinder() {
			public ResourceCollection findCollection(XPathContext context, String uri) throws XPathException {
				if (!isDatabaseURI(uri))
					return standard.findCollection(context, uri);
				return new FolderCollection(uri);
			}
		});
	}

	/**
	 * @return the engine of a collection, one per folder
	 */
	static QueryEngine forCollection(String collectionPath) {
		String key = DatabaseImpl.directoryOf(collectionPath).getPath();
		QueryEngine engine = ENGINES.get(key);
		if (engine == null) {
			ENGINES.putIfAbsent(key, new QueryEngine(collectionPath));
			engine = ENGINES.get(key);
		}
		return engine;
	}

	Processor getProcessor() {
		return processor;
	}

	/** The resolver that makes <code>doc()</code> read documents of the database. */
	ResourceResolver getResourceResolver() {
		return new ResourceResolver() {
			public Source resolve(ResourceRequest request) throws XPathException {
				if (!isDatabaseURI(request.uri))
					return null;
				File file = fileOf(request.uri);
				if (!file.isFile())
					throw new XPathException("No document " + request.uri + " in the database", "FODC0002");
				if (ResourceRequest.TEXT_NATURE.equals(request.nature) || ResourceRequest.BINARY_NATURE.equals(request.nature))
					return new StreamSource(file);
				return document(file, request.uri).getUnderlyingNode();
			}
		};
	}

	/**
	 * @return a Saxon error as one line: error code, message and, when known, the line
	 */
	static String describe(SaxonApiException e) {
		StringBuilder text = new StringBuilder();
		if (e.getErrorCode() != null)
			text.append(e.getErrorCode().getLocalName()).append(": ");
		text.append(e.getMessage());
		if (e.getLineNumber() > 0)
			text.append(" (line ").append(e.getLineNumber()).append(')');
		return text.toString();
	}

	static boolean isDatabaseURI(String uri) {
		return uri != null && (uri.startsWith(DatabaseImpl.NAME + ":") || uri.startsWith("xmldb:" + DatabaseImpl.NAME + ":"));
	}

	private static File fileOf(String uri) throws XPathException {
		try {
			return DatabaseImpl.directoryOf(DatabaseImpl.collectionPath(uri));
		} catch (XMLDBException e) {
			throw new XPathException(e.getMessage(), "FODC0005");
		}
	}

	/**
	 * @return the names of the documents in a folder, sorted; hidden files are left out
	 */
	static List<String> documentNames(File dir) {
		List<String> names = new ArrayList<String>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile() && !files[i].getName().startsWith("."))
					names.add(files[i].getName());
			}
		}
		String[] sorted = names.toArray(new String[names.size()]);
		Arrays.sort(sorted);
		return Arrays.asList(sorted);
	}

	/**
	 * Returns the tree of a stored document, parsing the file only when it changed.
	 *
	 * @param file	the document's file
	 * @param uri	the document URI the tree gets, <code>exist:///db/.../name</code>
	 */
	XdmNode document(File file, String uri) throws XPathException {
		try {
			BasicFileAttributes attrs = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
			CachedDocument cached = documents.get(file.getPath());
			XdmNode node = (cached != null && cached.matches(attrs)) ? cached.node.get() : null;
			if (node == null) {
				InputStream in = Files.newInputStream(file.toPath());
				try {
					InputSource is = new InputSource(in);
					is.setSystemId(uri);
					node = parse(is);
				} finally {
					in.close();
				}
				documents.put(file.getPath(), new CachedDocument(attrs, node));
			}
			return node;
		} catch (IOException e) {
			throw new XPathException("Can not read " + file + ": " + e.getMessage(), "FODC0002");
		} catch (SaxonApiException e) {
			throw new XPathException("Can not parse " + uri + ": " + e.getMessage(), "FODC0002");
		}
	}

	/** Drops the cached tree of a file that was written or removed. */
	void forget(File file) {
		documents.remove(file.getPath());
	}

	/**
	 * Parses XML into a tree of this engine. External entities with <code>exist:</code> system
	 * ids (for example a DTD beside the document) are read from the database folders.
	 */
	XdmNode parse(InputSource input) throws SaxonApiException {
		try {
			SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setEntityResolver((publicId, systemId) -> {
				if (!isDatabaseURI(systemId))
					return null;
				try {
					InputSource entity = new InputSource(Files.newInputStream(fileOf(systemId).toPath()));
					entity.setSystemId(systemId);
					return entity;
				} catch (XPathException e) {
					throw new IOException(e.getMessage());
				}
			});
			return processor.newDocumentBuilder().build(new SAXSource(reader, input));
		} catch (ParserConfigurationException | SAXException e) {
			throw new SaxonApiException(e);
		}
	}

	/** Parses an XML string, as given to a resource, into a tree of this engine. */
	XdmNode parse(String xml, String systemId) throws SaxonApiException {
		InputSource input = new InputSource(new StringReader(xml));
		input.setSystemId(systemId);
		return parse(input);
	}

	/**
	 * Turns one result item into the text of a resource: nodes with children as XML markup,
	 * text and attribute nodes and atomic values as their string value.
	 *
	 * @param output	serialization properties: indent, encoding, omit-xml-declaration
	 */
	String serialize(XdmItem item, Map<String, String> output) throws SaxonApiException {
		if (!isMarkup(item))
			return item.getStringValue();
		StringWriter writer = new StringWriter();
		Serializer serializer = processor.newSerializer(writer);
		serializer.setOutputProperty(Serializer.Property.METHOD, "xml");
		serializer.setOutputProperty(Serializer.Property.INDENT, value(output, "indent", "no"));
		serializer.setOutputProperty(Serializer.Property.ENCODING, value(output, "encoding", "UTF-8"));
		serializer.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, value(output, "omit-xml-declaration", "yes"));
		serializer.serializeNode((XdmNode) item);
		return writer.toString();
	}

	/** True for documents, elements, comments and processing instructions. */
	static boolean isMarkup(XdmItem item) {
		if (!(item instanceof XdmNode))
			return false;
		XdmNodeKind kind = ((XdmNode) item).getNodeKind();
		return kind == XdmNodeKind.DOCUMENT || kind == XdmNodeKind.ELEMENT
			|| kind == XdmNodeKind.COMMENT || kind == XdmNodeKind.PROCESSING_INSTRUCTION;
	}

	private static String value(Map<String, String> output, String name, String fallback) {
		String v = (output == null) ? null : output.get(name);
		return (v == null) ? fallback : v;
	}

	/** The documents of one database folder, as Saxon's <code>collection()</code> sees them. */
	private final class FolderCollection implements ResourceCollection {
		private final String uri;
		private final String path;
		private final File dir;

		FolderCollection(String uri) throws XPathException {
			this.uri = uri;
			try {
				this.path = DatabaseImpl.collectionPath(uri);
			} catch (XMLDBException e) {
				throw new XPathException(e.getMessage(), "FODC0004");
			}
			this.dir = DatabaseImpl.directoryOf(path);
			if (!dir.isDirectory())
				throw new XPathException("No collection " + uri + " in the database", "FODC0002");
		}

		public String getCollectionURI() {
			return uri;
		}

		private String documentURI(String name) {
			return DatabaseImpl.uriOf(path + "/" + name);
		}

		public Iterator<String> getResourceURIs(XPathContext context) {
			List<String> uris = new ArrayList<String>();
			for (String name : documentNames(dir))
				uris.add(documentURI(name));
			return uris.iterator();
		}

		public Iterator<? extends Resource> getResources(XPathContext context) {
			List<Resource> resources = new ArrayList<Resource>();
			for (final String name : documentNames(dir)) {
				resources.add(new Resource() {
					public String getResourceURI() {
						return documentURI(name);
					}

					public Item getItem() throws XPathException {
						return document(new File(dir, name), documentURI(name)).getUnderlyingNode();
					}

					public String getContentType() {
						return "application/xml";
					}
				});
			}
			return resources.iterator();
		}

		public boolean isStable(XPathContext context) {
			return true;
		}
	}
}
