/*
 * Restructures HDM schemas by building each change from add, delete and rename transformations on
 * the schema held in transformedSchema. Each applied transformation returns a new Schema, and the
 * field is reassigned after every step, so later steps see earlier ones and the public methods
 * return the final version; all except uMRedirection tint it yellow. Before an object is deleted,
 * the private moveDependents re-creates the constraints and edges that reference it against its
 * replacement, deriving each new extent from a query. New objects are found by passing the schemas
 * from before and after an add to Transformation.getTransformation. The two static methods let the
 * GUI run one transformation and open the result in an editor frame.
 */
package uk.ac.ic.doc.automed.reps;

import java.awt.Color;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.editor.Gui;
import uk.ac.ic.doc.automed.editor.UserActionResult;
import uk.ac.ic.doc.automed.wrappers.AutoMedString;

public class HDMTransformations {

	/**
	 * Working schema; each transformation step replaces it with the schema that step returns.
	 */
	private Schema transformedSchema;

	private Model hdm;

	private Construct node;

	private Construct cons;

	private Construct edge;

	/**
	 * Looks up the HDM model and its node, edge and constraint constructs once per instance; a
	 * NotFoundException from any lookup propagates out of the constructor.
	 */
	public HDMTransformations(Schema trans) throws NotFoundException {
		transformedSchema = trans;
		hdm = Model.getModel("hdm");
		node = hdm.getConstruct("node");
		edge = hdm.getConstruct("edge");
		cons = hdm.getConstruct("constraint");
	}

	/**
	 * Lets one instance work on another schema without looking the constructs up again.
	 */
	public void setSchema(Schema trans) {
		transformedSchema = trans;
	}

