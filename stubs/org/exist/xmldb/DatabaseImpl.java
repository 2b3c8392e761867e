// Stand-in written for this project: replaces the eXist XML:DB driver class
// org.exist.xmldb.DatabaseImpl, which no registry serves in a form the code can use. It is a
// small embedded driver that keeps documents as files in a local folder and evaluates XQuery
// with the served Saxon-HE.
package org.exist.xmldb;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Database;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.XMLDBException;

/**
 * An embedded XML:DB driver named <code>exist</code>, for URIs such as
 * <code>xmldb:exist:///db/books</code> or <code>xmldb:exist://localhost:8080/exist/xmlrpc/db/books</code>.
 * <p>
 * Every collection is a folder under a base folder, given by the system property
 * <code>automed.xmldb.dir</code> and by default <code>$HOME/.automed/xmldb</code>; the collection
 * <code>/db/books</code> is the folder <code>db/books</code> there, and each XML document of
 * the collection is a file in that folder, named by the resource id. The host and port of a
 * URI are ignored, as are any path segments before <code>db</code>. User names and passwords
 * are not checked.
 * <p>
 * Set the property <code>create-database</code> to <code>true</code> to have
 * {@link #getCollection} create missing collections; otherwise it returns null for them.
 * <p>
 * Usage:
 * <pre>
 *   Database db = (Database) Class.forName("org.exist.xmldb.DatabaseImpl").newInstance();
 *   db.setProperty("create-database", "true");
 *   DatabaseManager.registerDatabase(db);
 *   Collection col = DatabaseManager.getCollection("xmldb:exist:///db/books");
 * </pre>
 * Queries go through the collection's {@link XQueryService}.
 */
public class DatabaseImpl implements Database {

	/** The system property naming the base folder of all collections. */
	public static final String DIRECTORY_PROPERTY = "automed.xmldb.dir";

	/** The database name, used in URIs after <code>xmldb:</code>. */
	public static final String NAME = "exist";

	private final Properties properties = new Properties();

	public DatabaseImpl() {
	}

	public String getName() throws XMLDBException {
		return NAME;
	}

	public String[] getNames() throws XMLDBException {
		return new String[] { NAME };
	}

	/**
	 * @param uri		<code>xmldb:exist://[host:port]/db/...</code>, with or without the
	 *					<code>xmldb:</code> prefix
	 * @param username	ignored
	 * @param password	ignored
	 * @return the collection, or null when it does not exist and <code>create-database</code>
	 *		   is not <code>true</code>
	 */
	public Collection getCollection(String uri, String username, String password) throws XMLDBException {
		if (!acceptsURI(uri))
			throw new XMLDBException(ErrorCodes.INVALID_URI, "Not an eXist URI: " + uri);
		// Host, port, user name and password are ignored here, so a remote URI reads the local
		// folder. eXist instead connects to that server and checks the user.
		String path = collectionPath(uri);
		File dir = directoryOf(path);
		if (!dir.isDirectory()) {
			// Unlike eXist, where create-database starts an embedded database and a missing
			// collection still gives null, this stub creates the missing collection's folder.
			if (!"true".equalsIgnoreCase(getProperty("create-database")))
				return null;
			if (!dir.mkdirs() && !dir.isDirectory())
				throw new XMLDBException(ErrorCodes.VENDOR_ERROR, "Can not create the folder " + dir + " for collection " + path);
		}
		return new LocalCollection(path);
	}

	public boolean acceptsURI(String uri) throws XMLDBException {
		return uri != null && (uri.startsWith("xmldb:" + NAME + ":") || uri.startsWith(NAME + ":"));
	}

	/**
	 * @return "0": the core services of level 0 are there, XPathQueryService is not
	 */
	public String getConformanceLevel() throws XMLDBException {
		return "0";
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

	/**
	 * @return the folder that holds all collections
	 */
	static File baseDirectory() {
		String dir = System.getProperty(DIRECTORY_PROPERTY);
		if (dir == null || dir.length() == 0)
			dir = System.getProperty("user.home") + File.separator + ".automed" + File.separator + "xmldb";
		return new File(dir).getAbsoluteFile();
	}

	/**
	 * Reduces an eXist URI (also <code>exist:/db/x</code>, as URIs resolved by the query engine
	 * look) to a database path such as <code>/db/books</code>: host, port, query and fragment are
	 * dropped, percent escapes decoded, and any segments before a <code>db</code> segment removed.
	 *
	 * @throws XMLDBException INVALID_URI for other schemes and for <code>.</code> or
	 *		   <code>..</code> segments
	 */
	static String collectionPath(String uri) throws XMLDBException {
		String rest = uri;
		if (rest.startsWith("xmldb:"))
			rest = rest.substring("xmldb:".length());
		if (!rest.startsWith(NAME + ":"))
			throw new XMLDBException(ErrorCodes.INVALID_URI, "Not an eXist URI: " + uri);
		rest = rest.substring(NAME.length() + 1);
		if (rest.startsWith("//")) {
			int slash = rest.indexOf('/', 2);
			rest = (slash < 0) ? "" : rest.substring(slash);
		}
		int end = rest.length();
		if (rest.indexOf('?') >= 0)
			end = rest.indexOf('?');
		if (rest.indexOf('#') >= 0 && rest.indexOf('#') < end)
			end = rest.indexOf('#');
		rest = rest.substring(0, end);

		List segments = new ArrayList();
		String[] parts = rest.split("/");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() == 0)
				continue;
			String segment = decode(parts[i], uri);
			if (segment.equals(".") || segment.equals("..") || segment.indexOf('/') >= 0 || segment.indexOf('\\') >= 0)
				throw new XMLDBException(ErrorCodes.INVALID_URI, "Bad path segment '" + segment + "' in " + uri);
			segments.add(segment);
		}
		int db = segments.indexOf("db");
		if (db > 0)
			segments = segments.subList(db, segments.size());
		if (segments.isEmpty())
			return "/db";
		StringBuilder path = new StringBuilder();
		for (int i = 0; i < segments.size(); i++)
			path.append('/').append(segments.get(i));
		return path.toString();
	}

	private static String decode(String segment, String uri) throws XMLDBException {
		try {
			return URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			throw new XMLDBException(ErrorCodes.INVALID_URI, "Bad escape in " + uri, e);
		}
	}

	/**
	 * @return the folder of a database path such as <code>/db/books</code>
	 */
	static File directoryOf(String path) {
		File dir = baseDirectory();
		String[] parts = path.split("/");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() > 0)
				dir = new File(dir, parts[i]);
		}
		return dir;
	}

	/**
	 * @return the URI the query engine uses for a database path: <code>/db/x y</code> gives
	 *		   <code>exist:///db/x%20y</code>
	 */
	static String uriOf(String path) {
		try {
			return NAME + "://" + new URI(null, null, path, null).toASCIIString();
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("Bad database path " + path, e);
		}
	}
}
