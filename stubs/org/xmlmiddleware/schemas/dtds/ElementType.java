// Stand-in written for this project: replaces org.xmlmiddleware.schemas.dtds.ElementType of
// the XML-DBMS DTD parser, which no registry serves.
package org.xmlmiddleware.schemas.dtds;

import java.util.Hashtable;

/**
 * An element type of a DTD: its attributes and its content model.
 * <p>
 * For element and mixed content, {@link #content} holds the model and {@link #children} every
 * element type the model names. For the other kinds of content, <code>content</code> is an
 * empty sequence and <code>children</code> is empty.
 */
public class ElementType {

	/** The element type was named (in a content model or an ATTLIST) but not declared. */
	public static final int CONTENT_UNKNOWN = 0;
	/** <code>EMPTY</code>. */
	public static final int CONTENT_EMPTY = 1;
	/** <code>ANY</code>. */
	public static final int CONTENT_ANY = 2;
	/** <code>(#PCDATA)</code>. */
	public static final int CONTENT_PCDATA = 3;
	/** <code>(#PCDATA | a | b)*</code>: the element names form a repeatable choice. */
	public static final int CONTENT_MIXED = 4;
	/** Element content: a sequence or choice of element types. */
	public static final int CONTENT_ELEMENT = 5;

	/** The element type's name. */
	public XMLName name;

	/** The declared attributes: {@link XMLName} to {@link Attribute}. */
	public Hashtable attributes = new Hashtable();

	/** One of the CONTENT_ constants. */
	public int contentType = CONTENT_UNKNOWN;

	/** The content model; never null. */
	public Group content = new Group(Particle.TYPE_SEQUENCE);

	/** The element types named in the content model: {@link XMLName} to <code>ElementType</code>. */
	public Hashtable children = new Hashtable();

	public ElementType(XMLName name) {
		this.name = name;
	}
}
