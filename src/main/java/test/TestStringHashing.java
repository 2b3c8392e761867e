/*
 * Hashes three groups of strings with the summative string hash and prints each result in decimal
 * and as a bit string. Each pair in the last group is hashed part by part, and the parts are
 * combined into one number.
 */
package test;

import java.io.PrintStream;

import uk.ac.ic.doc.automed.Util;
import uk.ac.ic.doc.automed.util.NumberToolkit;
import uk.ac.ic.doc.automed.util.hashing.StringHash;
import uk.ac.ic.doc.automed.util.hashing.StringHashFactory;

public class TestStringHashing {
	private static PrintStream out = System.out;
	
	public static void main(String[] args) {
		// Two providers are requested under the same name, and the simple provider's result is
		// discarded.
		StringHash sh = StringHashFactory.getStringHashProvider("SummativeStringHashing");
		StringHash sh2 = StringHashFactory.getStringHashProvider("SummativeStringHashing");
		StringHashFactory.getStringHashProvider("SimpleStringHashing");
		
		String[] strings1 = { "book", "author", "publication", "writing", "journal" };
		int n1 = 3;
		
		String[] strings2 = { "bkid" , "title", "id", "name", "pubid", "year", "auid", "jaid" };
		int n2 = 3;
		
		String[] strings3 = { 
				"book,bkid" , "book,title", "author,id", "author,name", "publication,pubid", "publication,title",
				"publication,year", "writing,pubid", "writing,auid", "writing,jaid", "journal,jaid", "journal,title",
				"journal,year"
		};
		
		int n3_1 = n1;
		int n3_2 = n2;
		int n3_3 = 4;
		
		for( int i = 0; i < strings1.length; i++ ) {
			String str = strings1[i];
			int h = sh.hash(str, n1);
			
			out.println("hash('"+str+"') -> "+h+
							"(or "+NumberToolkit.getBitString(h)+")");
		}
		out.println("===============================================");
		
		for (int i = 0; i < strings2.length; i++) {
			String str = strings2[i];
			int h = sh2.hash(str, n2);
			
			out.println("hash('"+str+"') -> "+h+
							"(or "+NumberToolkit.getBitString(h)+")");
		}
		out.println("===============================================");
		
		int m = (int) Math.pow(2, n3_3);
		for (int i = 0; i < strings3.length; i++) {
			String str = strings3[i];
			// Each entry in strings3 has exactly one comma, so strItems always holds two parts,
			// e.g. "book" and "bkid".
			String[] strItems = Util.split(str, ",");
			
			// Both parts use sh, not sh2.
			int val1 = sh.hash(strItems[0], n3_1);
			int val2 = sh.hash(strItems[1], n3_2);
			
			// The first hash is shifted left by n3_2 = 3 bits before the second is added, e.g.
			// val1 = 5 and val2 = 2 give 40 + 2 = 42. The two values stay in separate bit ranges
			// if val2 fits in 3 bits.
			int val = (val1 << n3_2) + val2;
			
			out.println("hash('"+str+"') <-> (("+
							val1+" << "+n3_2+") + "+val2+") = "+
							val+
							" (or "+NumberToolkit.getBitString(val1)+"-"+NumberToolkit.getBitString(val2)+")");
		}
	}
}
