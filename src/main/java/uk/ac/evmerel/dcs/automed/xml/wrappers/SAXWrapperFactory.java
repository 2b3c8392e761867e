package uk.ac.evmerel.dcs.automed.xml.wrappers;

/**
 * Makes SAXWrappers, which read the XMLDSS of a document as its SAX events come.
 */
public class SAXWrapperFactory extends XMLWrapperFactory {

	public SAXWrapperFactory() {
		// The extraction method is fixed here, so every wrapper this factory makes reads the
		// XMLDSS from SAX events.
		setXMLDSSExtractionMethod(EXTRACT_USING_SAX);
	}
}
