package uk.ac.evmerel.dcs.automed.xml.wrappers;

/**
 * Makes DOMWrappers, which read the XMLDSS of a document from its DOM tree.
 */
public class DOMWrapperFactory extends XMLWrapperFactory {

	/**
	 * The extraction method is fixed here, so every instance reads the XMLDSS by DOM.
	 */
	public DOMWrapperFactory() {
		setXMLDSSExtractionMethod(EXTRACT_USING_DOM);
	}
}
