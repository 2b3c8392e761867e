package uk.ac.evmerel.dcs.automed.qproc.translators.xquery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASGCollection;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.xml.XMLNotFoundException;

/**
 * Translates an XQuery path, <code>/a/b/c</code> or <code>doc("...")/a/b/c</code>, optionally
 * ending in <code>/text()</code>, into IQL over the XMLDSS schema whose elements carry their
 * scheme names in the attribute AutoMedID of the schema UID document: the path's last elements
 * (or their texts), found through the nesting edges <code>&lt;&lt;parent,child&gt;&gt;</code>.
 */
public class XQuery2IQL {

	private final Reader reader;
	private final Document schemaUIDDoc;

	/** the path's element names, and whether it ends in text() */
	private String[] steps;
	private boolean text;
	private String iql;

	public XQuery2IQL(Reader reader, Document schemaUIDDoc) {
		this.reader = reader;
		this.schemaUIDDoc = schemaUIDDoc;
	}

	public void parse() throws ParseException {
		String q;
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader in = new BufferedReader(reader);
			// Lines are joined with no separator, so a path split over lines reads as one.
			for (String line; (line = in.readLine()) != null;)
				sb.append(line);
			q = sb.toString().trim();
		} catch (IOException e) {
			throw new ParseException("Cannot read the query: " + e.getMessage());
		}
		// Keeps what follows the first ')': <code>doc("a.xml")/r/s</code> gives <code>/r/s</code>.
		if (q.startsWith("doc(") && q.indexOf(')') > 0)
			q = q.substring(q.indexOf(')') + 1);
		text = q.endsWith("/text()");
		if (text)
			q = q.substring(0, q.length() - "/text()".length());
		// Each step must be a plain element name. Wildcards, predicates and "//" (an empty step)
		// are rejected.
		if (!q.matches("(/[A-Za-z_][\\w.-]*)+"))
			throw new ParseException("Not a path of element names: " + q);
		steps = q.substring(1).split("/");

		List ids = new ArrayList();
		// The first step must be the document element itself, and each later step its first child
		// of that name.
		Element e = schemaUIDDoc.getDocumentElement();
		for (int i = 0; i < steps.length; i++) {
			if (i > 0)
				e = child(e, steps[i]);
			if (e == null || !e.getTagName().equals(steps[i]))
				throw new ParseException("No element " + steps[i] + " in the XMLDSS at step " + (i + 1));
			ids.add(e.getAttribute("AutoMedID"));
		}
		// For steps /r/s/t with ids i0, i1 and i2 this gives
		// <code>[x2|{x0,x1}&lt;-&lt;&lt;i0,i1&gt;&gt;;{x1,x2}&lt;-&lt;&lt;i1,i2&gt;&gt;]</code>.
		// text() appends <code>;{x2,t}&lt;-&lt;&lt;i2,text&gt;&gt;</code> and yields t.
		String last = "x" + (ids.size() - 1);
		StringBuilder gens = new StringBuilder();
		for (int i = 1; i < ids.size(); i++)
			gens.append(i > 1 ? ";" : "").append("{x").append(i - 1).append(",x").append(i).append("}<-<<")
					.append(ids.get(i - 1)).append(',').append(ids.get(i)).append(">>");
		// A one-step path has no nesting edge, so its element is generated from its own scheme.
		if (ids.size() == 1)
			gens.append(last).append("<-<<").append(ids.get(0)).append(">>");
		if (text)
			gens.append(";{").append(last).append(",t}<-<<").append(ids.get(ids.size() - 1)).append(",text>>");
		iql = "[" + (text ? "t" : last) + "|" + gens + "]";
	}

	private static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).getTagName().equals(name))
				return (Element) n;
		return null;
	}

	public String getIQL() {
		return iql;
	}

	/**
	 * @return the result as XML: a <code>result</code> element holding one element named after
	 *         the path's last step per item, with the item (a text, or an element's instance) as
	 *         its text
	 * @throws XMLNotFoundException if no query has been translated
	 */
	public String translateResult(ASG result) throws XMLNotFoundException {
		if (steps == null)
			throw new XMLNotFoundException("No XQuery translated");
		// Items are named after the last step, even when the query ends in text().
		String name = steps[steps.length - 1];
		StringBuilder xml = new StringBuilder("<result>");
		for (Iterator it = new ASGCollection(result.root()).iterator(); it.hasNext();) {
			Cell item = (Cell) it.next();
			String v = item.isConstant() ? String.valueOf(item.data()) : new ASG(item).toString().trim();
			// A string item loses its first and last characters.
			if (item.isString())
				v = v.substring(1, v.length() - 1);
			// '&' is escaped before '<' so the "&lt;" added is not escaped again.
			xml.append('<').append(name).append('>').append(v.replace("&", "&amp;").replace("<", "&lt;"))
					.append("</").append(name).append('>');
		}
		return xml.append("</result>").toString();
	}
}
