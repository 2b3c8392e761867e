package uk.ac.ic.doc.automed.p2p.overlay;

import java.io.Serializable;

/**
 * Simple serializable abstraction of a SchemaObject
 * that can be sent over the P2P network.
 */
public class SchemaObjectAbstraction implements Serializable {
	
	/**
	 * These fields have no accessors in this class. They travel with the object when it is
	 * serialized.
	 */
	private long _obid;
	private String _sname;
	private String _oscheme;
	private String[] _peers;
	
	public SchemaObjectAbstraction(long obid, String sname, String oscheme,
			String[] peers) {
		
		_obid=obid;
		_sname=sname; 
		_oscheme=oscheme;
		// The array is stored by reference, not copied.
		this._peers=peers;
		
	}

}
