import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.TypeMismatchException;

/**
 * One of the tables that AutoMedInANutshell.splitTable splits a table into: copies of some of
 * its columns, keyed by the copies of the key columns among them, made by
 * AutoMedInANutshell.deriveTable without taking anything away from the old table.
 */
class DeriveTable
{
	/** The old table's columns that key the new table. */
	final Set pkColSet;

	/** Each old column copied to its copy, once the new table is made. */
	final Map newCols = new HashMap();

	private final SchemaObject[] keys, others;

	/**
	 * @param sup the old table (the table of the key columns)
	 * @param keys the columns that key the new table
	 * @param others the other columns to copy
	 */
	DeriveTable(SchemaObject sup, SchemaObject[] keys, SchemaObject[] others)
	{
		this.keys = keys;
		this.others = others;
		// Duplicate keys collapse into one set entry. The set is filled here, so later changes to
		// the keys array do not reach it, though generateNewTable reads the array itself.
		pkColSet = new HashSet(Arrays.asList(keys));
	}

	/**
	 * Adds the new table, its columns and its primary key.
	 *
	 * @return the schema holding them
	 */
	Schema generateNewTable(Schema s, String name, String pkName)
		throws NotFoundException, TypeMismatchException, IntegrityException
	{
		Schema derived = AutoMedInANutshell.deriveTable(s, name, pkName, null, keys, others, new SchemaObject[0]);
		// Key and other columns are both mapped, each to the copy named from the new table's name
		// and the old column's value. For table "t" and value "a" that name is "<<t,a>>".
		SchemaObject[][] copied = { keys, others };
		for (int i = 0; i < copied.length; i++)
			for (int j = 0; j < copied[i].length; j++)
				newCols.put(copied[i][j], derived.getSchemaObject("<<" + name + "," + copied[i][j].getValue() + ">>"));
		return derived;
	}
}
