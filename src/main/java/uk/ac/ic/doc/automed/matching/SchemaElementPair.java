package uk.ac.ic.doc.automed.matching;

/**
 * An unordered pair of schema elements. The subclasses shown do not override equals or hashCode,
 * so their extra fields never affect equality or lookup.
 */
public class SchemaElementPair {
    SchemaElement elementA=null;
    SchemaElement elementB=null;

    /**
     *
     * @param e1 the first schema element
     * @param e2 the second schema element
     */
    public SchemaElementPair(SchemaElement e1, SchemaElement e2) {
        this.elementA= e1;
        this.elementB=e2;
    }

    /**
     *
     * @return a SchemaElement
     */
    public SchemaElement getFirstElement() {
        return(elementA);
    }

    /**
     *
     * @return a SchemaElement
     */
    public SchemaElement getSecondElement() {
        return(elementB);
    }

    /**
     *
     * @param e1 the SchemaElement
     */
    public void setFirstElement(SchemaElement e1) {
        this.elementA=e1;
    }

    /**
     *
     * @param e1 the SchemaElement
     */
    public void setSecondElement(SchemaElement e1) {
        this.elementB=e1;
    }

    /**
     * Provides access to the SchemaElements in the pair by index. Intended to be used when we want to process all SchemaElements in the pair in the same way.
     *
     * @param i the index
     * @return the SchemaElement corresponding to the specified index, an IndexOutOfBounds exception if the index is not defined
     */
    public SchemaElement getElement(int i) throws IndexOutOfBoundsException {
        // Only indexes 0 and 1 exist.
        if (i==0)
            return(this.elementA);
        else if (i==1)
            return(this.elementB);
        else
            throw(new IndexOutOfBoundsException("Index "+i+" is out of bounds"));
    }

    public int hashCode() {
        // A product gives the same hash for both orders, matching equals. A null element throws
        // NullPointerException, and int overflow simply wraps.
        return (this.elementA.hashCode()*this.elementB.hashCode());
    }

    public boolean equals(Object o) {
        if (!(o instanceof SchemaElementPair))
            return(false);

        //pairs are equal regardless of the order of their elements
        if((this.elementA!=null)&&(this.elementB!=null)) {
            SchemaElementPair se=(SchemaElementPair)o;
            if((this.elementA.equals(se.getFirstElement()))&&(this.elementB.equals(se.getSecondElement()))) {
                return(true);
            }
            else if((this.elementB.equals(se.getFirstElement()))&&(this.elementA.equals(se.getSecondElement())))
                return (true);
        }
        return(false);
    }

    public String toString() {
        return(this.elementA.toString()+", "+this.elementB.toString());
    }

}
