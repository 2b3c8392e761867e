package uk.ac.ic.doc.automed.p2p.tree;

import java.util.ArrayList;
import java.util.List;

import uk.ac.ic.doc.automed.p2p.PathwayDescription;

/**
 * Reads back the PathwayDescriptions that a tree holds as its main objects.
 */
public class PathwayDescriptionObjectBuilder extends ObjectBuilder {

	public PathwayDescriptionObjectBuilder(Root tree) {
		super(tree);
	}

	/**
	 * @return a PathwayDescription per object of the tree's PathwayDescription collection
	 */
	public List createAutoMedObjectsFromTree() throws AutoMedTreeException {
		List result = new ArrayList();
		ObjectCollection collection = tree.getCollectionForClass(PathwayDescription.class);
		// A tree without PathwayDescriptions yields an empty list.
		if (collection == null)
			return result;
		List objects = collection.getChildren();
		try {
			for (int i = 0; i < objects.size(); i++)
				result.add(PathwayDescription.deserialise(((AutoMedObject) objects.get(i)).getSimpleValueMap()));
		} catch (IllegalArgumentException e) {
			// One value map that deserialise rejects fails the whole call; no partial list is
			// returned.
			throw new AutoMedTreeException(e);
		}
		return result;
	}
}
