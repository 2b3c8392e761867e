package uk.ac.ic.doc.automed.matching;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import uk.ac.ic.doc.automed.matching.relationships.Disjointness;
import uk.ac.ic.doc.automed.matching.relationships.Equivalence;
import uk.ac.ic.doc.automed.matching.relationships.Incompatibility;
import uk.ac.ic.doc.automed.matching.relationships.Overlapness;
import uk.ac.ic.doc.automed.matching.relationships.SemanticRelationship;
import uk.ac.ic.doc.automed.matching.relationships.Subset;
import uk.ac.ic.doc.automed.matching.relationships.Superset;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;

/**
 * Base for extractors that derive relationships between schema elements. The atomic and nonatomic
 * lists start null, so both setters must be called before any lookup or getter, or a
 * NullPointerException follows.
 */
public abstract class RelationshipExtractor {
    private ArrayList atomic=null;
    private ArrayList nonatomic=null;

    /**
     * Evaluates if two given schemas are related and returns the relationships between the elements
     * @return an Array of SchemaElementPairRelationship
     */
    public abstract SchemaElementPairRelationship[] getRelationships() throws RelationshipExtractorException;

    /**
     *
     * @param schemas the schemas
     */
    public abstract void setSchemas(Schema[] schemas);

    /**
     * 
     * @return an Array of SchemaElementPairRelationship
     */
    protected SchemaElementPairRelationship[] getNonAtomicPairRelationships() {
        // Returns a new array each call; changes to it do not reach the stored list.
        return ((SchemaElementPairRelationship[]) nonatomic.toArray(new SchemaElementPairRelationship[0]));
    }

    /**
     * 
     * @return an Array of SchemaElementPairRelationship
     */
    protected SchemaElementPairRelationship[] getAtomicPairRelationships() {
        return ((SchemaElementPairRelationship[]) atomic.toArray(new SchemaElementPairRelationship[0]));
    }

    /**
     * sets the SchemaElementPairs and their relationships for non-atomic schema objects, e.g. tables and columns in RDB
     * @param objs the objects
     */
    public void setNonAtomicPairRelationships(SchemaElementPairRelationship[] objs) {
        // The list is copied out of Arrays.asList, so later changes to it never write through to
        // the caller's array.
        this.nonatomic= new ArrayList(Arrays.asList(objs));
    }

    /**
     * sets the SchemaElementPairs and their relationships for atomic schema objects, e.g. XMLAtomicTypes
     * @param objs the objects
     */
    public void setAtomicPairRelationships(SchemaElementPairRelationship[] objs) {
        // Copied for the same reason as the non-atomic list.
        this.atomic= new ArrayList(Arrays.asList(objs));
    }

    /**
     * utility method to find the related SchemaObjects among the pairs
     * @param objs1 the objects
     * @param objs2 the objects
     * @return an Array of SchemaElementPairRelationship
     */
    protected SchemaElementPairRelationship[] findAtomicRelationships(SchemaObject[] objs1, SchemaObject[] objs2){
        // Pairs with no stored atomic relationship add nothing. The result is ordered by objs1
        // first, then by objs2.
        ArrayList temp=new ArrayList();
        for (int i=0; i<objs1.length;i++) { //for each object of first type
            temp.addAll(Arrays.asList(findAtomicRelationships(objs1[i], objs2))); //find possibly related in second type and store pair
        }
        return ((SchemaElementPairRelationship[]) temp.toArray(new SchemaElementPairRelationship[0]));
    }

    /**
     * utility method for getting one relationship between a given pair of schema elements
     * @param se the schema element pair
     * @return a SemanticRelationship
     */
    protected SemanticRelationship getAtomicRelationship(SchemaElementPair se) {
        // contains and indexOf use SchemaElementPair.equals, which ignores element order. A pair
        // stored reversed still matches, but its relationship is returned as stored, without
        // swapping Subset and Superset. Unknown pairs give Incompatibility.
        if(this.atomic.contains(se)) {
            int index= this.atomic.indexOf(se);
            return (((SchemaElementPairRelationship) this.atomic.get(index)).getRelationship());
        }
        return (Incompatibility.INSTANCE);
    }

