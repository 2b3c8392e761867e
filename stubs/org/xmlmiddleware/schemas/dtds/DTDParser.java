// Stand-in written for this project: replaces org.xmlmiddleware.schemas.dtds.DTDParser of the
// XML-DBMS DTD parser, which no registry serves. The parsing itself is done by the served
// com.wutka:dtdparser library; this class turns its object model into the XML-DBMS one.
package org.xmlmiddleware.schemas.dtds;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.InputSource;

import com.wutka.dtd.DTDAny;
import com.wutka.dtd.DTDAttribute;
import com.wutka.dtd.DTDCardinal;
import com.wutka.dtd.DTDChoice;
import com.wutka.dtd.DTDContainer;
import com.wutka.dtd.DTDDecl;
import com.wutka.dtd.DTDElement;
import com.wutka.dtd.DTDEmpty;
import com.wutka.dtd.DTDItem;
import com.wutka.dtd.DTDMixed;
import com.wutka.dtd.DTDName;
import com.wutka.dtd.DTDPCData;
import com.wutka.dtd.DTDSequence;

/**
 * Reads a DTD into a {@link DTD} of {@link ElementType}s.
 * <p>
 * Usage: <code>new DTDParser().parseExternalSubset(new InputSource(stream), null)</code>.
 * The input is a DTD file (an external subset), not an XML document with a DOCTYPE.
 */
public class DTDParser {

	private static final Pattern ENCODING_DECL =
		Pattern.compile("^<\\?xml[^>]*encoding\\s*=\\s*[\"']([A-Za-z][A-Za-z0-9._-]*)[\"']");

	/** Prefix to namespace URI, for the names being built; null when none were given. */
	private Hashtable namespaceURIs;
	private DTD dtd;

	public DTDParser() {
	}

	/**
	 * Parses a DTD file.
	 *
	 * @param src			the DTD: a character stream, a byte stream (its encoding taken from
	 *						the source, a byte order mark or the text declaration, else UTF-8)
	 *						or a system id to read from
	 * @param namespaceURIs	prefix to namespace URI for prefixed names in the DTD, or null
	 * @return the element types and attributes the DTD declares
	 * @throws IOException	when the DTD can not be read or is malformed
	 */
	public DTD parseExternalSubset(InputSource src, Hashtable namespaceURIs) throws IOException {
		this.namespaceURIs = namespaceURIs;
		this.dtd = new DTD();
		com.wutka.dtd.DTDParser parser;
		if (src.getCharacterStream() != null)
			parser = new com.wutka.dtd.DTDParser(src.getCharacterStream());
		else if (src.getByteStream() != null)
			parser = new com.wutka.dtd.DTDParser(openReader(src.getByteStream(), src.getEncoding()));
		else if (src.getSystemId() != null)
			parser = new com.wutka.dtd.DTDParser(new URL(src.getSystemId()));
		else
			throw new IOException("The input source has neither a stream nor a system id");

		com.wutka.dtd.DTD parsed = parser.parse();

		// Sorted by name so that repeated runs build the same tables in the same order.
		List names = new ArrayList(parsed.elements.keySet());
		Collections.sort(names);
		for (int i = 0; i < names.size(); i++) {
			DTDElement element = (DTDElement) parsed.elements.get(names.get(i));
			ElementType elType = getElementType(element.name);
			readAttributes(element, elType);
			readContent(element.content, elType);
		}
		return dtd;
	}

