package uk.ac.ic.doc.automed.p2p.tree;

import java.util.ArrayList;
import java.util.List;

import uk.ac.ic.doc.automed.reps.TransformationAbstraction;

/**
 * Writes TransformationAbstractions as an object tree, and reads them back.
 */
public class TransformationAbstractionBuilder extends ObjectBuilder {

	public TransformationAbstractionBuilder(Root tree) {
		super(tree);
	}

	/**
	 * @return a tree whose main objects are the abstractions
	 */
	public static Root createTreeFromObjects(TransformationAbstraction[] abstractions) throws AutoMedTreeException {
		return TreeNode.createTree(abstractions);
	}

	/**
	 * @return a TransformationAbstraction per object of the tree's TransformationAbstraction
	 *         collection (none if it has none)
	 */
	public List createAutoMedObjectsFromTree() throws AutoMedTreeException {
		List result = new ArrayList();
		// A tree without a TransformationAbstraction collection gives null here, and the method
		// then returns an empty list rather than failing.
		ObjectCollection collection = tree.getCollectionForClass(TransformationAbstraction.class);
		if (collection != null) {
			// Each child must be an AutoMedObject, or the cast below throws ClassCastException;
			// its simple value map is passed straight to the TransformationAbstraction
			// constructor.
			List objects = collection.getChildren();
			for (int i = 0; i < objects.size(); i++)
				result.add(new TransformationAbstraction(((AutoMedObject) objects.get(i)).getSimpleValueMap()));
		}
		return result;
	}
}