	// Re-attaches the constraints and edges that depend on oldscheme to newscheme.
	private void moveDependents(SchemaObject oldscheme, SchemaObject newscheme,
			String ids) {
		// Redirects constraints first, then edges; failures are only printed and never reach the
		// caller. Positions 1 and 2 of a definition hold the referenced objects.
		SchemaObject[] dep = oldscheme.getDependentSchemaObjects(cons);
		for (int i = 0; i < dep.length; i++) {
			SchemaObject depscheme = dep[i];
			if (transformedSchema.contains(depscheme)) {
				Object[] def = depscheme.getSchemeDefinition();
				// Position 2 is checked before position 1, and each match produces its own add and
				// delete pair.
				for (int z = 2; z >= 1; z--) {
					if (def[z].equals(oldscheme)) {
						def[z] = newscheme;
						try {
							transformedSchema = transformedSchema
									.applyAddTransformation(cons, def, null,
											null);
							transformedSchema = transformedSchema
									.applyDeleteTransformation(depscheme, null,
											null);
						} catch (AutoMedException ex) {
							System.out.println(ex.getMessage());
						}
					}
				}
			}
		}
		// An edge whose scheme string equals ids is held back and redirected after every other
		// edge.
		SchemaObject otheredge = null;
		SchemaObject[] adef = oldscheme.getDependentSchemaObjects(edge);
		for (int i = 0; i < adef.length; i++) {
			SchemaObject depedge = adef[i];
			if (depedge.getSchemeNamesString(true).equals(ids)) {
				otheredge = depedge;
			}
			if (transformedSchema.contains(depedge) && !depedge.getSchemeNamesString(true).equals(ids)) {
				Object[] def = depedge.getSchemeDefinition();
				// The edge is processed only if it reaches oldscheme at one end and the other end
				// is not already newscheme. An edge joining newscheme and oldscheme is therefore
				// skipped, because redirecting it would join newscheme to itself.
				if (!def[2].equals(oldscheme) || def[1].equals(newscheme)) {
					if (!def[1].equals(oldscheme) || def[2].equals(newscheme)) {
						continue;
					}
				}
				// The query joins the old edge with ids so that the old end is mapped onto the new
				// one. For example, if the edge is at position 2, it gives
				// [{z,y}|{z,x}<-edge;{x,y}<-ids]. If both ends are oldscheme, the query built for
				// position 1 is the one used.
				String q = null;
				if (def[2].equals(oldscheme)) {
					def[2] = newscheme;
					q = "[{z,y}|{z,x}<-" + depedge.getSchemeNamesString(true)
							+ ";{x,y}<-" + ids + "]";
				}
				if (def[1].equals(oldscheme)) {
					def[1] = newscheme;
					q = "[{y,z}|{x,z}<-" + depedge.getSchemeNamesString(true)
							+ ";{x,y}<-" + ids + "]";
				}
				try {
					// The snapshot lets getTransformation find the edge that this add creates.
					Schema temp = transformedSchema;
					transformedSchema = transformedSchema
							.applyAddTransformation(edge, def, q, null);
					SchemaObject neww = Transformation.getTransformation(temp,
							transformedSchema).getSchemaObject(
							transformedSchema);
					// The old edge is looked up again by name in the current schema instead of
					// reusing depedge from an earlier version.
					SchemaObject oldd = transformedSchema.getSchemaObject(depedge
							.getSchemeNamesString(true));
					// The recursion moves anything that depends on the old edge onto the new edge
					// before the old edge is deleted.
					moveDependents(oldd, neww, ids);
					transformedSchema = transformedSchema
							.applyDeleteTransformation(oldd, q, null);
				} catch (AutoMedException ex) {
					System.out.println(ex.getMessage());
					ex.printStackTrace();
				}
			}
		}
		// The held-back edge gets the same treatment, with the skip test written as a positive
		// condition.
		if (otheredge != null) {
			Object[] def = otheredge.getSchemeDefinition();
			if (def[2].equals(oldscheme) && !def[1].equals(newscheme)
					|| def[1].equals(oldscheme) && !def[2].equals(newscheme)) {
				String q = null;
				if (def[2].equals(oldscheme)) {
					def[2] = newscheme;
					q = "[{z,y}|{z,x}<-" + otheredge.getSchemeNamesString(true)
							+ ";{x,y}<-" + ids + "]";
				}
				if (def[1].equals(oldscheme)) {
					def[1] = newscheme;
					q = "[{y,z}|{x,z}<-" + otheredge.getSchemeNamesString(true)
							+ ";{x,y}<-" + ids + "]";
				}
				try {
					Schema temp = transformedSchema;
					transformedSchema = transformedSchema
							.applyAddTransformation(edge, def, q, null);
					SchemaObject neww = Transformation.getTransformation(temp,
							transformedSchema).getSchemaObject(
							transformedSchema);
					SchemaObject oldd = transformedSchema.getSchemaObject(otheredge
							.getSchemeNamesString(true));
					moveDependents(oldd, neww, ids);
					transformedSchema = transformedSchema
							.applyDeleteTransformation(oldd, q, null);
				} catch (AutoMedException ex) {
					System.out.println(ex.getMessage());
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Redirects only "2286" constraints that are still in the schema, and changes both positions
	 * in a single add. Unlike moveDependents, any exception propagates.
	 */
	public Schema moveInclusion(SchemaObject oldScheme, SchemaObject newScheme)
			throws AutoMedException {
		SchemaObject[] dep = oldScheme.getDependentSchemaObjects(cons);
		for (int i = 0; i < dep.length; i++) {
			SchemaObject depscheme = dep[i];
			Object[] def = depscheme.getSchemeDefinition();
			if (depscheme.getSchemeNames(true)[0].equals("2286")
					&& transformedSchema.contains(depscheme)) {
				if (def[1].equals(oldScheme)) {
					def[1] = newScheme;
				}
				if (def[2].equals(oldScheme)) {
					def[2] = newScheme;
				}
				transformedSchema = transformedSchema
						.applyAddTransformation(cons, def, null, null);
				transformedSchema = transformedSchema
						.applyDeleteTransformation(depscheme, null, null);
			}
		}
		transformedSchema.setBackgroundColor(Color.YELLOW);
		return transformedSchema;
	}

	/**
	 * Keeps the first object referenced by idscheme and removes the second. Dependents of the
	 * removed node move across through the pair-swapped extent of idscheme.
	 */
	public Schema idNodeMerge(SchemaObject idscheme) throws AutoMedException {
		SchemaObject[] refs = idscheme.getReferencedSchemaObjects();
		SchemaObject oldscheme = refs[1];
		SchemaObject scheme = refs[0];
		scheme.getSchemaObjectTypeName();
		moveDependents(oldscheme, scheme, "[{x,y}|{y,x}<-"
				+ idscheme.getSchemeNamesString(true) + "]");
		SchemaObject[] adef = idscheme.getDependentSchemaObjects(cons);
		for (int i = 0; i < adef.length; i++) {
			SchemaObject depscheme = adef[i];
			// Constraints whose position 2 is idscheme are dropped, because idscheme itself is
			// about to be deleted.
			if (depscheme.getSchemeDefinition()[2].equals(idscheme)
					&& transformedSchema.contains(depscheme)) {
				try {
					transformedSchema = transformedSchema
							.applyDeleteTransformation(depscheme, null, null);
				} catch (AutoMedException ex) {
					System.out.println(ex.getMessage());
				}
			}
		}
		// Deleting idscheme records that it can be rebuilt as identity pairs over the kept node.
		// The removed node is then recorded as having the kept node's extent.
		String query = "[{x,x}|{x}<-" + scheme.getSchemeNamesString(true) + "]";
		transformedSchema = transformedSchema.applyDeleteTransformation(
				idscheme, query, null);
		transformedSchema = transformedSchema
				.applyDeleteTransformation(oldscheme, scheme
						.getSchemeNamesString(true), null);
		transformedSchema.setBackgroundColor(Color.YELLOW);
		return transformedSchema;
	}

	/**
	 * Adds a twin node of the same type with the same extent, named with the first scheme name
	 * plus "_pk" (for example "person" becomes "person_pk"). It then adds an identity edge from
	 * the old node to the twin and four constraints on that edge.
	 */
	public Schema idNodeExpand(SchemaObject oldscheme) throws AutoMedException {
		String schemeidentifier = oldscheme.getSchemeNamesString(true);
		String val = (String) ((Object[]) oldscheme.getSchemeNames())[0];
		AutoMedString tp = new AutoMedString(oldscheme
				.getSchemaObjectTypeName());
		Schema temp = transformedSchema.applyAddTransformation(node, tp,
				new Object[] { val + "_pk" }, schemeidentifier, null);
		// The order of the two schemas makes getTransformation return the node that was just
		// added.
		SchemaObject newscheme = Transformation.getTransformation(
				transformedSchema, temp).getSchemaObject(temp);
		String atq = "[{x,x}|{x}<-" + schemeidentifier + "]";
		transformedSchema = temp.applyAddTransformation(edge, new Object[] {
				"_", oldscheme, newscheme }, atq, null);
		SchemaObject newschemeedge = Transformation.getTransformation(temp,
				transformedSchema).getSchemaObject(transformedSchema);
		transformedSchema = transformedSchema.applyAddTransformation(cons,
				new Object[] { "2192", oldscheme, newschemeedge }, null, null);
		transformedSchema = transformedSchema.applyAddTransformation(cons,
				new Object[] { "22B3", oldscheme, newschemeedge }, null, null);
		transformedSchema = transformedSchema.applyAddTransformation(cons,
				new Object[] { "22B2", oldscheme, newschemeedge }, null, null);
		transformedSchema = transformedSchema.applyAddTransformation(cons,
				new Object[] { "22B3", newscheme, newschemeedge }, null, null);
		transformedSchema.setBackgroundColor(Color.YELLOW);
		return transformedSchema;
	}

	/**
	 * The passed inclusion only supplies the node to remove (its second referenced object). The
	 * actual "2286" constraint is then found by name.
	 */
	public Schema inclusionMerge(SchemaObject keep, SchemaObject inclusion)
			throws AutoMedException {
		SchemaObject[] adef = inclusion.getReferencedSchemaObjects();
		SchemaObject oldscheme = adef[1];
		String val = oldscheme.getValue();
		String keepval = keep.getValue();
		String ids = "<<2286," + val + "," + keepval + ">>";
		inclusion = null;
		// With val "a" and keepval "b", <<2286,a,b>> is tried first and <<2286,b,a>> second. A
		// NotFoundException from the second lookup propagates.
		try {
			inclusion = transformedSchema.getSchemaObject(ids);
		} catch (NotFoundException ex) {
			ids = "<<2286," + keepval + "," + val + ">>";
			inclusion = transformedSchema.getSchemaObject(ids);
		}
		transformedSchema = transformedSchema
				.applyDeleteTransformation(inclusion, null, null);
		SchemaObject[] temp = oldscheme.getDependentSchemaObjects(edge);
		for (int i = 0; i < temp.length; i++) {
			// For each edge whose second referenced object is oldscheme, deletes the matching
			// "22B3" constraint. getSchemaObject fails if that constraint is absent.
			if (temp[i].getReferencedSchemaObjects()[1].equals(oldscheme)) {
				String ss = temp[i].getSchemeNamesString(true);
				SchemaObject dep = transformedSchema
						.getSchemaObject("<<22B3," + val + "," + ss + ">>");
				transformedSchema = transformedSchema
						.applyDeleteTransformation(dep, null, null);
			}
		}
		moveDependents(oldscheme, keep, "[{x,x}|{x}<-"
				+ oldscheme.getSchemeNamesString(true) + "]");
		// oldscheme is deleted with keep's name as its query, so its extent is recorded as equal
		// to keep's.
		String tempp = keep.getSchemeNamesString(true);
		transformedSchema = transformedSchema.applyDeleteTransformation(
				oldscheme, tempp, null);
		transformedSchema.setBackgroundColor(Color.YELLOW);
		return transformedSchema;
	}

	/**
	 * Splits scheme: a new node of the same type and extent takes scheme's place at one end of
	 * edge n, and an inclusion ties the new node back to scheme.
	 */
	public Schema inclusionExpand(SchemaObject scheme, SchemaObject n)
			throws AutoMedException {
		AutoMedString tp = new AutoMedString(scheme.getSchemaObjectTypeName());
		String val = scheme.getValue();
		String newval = null;
		SchemaObject newscheme = null;
		String q = null;
		String q2 = null;
		Object[] def = n.getSchemeDefinition();
		String ss2;
		// If scheme is at position 1, the edge will be reversed, so q swaps the pairs of n.
		// Otherwise q is simply n's name.
		if (def[1].equals(scheme)) {
			ss2 = ((SchemaObject) def[2]).getSchemeNamesString(true);
			q = "[{y,x}|{x,y}<-" + n.getSchemeNamesString(true) + "]";
			q2 = "[{x,x}|{x}<-" + ss2 + "]";
			// The new node's value joins both end values with "fk"; for example "a" and "b" give
			// "abfk", looked up below as <<abfk>>.
			newval = val + ((SchemaObject) def[2]).getValue() + "fk";
		} else {
			ss2 = scheme.getSchemeNamesString(true);
			q = n.getSchemeNamesString(true);
			q2 = "[{x,x}|{x}<-" + ss2 + "]";
			newval = val + ((SchemaObject) def[1]).getValue() + "fk";
		}
		transformedSchema = transformedSchema.applyAddTransformation(node, tp,
				new Object[] { newval }, scheme.getSchemeNamesString(true),
				null);
		newscheme = transformedSchema.getSchemaObject("<<" + newval + ">>");
		// On reversal the other end moves to position 1 and newscheme takes position 2. After that
		// swap the next test no longer matches.
		if (def[1].equals(scheme)) {
			SchemaObject temp1 = ((SchemaObject) def[2]);
			def[2] = newscheme;
			def[1] = temp1;
		}
		if (def[2].equals(scheme)) {
			def[2] = newscheme;
		}
		Schema temp = transformedSchema;
		transformedSchema = transformedSchema.applyAddTransformation(edge, def,
				q, null);
		SchemaObject newedge = Transformation.getTransformation(temp,
				transformedSchema).getSchemaObject(transformedSchema);
		moveDependents(n, newedge, q2);
		// If q is n's own name, n's extent equals newedge's. Otherwise n is rebuilt by swapping
		// the pairs of newedge.
		transformedSchema = transformedSchema.applyDeleteTransformation(n,
				q.equals(n.getSchemeNamesString(true)) ? newedge
						.getSchemeNamesString(true) : "[{y,x}|{x,y}<-"
						+ newedge.getSchemeNamesString(true) + "]", null);
		// Constraints on the new edge that still name scheme at position 1 are re-created against
		// newscheme.
		SchemaObject[] depp = newedge.getDependentSchemaObjects(cons);
		for (int i = 0; i < depp.length; i++) {
			def = depp[i].getSchemeDefinition();
			if (def[1].equals(scheme)) {
				def[1] = newscheme;

				transformedSchema = transformedSchema.applyAddTransformation(
						cons, def, null, null);
				transformedSchema = transformedSchema
						.applyDeleteTransformation(depp[i], null, null);
			}
		}
		// An IntegrityException from this add is ignored, so the inclusion is still added.
		try {
			transformedSchema = transformedSchema.applyAddTransformation(cons,
					new Object[] { "22B3", newscheme, newedge }, null, null);
		} catch (IntegrityException ex) {
		}
		try {
			transformedSchema = transformedSchema.applyAddTransformation(cons,
					new Object[] { "2286", newscheme, scheme }, null, null);
		} catch (AutoMedException ex) {
			System.out.println("Add inclusion in inc expand " + ex.getMessage());
			ex.printStackTrace();
		}
		transformedSchema.setBackgroundColor(Color.YELLOW);
		return transformedSchema;
	}

	/**
	 * scheme and n are edges that share one node. The four tests find it and set n1 to n's other
	 * end and n2 to scheme's other end. If no end matches, n1 and n2 stay null.
	 */
	public Schema uMRedirection(SchemaObject scheme, SchemaObject n)
			throws AutoMedException {
		SchemaObject[] arr = scheme.getReferencedSchemaObjects();
		SchemaObject[] arrr = n.getReferencedSchemaObjects();
		SchemaObject sharedscheme = null;
		SchemaObject n1 = null, n2 = null;
		if (arr[0].equals(arrr[0])) {
			sharedscheme = arrr[0];
			n1 = arrr[1];
			n2 = arr[1];
		} else if (arr[0].equals(arrr[1])) {
			sharedscheme = arrr[1];
			n1 = arrr[0];
			n2 = arr[1];
		} else if (arr[1].equals(arrr[0])) {
			sharedscheme = arrr[0];
			n1 = arrr[1];
			n2 = arr[0];
		} else if (arr[1].equals(arrr[1])) {
			sharedscheme = arrr[1];
			n1 = arrr[0];
			n2 = arr[0];
		}
		String ss = n.getSchemeNamesString(true);
		Schema temp = transformedSchema;
		// The replacement edge runs from n2 to n1 and takes scheme's extent. scheme's dependents
		// move through n's name before scheme is deleted.
		transformedSchema = transformedSchema.applyAddTransformation(edge,
				new Object[] { "_", n2, n1 },
				scheme.getSchemeNamesString(true), null);
		SchemaObject newscheme = Transformation.getTransformation(temp,
				transformedSchema).getSchemaObject(transformedSchema);
		moveDependents(scheme, newscheme, ss);
		transformedSchema = transformedSchema.applyDeleteTransformation(scheme,
				newscheme.getSchemeNamesString(true), null);
		return transformedSchema;

	}

	/**
	 * Replaces node scheme with a node whose extent is found by mapping each value of scheme
	 * through edge n. The new node's type comes from n's second end.
	 */
	public Schema nodeReidentify(SchemaObject scheme, SchemaObject n)
			throws AutoMedException {
		String ss = n.getSchemeNamesString(true);
		Schema temp1 = transformedSchema;
		SchemaObject sharedscheme = n.getReferencedSchemaObjects()[1];
		AutoMedString as = new AutoMedString(sharedscheme
				.getSchemaObjectTypeName());
		String val = scheme.getValue();
		String ss2 = scheme.getSchemeNamesString(true);
		String query = "[{y}|{x}<-" + ss2 + ";{x,y}<-" + ss + "]";
		// The node is added under a temporary value (for example "emp" becomes "empnew") and
		// renamed back to val after scheme is deleted.
		transformedSchema = temp1.applyAddTransformation(node, as,
				new Object[] { val + "new" }, query, null);
		SchemaObject newscheme = Transformation.getTransformation(temp1,
				transformedSchema).getSchemaObject(transformedSchema);
		SchemaObject[] adef = scheme.getDependentSchemaObjects(cons);
		for (int i = 0; i < adef.length; i++) {
			SchemaObject depscheme = adef[i];
			depscheme.getSchemeDefinition();
			if (depscheme.getSchemeNames(true)[0].equals("2286")) {
				SchemaObject[] arr = depscheme.getReferencedSchemaObjects();
				if (arr[1].equals(scheme)) {
					// Any node that a "2286" constraint places inside scheme is reidentified
					// first. The recursion updates the shared transformedSchema field, so its
					// return value is not needed.
					nodeReidentify(arr[0], n);
				}
			}
		}
		moveDependents(scheme, newscheme, ss);
		transformedSchema = transformedSchema.applyDeleteTransformation(scheme,
				newscheme.getSchemeNamesString(true), null);
		transformedSchema = transformedSchema.applyRenameTransformation(
				newscheme, new Object[] { val });
		transformedSchema.setBackgroundColor(Color.YELLOW);
		return transformedSchema;
	}

	/**
	 * Works on nodes n1 and n2, where n2's value extends n1's. The new nodes are named n and c,
	 * and helper names are built by appending "n".
	 */
	public Schema removeRecursion(SchemaObject n1, SchemaObject n2, String n,
			String c) throws AutoMedException {
		System.out.println("nodeName " + n + " containerName " + c);
		String val1 = n1.getValue();
		String val2 = n2.getValue();
		String ss = "n", q = null, q2 = null, query = null;
		AutoMedString as = new AutoMedString("HDManyHdmType");
		// With val1 "part" and val2 "partsub", temp is "sub" and name is <<partsubsub>>. If val2
		// is shorter than val1, substring throws StringIndexOutOfBoundsException.
		String temp = val2.substring(val1.length());
		String name = "<<" + val2 + temp + ">>";
		// When a deeper level exists, the recursion builds its helpers. Otherwise empty helper
		// nodes and an edge are created here, and the helper for c starts from n2's extent.
		if (transformedSchema.contains(name)) {
			transformedSchema = removeRecursion(n2, transformedSchema
					.getSchemaObject(name), n + ss, c + ss);
		} else {
			transformedSchema = transformedSchema.applyAddTransformation(node,
					as, new Object[] { n + ss }, "Void", null);
			transformedSchema = transformedSchema.applyAddTransformation(node,
					as, new Object[] { c + ss },
					n2.getSchemeNamesString(true), null);
			SchemaObject nss = transformedSchema.getSchemaObject("<<" + n + ss
					+ ">>");
			SchemaObject css = transformedSchema.getSchemaObject("<<" + c + ss
					+ ">>");
			query = "Void";
			transformedSchema = transformedSchema.applyAddTransformation(edge,
					new Object[] { "_", css, nss }, query, null);
		}
		// New node n is the distinct union of its helper and n2, and new node c is the distinct
		// union of its helper and n1.
		q = "distinct(" + "<<" + n + ss + ">>++"
				+ n2.getSchemeNamesString(true) + ")";
		transformedSchema = transformedSchema.applyAddTransformation(node, as,
				new Object[] { n }, q, null);
		query = "distinct(" + "<<" + c + ss + ">>++"
				+ n1.getSchemeNamesString(true) + ")";
		transformedSchema = transformedSchema.applyAddTransformation(node, as,
				new Object[] { c }, query, null);
		SchemaObject qqq = transformedSchema.getSchemaObject("<<" + n + ">>");
		SchemaObject ppp = transformedSchema.getSchemaObject("<<" + c + ">>");
		// The new edge from c to n unites the helper edge with the existing edge <<_,val1,val2>>.
		q2 = "distinct(" + "<<_," + c + ss + "," + n + ss + ">>++" + "<<_,"
				+ val1 + "," + val2 + ">>" + ")";
		transformedSchema = transformedSchema.applyAddTransformation(edge,
				new Object[] { "_", ppp, qqq }, q2, null);
		SchemaObject newedge = transformedSchema.getSchemaObject("<<_," + val1
				+ "," + val2 + ">>");
		// Constraints still attached to the old edge are deleted first so that the edge itself can
		// be deleted.
		SchemaObject[] dpp = newedge.getDependentSchemaObjects(cons);
		for (int i = 0; i < dpp.length; i++) {
			if (transformedSchema.contains(dpp[i])) {
				transformedSchema = transformedSchema
						.applyDeleteTransformation(dpp[i], null, null);
			}
		}
		query = "[{x,y}|{x}<-" + n1.getSchemeNamesString(true) + ";{x,y}<-" + "<<_," + c + ss + ","
				+ n + ss + ">>" + "]";
		transformedSchema = transformedSchema.applyDeleteTransformation(
				newedge, query, null);
		moveDependents(n2, qqq, "[{x,x}|{x}<-"
				+ qqq.getSchemeNamesString(true) + "]");
		transformedSchema = transformedSchema.applyDeleteTransformation(n2, n2
				.getSchemeNamesString(true), null);
		// After n2 is gone, n1 is recorded as included in the new node c.
		transformedSchema = transformedSchema.applyAddTransformation(cons,
				new Object[] { "2286", n1, ppp }, null, null);
		SchemaObject qq = transformedSchema.getSchemaObject("<<" + n + ss
				+ ">>");
		SchemaObject cc = transformedSchema.getSchemaObject("<<" + c + ss + ">>");
		newedge = transformedSchema.getSchemaObject("<<_,"
				+ cc.getValue() + "," + qq.getValue() + ">>");
		// The helper edge and helper nodes are deleted only after their dependents have moved onto
		// qqq and ppp.
		transformedSchema = transformedSchema.applyDeleteTransformation(newedge,
				n1.getSchemeNamesString(true), null);
		moveDependents(qq, qqq, "[{x,x}|{x}<-"
				+ qq.getSchemeNamesString(true) + "]");
		moveDependents(cc, ppp, "[{x,x}|{x}<-"
				+ cc.getSchemeNamesString(true) + "]");
		transformedSchema = transformedSchema.applyDeleteTransformation(cc,
				n1.getSchemeNamesString(true), null);
		transformedSchema = transformedSchema.applyDeleteTransformation(qq, n1
				.getSchemeNamesString(true), null);
		transformedSchema.setBackgroundColor(Color.YELLOW);
		return transformedSchema;
	}

	/**
	 * args must hold the schema, the node and the edge, in that order. A failed transformation is
	 * only printed, and the method returns null in every case.
	 */
	public static UserActionResult userActionNodeReidentify(Gui gui,
			Object[] args) {
		try {
			Schema schema = (Schema) args[0];
			SchemaObject scheme = (SchemaObject) args[1];
			SchemaObject edgeScheme = (SchemaObject) args[2];
			HDMTransformations t = new HDMTransformations(schema);
			Schema newSchema;
			newSchema = t.nodeReidentify(scheme, edgeScheme);
			gui.createEditorFrame(newSchema);
		} catch (AutoMedException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public static UserActionResult userActionRemoveRecursion(Gui gui,
			Object[] args) {
		try {
			Schema schema = (Schema) args[0];
			SchemaObject n1 = (SchemaObject) args[1];
			SchemaObject n2 = (SchemaObject) args[2];
			HDMTransformations t = new HDMTransformations(schema);
			// The new node and container names are passed as null.
			Schema newSchema = t.removeRecursion(n1, n2, null, null);
			gui.createEditorFrame(newSchema);
		} catch (AutoMedException ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
