package uk.ac.ic.doc.automed.tml;

import java.util.ArrayList;

import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.editor.Gui;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Pathway;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.SchemasNotIdenticalException;
import uk.ac.ic.doc.automed.reps.Scheme;
import uk.ac.ic.doc.automed.reps.Transformation;
import uk.ac.ic.doc.automed.reps.TypeMismatchException;

/**
 * This class is similar to Pathway, except that this is a temporary pathway representation
 * to be used by Pathway Optimiser module. 
 */
public class TempPathway {
	
	/** The Pathway represented by this class */
	private Pathway oPathway;
	
	/** Reference to an array containing all schemas in the pathway in order */
	private Schema[] oSchemaList;

	/** List of TMLs in the pathway*/ 
	private ArrayList tmlList;
	
	/** Original list of TMLs in the pathway*/ 
	private ArrayList oTmlList;
	
	/** Reference to the first schema in the pathway*/
	private Schema oFirstSchema = null;
	
	/** Reference to the last schema in the pathway*/
	private Schema oLastSchema = null;
	
	/** Flag indicating whether the pathway is still unmodified by optimisation */
	private boolean intact = true;
		

	/**
	 * Constructs a TempPathway object using the Pathway object passed as parameter.
	 * @param oPathway the pathway to be optimised.
	 * @throws NotFoundException if a schema cannot be resolved 
	 */
	private TempPathway(Pathway oPathway) throws NotFoundException {
		this.oPathway = oPathway;
		
		tmlList = new ArrayList();
		oTmlList = new ArrayList();
		
		// getSchemas() must return at least one schema, or the [0] read below throws
		// ArrayIndexOutOfBoundsException; with one schema the pathway holds no TMLs.
		oSchemaList = oPathway.getSchemas();
		
		oFirstSchema = oSchemaList[0];
		oLastSchema = oSchemaList[oSchemaList.length-1];

		
		// create the tmlList from the Pathway's list of schemas
		for (int i = 0; i < oSchemaList.length-1; i++) {
			// get the TML from oSchemaList[i] to oSchemaList[i+1]
			TML tml = TML.getTML(oSchemaList[i], oSchemaList[i+1]);
			// skip action 6, add everything else to the list
			if (tml.getAction() != 6){
				// Both lists start with the same TML objects. Only tmlList is edited afterwards;
				// oTmlList keeps the initial sequence.
				tmlList.add(tml);
				oTmlList.add(tml);
			}
		}
	}
	
	/**
	 * Creates a temporary pathway from a Pathway.
	 * @param oPathway the Pathway to be optimised.
	 * @return a TempPathway object with TMLs equivalent to TMLs from <code>oPathway</code>.
	 */
	public static TempPathway getTempPathway(Pathway oPathway)throws NotFoundException{
		return new TempPathway(oPathway);
	}

	/**
	 * @return the number of TMLs in this pathway.
	 */
	public int size() {
		return tmlList.size();
	}
	
	/**
	 * Gets a TML from the specified index.
	 * @param i the index within the pathway where the TML is to be found.
	 * @return the TML at the specified index.
	 */
	TML get(int i) {
		return (TML)tmlList.get(i);
	}
	
	/**
	 * Remove two optimisable TMLs from the pathway.
	 * @param i the index at which one TML is located.
	 * @param j the index at which another TML is located.
	 */
	void removeOptimisablePair(int i, int j) {
		// j is removed before i so that i still points at the same element; this needs i < j. For
		// [A,B,C,D] with i=1, j=3: removing 3 gives [A,B,C], then removing 1 gives [A,C].
		tmlList.remove(j);
		tmlList.remove(i);
		intact = false;
	}
	
	/**
	 * Replaces an obsolete TML. 
	 * @param i the index at which the old TML is located.
	 * @param tml the replacement TML.
	 */
	void replaceObsoleteTML(int i, TempTML tml) {
		// Remove-then-add at the same index keeps the replacement in the old TML's position and
		// leaves the size unchanged.
		tmlList.remove(i);
		tmlList.add(i, tml);
		intact = false;
	}
	
