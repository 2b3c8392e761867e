package uk.ac.evmerel.dcs.automed.rdfs;

/** Name constants for the RDFS model and its constructs.
 */
public class RDFSConstants {
	
	/**
	 * The model name doubles as the existence check in RDFSModel, so renaming it makes the
	 * constructor define a second model.
	 */
	public static final String model = "rdfs";
	public static final String Class = "rdfsClass"; // nodal
	public static final String Property = "rdfsProperty"; // linking
	public static final String SubClassOf = "rdfsSubClassOf"; // linking

	public static final String SubPropertyOf = "rdfsSubPropertyOf"; // linking
	
	
	public static final String protocolDOM = "rdfs";
	public static final String domDriver = "org.w3c.rdfs";

}
