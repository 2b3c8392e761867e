package uk.ac.evmerel.dcs.automed.xml;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Names shared by the XML classes.
 */
public class XMLConstants {

	/**
	 * The attributes the toolkit itself puts on the elements of an XMLDSS document: the element's
	 * unique ID, the cardinality read from a DTD and the primitive type read from an XML Schema.
	 * They describe the schema and are no attributes of the data.
	 */
	public static final Set AM_XMLDSS_ATTRIBUTES = Collections.unmodifiableSet(new HashSet(Arrays.asList(
			new String[] {"AutoMedID", "AutoMedCardinality", "AutoMedPrimitiveXSDType"})));

	/**
	 * The private constructor keeps the class from being instantiated, since it only holds shared
	 * constants.
	 */
	private XMLConstants() {
	}
}
