/*
 * Checks whether three semantic relationship codes, for a relationship and two entities'
 * cardinality bounds, agree with each other. A 6x6x6 table maps each code triple (a, b, rel) to a
 * CardinalityChecker. The eleven-argument isConsistent settles the cases involving INC, DIS and
 * INT itself and consults the table only for the rest. The array-based isConsistent reads the
 * three codes for every relationship and entity pair from one flat domain array, calls the
 * eleven-argument form, and stops at the first failure.
 */
package it.zenvetec.cs.USI.tools;

import it.zenvetec.cs.USI.checker.CC00Eq00Eq;
import it.zenvetec.cs.USI.checker.CC00Eq0_Eq;
import it.zenvetec.cs.USI.checker.CC00Eq_0Eq;
import it.zenvetec.cs.USI.checker.CC00__EqEq;
import it.zenvetec.cs.USI.checker.CC0_Eq00Eq;
import it.zenvetec.cs.USI.checker.CC0_Eq0_Eq;
import it.zenvetec.cs.USI.checker.CC0_EqEqEq;
import it.zenvetec.cs.USI.checker.CC0_Eq_0Eq;
import it.zenvetec.cs.USI.checker.CC0_Lt0_Lt;
import it.zenvetec.cs.USI.checker.CC0_LtLtLt;
import it.zenvetec.cs.USI.checker.CC0_LtLtLtNotB11;
import it.zenvetec.cs.USI.checker.CC0_Lt__Lt;
import it.zenvetec.cs.USI.checker.CCEqEq00__;
import it.zenvetec.cs.USI.checker.CCEqEq0_Eq;
import it.zenvetec.cs.USI.checker.CCEqEqEqEq;
import it.zenvetec.cs.USI.checker.CCEqEq_0Eq;
import it.zenvetec.cs.USI.checker.CCGtGtGtGtNotA11NotB11;
import it.zenvetec.cs.USI.checker.CCGtGt_0Gt;
import it.zenvetec.cs.USI.checker.CCGtGt_0GtNotA11;
import it.zenvetec.cs.USI.checker.CCGtGt__Gt;
import it.zenvetec.cs.USI.checker.CCLtLt0_Lt;
import it.zenvetec.cs.USI.checker.CCLtLt0_LtNotA11;
import it.zenvetec.cs.USI.checker.CCLtLtLtLtNotA11NotB11;
import it.zenvetec.cs.USI.checker.CCLtLt__Lt;
import it.zenvetec.cs.USI.checker.CC_0Eq00Eq;
import it.zenvetec.cs.USI.checker.CC_0Eq0_Eq;
import it.zenvetec.cs.USI.checker.CC_0EqEqEq;
import it.zenvetec.cs.USI.checker.CC_0Eq_0Eq;
import it.zenvetec.cs.USI.checker.CC_0GtGtGt;
import it.zenvetec.cs.USI.checker.CC_0GtGtGtNotB11;
import it.zenvetec.cs.USI.checker.CC_0Gt_0Gt;
import it.zenvetec.cs.USI.checker.CC_0Gt__Gt;
import it.zenvetec.cs.USI.checker.CC__GtGtGt;
import it.zenvetec.cs.USI.checker.CC__Gt_0Gt;
import it.zenvetec.cs.USI.checker.CC__Gt__Gt;
import it.zenvetec.cs.USI.checker.CC__Lt0_Lt;
import it.zenvetec.cs.USI.checker.CC__LtLtLt;
import it.zenvetec.cs.USI.checker.CC__Lt__Lt;
import it.zenvetec.cs.USI.checker.CardinalityChecker;

import uk.ac.ic.doc.automed.matching.SchemaElement;
import uk.ac.ic.doc.automed.matching.modules.AbstractModule;

public class EntityRelationshipConsistencyTable implements SemanticMappingConstants {
    /**
     * Indexed as [a][b][rel]. Only a and b in EQ, SUB, SUP or INT with rel in EQ, SUB or SUP are
     * filled; the rest stay null. isConsistent returns before reaching those null cells.
     */
    private CardinalityChecker[][][] table;
    
