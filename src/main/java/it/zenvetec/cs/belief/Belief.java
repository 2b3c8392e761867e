/*
 * Static helpers that combine mass potentials by multiplying the masses of every focal-set pair
 * and adding each product to the pair's intersection.
 */
package it.zenvetec.cs.belief;

import java.util.Iterator;

public class Belief{
	
	private Belief() {}
	
	public static MassPotential combine(MassPotential m1, MassPotential m2) {
		
		Iterator i1=m1.getFocalSets().iterator(),i2=null;
		Proposition prop1=null,prop2=null;
		MassPotential tmpResult=new TreeMassPotential(m1.getFrame());
		
		while(i1.hasNext()){
			prop1=(Proposition)i1.next();
			i2=m2.getFocalSets().iterator();
			while(i2.hasNext()){
				prop2=(Proposition)i2.next();
				// No normalization happens here: for example, {a}:0.6 with {b}:0.5 puts 0.3 on the
				// empty set, and it stays there until normalize is called.
				tmpResult.addEvidence(prop1.intersect(prop2),
							  m1.getEvidence(prop1)*m2.getEvidence(prop2));
				}
			}
		
		return tmpResult;
		}
		
	public static MassPotential combine(MassPotential[] pot){
	
		if(pot.length==0) return null;
		if(pot.length==1) return pot[0];
		
		MassPotential tmpResult=pot[0];
		
		for(int i=1;i<pot.length;i++) tmpResult=combine(tmpResult,pot[i]);
		return tmpResult;	
		}
}
