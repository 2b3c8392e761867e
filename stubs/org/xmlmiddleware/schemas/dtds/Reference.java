// Stand-in written for this project: replaces org.xmlmiddleware.schemas.dtds.Reference of the
// XML-DBMS DTD parser, which no registry serves.
package org.xmlmiddleware.schemas.dtds;

/**
 * A particle naming an element type inside a content model, for example the <code>b+</code>
 * in <code>(b+, c?)</code>.
 */
public class Reference extends Particle {

	/** The element type referred to; the same object as in {@link DTD#elementTypes}. */
	public ElementType elementType;

	public Reference(ElementType elementType) {
		super(TYPE_ELEMENTTYPEREF);
		this.elementType = elementType;
	}
}
