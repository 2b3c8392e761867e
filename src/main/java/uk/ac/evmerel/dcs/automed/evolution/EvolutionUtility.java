/*
 * Static helpers over AutoMed repository schemas and pathways: printing pathways and sets, finding
 * the transformations between two schemas, copying a schema through an in-memory export and
 * import, retracting schemas, and replaying a pathway onto another schema. applyPathway drives the
 * replay: it rejects any pathway with action code 6, then feeds each transformation to
 * applyTransformation, which maps the transformation's schema objects to the same-named objects in
 * the schema being built and returns the next schema. Several helpers work on fixed schema names
 * such as evo_s1 and evo_virtual_gs_new.
 */
package uk.ac.evmerel.dcs.automed.evolution;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Set;

import uk.ac.evmerel.dcs.automed.evolution.schemaModelEvolution.SMEvolutionException;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Pathway;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.Transformation;

/**
 * Purpose of this class is to provide utility methods for: getting
 * Transformations between two schemas; applying one or more
 * transformations to a schema; duplicate a schema.
 */
public class EvolutionUtility {

	/**
	 * Prints the transformation count, then each transformation's persistent attributes through
	 * displayTransformation, ending with a blank line.
	 */
	public static void listPathway(Pathway p) {

		Transformation tr[] = p.getTransformations();

		System.out
				.println("Pathway Received : Total Transformation in this pathway are:"
						+ tr.length);
		for (int i = 0; i < tr.length; i++) {
			displayTransformation(tr[i]);
		}
		System.out.println("");
	}

	public static void displaySet(Set s) {
		System.out.println("****Set Value Starts*******");
		// Each element is cast to String, so a set holding any other type fails with
		// ClassCastException; values print tab-separated on one line.
		for (Iterator i = s.iterator(); i.hasNext();) {
			String temp = (String) i.next();
			System.out.print(temp + "\t");
		}

		System.out.println("\n****Set Value Ends*******");
	}

	public static void displayTransformation(Transformation t) {
		System.out.println(t.getPersistentAttributes());
	}

	public static void showPathway() throws Exception {
		System.out.println("showing pathway between two schemas");
		Schema s1 = null;
		Schema s2 = null;
		s1 = Schema.getSchema("evo_s1");
		s2 = Schema.getSchema("evo_virtual_gs_new");
		showPathways(s1, s2);
		System.out.println("*****************************************\n");
	}

	/**
	 * Takes the shortest pathway from s1 to s2 and returns its transformations in the order the
	 * pathway holds them.
	 */
	public static Transformation[] getTransformations(Schema s1, Schema s2)
			throws IntegrityException, NotFoundException {

		Pathway pathway = null;
		pathway = Pathway.findShortestPathway(s1, s2);
		Transformation[] t = pathway.getTransformations();

		return t;
	}

	public static void showPathways(String schema1, String schema2)
			throws Exception {
		showPathways(Schema.getSchema(schema1), Schema.getSchema(schema2));
	}

	public static void showPathways(Schema s1, Schema s2) throws Exception {
		// The loop body is empty; the update clause prints each pathway found between s1 and s2.
		for (Iterator i = Pathway.findAllPathways(s1, s2).iterator(); i
				.hasNext(); listPathway((Pathway) i.next()))
			;
	}

	// Deletes all these Schemas from the repository
	public static void retractAll() throws Exception {
		// retract catches NotFoundException and IntegrityException itself, so one name failing
		// with either does not stop the remaining names.
		retract("evo_s1");
		retract("evo_s2");
		retract("evo_s3");
		retract("evo_s1_src");
		retract("evo_s2_src");
		retract("evo_s3_src");
		retract("evo_virtual_gs");
		retract("evo_virtual_gs_new");

	}

	public static void main(String[] args) throws Exception {
		System.out.println("starting Util main1 ");
		Schema temp = Schema.getSchema("evo_s1");
		duplicateSchema(temp, "evo_s1_dup1");

		System.out.println("finishing Util main2");
	}

	/*
	 * Remove all schemas between source Schema and global schema
	 */
	public static void removeInBetweenSchemas() throws Exception {
		Pathway p = null;
		// The body assigns the next pathway to p before the update clause passes it to
		// dropSchemas, so each pathway from evo_s1_src to evo_virtual_gs_new is dropped in turn.
		for (Iterator it = Pathway.findAllPathways(
				Schema.getSchema("evo_s1_src"),
				Schema.getSchema("evo_virtual_gs_new")).iterator(); it
				.hasNext(); dropSchemas(p))
			p = (Pathway) it.next();

	}

