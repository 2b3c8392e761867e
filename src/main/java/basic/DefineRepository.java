/*
 * Reinitialises the AutoMed repositories: it drops and recreates the data source repositories that
 * MDR and STR name in the configuration, then builds the HDM model with HDMWrapperFactory. The -d
 * and -c options are applied through Debugger and DSRConfiguration before any repository is
 * touched, and -h prints usage. Every step runs in one try block, so the first failure is printed
 * and the later steps are skipped.
 */
package basic;

import java.io.IOException;
import java.sql.SQLException;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.DSR;
import uk.ac.ic.doc.automed.DSRConfiguration;
import uk.ac.ic.doc.automed.DSRException;
import uk.ac.ic.doc.automed.MDR;
import uk.ac.ic.doc.automed.STR;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.wrappers.HDMWrapperFactory;

/**
 * Use this class to initialise ALL data source repository with imported
 * HDMModel definitions.
 */

public class DefineRepository {

	/**
	 * Drops and recreates the given data source repository.
	 */
	public static void initialiseRepository(String dataSourceName)
			throws DSRException, SQLException, IOException {
		// initialise repository
		String[] dbArgs = { "", dataSourceName };
		// The first array element is left empty and the second is the data source name; the drop
		// runs before the create so the repository starts empty.
		DSR.doDropdbCommand(dbArgs);
		DSR.doCreatedbCommand(dbArgs);
		System.out.println("Repository " + dataSourceName + " initialised");
	}

	public static void main(String[] args) {
		String usage = "Usage: java -cp $CLASSPATH DefineRepository"
				+ " [-d \"m.n (...)\"] [-c cfgFile]"
				+ "\n\n"
				+ "   -d  one or more set of debug options in format section.level (if more than "
				+ "one then must escape with double quotes)\n"
				+ "   -c  full path to the customised data source configuration file (default: "
				+ "$HOME/.automed/data_source_repository.cfg)\n"
				+ "\n"
				+ " Examples:"
				+ "\n java DefineRepository -d 0.3 "
				+ "\n java DefineRepository -d \"0.3 2.3\" "
				+ "-c $HOME/.automed/data_source_repository_1.cfg";
		// A -h anywhere in the arguments prints usage and exits before anything is changed; other
		// arguments pass through.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-h")) {
				System.out.println(usage);
				System.exit(0);
			}
		}

		try {
			System.out.println("AutoMed Repository Reinitialisation");
			// set debug level
			Debugger.setSectionDebugLevel(args);
			// set config file
			DSRConfiguration.setDefaultConfigFileName(args);

			// The MDR repository is reset first, then STR, and the HDM model is created only after
			// both exist.
			initialiseRepository( // as specified in the configuration file
			MDR.getDataSourceName());
			initialiseRepository( // as specified in the configuration file
			STR.getDataSourceName());
			System.out.println("Intialising HDM model...");
			HDMWrapperFactory hdmf = new HDMWrapperFactory();
			hdmf.createModel();
		} catch (SQLException se) {
			// An SQL, IO or AutoMed exception is only printed, and main then returns normally.
			se.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		} catch (AutoMedException ame) {
			ame.printStackTrace();
		}

	}
}
