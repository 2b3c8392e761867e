/*
 * Integer codes for the six semantic relationships, used as array indexes elsewhere, plus their
 * display names.
 */
package it.zenvetec.cs.USI.tools;

public interface SemanticMappingConstants {
    public static final int EQ = 1;
    public static final int SUB = 2;
    public static final int SUP = 3;
    public static final int INT = 4;
    public static final int DIS = 5;
    public static final int INC = 0;
    
    /**
     * Names run from EQ to DIS and then INC, so a code c from 1 to 5 sits at index c-1 and INC
     * sits at index 5.
     */
    public static final String[] semanticMappingNames = {"Equ", "Sub", "Sup", "Int", "Dis", "Inc"};
}