    /**
     * utility method for getting one relationship between a given pair of schema elements
     * @param se the schema element pair
     * @return a SemanticRelationship
     */
    protected SemanticRelationship getNonAtomicRelationship(SchemaElementPair se) {
        // Same lookup against the non-atomic list. A reversed match is not flipped, and unknown
        // pairs give Incompatibility.
        if(this.nonatomic.contains(se)) {
            int index= this.nonatomic.indexOf(se);
            return (((SchemaElementPairRelationship) this.nonatomic.get(index)).getRelationship());
        }
        return (Incompatibility.INSTANCE);
    }

    //get the weakest relationship among the relationships. By definition, it
    //returns equivalence if no relationships are provided
    /**
     *
     * @param relationships the relationships
     * @return a SemanticRelationship
     */
    protected static SemanticRelationship getWeakestRelationship(SemanticRelationship[] relationships) {
        // Starting from Equivalence means an empty array returns Equivalence. A later element
        // replaces the current one only if the current one is stronger, so on a tie the earlier
        // one stays.
        SemanticRelationship min= Equivalence.INSTANCE;
        for (int i=0;i<relationships.length;i++) {
            if (min.isStronger(relationships[i]))
                min=relationships[i];
        }
        return(min);
    }

    /**
     *
     * @param relationships the relationships
     * @param rel the SemanticRelationship
     * @return true if rel is contained into relationships
     */
    protected static boolean containsRelationship(SemanticRelationship[] relationships, SemanticRelationship rel) {
        for(int i=0;i<relationships.length;i++) {
            // Compares by identity, relying on each relationship being its single INSTANCE.
            if ((relationships[i])==rel)
                return(true);
        }
        return(false);
    }

    /**
     *
     * @param allcombinations the combinations
     * @return an Array of SemanticRelationship containing the intersected relationships for each combination that were found
     */
    protected static SemanticRelationship[] getRelationships(ArrayList allcombinations) {
        // One result per combination, in the list's iteration order.
        SemanticRelationship[] result= new SemanticRelationship[allcombinations.size()];
        int i=0;
        for (Iterator iterator = allcombinations.iterator(); iterator.hasNext();) {
            SchemaElementPairRelationship[] array = (SchemaElementPairRelationship[]) iterator.next();
            result[i++]=RelationshipExtractor.getRelationship(array);
        }
        return(result);
    }

    /**
     * utility method for getting an intersection of the relationships in the array
     * @param relationships the relationships
     * @return a SemanticRelationship
     */
    protected static SemanticRelationship getRelationship(SchemaElementPairRelationship[] relationships){
        // An empty array throws ArrayIndexOutOfBoundsException. A one-element array returns its
        // relationship unchanged.
        SemanticRelationship r=relationships[0].getRelationship();
        for(int i=1;i<relationships.length;i++) {
            r= RelationshipExtractor.combineRelationships(r, (relationships[i].getRelationship()));
        }
        return(r);
    }

    /**
     * utility method for getting an intersection of two relationships
     * @param r1 the first relationship
     * @param r2 the second relationship
     * @return the intersection SemanticRelationship
     */
    protected static SemanticRelationship combineRelationships(SemanticRelationship r1, SemanticRelationship r2) {
        //if one is Incompatibility return Incompatibility
        if ((r1==Incompatibility.INSTANCE)||(r2==Incompatibility.INSTANCE))
            return(Incompatibility.INSTANCE);
        //if one is Disjointness return Disjointness
        if ((r1==Disjointness.INSTANCE)||(r2==Disjointness.INSTANCE))
            return(Disjointness.INSTANCE);
        //if one is Subset and the other is Superset then they overlap
        if(((r1==Subset.INSTANCE)&&(r2==Superset.INSTANCE))||((r1==Superset.INSTANCE)&&(r2==Subset.INSTANCE)))
            return (Overlapness.INSTANCE);
        //here we are left with the cases Equivalence/Subset, Equivalence/Superset, Equivalence/Overlapness
        // Subset/Overlapness, Superset/Overlapness -> we return the weakest
        if (r1.isStronger(r2))
            return(r2);//the intersection is represented by the weakest of the two
        // When neither is stronger, r1 is kept.
        return(r1);
    }

