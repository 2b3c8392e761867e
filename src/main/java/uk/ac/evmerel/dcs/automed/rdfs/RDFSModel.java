/*
 * Registers the rdfs model once: a nodal class construct named by node, a property construct named
 * by edge that references the class construct twice, and a sub-class construct.
 */
package uk.ac.evmerel.dcs.automed.rdfs;

import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.Model;

public class RDFSModel {

	   public RDFSModel() {
		   // An existing model makes construction a no-op, and any exception while defining is
		   // only printed, so callers never see a failure.
		   if (Model.exists(RDFSConstants.model)) return;
		   Construct con;  
		   try {
			   System.out.print("Defining " + RDFSConstants.model + " model...");
		       Model cwm=Model.createModel(RDFSConstants.model);  

		       Construct classCon = cwm.createConstruct(RDFSConstants.Class,1,true);			   
		       classCon.addNodeNameScheme(true);
 
		       con = cwm.createConstruct(RDFSConstants.Property,3,true);	
		       con.addEdgeNameScheme(true);
		       con.addReferenceScheme(classCon,true);
		       con.addReferenceScheme(classCon,true);

		       // sub-class
		       cwm.createConstruct(RDFSConstants.SubClassOf,4,true);	
		       
		       // sub-property TODO

		       System.out.println("done.");                         
		   } catch (Exception pdme) {
		      pdme.printStackTrace();
		   }
	   }   
	
}
