package uk.ac.ic.doc.automed.wrappers;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.TypeHierarchy;

/**
 * Defines the "hdm" model, the low-level model that the others are translated into: nodes,
 * edges between nodes (or edges), and constraints over them, with the HDM types. Making a
 * factory defines the model if the MDR does not hold it yet.
 */
public class HDMWrapperFactory {

    public static final String MODEL_NAME = "hdm";

    /** The HDM types, each after its parent (null for the root). */
    private static final String[][] TYPES = {
        {TypeHierarchy.HDM_TYPE_ANY, null},
        {TypeHierarchy.HDM_TYPE_STRING, TypeHierarchy.HDM_TYPE_ANY},
        {TypeHierarchy.HDM_TYPE_NUMERIC, TypeHierarchy.HDM_TYPE_ANY},
        {TypeHierarchy.HDM_TYPE_INTEGER, TypeHierarchy.HDM_TYPE_NUMERIC},
        {TypeHierarchy.HDM_TYPE_FLOAT, TypeHierarchy.HDM_TYPE_NUMERIC},
        {TypeHierarchy.HDM_TYPE_BOOL, TypeHierarchy.HDM_TYPE_ANY},
        {TypeHierarchy.HDM_TYPE_OID, TypeHierarchy.HDM_TYPE_ANY}
    };

    /**
     * @throws InconsistentException if the model is not in the MDR and cannot be defined
     */
    public HDMWrapperFactory() {
        try {
            createModel();
        } catch (AutoMedException e) {
            // The checked failure is rethrown unchecked with its cause kept, so creating the
            // factory needs no throws clause.
            throw new InconsistentException("Cannot define the " + MODEL_NAME + " model: " + e.getMessage(), e);
        }
    }

    /**
     * Defines the hdm model in the MDR, unless it is there already: the constructs node
     * (&lt;&lt;name&gt;&gt;), edge (&lt;&lt;name, node, node&gt;&gt;) and constraint
     * (&lt;&lt;constraint name, object, ...&gt;&gt;), and the HDM type hierarchy, each type
     * being its own HDM equivalent.
     */
    public void createModel() throws AutoMedException {
        // Nothing is defined when the model already exists, so making a second factory, or calling
        // this again, leaves the MDR unchanged.
        if (Model.exists(MODEL_NAME)) {
            return;
        }
        Model hdm = Model.createModel(MODEL_NAME);
        Construct node = hdm.createConstruct("node", 1, true);
        node.addNodeNameScheme(true);
        Construct edge = hdm.createConstruct("edge", 3, true);
        edge.addEdgeNameScheme(true);
        edge.addReferenceScheme(node, true);
        edge.addReferenceScheme(node, true);
        Construct constraint = hdm.createConstruct("constraint", 4, true);
        constraint.addConstraintScheme(true);
        // one or more objects, with no upper limit
        constraint.createConstructScheme(2, node, true, 0, 1, 0);

        TypeHierarchy th = hdm.getTypeHierarchy();
        // Types are added in array order, so each parent is already in the hierarchy when a child
        // names it; a new type must come after its parent in TYPES.
        for (int i = 0; i < TYPES.length; i++) {
            TypeHierarchy.TypeObject t = th.addTypeToHierarchy(TYPES[i][0], TYPES[i][1], null);
            // Every HDM type maps to itself, since this model is the target the other models are
            // translated into.
            t.setHDMEquiv(th, t.getTypeId());
        }
    }
}
