/*
 * Builds DOM wrappers over two XML documents read from URLs, naming their schemas "cfi" and
 * "ours", and lists each schema right after it is built, with one factory serving both calls.
 */
package uk.ac.evmerel.dcs.automed.xml.experiments.crime;

import uk.ac.evmerel.dcs.automed.xml.wrappers.DOMWrapper;
import uk.ac.evmerel.dcs.automed.xml.wrappers.DOMWrapperFactory;

public class CrimeSchemaWrap
{
	public static void main(String[] args)
	{
		try
		{
			String docUrl = "http://files.example/automed/crime/CFI_100.xml";
			String docUrl2 = "http://files.example/automed/crime/our_burglary.xml";
			String businessSchemaUrl = "";
			String mySchemaUrl = "";
				
			String myXmlSchemaName = "cfi";
			String oldXmlSchemaName = "ours";
			
			DOMWrapperFactory factory = new DOMWrapperFactory();
			
			DOMWrapper currentModel = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper(businessSchemaUrl, mySchemaUrl, null, 
					"org.w3c.dom", docUrl, myXmlSchemaName, factory);
			currentModel.getSchema().listSchema();
			
			// Reassigning currentModel drops the first wrapper, so later code that needs the "cfi"
			// wrapper must hold it in its own variable.
			currentModel = (DOMWrapper) DOMWrapper.selectNewAutoMedWrapper(businessSchemaUrl, mySchemaUrl, null, 
					"org.w3c.dom", docUrl2, oldXmlSchemaName, factory);
			currentModel.getSchema().listSchema();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
