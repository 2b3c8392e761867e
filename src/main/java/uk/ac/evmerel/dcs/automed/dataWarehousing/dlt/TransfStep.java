package uk.ac.evmerel.dcs.automed.dataWarehousing.dlt;

import java.util.ArrayList;

import uk.ac.evmerel.dcs.automed.dataWarehousing.util.GetIQLSource;
import uk.ac.evmerel.dcs.automed.dataWarehousing.util.QueryDecomposer;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.ic.doc.automed.reps.Pathway;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.Transformation;

/**
 * To generate all transformation steps from a src to a tgt, with every step 
 * in its simplest form.
 */
public class TransfStep {
	private String action;
	private String query;
	private ArrayList sources;
	private boolean[] vSources;
	private String result;
	private boolean vResult=false;
	private boolean isSIQL;
	private ArrayList subSteps;
	
	/**
	 * This constructor is used for sub steps, whose fields are filled in directly.
	 */
	public TransfStep(){
		
	}
	
	public TransfStep(String action, String query, ArrayList sources,
			boolean[] virtual, String result, boolean vResult, boolean isSIQL) {
		super();
		this.action = action;
		this.query = query;
		this.sources = sources;
		this.vSources=virtual;
		this.result = result;
		this.vResult=vResult;
		this.isSIQL=isSIQL;
		this.subSteps=null;
	}

	/**
	 * Constructor for TransfStep; adjusting Transformation into TransfStep
	 * @param step
	 * @throws Exception
	 */
	public TransfStep(Transformation step) throws Exception{
		String stepStr=step.toString();
		// Action codes 1 to 6 are read relative to the first schema of the transformation.
		switch (step.getActionFrom(step.getSchemas()[0])) {
		case 1:
			this.action="add";
			break;
		case 2:
			this.action="del";
			break;
		case 3:
			this.action="ren";
			break;
		case 4:
			this.action="ext";
			break;
		case 5:
			this.action="con";
			break;
		case 6:
			this.action="ident";
			break;
		default:
			this.action=null;
			break;
		}
			
		this.query=step.getFunction();
		
		// The result is the text from the first "<<" through the first ">>", e.g.
		// "<<gstab,themax>>".
		int a=stepStr.indexOf("<<");
		int b=stepStr.indexOf(">>");

		if(this.action.equals("add")||this.action.equals("ext")||this.action.equals("ren")){
			this.result=stepStr.substring(a, b+2).trim();
			this.sources=new ArrayList();
			this.sources=new GetIQLSource().getSourcesOfIQL(this.query);		
		}
		else if(this.action.equals("del")||this.action.equals("con")){
			this.sources=new ArrayList();
			this.sources=new GetIQLSource().getSourcesOfIQL(this.query);
			this.result=stepStr.substring(a, b+2).trim();
		}
		else{
			this.sources=new ArrayList();
			this.sources.add(null);
			this.result=null;
		}
	}
	
	public ArrayList getTransfSteps(String src, String tgt) throws Exception{
		return getTransfSteps(Schema.getSchema(src), Schema.getSchema(tgt));
	}
	
	public ArrayList getSimpleTransfSteps(String src, String tgt) throws Exception{
		return getSimpleTransfSteps(Schema.getSchema(src),Schema.getSchema(tgt));
	}
	
	/**
	 * From the first step until the last step, make all the steps as simple as possible (in SIQL forms).
	 * (1)=>from TransfStep.getTransfSteps()
	 * (2)=>divide the steps into the simplest steps.
	 * 
	 * @param src
	 * @param tgt
	 * @throws Exception
	 */
	public ArrayList getSimpleTransfSteps(Schema src, Schema tgt) throws Exception{
		ArrayList trStps=getTransfSteps(src, tgt);
		ArrayList simpleSteps=new ArrayList();

		//Adjust it into simple transformation steps as possible.
		for(int i=0; i<trStps.size(); i++){
			TransfStep st=(TransfStep)trStps.get(i);
			// Undivided steps (SIQL, or del/con with null sub steps) are kept whole. Sub steps are
			// added last to first, so sub step 0, which yields the step's own result, comes after
			// the $Query intermediates.
			if(st.isSIQL() || st.subSteps==null)
				simpleSteps.add(st);
			else{
				//Add the sub steps in reverse order.
				for(int j=st.subSteps.size()-1; j>=0; j--)
					simpleSteps.add((TransfStep)st.subSteps.get(j));
			}
		}
		return simpleSteps;
	}
	
