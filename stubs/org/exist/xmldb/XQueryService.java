// Stand-in written for this project: replaces org.exist.xmldb.XQueryService of the eXist
// native XML database client, which no registry serves. It adds nothing to the served XML:DB
// interface; the driver in this package (DatabaseImpl) implements it.
package org.exist.xmldb;

/**
 * The XQuery service of a collection of the embedded XML:DB driver {@link DatabaseImpl},
 * obtained with <code>collection.getService("XQueryService", "1.0")</code>.
 * <p>
 * Queries are evaluated by Saxon-HE against the documents of the collection:
 * <ul>
 * <li><code>collection()</code> gives every document of the service's collection, and
 *     <code>collection("/db/other")</code> or <code>collection("xmldb:exist:///db/other")</code>
 *     those of another collection;</li>
 * <li><code>doc("name.xml")</code> gives a document of the collection (relative names are
 *     resolved against <code>exist:///db/.../</code>, the collection's URI), and
 *     <code>doc("/db/other/name.xml")</code> one of another collection;</li>
 * <li>when the collection holds exactly one document, that document is also the context item,
 *     so a path such as <code>//book</code> works on it; with several documents use
 *     <code>collection()//book</code>.</li>
 * </ul>
 * Each item of the result becomes one {@link org.xmldb.api.modules.XMLResource} whose
 * <code>getContent()</code> is a <code>String</code>: elements and documents as XML markup
 * (without XML declaration), text and attribute nodes and atomic values as their string value.
 * <p>
 * Properties: <code>indent</code> (<code>yes</code>/<code>no</code>, default <code>no</code>),
 * <code>encoding</code> (default <code>UTF-8</code>) and <code>omit-xml-declaration</code>
 * (default <code>yes</code>) control how result items are serialized.
 */
public interface XQueryService extends org.xmldb.api.modules.XQueryService {
}
