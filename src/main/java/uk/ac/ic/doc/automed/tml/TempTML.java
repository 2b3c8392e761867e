/*
 * Builds derived transformation records of the TML kind, either by composing a newer and an older
 * TML into one step or by copying a TML with a string substitution applied to its object names,
 * function, constraint and condition strings. The static createTempTML methods are the only way
 * in. They pick a result action from the pair of input actions and call one of three private
 * constructors. When isPostRefactor is set, composition works on the refactored "ref" values.
 * These are read from a TempTML input whenever it reports isChangedRefTML, and otherwise
 * recomputed from the first scheme of the input's objects. The ref fields are written only during
 * construction.
 */
package uk.ac.ic.doc.automed.tml;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.Util;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.Scheme;

/**
 * Represents a "temporary" TML that results from composing two previous TMLs.
 */
public class TempTML extends TML
{
    /** Refactored action */
    private int              refAction        = -1;

    // the following fields hold the refactored values of the corresponding TML properties
    private String           refModelName     = null;
    private String           refConstructName = null;
    private String           refFromObjName   = null;
    private String           refToObjName     = null;
    private String           refFunction      = null;
    private String           refConstraint    = null;

    // original and replacement strings used to refactor the object names
    private String           refObjOrigString = null;
    /**
     * Both stay null unless set by the copy constructor or carried over by a refactored
     * composition. createTempTML reads them from an older changed TML, so a chained result keeps
     * the renaming it came from.
     */
    private String           refObjNewString  = null;

    /**
     * Stays -1 for TempTMLs built by the non-refactored composition constructor, which passes its
     * action to the superclass instead of storing it here.
     */
    public int getRefAction()
    {
        return this.refAction;
    }

    /**
     * Formats the refactored action with the inherited toActionString, so an unset value of -1 is
     * handed to that method unchanged.
     */
    public String getRefActionString()
    {
        return toActionString(this.refAction);
    }

    public String getRefModelName()
    {
        return this.refModelName;
    }

    public String getRefConstructName()
    {
        return this.refConstructName;
    }

    public String getRefFromObjName()
    {
        return this.refFromObjName;
    }

    public String getRefToObjName()
    {
        return this.refToObjName;
    }

    public String getRefFunction()
    {
        return this.refFunction;
    }

    public String getRefConstraint()
    {
        return this.refConstraint;
    }

    /**
     * Package-private so createTempTML can pass an earlier renaming's original and replacement
     * strings into a composed result.
     */
    String getRefObjOrigString()
    {
        return this.refObjOrigString;
    }

    String getRefObjNewString()
    {
        return this.refObjNewString;
    }

    /**
     * The private setters are called only from the copy constructor; the composing constructor
     * assigns the fields directly.
     */
    private void setRefAction(final int refAction)
    {
        this.refAction = refAction;
    }

    private void setRefModelName(final String refModelName)
    {
        this.refModelName = refModelName;
    }

    private void setRefConstructName(final String refConstructName)
    {
        this.refConstructName = refConstructName;
    }

    private void setRefFromObjName(final String refFromObjName)
    {
        this.refFromObjName = refFromObjName;
    }

    private void setRefToObjName(final String refToObjName)
    {
        this.refToObjName = refToObjName;
    }

    private void setRefFunction(final String refFunction)
    {
        this.refFunction = refFunction;
    }

    private void setRefConstraint(final String refConstraint)
    {
        this.refConstraint = refConstraint;
    }

    private void setRefObjOrigString(final String refObjOrigString)
    {
        this.refObjOrigString = refObjOrigString;
    }

    private void setRefObjNewString(final String refObjNewString)
    {
        this.refObjNewString = refObjNewString;
    }

    /**
     * Constructor method
     * 
     * @throws NotFoundException
     */
    private TempTML(final int action, final SchemaObject fromObject, final SchemaObject toObject,
            final String function, final String constraint, final ArrayList querySchemaObjects)
            throws NotFoundException
    {
        // Used for compositions of base values. The two schema objects, the function and the
        // constraint go to the superclass, and no ref field is set, so refAction stays -1.
        super(action, null, null, fromObject, toObject, function, constraint);
        // Adds the schema objects that createTempTML found in the function. The list is empty when
        // there was no function.
        addQuerySchemaObjectsToConditions(querySchemaObjects);
    }

