// Stand-in written for this project: replaces the XMLName class of the XML-DBMS middleware
// (org.xmlmiddleware.xmlutils.XMLName), which no registry serves. Kept beside the DTD classes
// because the callers never name the type, they only read its values.
package org.xmlmiddleware.schemas.dtds;

/**
 * The name of an element type or attribute read from a DTD: the qualified name as written
 * (for example <code>x:book</code>), split into prefix and local name, plus the namespace URI
 * when the parser was told which URI the prefix stands for.
 * Two names are equal when their qualified names and namespace URIs are equal, so an
 * <code>XMLName</code> can be used as a <code>Hashtable</code> key.
 */
public class XMLName {

	private final String qualifiedName;
	private final String prefix;
	private final String localName;
	private final String namespaceURI;

	/**
	 * @param qualifiedName	the name as written in the DTD, with or without a prefix
	 * @param namespaceURI	the URI of the prefix, or null when it is not known
	 */
	public XMLName(String qualifiedName, String namespaceURI) {
		if (qualifiedName == null || qualifiedName.length() == 0)
			throw new IllegalArgumentException("An XML name can not be empty");
		this.qualifiedName = qualifiedName;
		int colon = qualifiedName.indexOf(':');
		this.prefix = (colon < 0) ? null : qualifiedName.substring(0, colon);
		this.localName = (colon < 0) ? qualifiedName : qualifiedName.substring(colon + 1);
		this.namespaceURI = namespaceURI;
	}

	/**
	 * @return the name as written in the DTD, for example <code>x:book</code>
	 */
	public String getQualifiedName() {
		return qualifiedName;
	}

	/**
	 * @return the name without its prefix, for example <code>book</code>
	 */
	public String getLocalName() {
		return localName;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof XMLName))
			return false;
		XMLName other = (XMLName) obj;
		return qualifiedName.equals(other.qualifiedName)
			&& (namespaceURI == null ? other.namespaceURI == null : namespaceURI.equals(other.namespaceURI));
	}

	public int hashCode() {
		return qualifiedName.hashCode();
	}

	public String toString() {
		return qualifiedName;
	}
}