    public EntityRelationshipConsistencyTable() {
	// Each dimension has six slots, one for each code from INC (0) to DIS (5), so any other value
	// would index out of bounds.
	table = new CardinalityChecker[6][6][6];
	
	// Each group of three fixes a and b and varies rel over EQ, SUB and SUP. Some checker classes
	// fill more than one cell.
	table[EQ][EQ][EQ] = new CCEqEqEqEq();
	table[EQ][EQ][SUB] = new CCLtLtLtLtNotA11NotB11();
	table[EQ][EQ][SUP] = new CCGtGtGtGtNotA11NotB11();
	
	table[EQ][SUB][EQ] = new CCEqEq0_Eq();
	table[EQ][SUB][SUB] = new CCLtLt__Lt();
	table[EQ][SUB][SUP] = new CCGtGt_0Gt();
	
	table[EQ][SUP][EQ] = new CCEqEq_0Eq();
	table[EQ][SUP][SUP] = new CCGtGt__Gt();
	table[EQ][SUP][SUB] = new CCLtLt0_Lt();
	
	table[EQ][INT][EQ] = new CCEqEq00__();
	table[EQ][INT][SUB] = new CCLtLt0_LtNotA11();
	table[EQ][INT][SUP] = new CCGtGt_0GtNotA11();
	
	table[SUB][EQ][EQ] = new CC0_EqEqEq();
	table[SUB][EQ][SUB] = new CC__LtLtLt();
	table[SUB][EQ][SUP] = new CC_0GtGtGt();
	
	table[SUB][SUB][EQ] = new CC_0Eq_0Eq();
	table[SUB][SUB][SUB] = new CC__Lt__Lt();
	table[SUB][SUB][SUP] = new CC_0Gt_0Gt();
	
	table[SUB][SUP][EQ] = new CC_0Eq0_Eq();
	table[SUB][SUP][SUB] = new CC__Lt0_Lt();
	table[SUB][SUP][SUP] = new CC_0Gt__Gt();
	
	table[SUB][INT][EQ] = new CC_0Eq00Eq();
	table[SUB][INT][SUB] = new CC__Lt0_Lt();
	table[SUB][INT][SUP] = new CC_0Gt_0Gt();
	
	table[SUP][EQ][EQ] = new CC_0EqEqEq();
	table[SUP][EQ][SUB] = new CC0_LtLtLt();
	table[SUP][EQ][SUP] = new CC__GtGtGt();
	
	table[SUP][SUB][EQ] = new CC0_Eq_0Eq();
	table[SUP][SUB][SUB] = new CC0_Lt__Lt();
	table[SUP][SUB][SUP] = new CC__Gt_0Gt();
	
	table[SUP][SUP][EQ] = new CC0_Eq0_Eq();
	table[SUP][SUP][SUP] = new CC__Gt__Gt();
	table[SUP][SUP][SUB] = new CC0_Lt0_Lt();
	
	table[SUP][INT][EQ] = new CC0_Eq00Eq();
	table[SUP][INT][SUB] = new CC0_Lt0_Lt();
	table[SUP][INT][SUP] = new CC__Gt_0Gt();
	
	table[INT][EQ][EQ] = new CC00__EqEq();
	table[INT][EQ][SUB] = new CC0_LtLtLtNotB11();
	table[INT][EQ][SUP] = new CC_0GtGtGtNotB11();
	
	table[INT][SUB][EQ] = new CC00Eq_0Eq();
	table[INT][SUB][SUB] = new CC0_Lt__Lt();
	table[INT][SUB][SUP] = new CC_0Gt_0Gt();
	
	table[INT][SUP][EQ] = new CC00Eq0_Eq();
	table[INT][SUP][SUP] = new CC_0Gt__Gt();
	table[INT][SUP][SUB] = new CC0_Lt0_Lt();
	
	table[INT][INT][EQ] = new CC00Eq00Eq();
	table[INT][INT][SUB] = new CC0_Lt0_Lt();
	table[INT][INT][SUP] = new CC_0Gt_0Gt();
    }
    
    /**
     * The order of the tests matters. A rel of INC is accepted even when a or b is INC. Otherwise
     * an INC in a or b rejects the triple, and a DIS in a or b is accepted only with a DIS rel. A
     * rel of DIS or INT is then accepted without looking at bounds. For example, a=EQ, b=DIS,
     * rel=SUB returns false.
     */
    public boolean isConsistent(int a, int b, int rel, int AlowerBound, int AupperBound, int BlowerBound, int BupperBound, int relAlowerBound, int relAupperBound, int relBlowerBound, int relBupperBound) {
	if(rel == INC) return true;
		
	if(a == INC || b == INC) return false;
	
	if(a == DIS || b == DIS) {
	    if(rel == DIS) return true;
	    else return false;
	}
	    
	if(rel == DIS || rel == INT) return true;
	    
	// The bounds are passed pairwise, not in parameter order: A lower with rel A lower, A upper
	// with rel A upper, and the same for B.
	return table[a][b][rel].check(AlowerBound,relAlowerBound,AupperBound,relAupperBound,BlowerBound,relBlowerBound,BupperBound,relBupperBound);
    }
    
    /**
     * The first relationships.length*entities.length slots of domain hold one code per pair. Codes
     * for element pairs follow after that offset. The result is true when either array is empty.
     */
    public boolean isConsistent(int domain[], ObjectIndexes[] relationships, ObjectIndexes[] entities, SchemaElement[] elements, SchemaElement[] elts) {
	boolean consistent = true;
	
	for(int j = 0; j < relationships.length; j++) {
	    for(int k = 0; k < entities.length; k++) {
		// Index of the pair's own relationship in domain. For example, with 3 entities, a t1
		// of 1 and an entity t1 of 2, it is 1*3+2 = 5.
		int smri = (relationships[j]).getT1()*entities.length+(entities[k]).getT1();
		// For example, with 2 relationships, 3 entities and 4 elements, a relationship t2 of 1 and
		// an entity t2 of 2 give 1*4+2+2*3 = 12.
		int triplea = (relationships[j]).getT2()*elements.length+(entities[k]).getT2()+relationships.length*entities.length;
		// Same layout as triplea, but built from the t3 indexes.
		int tripleb = (relationships[j]).getT3()*elements.length+(entities[k]).getT3()+relationships.length*entities.length;
		if(!isConsistent(domain[triplea],domain[tripleb],domain[smri],(relationships[j]).getLA(),(relationships[j]).getUA(),(relationships[j]).getLB(),(relationships[j]).getUB(),(entities[k]).getLA(),(entities[k]).getUA(),(entities[k]).getLB(),(entities[k]).getUB())) {
		    System.out.println("INC: "+AbstractModule.frame.getName(domain[triplea])+" "+AbstractModule.frame.getName(domain[tripleb])+" "+AbstractModule.frame.getName(domain[smri]));
		    consistent = false;
		    // This break leaves only the inner loop; the check after the loop ends the outer one.
		    break;
		}
	    }
	    if(!consistent) break;
	}
	
	return consistent;
    }
}
