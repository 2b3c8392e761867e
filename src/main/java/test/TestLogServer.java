/*
 * Starts the log console, loads the peer configuration, sets the log level, then sends one debug
 * message so the console can show that logging reaches it.
 */
package test;

import uk.ac.ic.doc.automed.editor.LogConsole;
import uk.ac.ic.doc.automed.p2p.AppToolKit;
import uk.ac.ic.doc.automed.util.LogOutputHandler;
import uk.ac.ic.doc.automed.util.Logger;

public class TestLogServer {
	public static void main (String[] args) throws Exception {
		// start the log server console
		LogConsole.main(args);
		
		AppToolKit.getConfig("p2p_peer.cfg");
		
		// set the application log level
		Logger.setOutputHandler(new LogOutputHandler(5));
		
		System.out.println("Sending a test log message to server...");
		// The timestamp makes each run's message distinct in the console.
		Logger.debug("TestLogServer", "main()", "Test logging "+System.currentTimeMillis());
	}
}
