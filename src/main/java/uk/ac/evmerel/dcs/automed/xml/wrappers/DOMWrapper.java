/*
 * Answers schema queries against an in-memory DOM document by evaluating XPath with XPathAPI over
 * inputDoc and turning the matched nodes into ASG lists. The static block registers the class for
 * the "dom" protocol when it is loaded. Each element query builds its XPath from schemaUIDDoc with
 * xpathForElementQuery, evaluates it on inputDoc, and hands the matches to a construct...Result
 * helper. So inputDoc and schemaUIDDoc must both be set before any query runs. Any XPath
 * TransformerException is rethrown as a TranslationException, and composite queries are always
 * refused.
 */
package uk.ac.evmerel.dcs.automed.xml.wrappers;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

import uk.ac.evmerel.dcs.automed.qproc.annotate.grammars.QueryParser;
import uk.ac.evmerel.dcs.automed.qproc.annotate.grammars.schemes.Schemes;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.wrappers.TranslationException;
import uk.ac.evmerel.dcs.automed.xml.XMLNotFoundException;
import uk.ac.evmerel.dcs.automed.xml.utilities.XMLUtilities;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.AccessMethod;
import uk.ac.ic.doc.automed.reps.Protocol;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapperFactory;
import uk.ac.ic.doc.automed.wrappers.DataSourceException;

public class DOMWrapper extends XMLWrapper {
	/**
	 * The document every XPath query runs against; getInputDoc throws XMLNotFoundException while
	 * it is null.
	 */
	Document inputDoc;
	
	static {
		// Runs once, when the class is loaded, pairing DOMWrapper with the "dom" protocol and the
		// "org.w3c.dom" driver string.
		AutoMedWrapper.registerWrapper (DOMWrapper.class,
										Protocol.assertProtocol("dom"),
										"org.w3c.dom",
										null
									   );
	}

	public QueryParser getQueryParser (ASG a) {
		// The parser reads the ASG's printed text, so the query is parsed again from its string
		// form.
		BufferedReader br = new BufferedReader ( new StringReader (a.toString()));
		return new Schemes (br);
	}	

	DOMWrapper () {
		super ();
	}			

	public DOMWrapper (AccessMethod am, String password) throws DataSourceException, XMLNotFoundException, IntegrityException {
		super ();	
		initialiseWrapper(am, password);
	}
	
	
	/**
	 * Assumes that string values are all saved as PCData or CDATA in nodes in
	 * an XML document with schema UID.
	 */
	protected final ASG textQuery() throws TranslationException {
		try {
			NodeIterator ni = XPathAPI.eval(inputDoc, "//*/text()").nodeset();
			ArrayList texts = new ArrayList();
			Node n;
			// NodeIterator.nextNode returns null once the node set is used up, which ends the
			// loop.
			while ((n = ni.nextNode()) != null) {
				texts.add(n);
			}
			return ASG.toASGList(constructTextQueryResult(texts));
		} catch (TransformerException e) {
			throw new TranslationException ("Problem in textQuery", e);
		}
	}

	/**
	 * Simply gets the number of 'name' elements and returns these many
	 * occurrence numbers.
	 */
	protected final ASG elementQuery(String name) throws TranslationException, NotFoundException {
		try {
			String xpath = xpathForElementQuery(schemaUIDDoc, name);			
			// Only the match count is passed on, so for example 3 matching elements give 3
			// occurrence numbers.
			NodeList nl = XPathAPI.eval(inputDoc, xpath).nodelist();	
			return ASG.toASGList(constructElementQueryResult(name, nl.getLength()));
		} catch (TransformerException e) {
			throw new TranslationException ("Problem in elementQuery", e);
		}
	}	
		
