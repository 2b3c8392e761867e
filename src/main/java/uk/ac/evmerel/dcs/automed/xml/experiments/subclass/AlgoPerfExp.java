package uk.ac.evmerel.dcs.automed.xml.experiments.subclass;

import java.io.PrintStream;

import org.w3c.dom.Document;

import uk.ac.evmerel.dcs.automed.xml.XMLRestructurer;
import uk.ac.evmerel.dcs.automed.xml.experiments.ExperimentsUtility;
import uk.ac.evmerel.dcs.automed.xml.utilities.XMLUtilities;
import uk.ac.evmerel.dcs.automed.xml.wrappers.DOMWrapper;
import uk.ac.evmerel.dcs.automed.xml.wrappers.DOMWrapperFactory;
import uk.ac.evmerel.dcs.automed.xml.wrappers.XMLWrapper;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Protocol;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Performance experiments
 * 
 * @note As this is an executable class, it can use System.out and
 *       System.err and System.exit and Exception.printStackTrace.
 * 
 */
public class AlgoPerfExp {

	private static PrintStream ps;

	/** IO time in the experiment */
	static long ioTime;
	/** Phase 1 time in the experiment */
	static long phase1Time;
	/** Phase 2 time in the experiment */
	static long phase2Time;
	/** Total time in the experiment */
	static long totalTime;

	static int reposInter;
	static int transfNum;

	public static String filePath = "file:///C:/experiments/subclass/set1";
	
	private static int k = 0;

	private static void experiment(String file1String, String file2String,
			Document middleware, int run) {
		try {
			// Schema names are created with a different k (number for differentiation).
			String sName1 = file1String.substring(file1String.lastIndexOf('/')+1)+"_"+k+"_";
		    String sName2 = file2String.substring(file2String.lastIndexOf('/')+1)+"_"+k+"_";
		    
		    DOMWrapper wrapper1, wrapper2;
		    
		    // If a schema with this name already exists in the repository, its stored wrapper is
		    // reused through the first access method instead of wrapping the file again.
		    if(!Schema.exists(sName2)) {
		    	// Create the wrapper for the first schema  
			    DOMWrapperFactory factory1 = new DOMWrapperFactory();
			    wrapper2 = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", Protocol.getProtocol("dom"), 
	                     "org.w3c.dom", file2String, sName2, factory1);
		    } else {
		    	// Get the wrapper stored in the repository.
		    	wrapper2 = (DOMWrapper) DOMWrapper.getAutoMedWrapper(
                        Schema.getSchema(sName2).getAccessMethods()[0]);
		    }
		    
		    if(!Schema.exists(sName1)) {
		    	// Create the wrapper for the second schema  
			    DOMWrapperFactory factory2 = new DOMWrapperFactory();
			    wrapper1 = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper("", "", null,
	                     "org.w3c.dom", file1String, sName1, factory2);
		    } else {
		    	// Get the wrapper stored in the repository.
		    	wrapper1 = (DOMWrapper) DOMWrapper.getAutoMedWrapper(
                        Schema.getSchema(sName1).getAccessMethods()[0]);
		    }
			
			// From these wrappers create an XMLRestructurer object 
			// and get it to perform the restructuring
			XMLRestructurer xmlRestructurer = new XMLRestructurer(wrapper1.getSchema(), wrapper1.getSchemaUIDDoc(), wrapper2.getSchema(), wrapper2.getSchemaUIDDoc(), middleware);
			xmlRestructurer.restructure();

			// The step count is always passed as 0 here.
			printExpTempResult(xmlRestructurer, 0, wrapper1, wrapper2);
			/*
			 *  Update IO and algorithm statistics
			 */
			ioTime += xmlRestructurer.getIOTime();
			phase1Time += xmlRestructurer.getPhase1Time();
			phase2Time += xmlRestructurer.getPhase2Time();
			totalTime += xmlRestructurer.getOverallTime();
			reposInter += xmlRestructurer.getNumberOfRepositoryInteractions();
			transfNum += xmlRestructurer.getNumberOfTransformations();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void run(String[] args) {
		try {
			// Create the middleware document.
			
			Document middleware = null;
			// args[3] is the optional middleware document. args[0] is never read. Callers pass at
			// least four elements, otherwise this throws and is caught below.
			if(args[3] != null) {
				middleware = XMLUtilities.parseFile(args[3], false);
			}
			// The static k grows on every call to run within the same JVM, so repeated calls
			// create new schemas rather than reusing earlier ones.
			k++; // differentiates the schema names of this run from earlier ones
			/* 
			 * Static counters need to be re-initialized.
			 */
			ioTime = 0; phase1Time = 0
			; phase2Time = 0;  totalTime = 0;
			reposInter = 0; transfNum = 0;
			
			ps = System.out;
			// With experiments fixed at 1, the averages printed later equal the single run's
			// values.
			int experiments = 1;

			for (int j = 0; j < experiments; j++) {
				ps.println("------------------");
				ps.println("-- RUN "+(j+1));
				experiment(args[1], args[2], middleware, j+1);
				ps.println("------------------\n");
			}
			printExpResult(experiments);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void main(String[] args) {	
		run(args);
	}

	private static void printExpTempResult(XMLRestructurer xmlr, int steps, XMLWrapper wrapper1, XMLWrapper wrapper2) throws NotFoundException {
		ps.println("Overall: "+xmlr.getOverallTime());
		ps.println("Phase1: "+xmlr.getPhase1Time());
		ps.println("Phase2: "+xmlr.getPhase2Time());
		ps.println("IO: "+xmlr.getIOTime());
		ps.println("Diff: "+(xmlr.getOverallTime()-xmlr.getIOTime()));
		ps.println("Steps: "+steps);
		ps.println("SOs: "+ExperimentsUtility.getSOCount(Model.getModel("xml"), wrapper1.getSchema())+"x"+ExperimentsUtility.getSOCount(Model.getModel("xml"), wrapper2.getSchema()));
	}
	
	private static void printExpResult(int experiments) {
		ps.println("------------------");
		ps.println("-- TIMES ");
		// The float casts keep the fractional part of the averages. The two counters at the end
		// use integer division instead.
		ps.println("IO: "+((float)ioTime/experiments));
		ps.println("Phase1: "+((float)phase1Time/experiments));
		ps.println("Phase2: "+((float)phase2Time/experiments));
		// Algorithm time is the total time minus IO time.
		ps.println("Algo: "+(((float)totalTime-ioTime)/experiments));
		ps.println("Overall: "+((float)totalTime/experiments));
		ps.println("Repository interactions: "+(reposInter/experiments));
		ps.println("Number of transformations: "+(transfNum/experiments));
	}

}
