package uk.ac.evmerel.dcs.automed.qproc;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.functions.BuiltInFunction;

/**
 * The built-in IQL functions the evaluator knows, by the name a query uses for them: operators in
 * their parenthesised form ("(+)", "(=)", "(++)"...), other functions by their plain name, and
 * the internal heads LComp, BComp, SComp, Let, Range and $wrapper.
 */
public class FunctionTable {

	/** name -> BuiltInFunction */
	private Map functions = new HashMap();

	public FunctionTable() {
	}

	/**
	 * Registers f under name; a later registration under the same name replaces the earlier one.
	 */
	public void addFunction(String name, BuiltInFunction f) {
		functions.put(name, f);
	}

	/**
	 * Copies every entry of t into this table, replacing entries of the same name.
	 */
	public void addFunctionTable(FunctionTable t) {
		// Copies references, so both tables share the same function objects until one of them is
		// reinitialised.
		functions.putAll(t.functions);
	}

	/**
	 * @return the function registered under name, or null.
	 */
	public BuiltInFunction getFunction(String name) {
		return (BuiltInFunction) functions.get(name);
	}

	/**
	 * Drops the state the functions kept from the last query: each entry gets a fresh instance of
	 * its class. A function whose class cannot be instantiated again keeps its instance.
	 */
	public void reinitialise() {
		for (Iterator i = functions.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			try {
				// Replacing a value through the entry is allowed during iteration. Adding or
				// removing entries in this loop would not be.
				e.setValue(e.getValue().getClass().getDeclaredConstructor().newInstance());
			} catch (Exception ex) {
				// Logged at finer, so a kept function is silent at the default logging level.
				QProcLogger.getLogger().finer("Function " + e.getKey() + " kept: " + ex);
			}
		}
	}
}
