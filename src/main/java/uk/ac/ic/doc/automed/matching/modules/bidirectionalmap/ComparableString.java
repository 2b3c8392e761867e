/*
 * Wraps a string as a ComparableExact whose comparison ignores case.
 */
package uk.ac.ic.doc.automed.matching.modules.bidirectionalmap;

class ComparableString implements ComparableExact{
	
	private String s;
	
	public ComparableString(String s){
		this.s = s;
	}
	
	public double compareTo(Object o){
		// Returns the negative, zero or positive int from compareToIgnoreCase as a double; any
		// argument of another type throws ClassCastException.
		return this.s.compareToIgnoreCase(((ComparableString)o).stringValue());
	}
	
	public String stringValue(){
		return this.s;
	}
	
	public String toString(){
		return this.s.toString();
	}
}
