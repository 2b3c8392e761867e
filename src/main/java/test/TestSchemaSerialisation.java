/*
 * Serialises a map of three-number double arrays with ObjectToolKit, turns the bytes into a String
 * and back, deserialises them, and prints the map before and after.
 */
package test;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import uk.ac.ic.doc.automed.util.ObjectToolKit;

public class TestSchemaSerialisation {
	public TestSchemaSerialisation() throws Exception {
		HashMap domainSpec = new HashMap();
		domainSpec.put("id", new double[] { 1, 10, 2 });
		domainSpec.put("yob", new double[]{1971, 1980, 3});

		// The bytes pass through a String built with the platform default charset and back through
		// getBytes before they are deserialised.
		String ser = new String(ObjectToolKit.getObjectSerialisation(domainSpec));
		HashMap dser = (HashMap) ObjectToolKit.getObjectFromSerialisation(ser.getBytes());
		System.out.println("Original domain spec:");
		displayMap(domainSpec);
		System.out
				.println("Serialised domain spec: \n" +
						ser);

		System.out.println("Derialised domain spec:");
		displayMap(dser);
	}

	private void displayMap (Map m) {
		Iterator it = m.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			Object val = m.get(key);

			// A double[] prints as its type and hash code rather than its contents, so the two
			// maps' values print differently even when they match.
			System.out.println("key: "+key+"; val: "+val);
		}
	}

	public static void main(String[] args) throws Exception {
		new TestSchemaSerialisation();
	}
}
