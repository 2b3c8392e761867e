/*
 * Holds a mass function as a TreeMap from proposition to mass, plus a core that unions every set
 * added with positive mass. Conditioning and thresholding edit the map in place. normalize drops
 * the empty set and rescales the rest, pick draws a focal set, and toBeliefFunction sums masses
 * over subsets.
 */
package it.zenvetec.cs.belief;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class TreeMassPotential implements MassPotential{

	private Frame frame;  
	private Proposition core;//prop x cui m(prop)!=0
	private Map focalSets;//evidenze di vario tipo
	
	public TreeMassPotential(Frame frame){
		this.frame=frame;
		
		focalSets=new TreeMap();
		
		core=new Proposition(frame);
	}
	
	public void addEvidence(Proposition prop,double mass){
		// Only positive masses grow the core, but zero or negative additions still enter the map.
		if(mass>0) core=core.union(prop);
			
		if(focalSets.containsKey(prop))
			focalSets.put(prop,new Double(((Double)focalSets.get(prop)).doubleValue()+mass));
		else
			focalSets.put(prop,new Double(mass));		
			
	}
	
	public double getEvidence(Proposition prop){
		Double tmp=(Double)focalSets.get(prop);
		if(tmp!=null)
			return tmp.doubleValue();
		return 0;
		}
		
	public void normalize(){
		
		// K totals the mass on nonempty sets. The empty set's mass, which is the conflict left by
		// combine, is excluded and then removed, so the remaining masses sum to 1.
		double K=0;
		
		for(Iterator i=focalSets.entrySet().iterator();i.hasNext();){
		
			Map.Entry entry=(Map.Entry)i.next();
			
			if(!((Proposition)entry.getKey()).isEmpty()){
				K+=((Double)entry.getValue()).doubleValue();
			}
		}
		for(Iterator i=focalSets.entrySet().iterator();i.hasNext();){
		
			Map.Entry entry=(Map.Entry)i.next();
			
			if(((Proposition)entry.getKey()).isEmpty())
				i.remove();
			else
				entry.setValue(new Double(((Double)entry.getValue()).doubleValue()/K));
			}
		}
		
	public Set getFocalSets(){
		return focalSets.keySet();
		}
		
	public Frame getFrame(){
		return frame;
		}
	
	public String toString(){
	
		StringBuffer buf=new StringBuffer();
		
		Proposition tmp;
		
		for(Iterator it=getFocalSets().iterator(); it.hasNext(); ){
		
			tmp=(Proposition)it.next();
			
			buf.append(tmp.toString()+": "+getEvidence(tmp)+";\n");
		
			}
		
		return buf.toString();
		}
	
	public Proposition getCore(){
		return core;
		}
	
	public void condition(Proposition prop){
	
		core=core.intersect(prop);
		
		Map tmpFocalSets=new TreeMap();
		
		Proposition tmpProp=null;
		Proposition intersection=null;
		
		for(Iterator i=focalSets.entrySet().iterator();i.hasNext();){
		
			Map.Entry entry=(Map.Entry)i.next();
			
			tmpProp=(Proposition)entry.getKey();
			
			// Focal sets disjoint from prop are dropped. Overlapping ones move their mass to the
			// intersection, summing when several land on the same set, and nothing is rescaled
			// afterwards.
			if(tmpProp.intersects(prop)){
			
				intersection=tmpProp.intersect(prop);
				
				if(tmpFocalSets.containsKey(intersection))
					tmpFocalSets.put(intersection,new Double(((Double)tmpFocalSets.get(intersection)).doubleValue()+((Double)entry.getValue()).doubleValue()));
				else
					tmpFocalSets.put(intersection,(Double)entry.getValue());
				}
			}
		this.focalSets=tmpFocalSets;
		}
		
	public void applyThreshold(double threshold){
	
		// Removing through the key-set iterator deletes the entry from the map, and the core is
		// left as it was.
		for(Iterator i=focalSets.keySet().iterator();i.hasNext();)
			if(((Double)focalSets.get(i.next())).doubleValue()<threshold)
				i.remove();
	}
	
	public BeliefFunction toBeliefFunction(){
		
		BeliefFunction bel=new TreeBeliefFunction(frame);
		double K=0;
		
		for(Iterator i=focalSets.entrySet().iterator();i.hasNext();){
		
			Map.Entry entry=(Map.Entry)i.next();
			
			if(!((Proposition)entry.getKey()).isEmpty()){
				K+=((Double)entry.getValue()).doubleValue();
				bel.addBelief((Proposition)entry.getKey(),((Double)entry.getValue()).doubleValue());
			}
		}
		
		Proposition prop=new Proposition(frame);
		
		// For each element, every subset lacking it adds its running total into the same subset
		// with that element added. Each set then ends with the mass of all its nonempty subsets,
		// and every nonempty subset gets an entry, even at 0. With m({a})=0.6 and m({a,b})=0.4,
		// {a,b} ends at 1.0.
		for(int el=0; el < frame.size(); el++)
			for(int subset=0; subset<(1<<frame.size()); subset++){
			
				if((subset & (1<<el))>0) continue;
				
				prop=new Proposition(frame,subset);
				
				double mass=bel.getBelief(prop);
				prop.set(el);
				
				bel.addBelief(prop,mass);
				}
		
		prop.setAll();
		
		return bel;
	}
	
	
	public PlausibilityFunction toPlausibilityFunction(){
		return null;
		}
	
	public CommonalityFunction toCommonalityFunction(){
		return null;
		}
	
	public Proposition pick(Random ran){
	
		double test=ran.nextDouble();
		
		double k=0;
		
		int size=focalSets.size();
		
		Iterator entries=focalSets.entrySet().iterator();
	
		for(int i=0;i<size;i++){
			
			Map.Entry entry=(Map.Entry)entries.next();
			
			// Cumulative masses in key order decide the pick, and the last entry's bound is forced
			// to 1 so rounding cannot leave test unmatched. With masses 0.2, 0.5 and 0.3 and test
			// 0.6, the bounds are 0.2 and then 0.7, so the second set is picked.
			if(i==size-1)
				k=1;
			else
				k+=((Double)entry.getValue()).doubleValue();
			
			if(test<=k)
				return (Proposition)entry.getKey();
			
			}
		
		return null;//no focal sets
	
		}
	
}
