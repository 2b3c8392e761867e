/*
 * Represents a subset of a frame as an int bitmask, where bit i means the frame element at index i
 * is present. Set operations are single bitwise operations, and their results share the same
 * frame.
 */
package it.zenvetec.cs.belief;

public class Proposition implements Comparable {

	private Frame frame;
	protected int elements;

	public Proposition(Frame frame) {
	
		this.frame=frame;
	
		}
	
	protected Proposition(Frame frame,int elements){
	
		this.frame=frame;
		this.elements=elements;
	
	}
	
	public void set(int pos){
	
		elements |= (1<<pos);
		
		}
	
	public void unset(int pos) {
	
		// The mask keeps every frame bit except pos: with size 3 and pos 1 it is 7-2=5 (binary
		// 101), which also clears any bit above the frame.
		elements &= (((1<<frame.size())-1)-(1<<pos));
		
		}
	
	public void setAll(){
		
		if(frame.size()==0) return;
		
		elements=(1<<frame.size())-1;
	
	}
	
	public void unsetAll() {
	
		elements=0;
		
		}
	
	public boolean isEmpty() {
	
		if(elements==0) return true;
		else return false;
	}
	
	public Proposition intersect(Proposition prop){
	
		return new Proposition(frame,elements & prop.elements);
	}
	
	public boolean intersects(Proposition prop){
	
		if((elements & prop.elements)==0) return false;
		
		return true;
		
		}
		
	public boolean subset(Proposition prop){
	
		// True when no element of this lies outside prop, so the empty set is a subset of
		// anything.
		if((elements & ~prop.elements)!=0) return false;
		
		return true;
	
		}
		
	public Proposition union(Proposition prop){
	
		return new Proposition(frame,elements |  prop.elements);
		
		}
	
	public String toString(){
		
		StringBuffer buf=new StringBuffer("{");
		
		boolean first=true;
		for(int pos=0;pos < frame.size();pos++)
			if((elements & (1<<pos))!=0){
				if(!first) buf.append(", ");
				first=false;
				buf.append(frame.getName(pos));
				}
		buf.append("}");
		
		return buf.toString();
	}
	
	public int compareTo(Object p){
		// Orders by the raw bitmask, so TreeMap keys with equal masks are treated as the same
		// proposition.
		return this.elements-((Proposition)p).elements;
		}
		
	public Object clone(){
		return new Proposition(frame,elements);
		}
	
	public boolean contains(int pos){
		if((elements & (1<<pos))!=0)
			return true;
		else
			return false;
		}
}
