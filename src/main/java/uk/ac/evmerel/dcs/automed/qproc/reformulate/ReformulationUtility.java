package uk.ac.evmerel.dcs.automed.qproc.reformulate;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.SchemeInfo;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;

/**
 * Helpers of the view maps.
 */
public class ReformulationUtility {

	/**
	 * Combines two views of the same scheme. Under the lower-bound range semantics (12) each
	 * view gives part of the extent, so the extent holds their <code>union</code>, which keeps
	 * what both give once (Void, the default view, adds nothing); otherwise they are equivalent
	 * definitions, of which <code>choose a b</code> takes one.
	 */
	public static Cell mergeViews(Cell a, Cell b, int rangeSemantics) {
		// Under the lower bound semantics, two Void views give Void, since b is returned when a is
		// Void.
		if (rangeSemantics == QueryProcessorConfiguration.LOWER_BOUND) {
			if (a.isConstructor("Void"))
				return b;
			if (b.isConstructor("Void"))
				return a;
			return new Cell(new Cell(new Cell(Cell.FUNCTION, "union"), a), b);
		}
		return new Cell(new Cell(new Cell(Cell.FUNCTION, "choose"), a), b);
	}

	/**
	 * Makes si name the object of schema s of its scheme, as the view maps key views: its scheme
	 * is the object's name (a query may give it in another form), its schema the one the object
	 * was made in, as for a SchemeInfo of the object, its construct and model the object's.
	 *
	 * @throws NotFoundException if s has no schema object of the scheme.
	 */
	public static void updateSchemeInfo(SchemeInfo si, Schema s) throws NotFoundException {
		SchemaObject so = s.getSchemaObject(si.getSchemeNamesString(true));
		// The schema name comes from a SchemeInfo built from the object, not from s.
		si.setSchemaName(new SchemeInfo(so).getSchemaName());
		si.setScheme(so.getSchemeNamesString());
		si.setConstructName(so.getConstruct().getName());
		si.setModelName(so.getConstruct().getModel().getName());
	}

	/**
	 * Applies updateSchemeInfo(SchemeInfo, Schema) to every scheme of the query q that names an
	 * object of s; another, as the element whose instances <code>skolemiseEdge</code> makes up in
	 * the query that adds it, stays as it is.
	 */
	public static void updateSchemeInfo(Cell q, Schema s) throws NotFoundException {
		if (q == null)
			return;
		// Schemes that s does not contain are skipped without error, so this throws only if the
		// object lookup fails for a scheme that s contains.
		if (q.isScheme() && s.contains(((SchemeInfo) q.data()).getSchemeNamesString(true)))
			updateSchemeInfo((SchemeInfo) q.data(), s);
		updateSchemeInfo(q.l(), s);
		updateSchemeInfo(q.r(), s);
	}

	/**
	 * Makes every scheme of the query q name the schema s.
	 */
	public static void updateSchemaRef(Cell q, Schema s) {
		if (q == null)
			return;
		// Every scheme is renamed, whether or not s holds its object.
		if (q.isScheme())
			((SchemeInfo) q.data()).setSchemaName(s.getName());
		updateSchemaRef(q.l(), s);
		updateSchemaRef(q.r(), s);
	}
}
