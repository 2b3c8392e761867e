package uk.ac.ic.doc.automed.matching;

import uk.ac.ic.doc.automed.matching.relationships.Disjointness;
import uk.ac.ic.doc.automed.matching.relationships.Equivalence;
import uk.ac.ic.doc.automed.matching.relationships.Incompatibility;
import uk.ac.ic.doc.automed.matching.relationships.Overlapness;
import uk.ac.ic.doc.automed.matching.relationships.SemanticRelationship;
import uk.ac.ic.doc.automed.matching.relationships.Subset;
import uk.ac.ic.doc.automed.matching.relationships.Superset;

public class SchemaElementPairRelationship extends SchemaElementPair{
    private SemanticRelationship relationship=null;
    private SchemaElementPair pair=null;

    /**
     * indeces and rels are parallel: indeces[k] belongs to rels[k], so their order and length must
     * stay in step.
     */
    public static final int[] indeces={1, 2, 3, 4, 5, 0};
    public static final SemanticRelationship[] rels={Equivalence.INSTANCE,
                                                     Subset.INSTANCE,
                                                     Superset.INSTANCE,
                                                     Overlapness.INSTANCE,
                                                     Disjointness.INSTANCE,
                                                     Incompatibility.INSTANCE};

    /**
     *
     * @param e1 the first schema element
     * @param e2 the second schema element
     * @param relationship the relationship that holds between the two schema elements
     */
    public SchemaElementPairRelationship(SchemaElement e1, SchemaElement e2, SemanticRelationship relationship) {
        super(e1, e2);
        this.relationship=relationship;
    }

    /**
     *
     * @return the SemanticRelationship that holds between the SchemaElements in the pair
     */
    public SemanticRelationship getRelationship() {
        return(this.relationship);
    }

    public String toString() {
        return(super.toString()+": "+this.relationship.getName());
    }

    /**
     *
     * @param rel the SemanticRelationship that holds between the SchemaElements in the pair
     */
    public void setRelationship(SemanticRelationship rel){
        this.relationship= rel;
    }

    public Object clone(){
        // Builds a new pair that shares the same element and relationship objects.
        return (new SchemaElementPairRelationship(this.elementA, this.elementB, this.relationship));
    }

}
