/*
 * Adapts a list of patterns to the jsom Data interface; reads and writes go straight to the
 * wrapped list, with entries cast to Pattern.
 */
package uk.ac.ic.doc.automed.matching.modules.bidirectionalmap;

import java.util.List;

import jsom.data.Data;
import jsom.data.Pattern;

public class Vectors implements Data {
	List data;
	
	public Vectors(List data) {
		this.data = data;
	}
	
	public int count() {
		return data.size();
	}
	
	public Pattern get(int i) {
		return (Pattern) data.get(i);
	}
	
	public void set(int i, Pattern p) {
		data.set(i, p);
	}
}
