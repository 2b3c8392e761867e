package uk.ac.ic.doc.automed.reps.pathway;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.ac.ic.doc.automed.reps.Pathway;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.Transformation;
import uk.ac.ic.doc.automed.util.Logger;

/* Finds pathways between schemas by a breadth-first search over their
 * transformations, starting from the from schema. */
public class DefaultPathwayFinder implements PathwayFinder {
  private PathwayFinderConfiguration _pfc;

  public void setConfiguration(PathwayFinderConfiguration pfc) {
    _pfc = pfc;
  }

  /**
   * Searches level by level, so the first level containing the target yields a path with the
   * fewest transformations; returns null when the target is unreachable.
   */
  public Schema[] findShortestPath(Schema fromSchema,
      Schema toSchema) {
    Logger.debug("DefaultPathwayFinder", "findShortestPath()",
                 "from schema: "+fromSchema.getName()+
                  " to schema: "+toSchema.getName(),
                 20, 8);

    // The implementation is a breadth-first search with a guard to 
    // prevent cycles.

    List frontier = new ArrayList(); // queue
    
    frontier.add(fromSchema);

    // The start has no predecessor.
    Map pred = new HashMap();
    // pred is both the visited set and the back-pointer map; the start maps to null, which ends
    // the walk back.
    pred.put(fromSchema, null);
    
    List neighbors;
    // Each pass replaces the frontier with the schemas first reached from it.
    for (; !frontier.isEmpty(); frontier = neighbors) {
      for (Iterator i=frontier.iterator(); i.hasNext(); ) {
        Schema schema = (Schema)i.next();
        
        // The target is matched by identity, not by equals.
        if (schema == toSchema) {
          // Construct the final path which was discovered last. Build it
          // backward from the target to the source.
          List path = new ArrayList();
          // Walks back-pointers from the target to the start, so the list is in reverse order.
          for (Schema j=schema; j!=null; ) {
            path.add(j);
            j=(Schema)pred.get(j);
          }
          Schema[] schemaPath = new Schema[path.size()];
          
          // Reverse the collected path into the array.
          int k = path.size()-1;
          for (Iterator j=path.iterator(); j.hasNext(); ) {
            schemaPath[k]=(Schema)j.next(); k--;
          }

          return schemaPath;
        } // if (schema == target)
      } // iterator frontier
      
      neighbors = new ArrayList();

      for (Iterator i=frontier.iterator(); i.hasNext(); ) {
        Schema schema = (Schema)i.next();
        Transformation[] transforms = schema.getTransformations();
        for (int j=0; j < transforms.length; j++) {
          Schema transSchema = transforms[j].getOtherSchema(schema);
          // A schema keeps the first predecessor that reached it and enters a frontier only once,
          // so cycles cannot loop and the search ends.
          if (!pred.containsKey(transSchema)) {
            neighbors.add(transSchema);
            pred.put(transSchema, schema);
          } // < if !pred.exists(neighbor) >.
        } // < foreach schema in neighborhood >.
      } // < foreach schema in frontier >.
    } // < for-loop: until no more frontier >.
    
    return null;
  }

  /**
   * Since each schema is recorded with a single predecessor and visited once, the list holds at
   * most one pathway; it is empty, not null, when the target is unreachable.
   */
  public List findAllPaths(Schema fromSchema, Schema toSchema) {
    Logger.debug("DefaultPathwayFinder", "findAllPaths()",
                 "from schema: "+fromSchema.getName()+
                  " to schema: "+toSchema.getName(),
                 20, 8);

    // The implementation is a breadth-first search with a guard to 
    // prevent cycles.

    List frontier = new ArrayList(); // queue
    
    frontier.add(fromSchema);

    Map pred = new HashMap();
    pred.put(fromSchema, null);

    List paths = new ArrayList();
    
    List neighbors;
    // Unlike findShortestPath, the search continues after a match until every reachable schema is
    // visited.
    for (; !frontier.isEmpty(); frontier = neighbors) {
      for (Iterator i=frontier.iterator(); i.hasNext(); ) {
        Schema schema = (Schema)i.next();
        
        if (schema == toSchema) {
          // Construct the final path which was discovered last. Build it
          // backward from the target to the source.
          List path = new ArrayList();
          for (Schema j=schema; j!=null; ) {
            path.add(j);
            j=(Schema)pred.get(j);
          }
          Schema[] schemaPath = new Schema[path.size()];
          
          // Reverse the collected path into the array.
          int k = path.size()-1;
          for (Iterator j=path.iterator(); j.hasNext(); ) {
            schemaPath[k]=(Schema)j.next(); k--;
          }
          paths.add(Pathway.createPathway(schemaPath));
        } // if (schema == target)
      } // iterator frontier
      
      neighbors = new ArrayList();
      for (Iterator i=frontier.iterator(); i.hasNext(); ) {
        Schema schema = (Schema)i.next();
        Transformation[] transforms = schema.getTransformations();
        for (int j=0; j < transforms.length; j++) {
          Schema transSchema = transforms[j].getOtherSchema(schema);
          if (!pred.containsKey(transSchema)) {
            neighbors.add(transSchema);
            pred.put(transSchema, schema);
          } // < if !pred.exists(neighbor) >.
        } // < foreach schema in neighborhood >.
      } // < foreach schema in frontier >.
    } // < for-loop: until no more frontier >.

    return paths;
  }
}