	/**
	 * retract runs before remove; a NotFoundException or IntegrityException is printed and
	 * swallowed, so the caller never sees the failure.
	 */
	public static void retract(String name) {
		System.out.println("deleting from repository");
		try {
			Schema s = Schema.getSchema(name);
			s.retract();
			s.remove();
			System.out.println("deleted from repository");
		} catch (NotFoundException nfe) {
			System.out.println("Nothing to delete");
		} catch (IntegrityException e) {
			System.out.println("Can not delete Integrity Exception :" + e);
		}
	}

	public static Transformation getTransformationBetweenSchemas(Schema s1,
			Schema s2) throws EvolutionException {
		Transformation t = null;
		try {
			// Any failure here, checked or not, is rethrown as SMEvolutionException carrying only
			// the original message.
			t = Transformation.getTransformation(s1, s2);
		} catch (Exception e) {
			throw new SMEvolutionException(e.getMessage());
		}
		return t;
	}

	public static Schema applyTransformationToSchema(Transformation t, Schema s)
			throws EvolutionException {
		Schema out = null;
		try {
			Schema[] in_out = t.getSchemas();

			Schema in = in_out[0];

			SchemaObject[] so = t.getReferencedSchemaObjects();

			out = null;

			// The action is read from the first schema end; code 1 applies an add to s built from
			// the second referenced object's construct and definition plus t's function and
			// constraint. Every other code, and every exception, comes back as EvolutionException
			// with the message only.
			int type = t.getActionFrom(in);

			switch (type) {
			case 1: // add
				SchemaObject sObj_old = so[1];
				out = s.applyAddTransformation(sObj_old.getConstruct(),
						sObj_old.getSchemeDefinition(), t.getFunction(),
						t.getConstraint());
				break;
			default:
				throw new EvolutionException(
						"Programming error: there are only five types of AutoMed primitive transformations.");
			}
		} catch (Exception e) {
			throw new EvolutionException(e.getMessage());
		}
		return out;
	}

	public static Schema duplicateSchema(Schema s, String name)
			throws EvolutionException {
		Schema s2 = null;

		try {

			// The schema's objects go to an in-memory buffer, a new schema is created under name,
			// and the bytes are imported into it; any exception is printed and rethrown with its
			// toString as message.
			ByteArrayOutputStream bs = new ByteArrayOutputStream();

			// retrieve all schema objects from the repository before exporting
			s.getSchemaObjects();
			s.exportSchemaObjects(bs);

			s2 = Schema.createSchema(name);

			s2.importSchemaObjects(new ByteArrayInputStream(bs.toByteArray()));

		} catch (Exception e1) {
			e1.printStackTrace();
			throw new EvolutionException(e1 + "");
		}
		return s2;
	}

	private void tempCreateNewPathway(Schema source, Schema evolved,
			Schema schemaPathwayAcquired) throws EvolutionException {

		duplicateSchema(source, "extSchEvoDupSchema1");
		duplicateSchema(source, "extSchEvoDupSchema2");

		Transformation[] pathwayFinalSchema_old = null;
		Schema[] sampleSchemas = null;
	}

	public static Schema applyPathway(Transformation[] pathwayFinalSchema,
			Schema s) throws Exception {

		// The whole array is checked before anything is applied, so a pathway containing code 6
		// applies no transformation at all.
		for (int i = 0; i < pathwayFinalSchema.length; i++) {
			// 6 is the ident transformation
			if (pathwayFinalSchema[i]
					.getActionFrom(pathwayFinalSchema[i].getSchemas()[0]) == 6)
				throw new Exception(
						"Cannot apply pathway, contains ident transformation.");
		}

		System.out
				.println("--------------APPLYING PATHWAY----------------------------------------");
		// Each step works on the schema the previous step returned; for three transformations the
		// result is s after steps 0, 1 and 2 in order, with each transformation's first and second
		// schemas as its source and target ends.
		for (int i = 0; i < pathwayFinalSchema.length; i++) {
			Transformation t = pathwayFinalSchema[i];
			s = applyTransformation(s, t, t.getSchemas()[0], t.getSchemas()[1]);
		}
		System.out
				.println("--------------APPLYIED PATHWAY----------------------------------------");
		return s;
	}

