package uk.ac.evmerel.dcs.automed.xml.wrappers;

/**
 * Base of the factories of wrappers of native XML databases, whose XMLDSS is that of all the
 * documents of a collection.
 */
public abstract class NXDBWrapperFactory extends XMLWrapperFactory {
}