	protected final ASG elementElementQuery(String node, String subnode, int schemaId) throws TranslationException, NotFoundException {
		try {
			resultList = new ArrayList();
			String xpath = xpathForElementQuery(schemaUIDDoc, node);
			NodeList nl = XPathAPI.eval(inputDoc, xpath).nodelist();
			ArrayList nodes = new ArrayList ();
			// Copies the NodeList into an ArrayList, the type that
			// constructElementElementQueryResult takes.
			for ( int i = 0; i < nl.getLength(); i++ )
				nodes.add (nl.item (i));
			
			resultList = constructElementElementQueryResult (node, subnode, nodes);
			return ASG.toASGList(resultList);
		} catch (TransformerException e) {
			throw new TranslationException ("Unable to translate.", e);
		}
	}
	
	
	/**
	 * Used to simply return element occurrences of the name element that have
	 * PCData or CData text.
	 */
	protected final ASG elementPCDataQuery(String name, int schemaId) throws TranslationException, NotFoundException {
		try {
			String xpath = xpathForElementQuery(schemaUIDDoc, name);			
			NodeList nl = XPathAPI.eval(inputDoc, xpath).nodelist();	
			ArrayList texts = new ArrayList ();
			for ( int i = 0; i < nl.getLength(); i++ )
				texts.add (nl.item (i));
			return ASG.toASGList(constructElementPCDataQueryResult (name, texts));
		} catch (TransformerException e) {
			throw new TranslationException ("Unable to translate", e);
		}
	}	
	
	
	protected final ASG elementAttributeQuery(String name, String attr) throws TranslationException, NotFoundException {
		try {
			String xpath = xpathForElementQuery( schemaUIDDoc, name);
			NodeList nl = XPathAPI.eval(inputDoc, xpath).nodelist();
			ArrayList attrVals = new ArrayList ();
			for ( int i = 0; i < nl.getLength(); i++ ) {
				// Schema names store a namespace colon as '*', so "xml*lang" is looked up as
				// "xml:lang"; the cast requires the XPath to match only elements.
				Attr a = ((Element) nl.item (i)).getAttributeNode (attr.replace('*', ':'));
				// A missing attribute adds null, so attrVals keeps one entry per matched element,
				// in the same order.
				attrVals.add (a == null ? null : a.getValue());
			}
			return ASG.toASGList(constructElementAttributeQueryResult (name, attr, attrVals));
		} catch (TransformerException e) {
			throw new TranslationException ("Unable to translate", e);
		}
	
	}
	
	protected ASG compositeQuery (ASG a) throws TranslationException {
		// Always throws, so callers get a TranslationException for any composite query.
		throw new TranslationException ("Cannot handle composite queries yet.");
	}

	public boolean insertIQL(ASG a) {	
		return true;
	}
	
	
	public Document getInputDoc () throws XMLNotFoundException {
		if (inputDoc != null)
			return inputDoc;
		throw new XMLNotFoundException ("Null document!");
	}
	
	void setInputDoc (Document doc) {
		inputDoc = doc;
	}
	
	public String getProtocolName () {
		return "dom";
	}

	protected final AutoMedWrapperFactory getDefaultWrapperFactory () {
		// Creates the DOMWrapperFactory only on first use and keeps it in the shared awf field.
		if (awf == null) awf = new DOMWrapperFactory ();
		return awf;
	}
	
	
	/**
	 * Pairs each matched parent with each of its direct element children named after the subnode,
	 * giving tuples of two quoted identifiers 'name_sid&k'. The parent counter is i+1, but the
	 * child counter j is never reset, so children are numbered across all parents. Example: node
	 * "book", subnode "title$x", sid 5, two books with one title each give
	 * ('book_5&1','title$x_5&1') and ('book_5&2','title$x_5&2').
	 */
	final ArrayList constructElementElementQueryResult (String node, String subnode, ArrayList nodes) {			
			ArrayList results = new ArrayList ();
			String n, sn;
			String subnodes;
			// The child element name is the text before the first '$'; a subnode with no '$' makes
			// indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
			subnodes = subnode.substring(0, subnode.indexOf('$'));
			int j = 0;
			for ( int i = 0; i < nodes.size(); i++ ) {
				n = "'"+node+"_"+sid+"&"+(i+1)+"'";
				LinkedList list = XMLUtilities.getElementChildren ( (Element)nodes.get(i) );
				for ( int k = 0; k < list.size(); k++) {
					if (((Element)list.get(k)).getNodeName().equals(subnodes)) {
						sn = "'"+subnode+"_"+sid+"&"+(j+1)+"'";
						j++;
						ArrayList tuple = new ArrayList ();
						tuple.add(new Cell (13, n));
						tuple.add(new Cell (13, sn));
						results.add(ASG.toASGTuple (tuple).root());
					}
				}
			}
			return results;
		}
	
}
