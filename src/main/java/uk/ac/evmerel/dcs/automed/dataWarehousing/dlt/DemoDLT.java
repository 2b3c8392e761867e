package uk.ac.evmerel.dcs.automed.dataWarehousing.dlt;

import java.util.ArrayList;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * There are two functions of the demo:
 * (1) to measure the time used for building the transformation steps with DataLineageTracing.
 * (2) to show the result of the data lineage tracing between the same source and target.
 */
public class DemoDLT {

	public static void main(String[] args) throws Exception {
				
		Schema src = Schema.getSchema("rel_ld");
		src.listSchema();
		System.out.println();
		
		//Loads this schema into memory; the returned object itself is not used.
		Schema t=Schema.getSchema("rel_us_vir");
		
		Schema tgt=Schema.getSchema("rel_gd");
		tgt.listSchema();
		System.out.println();
		
		// Timing starts only after both schemas have been loaded and listed.
		long start=System.currentTimeMillis();
		
		/**********************Here is function DataLineageTracing.getTransformationSteps***************************/
		//Here is DLT for the pathway from source schema to the target schema.
		DataLineageTracing ts=new DataLineageTracing(src, tgt); 
		ArrayList tss=ts.getTransformationSteps();
		/**********************************This is for test********************************************************/
		for(int i=0; i<tss.size(); i++){
			TransfStep step=(TransfStep)tss.get(i);
			System.out.print("Step"+i+": ");
			step.showStep(); 
			ArrayList t1=step.getSources();
			for(int j=0; j<t1.size(); j++)
				System.out.print((String)t1.get(j)+",");
			System.out.println();
		}
		System.out.println();
		
		long simple=System.currentTimeMillis();
		/*******************************Following are the tests of data lineage tracing*************************/
		Lineage lp=new Lineage(new ASG("{'MA','MAC01',87}"), "<<gstab,themax>>");
		lp=new Lineage(new ASG("{'CS' ,'CSC03' }"), "<<gstab>>");
		// Only this last Lineage is traced; the two assignments above are overwritten before use.
		lp=new Lineage(new ASG("{'CS','CSC05',94}"), "<<gstab,themax>>");
		
		System.out.println("LP= "+lp.toString());
		System.out.println();

		ArrayList dlt = new ArrayList();
		// The empty list created above is replaced by the list this call returns.
		dlt=ts.getDataLineageOf(lp);
		Lineage.printLineageList(dlt);
		
		long end=System.currentTimeMillis();
		
		// This interval runs from start to simple, so it covers both building the steps and
		// printing them.
		System.out.print("The time of getSimpleTransfSteps is: ");
		System.out.println(simple-start);
		System.out.print("The time of DLT4APathway is:         ");
		System.out.println(end-simple);
		System.out.print("The whole time is:                   ");
		System.out.println(end-start);
	}
}