	private static Schema applyTransformation(Schema s, Transformation t,
			Schema ends1, Schema ends2) throws Exception {

		Schema sNew = null;

		int type = t.getActionFrom(ends1);

		switch (type) {
		case 1: // add
		case 4: // extend
			// The added object exists only at the target end ends2; its definition is remapped
			// onto s before the add or extend is made on s.
			SchemaObject soAdd = t.getSchemaObject(ends2);
			Object[] def = getSchemeDefinitionForAddExtend(soAdd, s);

			String func = t.getFunction();
			String bound = t.getConstraint();
			sNew = type == 4 ? s.applyExtendTransformation(soAdd.getConstruct(), def, func, bound)
					: s.applyAddTransformation(soAdd.getConstruct(), def, func,
					bound);
			break;
			
		case 2: // delete
			SchemaObject soDelete = t.getSchemaObject(ends1);
			// The deleted object is looked up in s by its scheme name string, since t's own object
			// belongs to ends1 rather than to s.
			SchemaObject backwardSo = s.getSchemaObject(soDelete
					.getSchemeNamesString(true));
			sNew = s.applyDeleteTransformation(backwardSo, t.getFunction(),
					t.getConstraint());
			break;
		case 5: // contract
			SchemaObject soDelete1 = t.getSchemaObject(ends1);
			SchemaObject backwardSo1 = s.getSchemaObject(soDelete1
					.getSchemeNamesString(true));
			sNew = s.applyContractTransformation(backwardSo1, t.getFunction(),
					t.getConstraint());
			break;

		case 6: // ident
			// Returns s itself rather than a new schema, so an ident step changes nothing.
			return s;

		case 3: // rename
			// The first referenced object gives the old name, looked up in s, and the second gives
			// the new definition; each is reached through its first scheme object's referenced
			// schema object.
			SchemaObject[] sos = t.getReferencedSchemaObjects();
			SchemaObject soRn1 = sos[0];
			SchemaObject soRn2 = sos[1];
			SchemaObject soRn11 = soRn1.getSchemeObjects()[0]
					.getRefSchemaObject();
			SchemaObject soRn22 = soRn2.getSchemeObjects()[0]
					.getRefSchemaObject();
			String soRn11name = soRn11.getSchemeNamesString();
			SchemaObject backSoRn11 = s.getSchemaObject(soRn11name);
			Object[] def2 = getSchemeDefinitionForRename(soRn22, s);
			sNew = s.applyRenameTransformation(backSoRn11, def2);
			break;
		default:
			throw new Exception("Should not have reached this point.");
		}
		return sNew;
	}

	private static Object[] getSchemeDefinitionForRename(SchemaObject soRn22,
			Schema s) throws Exception {
		Object[] t;
		t = soRn22.getSchemeDefinition();
		for (int i = 0; i < t.length; i++) {
		}

		// iterate through object[], whenever there is a schema object, replace
		// with
		// appropriate object in new schema

		for (int i = 0; i < t.length; i++) {
			// Only SchemaObject entries are swapped for the same-named object in s; other entries
			// stay as they are, so the rename is built from objects of s.
			if (t[i] instanceof SchemaObject) {
				SchemaObject o = (SchemaObject) t[i];
				o = s.getSchemaObject(o.getSchemeNamesString(true));
				t[i] = o;
			}
		}
		return t;
	}

	private static Object[] getSchemeDefinitionForAddExtend(SchemaObject soAdd,
			Schema s) throws Exception {

		Object[] t;
		t = soAdd.getSchemeDefinition();

		// replace each schema object with the matching object in the new schema
		for (int i = 0; i < t.length; i++) {
			// Entries that are not SchemaObject stay unchanged, so the add or extend in
			// applyTransformation is built from objects of s.
			if (t[i] instanceof SchemaObject) {
				SchemaObject o = (SchemaObject) t[i];
				o = s.getSchemaObject(o.getSchemeNamesString(true));
				t[i] = o;
			}
		}
		return t;
	}

	public static void dropSchemas(Pathway p) throws IntegrityException,
			NotFoundException {

		Schema[] s = p.getSchemas();
		// Every schema but the last in the pathway is retracted; for a pathway of three schemas
		// the first two go and the final one stays.
		for (int i = 0; i < s.length - 1; i++) {
			System.out.println("Retracting schema " + s[i].getName());
			s[i].retract();
		}

	}

}
