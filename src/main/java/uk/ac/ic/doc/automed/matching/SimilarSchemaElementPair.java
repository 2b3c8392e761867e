package uk.ac.ic.doc.automed.matching;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * compareTo orders by degree only, while equals compares elements. Two different pairs with equal
 * degrees therefore compare as 0, and sorted sets keep just one of them.
 */
public class SimilarSchemaElementPair extends SchemaElementPair implements Comparable{
    private BidirectionalDegree degree=null;

    /**
     *
     * @param e1 the first schema element
     * @param e2 the second schema element
     * @param degree the similarity degree
     */
    public SimilarSchemaElementPair(SchemaElement e1, SchemaElement e2, BidirectionalDegree degree) {
        super(e1, e2);
        this.degree=degree;
    }

    /**
     *
     * @param se the SchemaElementPair to which the degree of similarity is associated
     * @param degree the similarity degree
     */
    public SimilarSchemaElementPair(SchemaElementPair se, BidirectionalDegree degree) {
        this(se.getFirstElement(), se.getSecondElement(), degree);
    }

    public String toString() {
        return(super.toString()+": "+this.degree);
    }

    /**
     *
     * @return the degree of similarity for the SchemaElementPair
     */
    public BidirectionalDegree getDegree() {
        return (this.degree);
    }

    /**
     * Util to write to file SimilarSchemaElementPairs using toString()
     * @param filename the file where SimilarSchemaElementPairs are written to
     * @param similarSchemaElements the SimilarSchemaElementPairs
     * @throws java.io.IOException if the file cannot be written
     */
    public static void writeSimilarSchemaElementPairs(String filename, SimilarSchemaElementPair[] similarSchemaElements) throws IOException{
        // FileWriter replaces any existing file. Each pair is written as its toString on its own
        // line.
        BufferedWriter bw= new BufferedWriter(new FileWriter(filename));
        for(int i=0;i<similarSchemaElements.length;i++){
            bw.write(""+similarSchemaElements[i]);
            bw.newLine();
        }
        bw.flush();
        bw.close();
    }

    /**
     * util method to merge two hashtables whose values are Doubles. Values of keys present in both are averaged.
     * @param ht1 the first hashtable
     * @param ht2 the second hashtable
     * @return the merged hashtable
     */
    public static Hashtable merge(Hashtable ht1, Hashtable ht2) {
        // A null table counts as empty and neither input is modified. Values of ht2 must be
        // Doubles. Values of ht1 are copied without a check until a shared key casts them.
        Hashtable merged=new Hashtable();
        if (ht1!=null) {
            for(Enumeration en=ht1.keys(); en.hasMoreElements();) {
                Object obj=en.nextElement();
                merged.put(obj, ht1.get(obj));
            }
        }
        if (ht2!=null) {
            for(Enumeration en=ht2.keys(); en.hasMoreElements();) {
                Object obj=en.nextElement();
                double value = ((Double)ht2.get(obj)).doubleValue();
                //if key already added, store the average of the two values
                if (merged.containsKey(obj)) {
                    // A key found in both tables gets the mean: 0.4 and 0.8 give 0.6.
                    double value1=((Double)merged.remove(obj)).doubleValue();
                    merged.put(obj, new Double((value+value1)/2));
                } else
                    //add value
                    merged.put(obj,new Double(value));
            }
        }
        return (merged);
    }

    public int compareTo(Object sse1) {
      // Throws ClassCastException if the argument is not a SimilarSchemaElementPair.
      return (this.getDegree().compareTo(((SimilarSchemaElementPair)sse1).getDegree()));
    }
}
