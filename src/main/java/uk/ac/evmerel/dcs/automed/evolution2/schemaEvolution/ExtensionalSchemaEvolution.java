/*
 * Extensional variant of SchemaEvolution, registered with sub-type code 2. Its public entry points
 * are empty, evolve and processEvolution return null, and each of the five transformation hooks
 * prints its class name and hands back the same transformation. The private helpers work at the
 * schema level. duplicateSchema copies a schema's objects into a newly created schema through an
 * in-memory export and import. applyTransformation finds the single transformation between two
 * schemas and replays an add step onto a duplicate. main duplicates a stored schema and lists the
 * copy.
 */
package uk.ac.evmerel.dcs.automed.evolution2.schemaEvolution;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import uk.ac.evmerel.dcs.automed.evolution2.EvolutionException;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.Transformation;

public class ExtensionalSchemaEvolution extends SchemaEvolution {

    /**
     * Only isRepair is kept; both schema arguments are ignored, and the base constructor's type
     * check always passes for 2.
     */
    public ExtensionalSchemaEvolution(boolean isRepair, Schema schemeInputSchema, Schema oldSchema) throws SchemaEvolutionException {
        // 2 = extensional schema evolution
        super(2, isRepair);
    }

    public void createNewOneStep() {
    }

    public void repairExistingOneStep() {
    }

    public void createNew() {
    }

    public void repairExisting() {
    }

    public Schema evolve(Transformation t) {
        return null;
    }

    /**
     * Overrides the base default, which would print a sub-type message, so this version returns
     * null without printing.
     */
    public Object processEvolution(Object input) throws SchemaEvolutionException {
        return null;
    }

    /**
     * Like the other four hooks below, this returns its argument unchanged, so steps routed
     * through these hooks are left as they were and only the printed line shows which hook ran.
     */
    protected Transformation processContractTransformation(Transformation t) {
        System.out.println(this.getClass().getName() + ":processContractTransformation()");
        return t;
    }

    protected Transformation processExtendTransformation(Transformation t) {
        System.out.println(this.getClass().getName() + ":processExtendTransformation()");
        return t;
    }

    protected Transformation processDeleteTransformation(Transformation t) {
        System.out.println(this.getClass().getName() + ":processDeleteTransformation()");
        return t;
    }

    protected Transformation processAddTransformation(Transformation t) {
        System.out.println(this.getClass().getName() + ":processAddTransformation()");
        return t;
    }

    protected Transformation processRenameTransformation(Transformation t) {
        System.out.println(this.getClass().getName() + ":processRenameTransformation()");
        return t;
    }

    /**
     * Builds two separate copies of evoSchema under fixed names through duplicateSchema, which
     * wraps any failure in EvolutionException.
     */
    private void tempCreateNewPathway(Schema evoSchema, Schema sSchema, Schema tSchema) throws EvolutionException {
        Schema evoDupSchema1 = duplicateSchema(evoSchema, "extSchEvoDupSchema1");
        Schema evoDupSchema2 = duplicateSchema(evoSchema, "extSchEvoDupSchema2");
        SchemaObject sObj = null;

        SchemaObject tObj = null;
    }

    private Schema applyTransformation(Schema srcSchema, Schema targetSchema, Schema dupSchema) throws EvolutionException {
        try {
            // The action code is read relative to srcSchema, so the direction of the step between
            // the two schemas decides which code comes back.
            Transformation stepTrans = Transformation.getTransformation(srcSchema, targetSchema);
            SchemaObject rObjs[] = stepTrans.getReferencedSchemaObjects();
            int transAction = stepTrans.getActionFrom(srcSchema);
            Schema resSchema;
            switch (transAction) {
                case 1: // add
                    // For an add, the object at index 1 of the referenced schema objects supplies
                    // the construct, scheme definition, query function and constraint that are
                    // replayed onto dupSchema, and the schema that call returns becomes the
                    // result.
                    SchemaObject schOb = rObjs[1];
                    resSchema = dupSchema.applyAddTransformation(schOb.getConstruct(), schOb.getSchemeDefinition(), stepTrans.getFunction(), stepTrans.getConstraint());
                    break;
                default:
                    // Every action code other than 1 ends here, so only add steps can be applied
                    // by this method.
                    throw new EvolutionException("Programming error: there are only five types of AutoMed primitive transformations.");
            }
            return resSchema;
        } catch (Exception e) {
            // The exception thrown by the default branch is also caught here and wrapped a second
            // time, as is any failure from the AutoMed calls.
            throw new EvolutionException(e);
        }
    }

    private static Schema duplicateSchema(Schema inSch, String newSchemaName) throws EvolutionException {
        try {
            // The schema's objects travel through this byte buffer: they are exported from inSch,
            // then imported into the new schema from a stream over the same bytes.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            SchemaObject schOb[] = inSch.getSchemaObjects();
            inSch.exportSchemaObjects(os);
            Schema dupSch;
            // The new schema is created only after the export succeeds, so a failed export leaves
            // no empty schema under newSchemaName.
            dupSch = Schema.createSchema(newSchemaName);
            dupSch.importSchemaObjects(new ByteArrayInputStream(os.toByteArray()));
            return dupSch;
        } catch (Exception e) {
            e.printStackTrace();
            throw new EvolutionException(e);
        }
    }

    /**
     * Copies the stored schema named evo_s1 into a new schema called tempDupSchema and lists the
     * copy; any failure is only printed.
     */
    public static void main(String args[]) {
        try {
            (ExtensionalSchemaEvolution.duplicateSchema(Schema.getSchema("evo_s1"), "tempDupSchema")).listSchema();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