    /**
     * gets all the atomic schema objects related to the first array and then all possible combinations of relationships
     * schemaObjs1 up to schemaObjs2 and viceversa. schemaObjs1 and schemaObjs2 are pk of two tables
     * @param schemaObjs1 the first set of schema objects
     * @param schemaObjs2 the second set of schema objects
     * @return an ArrayList of Array of SchemaElementPairRelationship
     */
    protected ArrayList getAtomicRelationshipCombinations(SchemaObject[] schemaObjs1, SchemaObject[] schemaObjs2) throws RelationshipExtractorException {
        // Every object on either side must relate to at least one object on the other side, or the
        // whole call fails. The pairs found from schemaObjs2 are reversed so that every pair puts
        // the schemaObjs1 element first. schemaObjs1 must be non-empty, because getAllCombinations
        // reads array1[0].
        ArrayList allCombinations= new ArrayList();
        Object[] array1=new Object[schemaObjs1.length];
        //for each schemaobject of first array try to find a value for it in the second array
        for(int i=0;i<schemaObjs1.length;i++) {
            SchemaElementPairRelationship[] relObjs= findAtomicRelationships(schemaObjs1[i], schemaObjs2);
            if (relObjs.length==0)
                throw new RelationshipExtractorException("Cannot find any related object for "+schemaObjs1[i]);
            array1[i]=relObjs;
        }
        //for each schemaobject of second array try to find a value for it in the first array
        Object[] array2=new Object[schemaObjs2.length];
        for(int i=0;i<schemaObjs2.length;i++) {
            SchemaElementPairRelationship[] relObjs=findAtomicRelationships(schemaObjs2[i], schemaObjs1);
            if (relObjs.length==0)
                throw new RelationshipExtractorException("Cannot find any related object for "+schemaObjs2[i]);

            SchemaElementPairRelationship[] reversedRel=reverseRelationshipPairs(relObjs);

            array2[i]=reversedRel;
        }

        // Each complete combination picks one candidate pair per object. For candidate counts 2, 3
        // and 1 that gives 2*3*1=6 combinations.
        ArrayList allvc=getAllCombinations(array1, array2);
        //the last entry holds the complete combinations
        ArrayList temp=(ArrayList) allvc.get(allvc.size()-1);
        ArrayList simplifiedCombination= new ArrayList();

        for(Iterator it=temp.iterator();it.hasNext();) {
            ArrayList ts1=(ArrayList)it.next();
            SchemaElementPairRelationship[] ts2=(SchemaElementPairRelationship[]) ts1.toArray(new SchemaElementPairRelationship[0]);
            //remove duplicates
            ts2=removeDuplicates(ts2);
            simplifiedCombination.add(ts2);
        }
        return(simplifiedCombination);
    }

    /**
     * builds the combinations that pick one element from each array of array1 and then of array2
     * @param array1 the first arrays of candidates
     * @param array2 the second arrays of candidates
     * @return a list whose entry i holds the combinations built up to the i-th array; the last entry holds the complete ones
     */
    protected ArrayList getAllCombinations(Object[] array1, Object[] array2) {
        // Slot k holds the combinations built from the first k+1 arrays. Sizes multiply: candidate
        // counts 2, 2 and 3 give 2, 4 and 12 combinations.
        Object[] storeAllCombinations=new Object[array1.length+array2.length];
        storeAllCombinations[0]=new ArrayList();
        // array1 must have at least one entry, and every entry must be an Object[].
        for(int i=0;i<((Object[]) array1[0]).length;i++) {
            ArrayList temp= new ArrayList();
            temp.add(((Object[]) array1[0])[i]);
            ((ArrayList)(storeAllCombinations[0])).add(temp);
        }
        for(int i=1;i<array1.length;i++) {
            storeAllCombinations[i]=new ArrayList();
            for(int j=0;j<((Object[]) array1[i]).length;j++) {
                //add schemaelement to each of the elements
                for (Iterator it=((ArrayList)(storeAllCombinations[i-1])).iterator();it.hasNext();) {
                    ArrayList ts=(ArrayList) it.next();
                    //to avoid pointer problems we use an ArrayList
                    ArrayList temp1= new ArrayList();
                    // Each prefix list is extended by several candidates, so it is copied rather
                    // than modified, keeping the combinations independent.
                    temp1.addAll(ts);
                    temp1.add(((Object[]) array1[i])[j]);
                    ((ArrayList)(storeAllCombinations[i])).add(temp1);
                }
            }
        }

        for(int i=0;i<array2.length;i++) {
            // Continues the numbering after array1, so an empty array1 would read slot -1 here.
            storeAllCombinations[i+array1.length]=new ArrayList();
            for(int j=0;j<((Object[]) array2[i]).length;j++) {
                //add schemaelement to each of the elements
                for (Iterator it=((ArrayList)(storeAllCombinations[i+array1.length-1])).iterator();it.hasNext();) {
                    ArrayList ts=(ArrayList) it.next();
                    //to avoid pointer problems we use an ArrayList
                    ArrayList temp1= new ArrayList();
                    temp1.addAll(ts);
                    temp1.add(((Object[]) array2[i])[j]);
                    ((ArrayList)(storeAllCombinations[i+array1.length])).add(temp1);
                }
            }
        }
        ArrayList temp=new ArrayList();
        // Returns every intermediate slot, not just the final one. Callers take the last entry.
        temp.addAll(Arrays.asList(storeAllCombinations));
        return(temp);


    }

