/*
 * Creates blank EXISTWrapper instances for the NXDB wrapper factory machinery.
 */
package uk.ac.evmerel.dcs.automed.xml.wrappers;

import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;

public class EXISTWrapperFactory extends NXDBWrapperFactory {

	protected AutoMedWrapper newAutoMedWrapper () {
		return new EXISTWrapper ();
	}
}
