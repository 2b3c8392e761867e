package uk.ac.ic.doc.belvirix.reps;

import java.util.HashMap;
import java.util.Map;

import uk.ac.ic.doc.automed.reps.PersistentKey;
import uk.ac.ic.doc.automed.reps.PersistentObject;

/**
 * In BELVIRIX, for a pure range-based redistribution algorithm on integer-valued attributes, 
 * attribute domains and their range definitions are stored on the side of the storage 
 * server. Use this to represent these definitions.
 *
 */
public class AttributeDomain implements PersistentObject {

	private String _attribute;
	
	private int _lower;
	
	private int _upper;
	
	private int _numRanges;
	
	/**
	 * Constructs an AttributeDomain object.
	 * @param attribute name of the attribute
	 * @param lower lowest value of the domain
	 * @param upper highest value of the domain
	 * @param numRanges number of sub-set ranges
	 */
	public AttributeDomain(String attribute, int lower, int upper, int numRanges) {
		// No check is made that lower <= upper or that numRanges is positive.
		_attribute = attribute;
		_lower = lower;
		_upper = upper;
		_numRanges = numRanges;
	}

	/* (non-Javadoc)
	 * Method from the PersistentObject interface.
	 * 
	 */
	public PersistentKey getKey() {
		// The key is the attribute name alone, so only one domain is stored per attribute.
		return new PersistentKey(_attribute, getClass());
	}

	/* (non-Javadoc)
	 * Method from the PersistentObject interface.
	 * 
	 */
	public Map getPersistentAttributes() {
		Map m = new HashMap();
		m.put("attribute", this._attribute);
		// deserialise expects these values back as Strings; it casts each to String before
		// parsing.
		m.put("lower", new Integer(_lower));
		m.put("upper", new Integer(_upper));
		m.put("numRanges", new Integer(_numRanges));
		return m;
	}
	
	/**
	 * Deserialise an instance of AttributeDomain object.
	 * @param paMap the map which contains the data to be deserialised.
	 * @return an instance of AttributeDomain object.
	 * @throws IllegalArgumentException
	 */
	public static AttributeDomain deserialise(Map paMap) throws IllegalArgumentException {		
		AttributeDomain pool = null;
		String attribute = (String)paMap.get("attribute");
		String lower = (String)paMap.get("lower");
		String upper = (String)paMap.get("upper");
		String numRanges = (String)paMap.get("numRanges");
		// All four keys must be present. A missing one, or a non-integer value, ends in
		// IllegalArgumentException, so null is never returned.
		if (attribute != null && lower != null && upper != null && numRanges != null) {
			try {
				int lower_ = Integer.parseInt(lower);
				int upper_ = Integer.parseInt(upper);
				int numRanges_ = Integer.parseInt(numRanges);
				pool = new AttributeDomain(attribute, lower_, upper_, numRanges_);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Failed to deserialise AttributeDomain due to " + e.getMessage());
			}
		} else {
			throw new IllegalArgumentException(
				"Failed to deserialise AttributeDomain because some required content elements are NULL"
			);
		}
		return pool;		
	}
	
	/**
	 * String representaion of an AttributeDomain instance
	 * @return a string representation of an AttributeDomain instance.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("[attribute,lower,upper,numRanges]=[");
		sb.append(_attribute).append(",").append(_lower).append(",").append(_upper).append(",").append(_numRanges).append("]");
		return sb.toString();
	}

}
