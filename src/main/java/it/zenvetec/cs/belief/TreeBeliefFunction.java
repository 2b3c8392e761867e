/*
 * Stores a value per proposition in a TreeMap ordered by bitmask and sums repeated additions.
 * TreeMassPotential.toBeliefFunction fills it with summed subset masses.
 */
package it.zenvetec.cs.belief;

import java.util.Iterator;
import java.util.TreeMap;

public class TreeBeliefFunction implements BeliefFunction{

	private Frame frame;  
	private Proposition core;//prop x cui m(prop)!=0
	private TreeMap sets;//evidenze di vario tipo
	
	public TreeBeliefFunction(Frame frame){
		this.frame=frame;
		
		sets=new TreeMap();
		
		core=new Proposition(frame);
	}
	
	public void addBelief(Proposition prop,double mass){
	
		// Repeated adds accumulate rather than replace, so the same proposition added with 0.2 and
		// then 0.3 holds 0.5.
		if(sets.containsKey(prop))
			sets.put(prop,new Double(((Double)sets.get(prop)).doubleValue()+mass));
		else
			sets.put(prop,new Double(mass));		
			
	}
	
	public double getBelief(Proposition prop){
		Double tmp=(Double)sets.get(prop);
		if(tmp!=null)
			return tmp.doubleValue();
		// A proposition that was never added reads as 0.
		return 0;
		}
		
	public MassPotential toMassPotential(){
		return null;
		}

	public PlausibilityFunction toPlausibilityFunction(){
		return null;
		}
	
	public CommonalityFunction toCommonalityFunction(){
		return null;
		}
	
	public String toString(){
	
		StringBuffer buf=new StringBuffer();
		
		Proposition tmp;
		
		// Lines come out in ascending bitmask order, one "set: value;" per key.
		for(Iterator it=sets.keySet().iterator(); it.hasNext(); ){
		
			tmp=(Proposition)it.next();
			
			buf.append(tmp.toString()+": "+getBelief(tmp)+";\n");
		
			}
		
		return buf.toString();
	}
}