	/**
	 * Generate the final materialized data source list for any virtual source schema;
	 * return a list of transformation steps for AutoMed. 
	 * Each of the steps also contains the type of information: 
	 * add/ren/del/con/ext;
	 * 		  and the IQL query included in the step;
	 * 		  and whether the result and each source are virtual schemes;
	 * 		  and the sources which have been used in the iql contained in that step.
	 * 
	 * Identical steps are skipped.
	 * 
	 * @param src
	 * @param tgt
	 * @throws Exception
	 */
	public ArrayList getTransfSteps(Schema src, Schema tgt) throws Exception{
		// Only the schema objects of src and tgt count as materialised, and only when that schema
		// has a "<name>_src" companion.
		ArrayList materialated=new ArrayList();
		
		//Check materialized data
		if(hasSrcSchema(src)){
			SchemaObject[] schObjs = src.getSchemaObjects();
			for (int i = 0; i < schObjs.length; i++)
				materialated.add(schObjs[i].getSchemeNamesString());
		}
		if(hasSrcSchema(tgt)){
			SchemaObject[] schObjs = tgt.getSchemaObjects();
			for (int i = 0; i < schObjs.length; i++)
				materialated.add(schObjs[i].getSchemeNamesString());
		}
			
		if(materialated==null){
			System.err.println("There are NO MATERIALIZED data between "+src.getName()+" and "+tgt.getName()+"!");
			System.err.println("DLT can NOT work here!");
			return null;
		}
		Pathway pwy=Pathway.findShortestPathway(src, tgt);
		Transformation[] trs=pwy.getTransformations();
		ArrayList trSteps=new ArrayList(); //non-simple transformations
		
		for(int i=0; i<trs.length; i++){
			TransfStep temp=new TransfStep(trs[i]);
			// This is skipped before the result is read, since ident steps have a null result.
			if(temp.action.equals("ident")) continue; //identical steps will NOT be considered.
			
			//check the result, it is virtual (true) or not ?
			if(materialated.contains(temp.result.trim())) temp.vResult=false;
			else temp.vResult=true;
			
			//check the sources, virtual (true) or not ?
			temp.vSources=new boolean[temp.sources.size()];
			// A source is non-virtual when its name is materialised or when it is a list or tuple
			// literal (a temp query); anything else is virtual. vSources stays aligned with
			// sources by index.
			for(int j=0; j<temp.sources.size(); j++){
				if(materialated.contains(((String)temp.sources.get(j)).trim()))
					temp.vSources[j]=false;
				else if(new ASG((String)temp.sources.get(j)).root().representsList()||
						new ASG((String)temp.sources.get(j)).root().representsTuple()!=-1 )
					temp.vSources[j]=false; //just a temp query.
				else
					temp.vSources[j]=true;
			}
			
			//decompose the transformation step divisible.
			ArrayList pairs=new QueryDecomposer().queryDecomposer(temp.query, i);
			
			// A single pair means the query is already in its simplest form.
			if(pairs.size()==1){
				//the step can not be divided any more;
				temp.isSIQL=true;
				temp.subSteps=null;
			}
			else{
				//this code is for "con" and "del" operations:
				if(temp.action.equals("del")||temp.action.equals("con")){
					// Divisible del/con steps are not split: isSIQL stays false and there are no
					// sub steps, so callers treat them as a single step.
					temp.isSIQL=false;
					temp.subSteps=null;
				}
				else{
					//the step could be divided>1;
					//including both result and sources could be virtual or materialised in this step.
					temp.isSIQL=false;
					temp.subSteps=new ArrayList();//include all sub steps; all of these subsets are "add" actions.
						
					for(int j=0; j<pairs.size(); j++){
						TransfStep newTemp=new TransfStep();
						newTemp.action="add";
						newTemp.isSIQL=true;
						
						newTemp.query=ASG.fromASG((Cell)pairs.get(j));
						newTemp.subSteps=null;
						
						//get the result
						if(j==0){
							// Sub step 0 takes over the step's result and its virtual flag.
							newTemp.result=temp.result;
							newTemp.vResult=temp.vResult;
						}
						else{
							// Intermediate names follow the pathway index and the pair index, e.g.
							// transformation 3, pair 2 gives "$Query3_2". These indexes also count
							// skipped ident steps.
							newTemp.result = "$Query"+i+"_"+j; //virtual intermediate result.
							newTemp.vResult=true;
						}
						
						//get the sources of the sub step
						newTemp.sources=new GetIQLSource().getSourcesOfIQL(newTemp.query);
						newTemp.vSources=new boolean[newTemp.sources.size()];
						
						//Check the sources of simple steps:
						for(int k=0; k<newTemp.sources.size(); k++){
							if(materialated.contains(((String)newTemp.sources.get(k)).trim()))
								newTemp.vSources[k]=false;
							else if(new ASG((String)newTemp.sources.get(k)).root().representsList()||
									new ASG((String)newTemp.sources.get(k)).root().representsTuple()!=-1 )
								newTemp.vSources[k]=false;//just a temp query.
							else
								newTemp.vSources[k]=true;
						}
						temp.subSteps.add(newTemp);
					}
				}
			}
			trSteps.add(temp); //include both the step and its sub steps[]
		}
		return trSteps;
	}
	
