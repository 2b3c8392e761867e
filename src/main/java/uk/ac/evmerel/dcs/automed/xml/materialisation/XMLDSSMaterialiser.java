package uk.ac.evmerel.dcs.automed.xml.materialisation;

import java.util.ArrayList;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Base of the materialisers of XMLDSS schemas, whose nest lists are told apart by their order
 * within the parent as well.
 */
public abstract class XMLDSSMaterialiser extends Materialiser {

	/**
	 * Adds the node-order form of the nest-list query used by XMLDSS schemas.
	 */
	protected XMLDSSMaterialiser(Schema globalSchema, Schema[] dss, String dir, String fileName,
			QueryProcessorConfiguration qpc) {
		super(globalSchema, dss, dir, fileName, qpc);
	}

	/**
	 * @return the extent of the nest list of the given order from parentID to childID, e.g.
	 *         &lt;&lt;2,book$1,title$1&gt;&gt;
	 */
	protected ArrayList getNestListExtent(int order, String parentID, String childID)
			throws XMLMaterialisationException {
		// The order comes first, ahead of the parent and child IDs, and is written as a plain
		// integer.
		return performQuery("<<" + order + ',' + parentID + ',' + childID + ">>");
	}
}
