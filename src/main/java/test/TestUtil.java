/*
 * Prints a string, a search pattern and its replacement, each with its length, and then the result
 * of Util.replaceAll.
 */
package test;

import uk.ac.ic.doc.automed.Util;

public class TestUtil {
	public static void main(String[] args) {
		String s = "a\"\"b";
		String pattern =  "\"";
		// The literal is three characters, two backslashes then a double quote, so the printed
		// lengths are 1 for the pattern and 3 for the replacement.
		String replacement = "\\\\\"";
		
		System.out.println("original string: "+s);
		System.out.println("pattern to search: "+pattern
							+"("+pattern.length()+" chars)");
		System.out.println("replacement: "+replacement
							+"("+replacement.length()+" chars)");
		
		System.out.println("safe string: \""+Util.replaceAll(s, pattern, replacement)+"\"");
	}
}
