/*
 * Refines matching results for relational schemas. setSchemas sorts each schema's objects into
 * tables, primary keys and columns, and getRelationships pairs every table of the first schema
 * with every table of the second. For each table pair it checks the stored non-atomic relationship
 * against the relationships implied by the atomic relationships of both primary keys, falling back
 * to the weakest of those. It then intersects that table relationship with each column pair's
 * atomic relationship. setSchemas must run first, and the inherited atomic and non-atomic lists
 * must be set before getRelationships.
 */
package uk.ac.ic.doc.automed.matching;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import uk.ac.ic.doc.automed.matching.relationships.SemanticRelationship;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapperFactory;
import uk.ac.ic.doc.automed.wrappers.SchemaMatchingSQLWrapperFactory;

public class SQLRelationshipExtractor extends RelationshipExtractor {
    protected ArrayList[] tables=null;
    protected ArrayList[] pks=null;
    protected ArrayList[] columns=null;
    private AutoMedWrapperFactory sqlWF= new SchemaMatchingSQLWrapperFactory();
    /**
     * Set by setSchemas when any schema has no table or no primary key; setSchemas never sets it
     * back to false.
     */
    private boolean nonSQLSchema=false;

    /**
     *
     * @param schemas the schemas
     */
    public void setSchemas(Schema[] schemas) {
        this.tables=new ArrayList[schemas.length];
        this.pks=new ArrayList[schemas.length];
        this.columns=new ArrayList[schemas.length];

        for (int i=0;i<schemas.length;i++) {
            SchemaObject[] any=schemas[i].getSchemaObjects();
            ArrayList tab=new ArrayList();
            ArrayList col=new ArrayList();
            ArrayList ks=new ArrayList();
            for(int k=0;k<any.length;k++) {
                SchemaObject any1=any[k];
                // Objects are classified only by construct name, so constructs other than these
                // three are ignored.
                String objectType=any1.getConstruct().getName();
                if (objectType.equals("table"))
                    tab.add(any1);
                else if (objectType.equals("primary_key"))
                    ks.add(any1);
                else if (objectType.equals("column"))
                    col.add(any1);
            }
            this.tables[i]=tab;
            this.pks[i]=ks;
            this.columns[i]=col;
            if ((tab.size()<=0)||(ks.size()<=0)) {
                //no tables or primary keys: not an SQL schema
                nonSQLSchema=true;
            }
        }
    }