	/**
	 * Inserts a TML into the pathway, either at index <code>i</code> or at index <code>j-1</code>.
	 * @param i the insertion index used for <code>MOVE_J_TO_AFTER_I</code>.
	 * @param j one past the insertion index used otherwise.
	 * @param tml the TML to insert.
	 * @param moveType the kind of move.
	 */
	void add(int i, int j, TempTML tml, Object moveType) {
		// moveType must be an Integer, or the cast throws ClassCastException.
		if ((Integer)moveType == PathwayOptimiser.MOVE_J_TO_AFTER_I) {
			tmlList.add(i, tml);
		} else {
			// For j=4 the TML is inserted at index 3 and the elements from there shift one place
			// right.
			tmlList.add(j-1, tml);
		}
		intact = false;
	}
	
	/**
	 * @return whether the pathway is still unmodified by optimisation.
	 */
	boolean isIntact() {
		return intact;
	}
	
	/**
	 * Gets the index of a TML within the pathway.
	 * @param tml the sought TML.
	 * @return the index of the TML in the pathway, or <code>-1</code> if the TML is not in it.
	 */
	int indexOf(TML tml) {
		return tmlList.indexOf(tml);
	}
	
	/**
	 * @return the first schema in the pathway.
	 */
	Schema getFirstSchema() {
		return oFirstSchema;
	}
	
	/**
	 * @return the last schema in the pathway.
	 */
	Schema getLastSchema() {
		return oLastSchema;
	}
	
	/**
	 * Builds a representation of the pathway.
	 * @return a <code>String</code> containing the textual representation of the pathway.
	 */
	public String print() {
		String s = new String("\n");
		s += "Size of tempP: ";
		s += tmlList.size();
		s += "\n";
		TML tml;
		for (int i=0; i<tmlList.size(); i++) {
			tml = (TML)tmlList.get(i);
			if (tml.isChangedRefTML())
				s += ((TempTML)tml).getRefActionString();
			else
				s += tml.getActionString();
			if (tml.isChangedRefTML())
				s += " fo: "+((TempTML)tml).getRefFromObjName();
			else
				s += " fo: "+tml.getFromObject();
			if (tml.isChangedRefTML())
				s += " to: "+((TempTML)tml).getRefToObjName();
			else
				s += " to: "+tml.getToObject();
			s += " with repTran pointing to ";
			s += tml.getRepTran()==null?"null":"tran in repository";
			s += "\n";
		}

		return s;
	}
	

	public Schema writeToRepository() throws NotOptimisableException, TypeMismatchException, NotFoundException, IntegrityException, SchemasNotIdenticalException {
		return writeToRepository(false);
	}

