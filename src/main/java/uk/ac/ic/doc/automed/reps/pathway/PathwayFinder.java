package uk.ac.ic.doc.automed.reps.pathway;

import java.util.List;

import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Finds pathways of transformations between two schemas.
 */
public interface PathwayFinder {

    /**
     * Gives the finder its configuration; the two search methods take only the end schemas.
     */
    void setConfiguration(PathwayFinderConfiguration pfc);

    /** @return the schemas of a pathway with the fewest transformations, from first to last, or null if there is none */
    Schema[] findShortestPath(Schema fromSchema, Schema toSchema);

    /** @return the pathways found, as Pathways */
    List findAllPaths(Schema fromSchema, Schema toSchema);
}