    /**
     * Constructor method
     * 
     * @throws NotFoundException
     */
    private TempTML(final int refAction, final String refModelName, final String refConstructName,
            final String refFromObjName, final String refToObjName, final SchemaObject toCompareSchemaObject,
            final String refFunction, final String refConstraint, final ArrayList querySchemaObjects,
            final String refObjOrigString, final String refObjNewString) throws NotFoundException
    {
        // Only the compare schema object goes to the superclass, and the composed step itself
        // lives in the ref fields. createTempTML supplies a non-null compare object only in the
        // (1,3), (3,3) and (4,3) cases.
        super(toCompareSchemaObject);

        this.refAction = refAction;
        this.refFromObjName = refFromObjName;
        this.refToObjName = refToObjName;
        this.refFunction = refFunction;
        this.refConstraint = refConstraint;

        this.refModelName = refModelName;
        this.refConstructName = refConstructName;
        this.refObjOrigString = refObjOrigString;
        this.refObjNewString = refObjNewString;

        // Actions 1, 3, 4 and 6 have a to side, whose name is recorded as a negative precondition
        // and a positive postcondition. For example, refAction 1 with to name N adds N to those
        // two sets and leaves the from-side sets untouched.
        if (this.refAction == 1 || this.refAction == 4 || this.refAction == 3
                || this.refAction == 6)
        {
            addToNegPreString(this.refToObjName);
            addToPosPostString(this.refToObjName);
        }

        // Actions 2, 3, 5 and 6 have a from side, recorded the opposite way. Actions 3 and 6 pass
        // both tests, so refAction 3 fills all four sets. Any other value, including -1 from an
        // unmatched pair, adds nothing.
        if (this.refAction == 2 || this.refAction == 5 || this.refAction == 3
                || this.refAction == 6)
        {
            addToPosPreString(this.refFromObjName);
            addToNegPostString(this.refFromObjName);
        }

        // Called last, after the name conditions, with the list built by createTempTML.
        addQuerySchemaObjectsToConditions(querySchemaObjects);
    }

