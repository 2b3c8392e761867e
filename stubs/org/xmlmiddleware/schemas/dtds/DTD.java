// Stand-in written for this project: replaces org.xmlmiddleware.schemas.dtds.DTD of the
// XML-DBMS DTD parser, which no registry serves.
package org.xmlmiddleware.schemas.dtds;

import java.util.Hashtable;

/**
 * The element types of a parsed DTD, as filled in by {@link DTDParser}.
 */
public class DTD {

	/**
	 * Every element type the DTD declares or names: {@link XMLName} to {@link ElementType}.
	 * A name used in a content model or an ATTLIST but never declared is here too, with
	 * content type {@link ElementType#CONTENT_UNKNOWN}.
	 */
	public Hashtable elementTypes = new Hashtable();
}
