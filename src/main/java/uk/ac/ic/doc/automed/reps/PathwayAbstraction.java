package uk.ac.ic.doc.automed.reps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A pathway as peers describe it to each other: the names of its first and last schemas and its
 * transformations, as TransformationAbstractions.
 */
public class PathwayAbstraction implements PersistentObject {

    private final String fromSchema;

    private final String toSchema;

    /** The names of all the pathway's schemas, joined by ':', which tell one pathway from another. */
    private final String schemaNames;

    private final List transformations = new ArrayList();

    private PathwayAbstraction(Pathway p) {
        Schema[] schemas = p.getSchemas();
        fromSchema = schemas[0].getName();
        toSchema = schemas[schemas.length - 1].getName();
        StringBuffer names = new StringBuffer(fromSchema);
        for (int i = 1; i < schemas.length; i++) {
            names.append(':').append(schemas[i].getName());
        }
        schemaNames = names.toString();
        Transformation[] ts = p.getTransformations();
        for (int i = 0; i < ts.length; i++) {
            transformations.add(new TransformationAbstraction(ts[i]));
        }
    }

    /** @return the PathwayAbstractions of the pathways {@link Pathway#findAllPathways(Schema, Schema)} finds */
    public static List findAllPathways(Schema from, Schema to) {
        List pathways = Pathway.findAllPathways(from, to);
        List abstractions = new ArrayList();
        for (int i = 0; i < pathways.size(); i++) {
            abstractions.add(new PathwayAbstraction((Pathway) pathways.get(i)));
        }
        return abstractions;
    }

    public PersistentKey getKey() {
        return new PersistentKey(schemaNames, PathwayAbstraction.class);
    }

    /** @return from_schema, to_schema (the names) and transformations (a List of TransformationAbstraction) */
    public Map getPersistentAttributes() {
        Map attributes = new HashMap();
        attributes.put("from_schema", fromSchema);
        attributes.put("to_schema", toSchema);
        attributes.put("transformations", new ArrayList(transformations));
        return attributes;
    }
}
