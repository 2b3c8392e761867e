/*
 * Keeps one process-wide Berkeley DB JE environment, opened by the first getInstance call, with a
 * class catalog database behind the serial bindings it hands out. createDB opens named databases
 * with a shared config and wraps each in a PersistentDB, remembering the handle by name so close()
 * can shut them before the catalog and the environment. Read-only mode turns off creation and
 * transactions for the environment and every database. Later getInstance calls return the first
 * instance and ignore their arguments.
 */
package uk.ac.ic.doc.automed.util.persist;

import com.sleepycat.bind.EntryBinding;
import com.sleepycat.bind.serial.SerialBinding;
import com.sleepycat.bind.serial.StoredClassCatalog;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.je.SecondaryConfig;
import com.sleepycat.je.SecondaryDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import uk.ac.ic.doc.automed.util.Logger;

public class PersistentDBController {

	/**
	 * Environment directory under the user's home; like the other paths below, it ends in a
	 * separator.
	 */
	public static final String DB_ENV_FILE_PATH =
		System.getProperty("user.home") +
		File.separator + ".automed"+ File.separator + "dbEnv" + File.separator;

    public static final String DB_ENV_OVERLAY_PATH =
        System.getProperty("user.home") +
        File.separator + ".automed"+ File.separator + "dbEnv" + File.separator + "overlay" + File.separator;


    public static final String DB_ENV_CACHE_PATH =
        System.getProperty("user.home") +
        File.separator + ".automed"+ File.separator + "dbEnv" + File.separator + "cache" + File.separator;

    public static final String DBN_QUERY_CACHE =
        "cacheDB";

    private Environment myEnv;
    private Map dbs;
    private Database classCatalogDb;
    private SecondaryDatabase itemNameIndexDb;
    private StoredClassCatalog classCatalog;
    private EnvironmentConfig myEnvConfig;
	/**
	 * Shared by every createDB call, which sets sortedDuplicates on it before each open, so each
	 * database gets the flag from its own call.
	 */
	private DatabaseConfig myDbConfig;
    private SecondaryConfig mySecConfig;

    // Singleton, i.e. a globally accessible instance
    private static PersistentDBController pdbc;

    private PersistentDBController(){
    }

    /**
     * mkdir creates only the last path level, so the parent directory must already exist for the
     * environment to open.
     */
    public static PersistentDBController getInstance(String envHomePath, boolean readOnly) throws PersistentDBException {
    	if( pdbc == null ) {
    		File envHome =  new File(envHomePath);
    		// create our environment if it does not exist
    		if( !envHome.exists() ) {
    			envHome.mkdir();
    		}
    		// The instance is stored before setup runs; if setup throws, later calls return it
    		// without an environment, and createDB and getDatabaseNames then return null.
    		pdbc = new PersistentDBController();
    		pdbc.setup(envHome, readOnly);
    	}
    	return pdbc;
    }

    private void setup(File envHome, boolean readOnly) throws PersistentDBException {
    	myEnvConfig = new EnvironmentConfig();
    	myDbConfig = new DatabaseConfig();
        mySecConfig = new SecondaryConfig();
        myEnvConfig.setReadOnly(readOnly);
        myDbConfig.setReadOnly(readOnly);
        mySecConfig.setReadOnly(readOnly);
        myEnvConfig.setAllowCreate(!readOnly);
        myDbConfig.setAllowCreate(!readOnly);
        mySecConfig.setAllowCreate(!readOnly);
        myEnvConfig.setTransactional(!readOnly);
        myDbConfig.setTransactional(!readOnly);
        mySecConfig.setTransactional(!readOnly);
        // setup our map of dbs
        dbs = new HashMap();

        try {
            // Open the environment and databases
        	myEnv = new Environment(envHome, myEnvConfig);
        	classCatalogDb = myEnv.openDatabase(null, "ClassCatalogDB", myDbConfig);
            // The catalog stores class descriptions once, so serialized values don't each carry
            // them.
            classCatalog = new StoredClassCatalog(classCatalogDb);
        }catch (DatabaseException dbe) {
            Logger.error("Failed to setup persistent database environment", dbe);
            throw new PersistentDBException("Failed to setup persistent database environment", dbe);
        }
    }

    /**
     * Returns null when there is no environment or the open fails; dups chooses whether a key may
     * hold several sorted values.
     */
    public PersistentDB createDB(String dbName, boolean dups, EntryBinding binding) {
    	// we have to have created our environment first
    	if( myEnv == null ) {
            return null;
        }
    	PersistentDB pdb = null;
        Database tmpDb = null;
    	myDbConfig.setSortedDuplicates(dups);
        try {
            tmpDb = myEnv.openDatabase(null, dbName, myDbConfig);
            dbs.put(dbName, tmpDb);
        } catch (DatabaseException e1) {
            Logger.error("Failed to open db " + dbName, e1);
        }
        if( tmpDb != null ) {
        	pdb = new PersistentDB(dbName, tmpDb, binding);
        }
        return pdb;
    }

    public String[] getDatabaseNames() {
    	if( myEnv == null ) {
            return null;
        }
        String[] dbNames = null;
        try {
            // The list also includes ClassCatalogDB, which setup opens in the same environment.
            dbNames = (String[])myEnv.getDatabaseNames().toArray(new String[0]);
        } catch (DatabaseException e1) {
            Logger.error("Failed to get list of database names", e1);
        }
        return dbNames;
    }

    public void removeDB(String dbName) {
    	if( myEnv != null ) {
	    	try {
				// Any error, such as a handle still open on that database, is ignored, so a failed
				// removal is silent.
				myEnv.removeDatabase(null, dbName);
			} catch (DatabaseException e) {
			}
    	}
    }

    public EntryBinding getSerialEntryBinding(Class valueType) {
    	// Every binding shares the one class catalog, so values stay readable only with this
    	// catalog.
    	return new SerialBinding(classCatalog, valueType);
    }


    public Environment getEnv() {
        return myEnv;
    }

    public Database getDB(String name) {
        return (Database)dbs.get(name);
    }

    public SecondaryDatabase getNameIndexDB() {
        return itemNameIndexDb;
    }

    public StoredClassCatalog getClassCatalog() {
        return classCatalog;
    }

    /**
     * Close the store and environment
     */
    public void close() {
        if (myEnv != null) {
            try {
                // Close the secondary before closing the primaries
                if (itemNameIndexDb != null) {
                    itemNameIndexDb.close();
                }
                // Closes every handle opened through createDB, keyed by name.
                Iterator iter = dbs.values().iterator();
                while(iter.hasNext() ) {
                    Database db = (Database)iter.next();
                    db.close();
                }

                // Close the class catalog db
                classCatalogDb.close();

                // Close the environment
                myEnv.close();
            } catch(DatabaseException dbe) {
                // Any error while closing ends the JVM with status -1.
                System.err.println("Error closing MyDbEnv: " +
                                   dbe.toString());
                System.exit(-1);
            }
        }
    }
}
