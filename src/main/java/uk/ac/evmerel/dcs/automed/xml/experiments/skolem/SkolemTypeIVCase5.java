/*
 * Builds DOM wrappers over two XML files, restructures the first schema into the second, then runs
 * a fixed list of IQL queries with the second schema as target and the first as the only source,
 * printing each query before and after processing. The schema names given to the wrappers are used
 * again to look the schemas up, so they must stay the same in both places. Any exception ends the
 * whole run and is printed.
 */
package uk.ac.evmerel.dcs.automed.xml.experiments.skolem;

import uk.ac.evmerel.dcs.automed.qproc.OldQueryProcessor;
import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.xml.XMLRestructurer;
import uk.ac.evmerel.dcs.automed.xml.functions.XMLFunctionTable;
import uk.ac.evmerel.dcs.automed.xml.utilities.PrintUtility;
import uk.ac.evmerel.dcs.automed.xml.wrappers.DOMWrapper;
import uk.ac.evmerel.dcs.automed.xml.wrappers.DOMWrapperFactory;
import uk.ac.ic.doc.automed.reps.Protocol;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Demonstrates the query processor for an example of Type IV Case 5
 * skolemisation.
 * 
 */
public class SkolemTypeIVCase5 {

	public static void main(String args[]) {
		String u1String = "file:///C:/experiments/skolemisation/skolemTypeIVCase5a.xml";
		String u2String = "file:///C:/experiments/skolemisation/skolemTypeIVCase5b.xml";

		String sName1 = "skolemTypeIVCase5a";
    	String sName2 = "skolemTypeIVCase5b";

		DOMWrapper wrapper1, wrapper2;
		try {
			// Create the wrapper for the first schema  
			DOMWrapperFactory factory1 = new DOMWrapperFactory();
			// The wrapper for u2String, which becomes both the restructuring target and the query
			// target, is built with the "dom" protocol. The one for u1String below passes null
			// instead.
			wrapper2 = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", Protocol
					.getProtocol("dom"), "org.w3c.dom", u2String, sName2,
					factory1);
			// Create the wrapper for the second schema  
			factory1 = new DOMWrapperFactory();
			wrapper1 = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", null,
					"org.w3c.dom", u1String, sName1, factory1);
			// From these wrappers create an XMLRestructurer object 
			// and get it to perform the restructuring
			XMLRestructurer xmlRestructurer = new XMLRestructurer(wrapper1.getSchema(), wrapper1.getSchemaUIDDoc(), wrapper2.getSchema(), wrapper2.getSchemaUIDDoc(), null);
			// wrapper1's schema is the source and wrapper2's the target, with no middleware
			// document.
			xmlRestructurer.restructure();
			
	        // Found by the name passed when its wrapper was created, so sName2 has to match that
	        // name exactly.
	        Schema target = Schema.getSchema(sName2);
	        Schema[] sources = new Schema[] {
	                Schema.getSchema(sName1),
	        };
			QueryProcessorConfiguration qpConfig = new QueryProcessorConfiguration();
			qpConfig.addFunctionTable(new XMLFunctionTable());
			OldQueryProcessor qp = new OldQueryProcessor(target, sources, qpConfig);
			
	        // Q1 to Q13 ask for single schemes and two-part edges. Q14 and Q15 chain three edges
	        // each by reusing bound variables, so Q14 yields each {k,a} linked through some l and
	        // m.
	        final String queries[] = {
	        		/* Q1   */ "<<K$1>>"  ,
					/* Q2   */ "<<L$1>>"  ,
					/* Q3   */ "<<M$1>>"  ,
					/* Q4   */ "<<A$1>>"  ,
	        		/* Q5   */ "<<N$1>>"  ,
					/* Q6   */ "<<O$1>>"  ,
					/* Q7   */ "<<B$1>>"  ,
	                /* Q8   */ "<<K$1,L$1>>"  ,
	                /* Q9   */ "<<L$1,M$1>>"  ,
	                /* Q10  */ "<<M$1,A$1>>"  ,
	                /* Q11  */ "<<K$1,N$1>>"  ,
	                /* Q12  */ "<<N$1,O$1>>"  ,
	                /* Q13  */ "<<O$1,B$1>>"  ,
	                /* Q14  */ "[{k,a}|{k,l}<-<<K$1,L$1>>;{l,m}<-<<L$1,M$1>>;{m,a}<-<<M$1,A$1>>]",
					/* Q15  */ "[{k,b}|{k,n}<-<<K$1,N$1>>;{n,o}<-<<N$1,O$1>>;{o,b}<-<<O$1,B$1>>]"
	        };

	        System.out.println();
	        PrintUtility.title("IQL Scheme Queries");
	        
	        for (int i = 0; i < queries.length; ++i) {
	            final ASG asg = new ASG(queries[i]);
	            System.out.println("\nOriginal query: " + asg);
	            // The same ASG object is printed before and after process, so the "Result" line
	            // shows it as process leaves it.
	            qp.process(asg, qpConfig);
	            System.out.println("Result: " + asg);
	        }
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
