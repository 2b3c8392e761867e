/*
 * Immutable holder of three indexes (t1, t2, t3) and four bounds (LA, UA, LB, UB). The consistency
 * table uses the indexes to locate codes in its domain array and passes the bounds on to the
 * checkers.
 */
package it.zenvetec.cs.USI.tools;

public class ObjectIndexes {
    private int t1 = -1, t2 = -1, t3 = -1;
    private int LA, UA, LB, UB;
    
    public ObjectIndexes(int _t1, int _t2, int _t3, int _LA, int _UA, int _LB, int _UB) {
	t1 = _t1; t2 = _t2; t3 = _t3;
	LA = _LA;  UA = _UA;  LB = _LB;  UB = _UB;
    }
    
    public int getT1() { return t1; }
    public int getT2() { return t2; }
    public int getT3() { return t3; }
    public int getLA() { return LA; }
    public int getUA() { return UA; }
    public int getLB() { return LB; }
    public int getUB() { return UB; }
    
}
