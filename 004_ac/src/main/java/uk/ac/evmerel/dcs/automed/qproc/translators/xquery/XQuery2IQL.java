package uk.ac.evmerel.dcs.automed.qproc.translators.xquery;

import java.io.IOException;
import java.io.Reader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;

/**
 * Translates an XQuery path expression over an XMLDSS schema into IQL: an optional
 * <code>doc(...)</code> or <code>collection(...)</code>, then child steps from the root element,
 * optionally ending in <code>text()</code>. Each step is looked up in the schema's UID document
 * (the XMLDSS whose elements carry their schema names in <code>AutoMedID</code>), so that
 * <code>/a/b/text()</code> becomes
 * <code>[v2 | {v0,v1} &lt;- &lt;&lt;a$1,b$1&gt;&gt;; {v1,v2} &lt;- &lt;&lt;b$1,text&gt;&gt;]</code>.
 */
public class XQuery2IQL {

	private final Reader reader;
	private final Document schemaUIDDoc;
	private String iql;

	public XQuery2IQL(Reader r, Document schemaUIDDoc) {
		this.reader = r;
		this.schemaUIDDoc = schemaUIDDoc;
	}

	/**
	 * Reads the query and builds its IQL.
	 * @throws ParseException if the query is not such a path, or a step names no element there
	 */
	public void parse() throws ParseException {
		StringBuffer q = new StringBuffer();
		try {
			for (int c = reader.read(); c != -1; c = reader.read())
				q.append((char) c);
		} catch (IOException e) {
			throw new ParseException("Cannot read the query: " + e.getMessage());
		}
		String path = q.toString().trim().replaceFirst("^(doc|collection)\\s*\\([^)]*\\)", "");
		if (!path.startsWith("/") || path.length() == 1)
			throw new ParseException("Not a path from the root element: " + q);
		String[] steps = path.substring(1).split("/");
		Element e = schemaUIDDoc.getDocumentElement();
		if (!e.getNodeName().equals(steps[0].trim()))
			throw new ParseException("No root element " + steps[0] + " in the schema");
		String last = e.getAttribute("AutoMedID");
		StringBuffer gens = new StringBuffer();
		int v = 0;
		for (int i = 1; i < steps.length; i++) {
			String step = steps[i].trim();
			String next;
			if (step.equals("text()") && i == steps.length - 1) {
				next = "text";
			} else {
				e = child(e, step);
				if (e == null)
					throw new ParseException("No element " + step + " under " + last);
				next = e.getAttribute("AutoMedID");
			}
			gens.append(v == 0 ? "" : "; ").append("{v" + v + ",v" + (v + 1) + "} <- <<" + last + "," + next + ">>");
			last = next;
			v++;
		}
		iql = v == 0 ? "<<" + last + ">>" : "[v" + v + " | " + gens + "]";
	}

	private static Element child(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(name))
				return (Element) n;
		return null;
	}

	/** @return the IQL that {@link #parse()} built */
	public String getIQL() {
		return iql;
	}

	/** @return the evaluated query's result as an XML <code>result</code> element */
	public String translateResult(ASG result) {
		return "<result>" + result + "</result>";
	}
}
