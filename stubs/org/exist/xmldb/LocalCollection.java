// Stand-in written for this project, part of the embedded XML:DB driver that replaces the
// eXist client (see DatabaseImpl): a collection kept as a folder.
package org.exist.xmldb;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;


import org.w3c.dom.Node;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.Service;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XMLResource;

import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.trans.XPathException;

/**
 * A collection of the embedded driver: the folder {@link DatabaseImpl#directoryOf} gives for
 * its path. Each XML resource is a file of the folder named by the resource id; each
 * sub-folder is a child collection. Only XML resources are kept.
 */
final class LocalCollection implements Collection {

	private final String path;
	private final File dir;
	private final QueryEngine engine;
	private final Properties properties = new Properties();
	private boolean open = true;

	/**
	 * @param path	the database path, for example <code>/db/books</code>; its folder must exist
	 */
	LocalCollection(String path) {
		this.path = path;
		this.dir = DatabaseImpl.directoryOf(path);
		this.engine = QueryEngine.forCollection(path);
	}

	String getPath() {
		return path;
	}

	QueryEngine getEngine() {
		return engine;
	}

	/** @return the URI of a document of this collection, as the query engine knows it */
	String documentURI(String id) {
		return DatabaseImpl.uriOf(path + "/" + id);
	}

	private void checkOpen() throws XMLDBException {
		if (!open)
			throw new XMLDBException(ErrorCodes.COLLECTION_CLOSED, "Collection " + path + " is closed");
		if (!dir.isDirectory())
			throw new XMLDBException(ErrorCodes.INVALID_COLLECTION, "Collection " + path + " no longer exists");
	}

	/** Rejects ids that are not plain file names. */
	private File fileOf(String id) throws XMLDBException {
		if (id == null || id.length() == 0 || id.startsWith(".") || id.indexOf('/') >= 0
				|| id.indexOf('\\') >= 0 || id.indexOf('\0') >= 0)
			throw new XMLDBException(ErrorCodes.INVALID_RESOURCE, "Bad resource id '" + id + "'");
		return new File(dir, id);
	}