    //utility method to remove duplicates within an array
    protected SchemaElementPairRelationship[] removeDuplicates(SchemaElementPairRelationship[] array1) {
        // Keeps the first occurrence and the original order. Equality ignores both element order
        // and the relationship, so two entries for the same elements with different relationships
        // collapse to the first. The contains check makes this quadratic.
        ArrayList temp=new ArrayList();
        for(int i=0;i<array1.length;i++) {
            if (!temp.contains(array1[i]))
                temp.add(array1[i]);
        }
        return((SchemaElementPairRelationship[]) temp.toArray(new SchemaElementPairRelationship[0]));
    }


    /**
     * returns the relationships between the atomic object and the elements among the second set of objects that are possibly related to it */
    protected SchemaElementPairRelationship[] findAtomicRelationships(SchemaObject atomicobj, SchemaObject[] objs) {
        ArrayList result= new ArrayList();
        SchemaElement e1=SchemaElement.getElement(atomicobj, true);
        for(int j=0;j<objs.length;j++) {//for each object of the second type
            //see if there exists an atomic relationship among it and the first one
            SchemaElement e2=SchemaElement.getElement(objs[j], true);
            SchemaElementPair se= new SchemaElementPair(e1, e2);
            // contains matches the pair in either order, so the check below decides whether the
            // stored relationship must be flipped.
            if (this.atomic.contains(se)) { //find index of the pair
                int index=this.atomic.indexOf(se);
                SchemaElementPairRelationship sstemp=(SchemaElementPairRelationship)this.atomic.get(index);
                SemanticRelationship rel=sstemp.getRelationship();
                // Stored in the same order as e1 and e2, so it is used as is.
                if ((sstemp.getFirstElement().equals(e1))&&(sstemp.getSecondElement().equals(e2))) {
                    //use relationship
                    result.add(sstemp);
                } else {
                    //reversed order
                    SemanticRelationship subs;
                    // Stored reversed: Subset and Superset swap, because "A subset of B" reads as
                    // "B superset of A" from the other side.
                    if (rel==Subset.INSTANCE)
                        subs=Superset.INSTANCE;
                    else if (rel==Superset.INSTANCE)
                        subs=Subset.INSTANCE;
                    else //equivalence and overlap and disjointness remain the same
                        subs=rel;
                    // A new object is built, so the stored atomic list is left unchanged, and the
                    // result always has e1 first.
                    SchemaElementPairRelationship ts=new SchemaElementPairRelationship(e1, e2, subs);
                    result.add(ts);
                }
            }
        }
        return((SchemaElementPairRelationship[]) result.toArray(new SchemaElementPairRelationship[0]));
    }
    
    /** inverts order of relationship elements in array **/
    protected SchemaElementPairRelationship[] reverseRelationshipPairs(SchemaElementPairRelationship[] rel) {
        SchemaElementPairRelationship[] result= new SchemaElementPairRelationship[rel.length];
        for(int i=0; i<rel.length;i++)
            result[i]=reverseRelationshipPair(rel[i]);
        return (result);
    }

    /** inverts order of relationship elements **/
    protected SchemaElementPairRelationship reverseRelationshipPair(SchemaElementPairRelationship rel) {
        SemanticRelationship sm= rel.getRelationship();
        // Swaps the elements and mirrors Subset and Superset. Every other relationship reads the
        // same in both directions. A new object is always returned.
        if (sm==Subset.INSTANCE)
            return(new SchemaElementPairRelationship( rel.getSecondElement(), rel.getFirstElement(), Superset.INSTANCE));
        else if (sm==Superset.INSTANCE)
            return(new SchemaElementPairRelationship( rel.getSecondElement(), rel.getFirstElement(), Subset.INSTANCE));
        return (new SchemaElementPairRelationship( rel.getSecondElement(), rel.getFirstElement(), sm));
    }
}