	private void write() {
		
		for (int i = 0; i < tmlList.size(); i++) {
			TML tml = (TML)tmlList.get(i);
			System.out.println("Tran " + i +
								" in pathway: " + tml);
		}
	}
	/**
	 * Writes the TempPathway into the AutoMed Repository
	 * @param retractExtension whether a trivial trans pathway with generators should be retracted onto the final schema
	 * @return the final schema of the written pathway
	 * @throws NotOptimisableException if pathway has not been optimised yet
	 * @throws TypeMismatchException 
	 * @throws NotFoundException 
	 * @throws IntegrityException 
	 * @throws SchemasNotIdenticalException 
	 */
	public Schema writeToRepository(boolean retractExtension) throws 	NotOptimisableException, TypeMismatchException, NotFoundException, IntegrityException, SchemasNotIdenticalException {
		
		// Writing is refused until at least one remove, replace or add has run.
		if (intact) {
			throw new NotOptimisableException("TP has not been optimised!\nCannot write unoptimised pathway to repository.");
		}
		
		TML tml;
		// Each step is applied to the schema produced by the previous step, starting from the
		// pathway's first schema.
		Schema currentSchema = oFirstSchema;
		Schema newSchema = oFirstSchema;
		int action;
		String function, constraint;

		for (int i=0; i<tmlList.size(); i++) {
			
			tml = (TML)tmlList.get(i);
			SchemaObject fromObj = null;
			Object[] refs = null;

			if (tml.isChangedRefTML()) { // get values from the changed TML
				action = ((TempTML)tml).getRefAction();
				function = ((TempTML)tml).getRefFunction();
				constraint = ((TempTML)tml).getRefConstraint();
			}
			else { // use actual TML values
				action = tml.getAction();
				function = tml.getFunction();
				constraint = tml.getConstraint();
			}
			
			SchemaObject n1 = tml.getFromObject();
			SchemaObject n2 = tml.getToObject();
			
			switch (action) {
			
			case 3:
				
				// rename target<<c,..>>  to <<c,...>>
				fromObj = null;
				refs = null;

				if (tml.isChangedRefTML()) {
					// Objects are looked up by name in currentSchema, so the transformation refers
					// to objects of the schema it is applied to.
					fromObj = currentSchema.getSchemaObject(((TempTML)tml).getRefFromObjName());
					// For construct class 1 the reference is the target name with its angle
					// brackets removed, e.g. "<<x>>" becomes "x".
					if ((Model.getModel(((TempTML)tml).getRefModelName())).getConstruct(((TempTML)tml).getRefConstructName()).getConstructClass() == 1) {
						refs = new Object[1];
						refs[0] = ((TempTML)tml).getRefToObjName().replaceAll("<<", "").replaceAll(">>", "");
					} else {
						Scheme[] tmpScheme = n2.getSchemeObjects();
						refs = new Object[tmpScheme.length];
						for (int i2 = 0; i2 < tmpScheme.length; i2++) {
							Scheme sch = tmpScheme[i2];
							if (sch.isString())
								refs[i2] = sch.getRefSchemaObject().getValue();
							else {
								SchemaObject schObj = sch.getRefSchemaObject();
								if (schObj.getConstruct()==null) {
									refs[i2] = schObj.getValue();
								} else {
									String schemeName = schObj.getSchemeNamesString(true);
									// A scheme that names the originally referenced object is
									// redirected to its new name before lookup.
									if (schemeName.equals("<<"+((TempTML)tml).getRefObjOrigString()+">>"))
										schemeName = "<<"+((TempTML)tml).getRefObjNewString()+">>";
									refs[i2] = currentSchema.getSchemaObject(schemeName);
								}
							}
						}
					}
				}
				else {
					// Only the first scheme of each object is followed here, to the object it
					// refers to.
					fromObj = currentSchema.getSchemaObject(n1.getSchemeObjects()[0].getRefSchemaObject().getSchemeNamesString(true));
					Scheme[] s = n2.getSchemeObjects()[0].getRefSchemaObject().getSchemeObjects();
					refs = new Object[s.length];
					for (int i2 = 0; i2 < s.length; i2++) {
						Scheme sch = s[i2];
						// String schemes and objects without a construct are passed as plain
						// values; other objects are resolved in currentSchema.
						if (sch.isString())
							refs[i2] = sch.getRefSchemaObject().getValue();
						else {
							SchemaObject schObj = sch.getRefSchemaObject();
							if (schObj.getConstruct()==null)
								refs[i2] = schObj.getValue();
							else
								refs[i2] = currentSchema.getSchemaObject(schObj.getSchemeNamesString(true));
						}
					}
				}
				
				newSchema = currentSchema.applyRenameTransformation(fromObj, refs);
				break;
				
			case 1:
			case 4:

				Construct c = n2.getConstruct();
				Scheme[] s = n2.getSchemeObjects();
				refs = new Object[s.length];
				for (int i2 = 0; i2 < s.length; i2++) {
					Scheme sch = s[i2];
					if (sch.isString())
						refs[i2] = sch.getRefSchemaObject().getValue();
					else {
						SchemaObject schObj = sch.getRefSchemaObject();
						if (schObj.getConstruct()==null) {
							refs[i2] = schObj.getValue();
						} else {
							String schemeName = schObj.getSchemeNamesString(true);
							// The name substitution applies only to changed-ref TMLs; other TMLs
							// use the scheme names as they are.
							if (tml.isChangedRefTML() && schemeName.equals("<<"+((TempTML)tml).getRefObjOrigString()+">>"))
								schemeName = "<<"+((TempTML)tml).getRefObjNewString()+">>";
							refs[i2] = currentSchema.getSchemaObject(schemeName);
						}
					}
				}
					
				if (action == 1)
					newSchema = currentSchema.applyAddTransformation(c, refs, function, constraint);
				else // extend
					newSchema = currentSchema.applyExtendTransformation(c, refs, function, constraint);
				break;
				
			case 2:
			case 5:
				
				fromObj = null;
				if (tml.isChangedRefTML()) {
					fromObj = currentSchema.getSchemaObject(((TempTML)tml).getRefFromObjName());
				} else {
					fromObj = currentSchema.getSchemaObject(n1.getSchemeNamesString(true));
				}
				
				if (action == 2)
					newSchema = currentSchema.applyDeleteTransformation(fromObj, function, constraint);
				else // contract
					newSchema = currentSchema.applyContractTransformation(fromObj, function, constraint);

				break;				
				
		    default: // no transformation is applied; the previous result is kept
		    	break;
			}
			currentSchema = newSchema;
		}
		// if a trivial pathway has been created with generators, destroy it
		if (retractExtension) {
			// Collects the schemas joined to the original last schema by action 6 transformations.
			Transformation[] trans = oLastSchema.getTransformations();
			ArrayList list1 = new ArrayList();
			ArrayList list2 = new ArrayList();
			for (int ii = 0; ii < trans.length; ii++) {
				Transformation t = trans[ii];
				if (t.getActionFrom(oLastSchema)==6) {
					list1.add(t.getOtherSchema(oLastSchema));
					list2.add(t);
				}
			}
			if (list1.size() > 0) {
				
				// create pathways to the newSchema from Generator-ended schemas:
				for (int i1 = 0; i1 < list1.size(); i1++) {
					Schema oSchema = (Schema)list1.get(i1);
					// Each of these schemas gets an identity transformation to the new final
					// schema before the retraction.
					Transformation.createIdentTransformation(oSchema, newSchema, null, null);
				}
				
				// destroy pathways to the oLastSchema from Generator-ended schemas: 

				Schema oTargetSchema = oPathway.getLastExtSchema(); // may return null !
				Schema oTargetSchemb = null;
				if (oTargetSchema != null) {
					// The retraction target is the schema just after the last ext schema, or the
					// one at index 1 when there is none.
					int indexBG = oPathway.indexOf(oTargetSchema);
					oTargetSchemb = oPathway.get(indexBG+1);
				}
				else {
					oTargetSchemb = oPathway.get(1);
				}
				// now apply the method from Gui that verifies these selections :
				Gui.applyRetract(new Object[]{oTargetSchemb});
			}
			else {
				Transformation tt = Transformation.createIdentTransformation(oLastSchema, newSchema,  null, null);
			}
		} else {
			// The original last schema is linked to the optimised result by an identity
			// transformation.
			Transformation tt = Transformation.createIdentTransformation(oLastSchema, newSchema,  null, null);
		}

		return newSchema;
	} 


	public void testIdenticalSchemas(Schema schemaA, Schema schemaB) {
		
		// Each array holds the objects whose names appear in one schema but not the other; nothing
		// is printed when both are empty.
		SchemaObject[] a_b = schemaA.differenceByName(schemaB);
		SchemaObject[] b_a = schemaB.differenceByName(schemaA);
		
		if (a_b.length > 0) {
			System.out.println(schemaA.getName()+"-"+schemaB.getName()+"=");
			for (int i=0; i<a_b.length; i++) {
				System.out.println("  "+a_b[i]);
			}
		}

		if (b_a.length > 0) {
			System.out.println(schemaB.getName()+"-"+schemaA.getName()+"=");
			for (int i=0; i<b_a.length; i++) {
				System.out.println("  "+b_a[i]);
			}
		}
	}

	
	/**
	 * Get the list of TMLs that have been contained in the TempPathway.
	 * @return an array containing all TMLs in the TempPathway.
	 */
	public TML[] getTmlList() {
		// The returned array is separate from the list, so changing its slots does not alter the
		// pathway.
		return (TML[])tmlList.toArray(new TML[0]);
	}
}