	/** @return the stored document's tree, or null when there is no such document */
	XdmNode document(String id) throws XMLDBException {
		File file = fileOf(id);
		if (!file.isFile())
			return null;
		try {
			return engine.document(file, documentURI(id));
		} catch (XPathException e) {
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, e.getMessage(), e);
		}
	}

	/**
	 * @return the database path, for example <code>/db/books</code>
	 */
	public String getName() throws XMLDBException {
		return path;
	}

	public Service[] getServices() throws XMLDBException {
		checkOpen();
		// Only an XQuery service is offered here. eXist also offers services such as
		// CollectionManagementService and XPathQueryService, which this stub lacks.
		return new Service[] { new LocalXQueryService(this) };
	}

	/**
	 * @param name		"XQueryService", the only service there is
	 * @param version	"1.0"
	 * @return a new XQuery service for this collection, or null for other names
	 */
	public Service getService(String name, String version) throws XMLDBException {
		checkOpen();
		if (org.xmldb.api.modules.XQueryService.SERVICE_NAME.equals(name) || "XQueryService".equals(name))
			return new LocalXQueryService(this);
		return null;
	}

	public Collection getParentCollection() throws XMLDBException {
		checkOpen();
		int slash = path.lastIndexOf('/');
		if (slash <= 0)
			return null;
		return new LocalCollection(path.substring(0, slash));
	}

	public int getChildCollectionCount() throws XMLDBException {
		return listChildCollections().length;
	}

	public String[] listChildCollections() throws XMLDBException {
		checkOpen();
		List<String> names = new ArrayList<String>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory() && !files[i].getName().startsWith("."))
					names.add(files[i].getName());
			}
		}
		String[] sorted = names.toArray(new String[names.size()]);
		Arrays.sort(sorted);
		return sorted;
	}

	/**
	 * @return the child collection, or null when there is none of that name
	 */
	public Collection getChildCollection(String name) throws XMLDBException {
		checkOpen();
		File child = fileOf(name);
		if (!child.isDirectory())
			return null;
		return new LocalCollection(path + "/" + name);
	}

	public int getResourceCount() throws XMLDBException {
		return listResources().length;
	}

	public String[] listResources() throws XMLDBException {
		checkOpen();
		List<String> names = QueryEngine.documentNames(dir);
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Makes a new, empty resource of this collection; it is saved by {@link #storeResource}.
	 *
	 * @param id	the document name, or null for a new unique one
	 * @param type	"XMLResource"
	 */
	public Resource createResource(String id, String type) throws XMLDBException {
		checkOpen();
		// Only XMLResource is accepted here, while eXist also stores BinaryResource.
		if (!XMLResource.RESOURCE_TYPE.equals(type))
			throw new XMLDBException(ErrorCodes.UNKNOWN_RESOURCE_TYPE, "Only XMLResource is supported, not " + type);
		if (id == null || id.length() == 0)
			id = createId();
		fileOf(id);
		return new LocalXMLResource(this, id);
	}

	/**
	 * Deletes the stored document with the resource's id.
	 *
	 * @throws XMLDBException NO_SUCH_RESOURCE when there is none
	 */
	public void removeResource(Resource res) throws XMLDBException {
		checkOpen();
		File file = fileOf(res.getId());
		if (!file.isFile())
			throw new XMLDBException(ErrorCodes.NO_SUCH_RESOURCE, "No resource " + res.getId() + " in " + path);
		try {
			Files.delete(file.toPath());
		} catch (IOException e) {
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, "Can not delete " + file, e);
		} finally {
			engine.forget(file);
		}
	}

	/**
	 * Saves an XML resource as a document of this collection, replacing one of the same id.
	 * The content (a string or a DOM document or element) must be well-formed XML; it is
	 * written in UTF-8.
	 */
	public void storeResource(Resource res) throws XMLDBException {
		checkOpen();
		if (!XMLResource.RESOURCE_TYPE.equals(res.getResourceType()))
			throw new XMLDBException(ErrorCodes.UNKNOWN_RESOURCE_TYPE, "Only XMLResource is supported, not " + res.getResourceType());
		String id = res.getId();
		if (id == null || id.length() == 0) {
			id = createId();
			if (res instanceof LocalXMLResource)
				((LocalXMLResource) res).setId(id);
		}
		File file = fileOf(id);
		Object content = res.getContent();
		String xml;
		if (content instanceof String)
			xml = (String) content;
		else if (content instanceof Node)
			xml = LocalXMLResource.serialize((Node) content);
		else
			throw new XMLDBException(ErrorCodes.WRONG_CONTENT_TYPE, "Resource " + id + " has no XML content");

		XdmNode doc;
		try {
			doc = engine.parse(xml, documentURI(id));
		} catch (SaxonApiException e) {
			throw new XMLDBException(ErrorCodes.INVALID_RESOURCE, "Resource " + id + " is not well-formed XML: " + e.getMessage(), e);
		}
		File temp = new File(dir, "." + id + "." + UUID.randomUUID() + ".tmp");
		try {
			OutputStream out = Files.newOutputStream(temp.toPath());
			try {
				Serializer serializer = engine.getProcessor().newSerializer(out);
				serializer.setOutputProperty(Serializer.Property.METHOD, "xml");
				serializer.setOutputProperty(Serializer.Property.ENCODING, "UTF-8");
				serializer.serializeNode(doc);
			} finally {
				out.close();
			}
			try {
				Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (AtomicMoveNotSupportedException e) {
				Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException | SaxonApiException e) {
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, "Can not write " + file + ": " + e.getMessage(), e);
		} finally {
			temp.delete();
			engine.forget(file);
		}
	}

	/**
	 * @return the stored document with that id, or null when there is none
	 */
	public Resource getResource(String id) throws XMLDBException {
		checkOpen();
		XdmNode doc = document(id);
		if (doc == null)
			return null;
		try {
			String xml = engine.serialize(doc, null);
			return LocalXMLResource.forResult(this, id, xml, LocalXMLResource.DOCUMENT, id);
		} catch (SaxonApiException e) {
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, e.getMessage(), e);
		}
	}

	/**
	 * @return a new id that no document of this collection has
	 */
	public String createId() throws XMLDBException {
		checkOpen();
		String id;
		do {
			id = UUID.randomUUID().toString() + ".xml";
		} while (new File(dir, id).exists());
		return id;
	}

	public boolean isOpen() throws XMLDBException {
		return open;
	}

	public void close() throws XMLDBException {
		open = false;
	}

	public String getProperty(String name) throws XMLDBException {
		return properties.getProperty(name);
	}

	public void setProperty(String name, String value) throws XMLDBException {
		if (value == null)
			properties.remove(name);
		else
			properties.setProperty(name, value);
	}
}
