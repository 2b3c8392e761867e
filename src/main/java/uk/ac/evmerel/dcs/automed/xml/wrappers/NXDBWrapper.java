package uk.ac.evmerel.dcs.automed.xml.wrappers;

import org.w3c.dom.Document;
import org.xmldb.api.base.Collection;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.wrappers.TranslationException;
import uk.ac.evmerel.dcs.automed.xml.XMLNotFoundException;
import uk.ac.evmerel.dcs.automed.xml.utilities.UIDUtility;
import uk.ac.ic.doc.automed.NotFoundException;

/**
 * Base of the wrappers of a collection of a native XML database, queried through XML:DB. The
 * source is every document of the collection, and the queries are XQuery over
 * <code>collection()</code>, run by the subclass.
 */
public abstract class NXDBWrapper extends XMLWrapper {

	/** The collection that holds the source's documents. */
	protected Collection col;

	/**
	 * @return the URI of the collection
	 */
	public String getURI() {
		return url;
	}

	/**
	 * The XMLDSS of the collection, read from its documents when first asked for.
	 */
	public Document getSchemaUIDDoc() throws XMLNotFoundException {
		// The return value of getXMLDSSNXDB is not kept here. schemaUIDDoc is filled only if that
		// call sets it, and while it stays null the read is tried again on every call.
		if (schemaUIDDoc == null)
			try {
				XMLDSSNXDB.getXMLDSSNXDB(this, (XMLWrapperFactory) getAutoMedWrapperFactory());
			} catch (Exception e) {
				// Any failure, checked or not, becomes XMLNotFoundException; only the cause's text
				// is kept, in the message.
				throw new XMLNotFoundException("Cannot read the XMLDSS of collection " + url + ": " + e);
			}
		return schemaUIDDoc;
	}

	/** Runs XQuery whose items are instances, quoted. */
	abstract ASG executeElementQuery(String xquery) throws TranslationException;

	/** Runs XQuery whose items are texts. */
	abstract ASG executeTextQuery(String xquery) throws TranslationException;

	/** Runs XQuery whose items are pairs of instances, or of an instance and a text. */
	abstract ASG executeEdgeQuery(String xquery, boolean texts) throws TranslationException;

	/**
	 * @return XQuery for the occurrences of element uid in all documents of the collection
	 */
	private String path(String uid) throws TranslationException, NotFoundException {
		try {
			// The schema path goes after collection() so it applies to every document; a path of
			// /root/a gives collection()/root/a.
			return "collection()" + xpathForElementQuery(getSchemaUIDDoc(), uid);
		} catch (XMLNotFoundException e) {
			throw new TranslationException("No XMLDSS", e);
		}
	}

	/**
	 * @return XQuery for the quoted instance of element uid numbered by variable v
	 */
	private String instance(String uid, String v) {
		// In an XQuery string literal &amp; stands for &, so instance 3 reads as the quoted uid,
		// separator2, sid, then &3. Numbers are 1-based positions over the whole collection and do
		// not restart for each document.
		return "concat(\"'" + uid + UIDUtility.separator2 + sid + "&amp;\", " + v + ", \"'\")";
	}

	protected ASG textQuery() throws TranslationException {
		return executeTextQuery("collection()//text()");
	}

	protected ASG elementQuery(String uid) throws TranslationException, NotFoundException {
		return executeElementQuery("for $e at $i in " + path(uid) + " return " + instance(uid, "$i"));
	}

	protected ASG elementElementQuery(String parent, String child, int order) throws TranslationException,
			NotFoundException {
		// For each child occurrence, $i is the position of the occurrence that is its actual
		// parent, found by node identity; a child whose parent is not in $ps gives no pair.
		return executeEdgeQuery("let $ps := " + path(parent) + " for $c at $j in " + path(child)
				+ " let $i := (for $p at $k in $ps where $p is $c/.. return $k) where exists($i) return ("
				+ instance(parent, "$i") + ", " + instance(child, "$j") + ")", false);
	}

	protected ASG elementPCDataQuery(String uid, int order) throws TranslationException, NotFoundException {
		// An element without text children still yields one pair, with an empty string; one with
		// several text nodes yields one pair per node.
		return executeEdgeQuery("for $e at $i in " + path(uid) + " return if ($e/text()) then for $t in $e/text() return ("
				+ instance(uid, "$i") + ", string($t)) else (" + instance(uid, "$i") + ", \"\")", true);
	}

	protected ASG elementAttributeQuery(String uid, String attr) throws TranslationException, NotFoundException {
		// Attribute names arrive with * in place of :, so xml*lang becomes $e/@xml:lang.
		String a = "$e/@" + attr.replace('*', ':');
		// The at position is taken before where filters, so elements lacking the attribute still
		// use up a number and the numbers match elementQuery.
		return executeEdgeQuery("for $e at $i in " + path(uid) + " where " + a + " return (" + instance(uid, "$i")
				+ ", string(" + a + "))", true);
	}

	protected ASG compositeQuery(ASG query) throws TranslationException {
		throw new TranslationException("Cannot handle composite queries yet.");
	}
}
