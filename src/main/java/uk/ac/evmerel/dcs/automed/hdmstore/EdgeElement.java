package uk.ac.evmerel.dcs.automed.hdmstore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;

/**
 * One element of an answer from the HDM store: a node's value with its datatype, or an edge,
 * made of the elements it joins.
 */
public class EdgeElement {

    private final String value;

    private final String dataType;

    /**
     * Null for a node, while value and dataType are null for an edge, so toCell picks the form
     * from this field.
     */
    private final LinkedList elements;

    /** A node's value and its datatype ("string", "integer" or "boolean"). */
    public EdgeElement(String type, String value, String dataType) {
        this.value = value;
        this.dataType = dataType;
        this.elements = null;
    }

    /** An edge, made of its elements in order. */
    public EdgeElement(String type, LinkedList elements) {
        this.value = null;
        this.dataType = null;
        this.elements = elements;
    }

    /**
     * @return the elements as an IQL list: a node as a constant of its datatype (an integer, True
     *         or False, else a string), an edge as the tuple of its elements
     */
    public static ASG toASG(LinkedList elements) {
        ArrayList items = new ArrayList();
        for (Iterator it = elements.iterator(); it.hasNext();) {
            // Each element adds one cell, so the list keeps the same order as the elements.
            items.add(((EdgeElement) it.next()).toCell());
        }
        return ASG.toASGList(items);
    }

    /**
     * An edge becomes a tuple of its elements' cells, nested as deep as the edges nest.
     */
    private Cell toCell() {
        if (elements != null) {
            ArrayList items = new ArrayList();
            for (Iterator it = elements.iterator(); it.hasNext();) {
                items.add(((EdgeElement) it.next()).toCell());
            }
            return ASG.toASGTuple(items).root();
        }
        // Datatype names match in any case. An integer value that does not parse throws
        // NumberFormatException. A boolean is True only for the text "true" in any case; anything
        // else gives False.
        if ("integer".equalsIgnoreCase(dataType)) return new Cell(Cell.INTEGER, Integer.parseInt(value));
        if ("boolean".equalsIgnoreCase(dataType)) return new Cell(Cell.CONSTRUCTOR, Boolean.valueOf(value).booleanValue() ? "True" : "False");
        // Any other datatype, null included, gives a quoted string, so value alice becomes
        // 'alice'.
        return new Cell(Cell.STRING, "'" + value + "'");
    }
}
