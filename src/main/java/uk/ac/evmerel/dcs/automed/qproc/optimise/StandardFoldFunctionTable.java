package uk.ac.evmerel.dcs.automed.qproc.optimise;

import java.util.HashMap;
import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;

/**
 * The aggregate functions of the standard function table that fold a collection, with their
 * value on an empty collection: count and sum give 0, max, min and avg Null.
 */
public class StandardFoldFunctionTable {

	/** function name -> its value on an empty collection, as IQL text */
	private final Map units = new HashMap();

	public StandardFoldFunctionTable() {
		// The values are IQL text read by unit(). Only "Null" and integer text are understood.
		units.put("count", "0");
		units.put("sum", "0");
		units.put("max", "Null");
		units.put("min", "Null");
		units.put("avg", "Null");
	}

	/**
	 * @return the value of the function called name on an empty collection, or null if it is
	 *         no fold of this table.
	 */
	Cell unit(String name) {
		String u = (String) units.get(name);
		if (u == null)
			return null;
		// A new cell is made on every call, so each rewrite gets its own.
		return u.equals("Null") ? new Cell(Cell.CONSTRUCTOR, u) : new Cell(Cell.INTEGER, Integer.parseInt(u));
	}
}