    /**
     *
     * @return an Array of SchemaElementPairRelationship
     */
    public SchemaElementPairRelationship[] getRelationships() throws RelationshipExtractorException {
        ArrayList result=new ArrayList();
        // Without usable tables and keys, the stored non-atomic pairs are returned first, then the
        // atomic pairs, with no refinement.
        if (nonSQLSchema) {
                result.addAll(Arrays.asList(this.getNonAtomicPairRelationships()));
                result.addAll(Arrays.asList(this.getAtomicPairRelationships()));
                return((SchemaElementPairRelationship[])(result.toArray(new SchemaElementPairRelationship[0])));
        }
        for (Iterator iterator = tables[0].iterator(); iterator.hasNext();) {
            //table 1
            SchemaObject value = (SchemaObject) iterator.next();
            SchemaElement v1=SchemaElement.getElement(value, false);
            // A table without a primary key makes getPKColumns throw, and that exception leaves
            // getRelationships, because only the combination step below is inside the try.
            SchemaObject[] pk1=this.getPKColumns(value, this.pks[0]);
            SchemaObject[] c1=this.getColumns(value, this.columns[0]);
            //check through each table in second schema
            for (Iterator iterator2 = tables[1].iterator(); iterator2.hasNext();) {
                SchemaObject value2 = (SchemaObject) iterator2.next();
                SchemaElement v2=SchemaElement.getElement(value2, false);
                SchemaObject[] pk2=this.getPKColumns(value2, this.pks[1]);
                SchemaObject[] c2=this.getColumns(value2, this.columns[1]);

                //find if two objects are related to each other
                ArrayList allvc;
                try {
                    // If any key column has no related column on the other side, the table pair is
                    // skipped and gets no entry in the result.
                    allvc=getAtomicRelationshipCombinations(pk1, pk2);
                } catch (RelationshipExtractorException e1) {

                    e1.printStackTrace();
                    continue;
                }
                //get non-atomic relationship
                SemanticRelationship rel=this.getNonAtomicRelationship(new SchemaElementPair(v1, v2));

                SemanticRelationship attendibleRel=null;
                // Each combination yields one intersected relationship, and membership is tested
                // by identity. A table pair missing from the non-atomic list reads as
                // Incompatibility.
                if (!RelationshipExtractor.containsRelationship(RelationshipExtractor.getRelationships(allvc), rel)) {
                    //fall back to the weakest relationship among the combinations
                    SemanticRelationship relonk= RelationshipExtractor.getWeakestRelationship(RelationshipExtractor.getRelationships(allvc));
                    System.err.println("problem with "+value+ " and "+value2+": "+rel.getName()+ " not contained");
                    System.err.println("instead choose "+relonk);
                    attendibleRel=relonk;
                } else
                    attendibleRel=rel;
                // The table pair's entry is added before the entries for its column pairs.
                result.add(new SchemaElementPairRelationship(v1, v2, attendibleRel));

                //now get relationships between atomic columns and do intersection
                SchemaElementPairRelationship[] aorel=this.findAtomicRelationships(c1, c2);
                for (int i=0;i<aorel.length;i++) {
                    //get rel from it and stored one
                    SemanticRelationship rel1=this.getNonAtomicRelationship(aorel[i]);
                    SemanticRelationship rel2=aorel[i].getRelationship();
                    //get intersection of the two
                    SemanticRelationship interSection=RelationshipExtractor.combineRelationships(attendibleRel, rel2);
                    // A mismatch is only printed, and the intersection is stored either way.
                    if (rel1!=interSection) {
                        System.out.println("problem with "+aorel[i]+": "+rel1.getName()+" - "+interSection.getName());
                        System.out.println("instead choose :"+interSection);
                    }
                    result.add(new SchemaElementPairRelationship(aorel[i].getFirstElement(), aorel[i].getSecondElement(), interSection));
                }
            }
        }
        return((SchemaElementPairRelationship[])(result.toArray(new SchemaElementPairRelationship[0])));
    }

    //utility method to extract the pk attributes related to a given table
    protected SchemaObject[] getPKColumns(SchemaObject table, ArrayList pks) throws RelationshipExtractorException {
        SchemaObject pkobj=getPK(table, pks);
        if (pkobj==null)
            throw new RelationshipExtractorException("Cannot find PK of table :" +table);
        Object[] pk=pkobj.getSchemeDefinition();
        ArrayList result=new ArrayList();
        // Entries from index 2 onward are taken as the key's columns; getPK matches the table at
        // index 1.
        for (int i=2;i<pk.length;i++) {
            result.add(pk[i]);
        }
        return((SchemaObject[])result.toArray(new SchemaObject[0]));
    }

    //utility method to extract the pk SchemaObject related to a given table
    protected SchemaObject getPK(SchemaObject table, ArrayList pks) {
        for (Iterator it=pks.iterator();it.hasNext();) {
            SchemaObject temp=(SchemaObject)it.next();
            Object[] temp1=temp.getSchemeDefinition();
            // Returns the first key whose definition names the table at index 1, or null, which
            // getPKColumns turns into an exception.
            if (temp1[1].equals(table))
                //return the first matching pk
                return (temp);
        }
        return(null);
    }

    //utility method to find the columns belonging to the given table
    protected SchemaObject[] getColumns(SchemaObject table, ArrayList columns) {
        ArrayList temp=new ArrayList();
        for (Iterator it=columns.iterator();it.hasNext();){
            SchemaObject any=(SchemaObject)it.next();
            // A column belongs to the table when index 0 of its definition equals it. A table with
            // no matching columns gives an empty array.
            if ((any.getSchemeDefinition()[0]).equals(table))
                temp.add(any);
        }
        return((SchemaObject[])temp.toArray(new SchemaObject[0]));

    }
}