	/**
	 * Wraps a byte stream in a reader of the right encoding, found as the XML specification
	 * says: the given encoding, else a byte order mark, else the text declaration, else UTF-8.
	 */
	private static Reader openReader(InputStream in, String encoding) throws IOException {
		if (encoding != null)
			return new InputStreamReader(in, encoding);
		BufferedInputStream bin = new BufferedInputStream(in);
		bin.mark(256);
		byte[] head = new byte[200];
		int n = 0, r;
		while (n < head.length && (r = bin.read(head, n, head.length - n)) > 0)
			n += r;
		bin.reset();
		if (n >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
			bin.skip(3);
			return new InputStreamReader(bin, StandardCharsets.UTF_8);
		}
		if (n >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
			bin.skip(2);
			return new InputStreamReader(bin, StandardCharsets.UTF_16BE);
		}
		if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
			bin.skip(2);
			return new InputStreamReader(bin, StandardCharsets.UTF_16LE);
		}
		Matcher m = ENCODING_DECL.matcher(new String(head, 0, n, StandardCharsets.ISO_8859_1));
		return new InputStreamReader(bin, m.find() ? m.group(1) : "UTF-8");
	}

	private XMLName makeName(String qualifiedName) {
		String uri = null;
		int colon = qualifiedName.indexOf(':');
		if (colon > 0 && namespaceURIs != null)
			uri = (String) namespaceURIs.get(qualifiedName.substring(0, colon));
		return new XMLName(qualifiedName, uri);
	}

	/** Returns the element type of that name, made (still undeclared) on first use. */
	private ElementType getElementType(String qualifiedName) {
		XMLName name = makeName(qualifiedName);
		ElementType elType = (ElementType) dtd.elementTypes.get(name);
		if (elType == null) {
			elType = new ElementType(name);
			dtd.elementTypes.put(name, elType);
		}
		return elType;
	}

	private void readAttributes(DTDElement element, ElementType elType) {
		Enumeration e = element.attributes.elements();
		while (e.hasMoreElements()) {
			DTDAttribute dtdAttr = (DTDAttribute) e.nextElement();
			Attribute attr = new Attribute(makeName(dtdAttr.name));
			if (DTDDecl.REQUIRED.equals(dtdAttr.decl)) {
				attr.required = Attribute.REQUIRED_REQUIRED;
			} else if (DTDDecl.IMPLIED.equals(dtdAttr.decl)) {
				attr.required = Attribute.REQUIRED_OPTIONAL;
			} else if (DTDDecl.FIXED.equals(dtdAttr.decl)) {
				attr.required = Attribute.REQUIRED_FIXED;
				attr.defaultValue = dtdAttr.defaultValue;
			} else if (DTDDecl.VALUE.equals(dtdAttr.decl)) {
				attr.required = Attribute.REQUIRED_DEFAULT;
				attr.defaultValue = dtdAttr.defaultValue;
			} else {
				attr.required = Attribute.REQUIRED_UNKNOWN;
			}
			elType.attributes.put(attr.name, attr);
		}
	}

	private void readContent(DTDItem content, ElementType elType) throws IOException {
		if (content == null) {
			// Only named in an ATTLIST.
			elType.contentType = ElementType.CONTENT_UNKNOWN;
		} else if (content instanceof DTDEmpty) {
			elType.contentType = ElementType.CONTENT_EMPTY;
		} else if (content instanceof DTDAny) {
			elType.contentType = ElementType.CONTENT_ANY;
		} else if (content instanceof DTDPCData) {
			elType.contentType = ElementType.CONTENT_PCDATA;
		} else if (content instanceof DTDMixed) {
			// (#PCDATA | a | b)*: the element names become a choice; #PCDATA itself is implied
			// by the content type.
			Group group = new Group(Particle.TYPE_CHOICE);
			setCardinality(group, content.cardinal);
			DTDItem[] items = ((DTDMixed) content).getItems();
			for (int i = 0; i < items.length; i++) {
				if (items[i] instanceof DTDName)
					group.members.addElement(makeParticle(items[i], elType));
			}
			elType.contentType = group.members.isEmpty() ? ElementType.CONTENT_PCDATA : ElementType.CONTENT_MIXED;
			if (!group.members.isEmpty())
				elType.content = group;
		} else if (content instanceof DTDContainer) {
			elType.contentType = ElementType.CONTENT_ELEMENT;
			elType.content = (Group) makeParticle(content, elType);
		} else if (content instanceof DTDName) {
			// A content model of one name: keep the model a group, as callers expect.
			elType.contentType = ElementType.CONTENT_ELEMENT;
			Group group = new Group(Particle.TYPE_SEQUENCE);
			group.members.addElement(makeParticle(content, elType));
			elType.content = group;
		} else {
			throw new IOException("Unexpected content model for element " + elType.name + ": "
					+ content.getClass().getName());
		}
	}

	/** Builds the particle for one content-model item, noting each named element as a child. */
	private Particle makeParticle(DTDItem item, ElementType owner) throws IOException {
		Particle particle;
		if (item instanceof DTDName) {
			ElementType child = getElementType(((DTDName) item).value);
			owner.children.put(child.name, child);
			particle = new Reference(child);
		} else if (item instanceof DTDSequence || item instanceof DTDChoice) {
			Group group = new Group(item instanceof DTDChoice ? Particle.TYPE_CHOICE : Particle.TYPE_SEQUENCE);
			DTDItem[] items = ((DTDContainer) item).getItems();
			for (int i = 0; i < items.length; i++)
				group.members.addElement(makeParticle(items[i], owner));
			particle = group;
		} else {
			throw new IOException("Unexpected item in the content model of element " + owner.name
					+ ": " + item.getClass().getName());
		}
		setCardinality(particle, item.cardinal);
		return particle;
	}

	private static void setCardinality(Particle particle, DTDCardinal cardinal) {
		if (DTDCardinal.OPTIONAL.equals(cardinal)) {
			particle.isRequired = false;
			particle.isRepeatable = false;
		} else if (DTDCardinal.ZEROMANY.equals(cardinal)) {
			particle.isRequired = false;
			particle.isRepeatable = true;
		} else if (DTDCardinal.ONEMANY.equals(cardinal)) {
			particle.isRequired = true;
			particle.isRepeatable = true;
		} else {
			// DTDCardinal.NONE, or no cardinality given: exactly once.
			particle.isRequired = true;
			particle.isRepeatable = false;
		}
	}
}