    /**
     * Copies the given TML, replacing origString with newString in its object names, function, constraint and
     * condition strings.
     */
    private TempTML(final TML tml, final String origString, final String newString)
    {
        // Starts from the given TML and derives every ref field from it. Earlier refactored values
        // are taken whenever tml reports isChangedRefTML, and in that case the casts require tml
        // to be a TempTML.
        super(tml);
        setRefObjOrigString(origString);
        setRefObjNewString(newString);

        int action = -1;

        // set refactored values for our "ref" fields
        if (tml.isChangedRefTML())
            action = ((TempTML) tml).getRefAction();
        else
            action = tml.getAction();

        // The refactored action of a changed TML is kept, otherwise its plain action, so copying
        // never changes the action.
        setRefAction(action);

        // For to-side actions 1 and 4 only the to name is rewritten and refFromObjName stays null.
        // For a plain TML, the model and construct names come from the to object's construct.
        if (action == 1 || action == 4)
        {
            if (!tml.isChangedRefTML())
            {
                SchemaObject toObject = tml.getToObject();
                setRefModelName(toObject.getConstruct().getModel().getName());
                setRefConstructName(toObject.getConstruct().getName());
                setRefToObjName(Util.replaceAll(toObject.getSchemeNamesString(), origString, newString));
            }
            else
            {
                setRefModelName(((TempTML) tml).getRefModelName());
                setRefConstructName(((TempTML) tml).getRefConstructName());
                setRefToObjName(Util.replaceAll(((TempTML) tml).getRefToObjName(), origString, newString));
            }
        }
        else if (action == 2 || action == 5)
        {
            // From-side actions 2 and 5 mirror the branch above using the from object, and
            // refToObjName stays null.
            if (!tml.isChangedRefTML())
            {
                SchemaObject fromObject = tml.getFromObject();
                setRefModelName(fromObject.getConstruct().getModel().getName());
                setRefConstructName(fromObject.getConstruct().getName());
                setRefFromObjName(Util.replaceAll(fromObject.getSchemeNamesString(), origString, newString));
            }
            else
            {
                setRefModelName(((TempTML) tml).getRefModelName());
                setRefConstructName(((TempTML) tml).getRefConstructName());
                setRefFromObjName(Util.replaceAll(((TempTML) tml).getRefFromObjName(), origString, newString));
            }
        }
        else
        {
            // Every other action, including 3, 6 and -1, rewrites both names. For a plain TML both
            // come from the ref schema object of the first scheme of each object, so both objects
            // need at least one scheme. Model and construct names come from the from side only.
            if (!tml.isChangedRefTML())
            {
                SchemaObject fromObject = tml.getFromObject();
                SchemaObject toObject = tml.getToObject();

                SchemaObject refSchemaObject = fromObject.getSchemeObjects()[0].getRefSchemaObject();
                Scheme[] toSchemes = toObject.getSchemeObjects();
                SchemaObject refToSchemaObject = toSchemes[0].getRefSchemaObject();

                setRefModelName(refSchemaObject.getConstruct().getModel().getName());
                setRefConstructName(refSchemaObject.getConstruct().getName());
                setRefFromObjName(Util.replaceAll(refSchemaObject.getSchemeNamesString(), origString, newString));
                setRefToObjName(Util.replaceAll(refToSchemaObject.getSchemeNamesString(), origString, newString));
            }
            else
            {
                SchemaObject fromObject = tml.getFromObject();
                SchemaObject toObject = tml.getToObject();

                fromObject.getSchemeObjects()[0].getRefSchemaObject();
                toObject.getSchemeObjects()[0].getRefSchemaObject();

                // A changed TML already holds refactored names, so this replacement is applied on
                // top of the earlier one. Renaming a to b and then b to c therefore turns a name
                // that held a into one holding c.
                setRefModelName(((TempTML) tml).getRefModelName());
                setRefConstructName(((TempTML) tml).getRefConstructName());
                setRefFromObjName(Util.replaceAll(((TempTML) tml).getRefFromObjName(), origString, newString));
                setRefToObjName(Util.replaceAll(((TempTML) tml).getRefToObjName(), origString, newString));
            }
        }

        Object ret = null;
        String function = null;
        // Function and constraint follow the same rule: the refactored value of a changed TML,
        // otherwise the plain one. A null value leaves the ref field null and skips
        // Util.replaceAll.
        if (tml.isChangedRefTML())
            function = ((TempTML) tml).getRefFunction();
        else
            function = tml.getFunction();
        if (function != null)
        {
            setRefFunction(Util.replaceAll(function, origString, newString));
        }

        ret = null;
        String constraint = null;
        if (tml.isChangedRefTML())
            constraint = ((TempTML) tml).getRefConstraint();
        else
            constraint = tml.getConstraint();
        if (constraint != null)
        {
            setRefConstraint(Util.replaceAll(constraint, origString, newString));
        }

        // replace names in the pre and post condition strings
        HashSet posPre = tml.getPosPreString();
        HashSet negPre = tml.getNegPreString();
        HashSet posPost = tml.getPosPostString();
        HashSet negPost = tml.getNegPostString();

        // Each of the source's four condition sets is read, and every entry is added to this
        // object's matching set with the replacement applied.
        Iterator itr = posPre.iterator();
        String schemaObjName = null;
        while (itr.hasNext())
        {
            schemaObjName = (String) itr.next();
            addToPosPreString(Util.replaceAll(schemaObjName, origString, newString));
        }

        itr = negPre.iterator();
        while (itr.hasNext())
        {
            schemaObjName = (String) itr.next();
            addToNegPreString(Util.replaceAll(schemaObjName, origString, newString));
        }

        itr = posPost.iterator();
        while (itr.hasNext())
        {
            schemaObjName = (String) itr.next();
            addToPosPostString(Util.replaceAll(schemaObjName, origString, newString));
        }

        itr = negPost.iterator();
        while (itr.hasNext())
        {
            schemaObjName = (String) itr.next();
            addToNegPostString(Util.replaceAll(schemaObjName, origString, newString));
        }
    }

    /**
     * Copies t1 with origString replaced by newString. Nothing is composed, and t1's action, or
     * its refactored action, is kept.
     */
    static TempTML createTempTML(final TML t1, final String origString, final String newString)
    {
        return new TempTML(t1, origString, newString);
    }

    /**
     * Creates a TempTML from the composition of the two input TMLs
     * 
     * @return the TempTML that results from the composition of the two TMLs
     * @throws NotFoundException
     */
    static TempTML createTempTML(final TML newTML, final TML oldTML) throws NotFoundException
    {
        // Composes from base values only, by taking the isPostRefactor false path.
        return createTempTML(newTML, oldTML, false);
    }

