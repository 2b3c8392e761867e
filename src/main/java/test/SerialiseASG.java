/*
 * Parses one query string into an ASG and writes it with Java object serialisation to ASG.object
 * in the .automed folder under the user's home, then prints the write time.
 */
package test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;

public class SerialiseASG {
	public SerialiseASG() throws Exception {
		String query = "[{x} | {r,x} <- <<staff,name>>]";	
		ASG q = new ASG(query);
		
		// FileOutputStream throws if the .automed folder does not exist, because it creates only
		// the file and not its parent folders.
		FileOutputStream fout = new FileOutputStream(
							System.getProperty("user.home")+File.separator+".automed"+File.separator+"ASG.object"
							);
		ObjectOutputStream oo = new ObjectOutputStream(fout);

		long start = System.currentTimeMillis();
		System.out.println("start writing object...");
		oo.writeObject(q);
		long end = System.currentTimeMillis();
		
		// Integer division truncates to whole seconds, so a 999 ms write prints 0.
		System.out.println("took "+((end-start)/1000)+"(s)");
	}
	
	public static void main (String[] args) throws Exception {
		new SerialiseASG();
	}
}