	/**
	 * For example, schema "rel_ld" counts as materialised only if "rel_ld_src" exists.
	 */
	boolean hasSrcSchema(Schema s){
		String name=s.getName();
		return Schema.exists(name + "_src");	}
	
	/**
	 * Get the action in the step;
	 */
	public String getAction(){
		return this.action;
	}
	
	/**
	 * Get the query in the step;
	 */
	public String getQuery(){
		return this.query;
	}
	
	/**
	 * Get the result of the query;
	 */
	public String getResult(){
		return this.result;
	}
	
	/**
	 * Get the list of sources included in the step;
	 */
	public ArrayList getSources(){
		return this.sources;
	}
	
	/**
	 * Get the virtual sources
	 */
	public ArrayList getVirtualSource(){
		ArrayList result=new ArrayList();
		// Indexes in vSources must match those in sources; steps built in getTransfSteps always
		// have both at the same length.
		for(int i=0; i<this.sources.size(); i++)
			if(this.vSources[i])
				result.add(this.sources.get(i));
		return result;
	}
	
	/**
	 * Get the material sources
	 */
	public ArrayList getMaterializedSource(){
		ArrayList result=new ArrayList();
		for(int i=0; i<this.sources.size(); i++)
			if(!this.vSources[i])
				result.add(this.sources.get(i));
		return result;
	}
	
	/**
	 * Get sub steps of the step;
	 */
	public ArrayList getSubSteps(){
		return this.subSteps;
	}
	
	/**
	 * Get all sub queries of the step;
	 */
	public ArrayList getSubQueries(){
		ArrayList al=new ArrayList();
		// This returns an empty list, not null, when the step has no sub steps.
		if(subSteps!=null)
			for(int i=0; i<subSteps.size(); i++)
				al.add(((TransfStep)subSteps.get(i)).query);
		return al;
	}
	
	/**
	 * Check if the step can not be divided anymore?
	 */
	public boolean isSIQL(){
		return this.isSIQL;
	}

	/**
	 * Check if the result of the step is a virtual construct?
	 */
	public boolean isvResult() {
		return this.vResult;
	}

	public boolean[] getvSources() {
		return vSources;
	}

	/**
	 * Print the current step on the screen;
	 */
	public void showStep(){
		// Sub steps print in stored order, first to last, which is the reverse of the order in
		// getSimpleTransfSteps.
		if(this.isSIQL)
			System.out.println(this.action+" "+this.result+" "+this.query);
		else if((!this.isSIQL())&&(this.subSteps!=null)){
			for(int j=0; j<subSteps.size(); j++){
				((TransfStep)subSteps.get(j)).showStep();
			}
		}
		else
			System.out.println(this.action+" "+this.result+" "+this.query);
	}
		
	public static void main(String[] args) throws Exception {
		String q9="(<<e1>>++<<e2>>) ++[1,2,3,[2,3,4]]";
		String q1="[{'math',<<avgmathsalary>>}] ++ [{'comp',<<avgcompsalary>>}]++[<<e1>>]";
		String q2="[x|x<-(<<comp>>++<<math>>);member <<dept>> x] -- $Query1 ++ <<345>>";
		String q3="[1,2,3]";
		String q4="[1,2,3,e1++e2,avg <<math>>]";
		String q5="[[{avg <<math>>}],1,2,3,<<e1>>] ++ <<1234>> -- [x|x<-[{'math',avg <<234>>},{'comp',avg <<567>>},2,3,4];member [<<e345>>,<<ssss>>] x] ++ $query1";
		String q6="[{'comp',avg[s|{n,s}<-<<comp,salary>>]},{'math',avg[s|{n,s}<-<<math,salary>>]}]";
		String q7="[{x,y}|x<-[1,2,3,5];y<-[2,3,4];member [2,3,6,7] y;(>)x y]";
		String q8="[$Query1]++ [1,2,3,4]";
		
		ASG s1=new ASG(q8);
		ASG s2=new ASG(q8);
		
		System.out.println("Query= "+ASG.fromASG(s1));
		
		ArrayList pairs=new QueryDecomposer().queryDecomposer(s1.root());
		for(int i=0; i<pairs.size(); i++)
			System.out.println(ASG.fromASG((Cell)pairs.get(i)));
			
		System.out.println();

		ArrayList arl =new GetIQLSource().getSourcesOfIQL(s2.root());
		for(int i=0; i<arl.size(); i++)
			System.out.println(arl.get(i));
	}
}
