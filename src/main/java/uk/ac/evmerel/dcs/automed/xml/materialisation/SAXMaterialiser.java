/*
 * Declares a public class with no members.
 */
package uk.ac.evmerel.dcs.automed.xml.materialisation;

public class SAXMaterialiser {

}
