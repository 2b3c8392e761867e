/*
 * Integrated variant of SchemaEvolution, registered with sub-type code 1, that walks every pathway
 * between two schemas given at construction. processEvolution(Object) finds all those pathways
 * and, for each one, runs processEvolution(Pathway), then simplifyPathway and repairPathway from
 * the base class, in that order. processEvolution(Pathway) sends each step through
 * processTransformation, which chooses a hook by the step's action code. The hooks here print
 * their class name and return the step unchanged, so subclasses override them to change the
 * behaviour.
 */
package uk.ac.evmerel.dcs.automed.evolution2.schemaEvolution;

import java.util.Iterator;
import java.util.List;

import uk.ac.ic.doc.automed.reps.Pathway;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.Transformation;

public class IntegratedSchemaEvolution extends SchemaEvolution {

    private Schema integratedSchema = null;
    private Schema evolvedIntegratedSchema = null;

    /**
     * schemeInputSchema becomes the start and oldSchema the end of every pathway searched later;
     * neither is checked for null here.
     */
    public IntegratedSchemaEvolution(boolean isRepair, Schema schemeInputSchema, Schema oldSchema) throws SchemaEvolutionException {
        // 1 = integrated schema evolution
        super(1, isRepair);
        integratedSchema = schemeInputSchema;
        evolvedIntegratedSchema = oldSchema;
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

    @SuppressWarnings("unchecked")
    public Object processEvolution(Object input) throws SchemaEvolutionException {
        System.out.println(this.getClass().getName() + ":processEvolution()");

        Object o1 = null;
        Object o2 = null;
        Object o3 = null;
        try {
            List pathwayList = Pathway.findAllPathways(integratedSchema, evolvedIntegratedSchema);
            for (Iterator iterator = pathwayList.iterator(); iterator.hasNext();) {
                Pathway pathway = (Pathway) iterator.next();
                // The array of processed steps returned here is discarded, so only the hooks' side
                // effects count; the boolean from repairPathway is also ignored.
                processEvolution(pathway);
                pathway = simplifyPathway(pathway);
                repairPathway(pathway);

            }

            return null;
        } catch (Exception e) {
            // Any failure while finding or processing pathways is printed and rethrown as
            // SchemaEvolutionException carrying this class name and the original exception's text.
            System.out.println("Ex :" + this.getClass().getName() + "==>" + e);
            throw new SchemaEvolutionException("Ex :" + this.getClass().getName() + "==>" + e);
        }
    }

    public Transformation[] processEvolution(Pathway pathway) throws SchemaEvolutionException {
        System.out.println(this.getClass().getName() + ":processEvolution(Pathway)");

        Object o1 = null;
        Object o2 = null;
        try {
            Transformation[] tans = pathway.getTransformations();
            // retTans runs parallel to the pathway: retTans[i] is the processed form of tans[i],
            // and an empty pathway yields an empty array.
            Transformation[] retTans = new Transformation[tans.length];
            for (int i = 0; i < tans.length; i++) {
                retTans[i] = processTransformation(tans[i]);
            }
            return retTans;
        } catch (Exception e) {
            System.out.println("Ex :" + this.getClass().getName() + "==>" + e);
            throw new SchemaEvolutionException("Ex :" + this.getClass().getName() + "==>" + e);
        }
    }

    /**
     * Exceptions are printed and swallowed here, so a failing step yields null in its slot of
     * processEvolution(Pathway)'s result instead of stopping the loop.
     */
    public Transformation processTransformation(Transformation t) {
        System.out.println(this.getClass().getName() + ":processTransformation(Transformation)");
        Transformation it = null;
        try {
            // The action code is read relative to the step's own source schema, and it decides
            // which hook handles the step.
            int transformationAction = t.getActionFrom(t.getSchemas()[0]);

            System.out.println("transformationAction=" + transformationAction + " AND Name ==>" + t.getActionName());
            // Codes 1 to 5 go to the add, delete, rename, extend and contract hooks, while 6 (id)
            // and any other code pass t through untouched; for example, a step with code 3 goes to
            // processRenameTransformation and comes back as the same object.
            switch (transformationAction) {
                case 1: // add

                    it = processAddTransformation(t);
                    break;

                case 2: // delete
                    it = processDeleteTransformation(t);
                    break;

                case 3: // rename
                    it = processRenameTransformation(t);
                    break;

                case 4: // extend
                    it = processExtendTransformation(t);
                    break;

                case 5: // contract
                    it = processContractTransformation(t);
                    break;

                case 6: // id
                    it = t;

                    break;
                default:
                    it = t;

                    break;

            }
        } catch (Exception e) {
            System.out.println("Exception Occured :" + e);
        }
        return it;
    }

    /**
     * These hooks match the extensional ones: they log and return t, so the pathway's steps come
     * out unchanged unless a subclass overrides them.
     */
    protected Transformation processRenameTransformation(Transformation t) {
        System.out.println(this.getClass().getName() + ":processRenameTransformation()");
        return t;
    }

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

}
