package uk.ac.evmerel.dcs.automed.dataWarehousing.dlt;

import java.util.ArrayList;
import java.util.HashMap;

import uk.ac.evmerel.dcs.automed.dataWarehousing.util.Tools4DW;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;

/**
 * This class is used to represent the lineage of any data. 
 * Lineage class is not only used to represent the lineage of materialised or virtual data, 
 * but also used to represent the lineage of query. 
 */
public class Lineage {
	private ASG lineageData; //Also could be a list of IQL query
	private String construct;
	private boolean isVirtualData;
	private boolean isVirtualConstruct;
	private String elemStruct;
	private String[] constraint; //Could consist of several constraints.
	
	public boolean isVirtualDate() {
		return isVirtualData;
	}

	public boolean isVirtualConstruct() {
		return isVirtualConstruct;
	}
	
	public String[] getConstraint() {
		// The constraint and element structure are exposed only for "$Vc" data or a pair whose
		// right part is "$Vc"; otherwise null is returned even when they are set.
		if((! is$Vc()) && (!is$VcTuple())) return null;
		return constraint;
	}

	public String getEleStruct() {
		if((! is$Vc()) && (!is$VcTuple())) return null;
		return elemStruct;
	}

	public ASG getLinegeData() {
		return lineageData;
	}

	public String getConstruct() {
		return construct;
	}

	public Lineage(ASG lineageData, String construct){
		super();
		this.lineageData = lineageData;
		this.construct = construct;
		
		this.constraint = null;
		this.elemStruct = null;
		isVirtualData = false;
		isVirtualConstruct=false;
	}
	
	public Lineage(ASG lineageData, String construct, String[] constraint, String elemStruct, 
			boolean isVirtualData, boolean isVirtualConstruct) {
		super();
		// Non-virtual data never keeps a constraint or element structure; those two arguments are
		// dropped.
		if(!isVirtualData){
			this.lineageData = lineageData;
			this.construct = construct;
			
			this.constraint = null;
			this.elemStruct = null;
			this.isVirtualData = false;
			this.isVirtualConstruct=isVirtualConstruct;
		}
		else{
			this.lineageData = lineageData;
			this.construct = construct;
			
			this.constraint = constraint;
			this.elemStruct = elemStruct;
			this.isVirtualData = true;
			this.isVirtualConstruct=isVirtualConstruct;
		}
	}
	
	
	/**
	 * if the lineage is void.
	 */
	public boolean isVoid(){
		// The lineage is void either when its data prints as "Void" or when its root is the nil
		// constructor.
		return ((ASG.fromASG(this.lineageData).trim()).equals("Void")|| 
				this.lineageData.root().isNilConstructor());
	}
	
	/**
	 * if it is the virtual data
	 */
	public boolean is$V(){
		// These tests compare the trimmed printed form, so only data printing exactly as "$V"
		// matches.
		if(! isVirtualData) return false;
		return (ASG.fromASG(this.lineageData).trim()).equals("$V"); 
	}
	
	/**
	 * @return whether the virtual data is a construct with data type of collection.
	 */
	public boolean is$Vc(){
		if(! isVirtualData) return false;
		return (ASG.fromASG(this.lineageData).trim()).equals("$Vc"); 
	}
	
	/**
	 * if it is a pair whose r() part is "$V"
	 */
	public boolean is$VTuple(){
		if(! isVirtualData) return false;

		Cell temp=this.lineageData.root();
		// A root that is not a pair is never one of the tuple forms.
		if(!temp.representsPair()) return false;
		return (ASG.fromASG(temp.r()).trim()).equals("$V");
	}
	
	/**
	 * if it is a pair whose r() part is "$Vc"
	 */
	public boolean is$VcTuple(){
		if(! isVirtualData) return false;

		Cell temp=this.lineageData.root();
		if(!temp.representsPair()) return false;
		return (ASG.fromASG(temp.r()).trim()).equals("$Vc");
	}
	
	/**
	 * change Constraint into hash map
	 */
	HashMap getHashMapOfConstraints() throws Exception{
		if(constraint==null) return null;

		HashMap hm=new HashMap();
		Cell[] cs=new Cell[this.constraint.length];
		
		// Each constraint is parsed on its own; when two of them map the same key, the later one
		// wins.
		for(int i=0; i<constraint.length; i++){
			cs[i] = new ASG(constraint[i]).root();
			hm.putAll(Tools4DW.getHashMapFromAConstraint(cs[i]));
		}
		return hm;
	}

	
	public String toString(){
		String result = "";
		
		result=result+this.getConstruct()+": ";
		result = result+ASG.fromASG(this.getLinegeData());

		// Constraints appear only in the $Vc forms, e.g. lp3 in main prints "<<mac01,mark>>: $Vc;
		// Constaint is: {member ...}; varStr: {k,x}", with several constraints joined by ";".
		String[] cons=this.getConstraint();
		if(cons!=null){
			result=result+"; Constaint is: {";
			for(int i=0; i<cons.length; i++){
				result += cons[i];
				if(i<cons.length-1) result +=";";
			}
			result += "}; varStr: ";
			result +=this.getEleStruct();
		}
		return result;
	}
		
	/**
	 * Print all the lineage of dlt on the screen.
	 * @param dlt
	 */
	public static void printLineageList(ArrayList dlt){
		// A null list prints nothing, not even the heading.
		if(dlt==null) return;
		
		System.out.println("The Data Lineage list is showing below:");
		for(int i=0; i<dlt.size(); i++){
			System.out.println(((Lineage)dlt.get(i)).toString());
		}
	}
	
	public static void main(String[] argv) throws Exception{
		ASG lineage1= new ASG("[1,2,2,3,4]");
		ASG lineage2= new ASG("[2,3,5,6,7,7]");
		Lineage lp1=new Lineage(lineage1, "e1");
		Lineage lp2=new Lineage(lineage2, "e2");

		System.out.println(lp1.toString());
		System.out.println(lp2.toString());
		
		ArrayList dlt=new ArrayList();
		dlt.add(lp1);
		dlt.add(lp2);
		
		lineage2=new ASG("[2,4,7,8,8]");
		Lineage lp3 = new Lineage(new ASG("$Vc"), "$Query1", 
				new String[]{"member e1 x", "(!=)x 0"}, "x", true,true);
		
		// This replaces lp3 before printing, so the "$Query1" lineage is never shown.
		lp3=new Lineage(new ASG("$Vc"), "<<mac01,mark>>", 
		new String[]{"member [{{'CS' ,'CSC01' },98.0 },{{'CS' ,'CSC02' },97.0 },{{'CS' ,'CSC03' },95.0 },{{'CS' ,'CSC04' },91.0 },{{'CS' ,'CSC05' },93.0 },{{'CS' ,'CSC06' },92.0 },{{'MA' ,'MAC01' },97.0 },{{'MA' ,'MAC02' },97.0 },{{'MA' ,'MAC03' },97.0 },{{'MA' ,'MAC04' },97.0 },{{'MA' ,'MAC05' },88.0 },{{'MA' ,'MAC06' },88.0 }] {{'MA' ,'MAC01' },x }"}, "{k,x}", true,true);
		System.out.println(lp3.toString());
		
		System.out.println(ASG.fromASG(new ASG("(!=)x 0")));
	
	}
}