    /**
     * Creates a TempTML from the composition of the two input TMLs
     * 
     * @param isPostRefactor whether the refactored values of the TMLs are used
     * @return the TempTML that results from the composition of the two TMLs
     * @throws NotFoundException
     */
    static TempTML createTempTML(final TML newTML, final TML oldTML, final boolean isPostRefactor)
            throws NotFoundException
    {
        // Each case below fills only the locals it needs, and the rest keep these nulls and the
        // empty query list. A pair of actions matching no case leaves action at -1, yet a result
        // is still built.
        TempTML result = null;
        int action = -1;
        String function = null;
        String constraint = null;

        int newTMLAction = -1, oldTMLAction = -1;
        SchemaObject fromObject = null, toObject = null;
        String refFromObjName = null, refToObjName = null;
        String refFunction = null, refConstraint = null;
        String refModelName = null, refConstructName = null, refObjOrigString = null, refObjNewString = null;
        ArrayList querySchemaObjects = new ArrayList();

        // Each input's effective action is its refactored action when it reports isChangedRefTML,
        // and its plain action otherwise.
        if (isPostRefactor)
        {
            if (newTML.isChangedRefTML())
                newTMLAction = ((TempTML) newTML).getRefAction();
            else
                newTMLAction = newTML.getAction();

            if (oldTML.isChangedRefTML())
                oldTMLAction = ((TempTML) oldTML).getRefAction();
            else
                oldTMLAction = oldTML.getAction();

            // (1,3) composes to action 1, with the to side from oldTML and the function and
            // constraint from newTML. A newTML with action 1 after an oldTML with action 3 thus
            // yields one action-1 step whose to name is oldTML's to name.
            if ((newTMLAction == 1) && (oldTMLAction == 3))
            {
                action = 1;

                // A changed oldTML supplies its stored names and its renaming strings. toObject is
                // still recomputed from the first scheme of its to object.
                if (oldTML.isChangedRefTML())
                {
                    refToObjName = ((TempTML) oldTML).getRefToObjName();
                    toObject = oldTML.getToObject().getSchemeObjects()[0].getRefSchemaObject();
                    refModelName = ((TempTML) oldTML).getRefModelName();
                    refConstructName = ((TempTML) oldTML).getRefConstructName();
                    refObjOrigString = ((TempTML) oldTML).getRefObjOrigString();
                    refObjNewString = ((TempTML) oldTML).getRefObjNewString();
                }
                else
                {
                    // Otherwise every value comes from the ref schema object of the first scheme
                    // of oldTML's to object.
                    Scheme[] oldTMLToObjectSchemes = oldTML.getToObject().getSchemeObjects();
                    SchemaObject refToObject = oldTMLToObjectSchemes[0].getRefSchemaObject();
                    refToObjName = refToObject.getSchemeNamesString();
                    toObject = refToObject;
                    refModelName = refToObject.getConstruct().getModel().getName();
                    refConstructName = refToObject.getConstruct().getName();
                }

                if (newTML.isChangedRefTML())
                {
                    refFunction = ((TempTML) newTML).getRefFunction();
                    refConstraint = ((TempTML) newTML).getRefConstraint();

                    // Query objects are looked up with a null schema for a changed newTML, and
                    // with newTML's from schema otherwise.
                    if (refFunction != null)
                        querySchemaObjects = TML.getQuerySchemaObjects(1, refFunction, null);
                }
                else
                {
                    refFunction = newTML.getFunction();
                    refConstraint = newTML.getConstraint();

                    if (refFunction != null)
                        querySchemaObjects = TML.getQuerySchemaObjects(1, refFunction, newTML.getFromSchema());
                }
            }
            else if ((newTMLAction == 3) && (oldTMLAction == 2))
            {
                // (3,2) composes to action 2, with the from side from newTML and the function and
                // constraint from oldTML. toObject stays null and no renaming strings are carried.
                action = 2;

                if (newTML.isChangedRefTML())
                {
                    refFromObjName = ((TempTML) newTML).getRefFromObjName();
                    refModelName = ((TempTML) newTML).getRefModelName();
                    refConstructName = ((TempTML) newTML).getRefConstructName();
                }
                else
                {
                    SchemaObject refFromObject =
                            newTML.getFromObject().getSchemeObjects()[0].getRefSchemaObject();
                    refFromObjName = refFromObject.getSchemeNamesString();
                    refModelName = refFromObject.getConstruct().getModel().getName();
                    refConstructName = refFromObject.getConstruct().getName();
                }

                if (oldTML.isChangedRefTML())
                {
                    refFunction = ((TempTML) oldTML).getRefFunction();
                    refConstraint = ((TempTML) oldTML).getRefConstraint();
                }
                else
                {
                    refFunction = oldTML.getFunction();
                    refConstraint = oldTML.getConstraint();
                }

                // The schema argument follows oldTML, whose function is kept: null when it is
                // changed, its from schema otherwise.
                if (oldTML.isChangedRefTML())
                {
                    if (refFunction != null)
                        querySchemaObjects = TML.getQuerySchemaObjects(2, refFunction, null);
                }
                else
                {
                    if (refFunction != null)
                        querySchemaObjects =
                                TML.getQuerySchemaObjects(2, refFunction, oldTML.getFromSchema());
                }
            }
            else if ((newTMLAction == 3) && (oldTMLAction == 3))
            {
                // (3,3) composes to action 3, with the from side from newTML and the to side from
                // oldTML. No function or constraint is set, so the query list stays empty.
                action = 3;

                if (newTML.isChangedRefTML())
                {
                    refFromObjName = ((TempTML) newTML).getRefFromObjName();
                    refModelName = ((TempTML) newTML).getRefModelName();
                    refConstructName = ((TempTML) newTML).getRefConstructName();
                }
                else
                {
                    SchemaObject refFromObject =
                            newTML.getFromObject().getSchemeObjects()[0].getRefSchemaObject();
                    refFromObjName = refFromObject.getSchemeNamesString();
                    refModelName = refFromObject.getConstruct().getModel().getName();
                    refConstructName = refFromObject.getConstruct().getName();
                }

                if (oldTML.isChangedRefTML())
                {
                    refToObjName = ((TempTML) oldTML).getRefToObjName();
                    // As in the (1,3) and (4,3) cases, this uses the first scheme's ref object of
                    // oldTML's to object, but the model and construct names stay those taken from
                    // newTML.
                    toObject = oldTML.getToObject().getSchemeObjects()[0].getRefSchemaObject();
                    refObjOrigString = ((TempTML) oldTML).getRefObjOrigString();
                    refObjNewString = ((TempTML) oldTML).getRefObjNewString();
                }
                else
                {
                    // For a plain oldTML only the to name and toObject are set, and the model and
                    // construct names keep the values taken from newTML.
                    SchemaObject refToObject =
                            oldTML.getToObject().getSchemeObjects()[0].getRefSchemaObject();
                    refToObjName = refToObject.getSchemeNamesString();
                    toObject = refToObject;
                }
            }
            else if ((newTMLAction == 4) && (oldTMLAction == 3))
            {
                // (4,3) composes to action 4 and is built the same way as (1,3), except that 4 is
                // passed to getQuerySchemaObjects.
                action = 4;

                if (oldTML.isChangedRefTML())
                {
                    refToObjName = ((TempTML) oldTML).getRefToObjName();
                    toObject = oldTML.getToObject().getSchemeObjects()[0].getRefSchemaObject();
                    refModelName = ((TempTML) oldTML).getRefModelName();
                    refConstructName = ((TempTML) oldTML).getRefConstructName();
                    refObjOrigString = ((TempTML) oldTML).getRefObjOrigString();
                    refObjNewString = ((TempTML) oldTML).getRefObjNewString();
                }
                else
                {
                    SchemaObject refToObject =
                            oldTML.getToObject().getSchemeObjects()[0].getRefSchemaObject();
                    refToObjName = refToObject.getSchemeNamesString();
                    toObject = refToObject;
                    refModelName = refToObject.getConstruct().getModel().getName();
                    refConstructName = refToObject.getConstruct().getName();
                }

                if (newTML.isChangedRefTML())
                {
                    refFunction = ((TempTML) newTML).getRefFunction();
                    refConstraint = ((TempTML) newTML).getRefConstraint();

                    if (refFunction != null)
                        querySchemaObjects = TML.getQuerySchemaObjects(4, refFunction, null);
                }
                else
                {
                    refFunction = newTML.getFunction();
                    refConstraint = newTML.getConstraint();

                    if (refFunction != null)
                        querySchemaObjects = TML.getQuerySchemaObjects(4, refFunction, newTML.getFromSchema());
                }
            }
            else if ((newTMLAction == 3) && (oldTMLAction == 5))
            {
                // (3,5) composes to action 5 and mirrors (3,2), passing 5 to
                // getQuerySchemaObjects.
                action = 5;

                if (newTML.isChangedRefTML())
                {
                    refFromObjName = ((TempTML) newTML).getRefFromObjName();
                    refModelName = ((TempTML) newTML).getRefModelName();
                    refConstructName = ((TempTML) newTML).getRefConstructName();
                }
                else
                {
                    SchemaObject refFromObject =
                            newTML.getFromObject().getSchemeObjects()[0].getRefSchemaObject();
                    refFromObjName = refFromObject.getSchemeNamesString();
                    refModelName = refFromObject.getConstruct().getModel().getName();
                    refConstructName = refFromObject.getConstruct().getName();
                }

                if (oldTML.isChangedRefTML())
                {
                    refFunction = ((TempTML) oldTML).getRefFunction();
                    refConstraint = ((TempTML) oldTML).getRefConstraint();
                }
                else
                {
                    refFunction = oldTML.getFunction();
                    refConstraint = oldTML.getConstraint();
                }

                if (oldTML.isChangedRefTML())
                {
                    if (refFunction != null)
                        querySchemaObjects = TML.getQuerySchemaObjects(5, refFunction, null);
                }
                else
                {
                    if (refFunction != null)
                        querySchemaObjects =
                                TML.getQuerySchemaObjects(5, refFunction, oldTML.getFromSchema());
                }
            }

            // This path always uses the constructor that takes ref values, so the composed step is
            // stored in the ref fields and toObject serves only as the compare object.
            result =
                    new TempTML(action, refModelName, refConstructName, refFromObjName, refToObjName, toObject,
                            refFunction, refConstraint, querySchemaObjects, refObjOrigString, refObjNewString);
        }
        else
        {
            // Without refactoring, the plain actions map the same five pairs to the same result
            // actions. Schema objects take the place of names here, each being the ref schema
            // object of the first scheme of the relevant input's object.
            newTMLAction = newTML.getAction();
            oldTMLAction = oldTML.getAction();

            if ((newTMLAction == 1) && (oldTMLAction == 3))
            {
                action = 1;

                toObject = oldTML.getToObject().getSchemeObjects()[0].getRefSchemaObject();

                function = newTML.getFunction();
                constraint = newTML.getConstraint();
                // Query objects are searched with the from schema of the TML whose function is
                // kept, here newTML.
                if (function != null)
                    querySchemaObjects =
                            TML.getQuerySchemaObjects(1, newTML.getFunction(), newTML.getFromSchema());
            }
            else if ((newTMLAction == 3) && (oldTMLAction == 2))
            {
                action = 2;

                fromObject = newTML.getFromObject().getSchemeObjects()[0].getRefSchemaObject();

                function = oldTML.getFunction();
                constraint = oldTML.getConstraint();
                if (function != null)
                    querySchemaObjects =
                            TML.getQuerySchemaObjects(2, oldTML.getFunction(), oldTML.getFromSchema());
            }
            else if ((newTMLAction == 3) && (oldTMLAction == 3))
            {
                // (3,3) takes both objects and no function or constraint, so the object pair alone
                // defines the result.
                action = 3;

                fromObject = newTML.getFromObject().getSchemeObjects()[0].getRefSchemaObject();
                toObject = oldTML.getToObject().getSchemeObjects()[0].getRefSchemaObject();
            }
            else if ((newTMLAction == 4) && (oldTMLAction == 3))
            {
                action = 4;

                toObject = oldTML.getToObject().getSchemeObjects()[0].getRefSchemaObject();

                function = newTML.getFunction();
                constraint = newTML.getConstraint();
                if (function != null)
                    querySchemaObjects =
                            TML.getQuerySchemaObjects(4, newTML.getFunction(), newTML.getFromSchema());
            }
            else if ((newTMLAction == 3) && (oldTMLAction == 5))
            {
                action = 5;

                fromObject = newTML.getFromObject().getSchemeObjects()[0].getRefSchemaObject();

                function = oldTML.getFunction();
                constraint = oldTML.getConstraint();
                if (function != null)
                    querySchemaObjects =
                            TML.getQuerySchemaObjects(5, oldTML.getFunction(), oldTML.getFromSchema());
            }

            // Builds through the first constructor, so on this path refAction stays -1 and every
            // ref name stays null.
            result =
                    new TempTML(action, fromObject, toObject, function, constraint, querySchemaObjects);
        }

        // Never null, since both branches construct a TempTML. A NotFoundException from either
        // constructor propagates to the caller.
        return result;
    }
}
