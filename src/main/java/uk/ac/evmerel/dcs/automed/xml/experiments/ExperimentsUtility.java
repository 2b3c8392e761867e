package uk.ac.evmerel.dcs.automed.xml.experiments;

import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;

/**
 * Figures the experiments print about the schemas they work on.
 */
public class ExperimentsUtility {

	/**
	 * Only static members; no instances are made.
	 */
	private ExperimentsUtility() {
	}

	/**
	 * @return the number of objects of the schema whose constructs belong to the model
	 */
	public static int getSOCount(Model model, Schema schema) {
		SchemaObject[] objects = schema.getSchemaObjects();
		int n = 0;
		// Constructs are matched to the model by identity, so objects of other models in the same
		// schema are not counted; an empty schema gives 0.
		for (int i = 0; i < objects.length; i++)
			if (objects[i].getConstruct().getModel() == model)
				n++;
		return n;
	}
}
