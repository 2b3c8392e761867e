/*
 * Runs the AlgoPerfExp restructuring of IS1.xml into IS2.xml, using the mappings file as
 * middleware. It then builds a query processor with the IS2 schema as target and the IS1 schema as
 * source, and prints three IQL queries over Staff before and after processing. It finds the
 * schemas only by the names AlgoPerfExp derives, which match only when that is the first run in
 * the JVM.
 */
package uk.ac.evmerel.dcs.automed.xml.experiments.subclass.set1;

import uk.ac.evmerel.dcs.automed.qproc.OldQueryProcessor;
import uk.ac.evmerel.dcs.automed.qproc.QProcException;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.evmerel.dcs.automed.xml.experiments.subclass.AlgoPerfExp;
import uk.ac.evmerel.dcs.automed.xml.functions.XMLFunctionTable;
import uk.ac.evmerel.dcs.automed.xml.utilities.PrintUtility;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Runs the IS1-IS2 query experiment.
 * 
 * @note As this is an executable class, it can use System.out and
 *       System.err and System.exit and Exception.printStackTrace.
 * 
 */
public class IS1IS2 {
	
	public static void main(String args[]) {
		 
		String sName1 = null;
    	String sName2 = null;
    	
    	// AlgoPerfExp names each schema from the text after the last slash plus "_k_", with k
    	// raised to 1 on the first run, giving "IS1.xml_1_" and "IS2.xml_1_". It catches and
    	// prints its own exceptions, so a failed restructuring shows up here only when the lookups
    	// below fail.
    	AlgoPerfExp.main(new String[]{null, "file:///C:/experiments/subclass/set1/IS1.xml", "file:///C:/experiments/subclass/set1/IS2.xml", "file:///C:/experiments/subclass/set1/mappings_IS1_IS2.xml"});

		try {
			// sName1 holds the IS2 name and becomes the target, while sName2 holds the IS1 name
			// and is the source.
			sName1 = "IS2.xml_1_";
	        sName2 = "IS1.xml_1_";
	        Schema target = Schema.getSchema(sName1);
	        Schema[] sources = new Schema[] {
	                Schema.getSchema(sName2),
	        };
			QueryProcessorConfiguration qpConfig = new QueryProcessorConfiguration();
			qpConfig.addFunctionTable(new XMLFunctionTable());
			OldQueryProcessor qp = new OldQueryProcessor(target, sources, qpConfig);
			
	        // Q2 pairs each Staff with its name, and Q3 keeps only the name component b of those
	        // pairs.
	        final String queries[] = {
					/* Q1   */ "<<University.belongs.College.belongs.School.belongs.Staff$1>>"  ,
					/* Q2   */ "<<University.belongs.College.belongs.School.belongs.Staff$1,University.belongs.College.belongs.School.belongs.Staff.name>>"  ,
					/* Q3   */ "[{b}|{a,b}<-<<University.belongs.College.belongs.School.belongs.Staff$1,University.belongs.College.belongs.School.belongs.Staff.name>>]"  ,
	        };

	        System.out.println();
	        PrintUtility.title("IQL Scheme Queries");
	        
	        for (int i = 0; i < queries.length; ++i) {
	            final ASG asg = new ASG(queries[i]);
	            System.out.println("\nOriginal query: " + asg);
	            qp.process(asg, qpConfig);
	            System.out.println("Result: " + asg);
	        }
	        
		} catch (NotFoundException ex) {
			ex.printStackTrace();
	    } catch (ParseException ex) {
	    	ex.printStackTrace();
	    } catch (QProcException ex) {
	    	ex.printStackTrace();
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	}
}
