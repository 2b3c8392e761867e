/*
 * Ordered element names, where index i names the element held by bit i of a Proposition.
 */
package it.zenvetec.cs.belief;

public class Frame {

	private String names[];
	
	public Frame(String[] names) {
		
		this.names=names;
	
		}
	
	public int size(){
	
		return names.length;
		
		}
		
	public String getName(int pos) {
	
		return names[pos];
	
		}	
}
