package uk.ac.ic.doc.automed.matching;

import it.zenvetec.cs.belief.MassPotential;

/**
 * Pairs two schema elements with a MassPotential. Equality and hashing ignore the MassPotential.
 */
public class UncertainSchemaElementPair extends SchemaElementPair {
    private MassPotential mp=null;

    /**
     *
     * @param e1 the first schema element
     * @param e2 the second schema element
     * @param mp the MassPotential
     */
    public UncertainSchemaElementPair(SchemaElement e1, SchemaElement e2, MassPotential mp) {
        super(e1, e2);
        this.mp=mp;
    }

    /**
     *
     * @param se the schema element pair
     * @param mp the MassPotential
     */
    public UncertainSchemaElementPair(SchemaElementPair se, MassPotential mp) {
        this(se.getFirstElement(), se.getSecondElement(), mp);
    }

    public String toString() {
        return(super.toString()+": "+this.mp);
    }

    /**
     *
     * @return the MassPotential for the given schema element pair
     */
    public MassPotential getMassPotential() {
        return (this.mp);
    }
}
