/*
 * Abstract base for schema evolution strategies. The constructor accepts only sub-type code 1
 * (integrated) or 2 (extensional) together with an isRepair flag, which the repairPathway
 * overloads read. Subclasses supply the creation and repair entry points and the five per-action
 * transformation hooks. The shared helpers find every pathway between two schemas and pass each
 * one through the overridable simplifyPathway(Pathway), or retract all but the last schema of a
 * pathway. The general category evolutionType is always 1 here and is separate from the sub-type
 * code.
 */
package uk.ac.evmerel.dcs.automed.evolution2.schemaEvolution;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.ac.evmerel.dcs.automed.evolution2.Evolution;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Pathway;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.Transformation;

public abstract class SchemaEvolution implements Evolution {

    protected Schema schemaToEvolve = null;
    /**
     * General evolution category reported by getEvolutionType: 1 here, while the data and model
     * evolution bases use 2 and 3.
     */
    protected int evolutionType = 1;
    /**
     * Read by both repairPathway overloads; it is set at construction and can be changed later
     * through setIsRepair.
     */
    protected boolean isRepair = false;

    /*----------------------------------------------------------------------------------------
       schemaEvolutionType Integer denoting whether or not the type is Integrated or Extentional

       [1] Integrated Schema Evolution
       [2] Extentional Schema Evolution
   ---------------------------------------------------------------------------------------*/
    protected int schemaEvolutionType = 0;

// ==================== Abstract Methods ===================================================

    public abstract void createNew();

    public abstract void createNewOneStep();

    public abstract void repairExisting();

    public abstract void repairExistingOneStep();

// ==================== Protected Abstract Methods =========================================

    protected abstract Transformation processRenameTransformation(Transformation t);

    protected abstract Transformation processAddTransformation(Transformation t);

    protected abstract Transformation processDeleteTransformation(Transformation t);

    protected abstract Transformation processExtendTransformation(Transformation t);

    protected abstract Transformation processContractTransformation(Transformation t);

// ==========================================================================================


    public SchemaEvolution(int typeOfSchemaEvolution, boolean isRepair) throws SchemaEvolutionException {
        System.out.println("SchemaEvolution:SchemaEvolution()");
        // Any code other than 1 or 2 aborts construction, for example 3 throws, so an object built
        // through this constructor never keeps the initial sub-type value 0.
        if (typeOfSchemaEvolution == 1 || typeOfSchemaEvolution == 2) {
            schemaEvolutionType = typeOfSchemaEvolution;
            this.isRepair = isRepair;
        } else {
            throw new SchemaEvolutionException("Invalid Value For Schema Evolution Type");
        }
    }


    public void setIsRepair(boolean b) {
        isRepair = b;
    }

    public int getEvolutionType() {
        return evolutionType;
    }

    public boolean getIsRepair() {
        return isRepair;
    }

    /**
     * Default used when a subclass does not override it: it prints a message naming the sub-type
     * and returns null, and only one of the two checks matches because the constructor stores only
     * 1 or 2.
     */
    public Object processEvolution(Object o) throws SchemaEvolutionException {
        if (getSchemaEvolutionType() == 1) {
            System.out.println(" This is the default Implementation of process Evolution For Integrated Schema");
        }

        if (getSchemaEvolutionType() == 2) {
            System.out.println(" This is the default Implementation of process Evolution For Extentional Schema");
        }
        return null;
    }

    /**
     * Retracts every schema in the pathway except the last: with schemas [s0, s1, s2] the loop
     * covers i = 0 and 1 and leaves s2. A pathway with zero or one schema retracts nothing, and if
     * a retract throws, the exception propagates and later schemas are not retracted.
     */
    public static void dropSchemas(Pathway p) throws IntegrityException, NotFoundException {
        Schema[] sx = p.getSchemas();
        for (int i = 0; i < sx.length - 1; i++) {
            System.out.println("Retracting schema " + sx[i].getName());
            sx[i].retract();
        }
    }

    //==========================================================================================
    // Subclasses may override this method to customise the simplification of a pathway.
    //==========================================================================================

    public Pathway simplifyPathway(Pathway pathway) {
        System.out.println("SchemaEvolution:simplifyPathway(Pathway)");
        Object o1 = null;
        return pathway;
    }

    /**
     * The list holds one entry per pathway, in the order findAllPathways returns them; with the
     * default simplifyPathway(Pathway) these are the found pathways themselves. Any failure is
     * rethrown as SchemaEvolutionException carrying only its text.
     */
    public List simplifyPathway(Schema sourceSchema, Schema targetSchema) throws SchemaEvolutionException {
        System.out.println("SchemaEvolution:simplifyPathway(Schema,Schema)");
        Object o1 = null;
        Object o2 = null;
        Object o3 = null;
        List retList = new ArrayList();
        try {
            List pathwayList = Pathway.findAllPathways(sourceSchema, targetSchema);
            for (Iterator iterator = pathwayList.iterator(); iterator.hasNext();) {
                Pathway pathway = (Pathway) iterator.next();
                retList.add(simplifyPathway(pathway));
            }
            return retList;
        } catch (Exception e) {
            System.out.println("Ex :" + this.getClass().getName() + "==>" + e);
            throw new SchemaEvolutionException("Ex :" + this.getClass().getName() + "==>" + e);
        }
    }

    /**
     * Both branches set true, so the result is always true; isRepair only chooses the printed
     * message, and no schema is changed here.
     */
    public boolean repairPathway(Pathway pathway) {
        System.out.println("SchemaEvolution:repairPathway(Pathway)");
        boolean bx = false;
        if (!isRepair) {
            System.out.println("The Old Schema is Dropped & new schema is renamed as old Schema");
            bx = true;
        } else {
            System.out.println("The Old Schema is Not Dropped");
            bx = true;
        }
        return bx;

    }

    /**
     * Behaves exactly like the Pathway overload; the transformation array is never read.
     */
    public boolean repairPathway(Transformation tans[]) {
        System.out.println("SchemaEvolution:repairPathway(Transformation[])");
        boolean bx = false;
        if (!isRepair) {
            System.out.println("The Old Schema is Dropped & new schema is renamed as old Schema");
            bx = true;
        } else {
            System.out.println("The Old Schema is Not Dropped");
            bx = true;
        }
        return bx;

    }

    public int getSchemaEvolutionType() {
        return schemaEvolutionType;
    }
}
