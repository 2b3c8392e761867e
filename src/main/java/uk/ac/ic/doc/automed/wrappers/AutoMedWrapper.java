package uk.ac.ic.doc.automed.wrappers;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import uk.ac.evmerel.dcs.automed.qproc.annotate.grammars.QueryParser;
import uk.ac.evmerel.dcs.automed.qproc.annotate.grammars.schemes.Schemes;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.qproc.cache.CacheManager;
import uk.ac.ic.doc.automed.qproc.cache.DefaultQueryCache;
import uk.ac.ic.doc.automed.reps.AccessMethod;
import uk.ac.ic.doc.automed.reps.Protocol;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.util.cache.CacheException;
import uk.ac.ic.doc.belvirix.qproc.QuerySubGoal;

/**
 * Reaches one data source: connects to it, describes it as a source schema (a data source
 * schema, filled by the wrapper's factory, with an access method that tells how to reach the
 * source again) and answers IQL queries over that schema.
 * <p>
 * Each kind of wrapper registers, when its class is loaded, the driver name and the URL prefix
 * it serves. {@link #selectNewAutoMedWrapper} picks the kind from the driver, else from the URL
 * (any other <code>jdbc:</code> URL gets the generic {@link SQLWrapper}); given a factory, the
 * factory makes the wrapper. {@link #getAutoMedWrapper(AccessMethod)} opens the wrapper of a
 * stored access method again, in this or another program.
 */
public abstract class AutoMedWrapper {

    /** The wrapper classes that register themselves when loaded; those not in the build are skipped. */
    private static final String[] WRAPPER_CLASSES = {"uk.ac.ic.doc.automed.wrappers.PostgresWrapper",
            "uk.ac.ic.doc.automed.wrappers.TransactSQLWrapper", "uk.ac.evmerel.dcs.automed.wrappers.MSAccessWrapper",
            "uk.ac.ic.doc.automed.wrappers.P2PWrapper", "uk.ac.ic.doc.automed.wrappers.QueryCacheWrapper",
            "uk.ac.ic.doc.automed.wrappers.YattaWrapper", "uk.ac.evmerel.dcs.automed.hdmstore.HdmWrapper",
            "uk.ac.evmerel.dcs.automed.xml.wrappers.DOMWrapper", "uk.ac.evmerel.dcs.automed.xml.wrappers.SAXWrapper",
            "uk.ac.evmerel.dcs.automed.xml.wrappers.EXISTWrapper",
            "uk.ac.ic.doc.automed.wrappers.XMLSchemaWrapper"};

    /**
     * Guarded by the class lock, as is every method that reads or writes it.
     */
    private static boolean wrappersLoaded;

    /** driver name -> wrapper class */
    private static final Map classByDriver = new HashMap();

    /** URL prefix -> driver name, in the order registered */
    private static final Map driverByPrefix = new LinkedHashMap();

    /** access method -> the wrapper opened on it */
    private static final Map wrappers = new HashMap();

    /** The debug level of the wrappers: the higher, the more they print. */
    protected static int debug = 0;

    protected AccessMethod am;

    /** The source schema. */
    protected Schema s;

    protected String url, driver, username, password;

    protected AutoMedWrapperFactory awf;

    /** The options a kind of wrapper takes, and whether each is protected (parallel arrays). */
    protected String[] optionKeys = new String[0];

    protected boolean[] optionKeyProtection = new boolean[0];

    /**
     * Any key is accepted; keys are not checked against optionKeys.
     */
    private final Map options = new HashMap();

    /** A wrapper that {@link #selectNewAutoMedWrapper} sets up and connects. */
    public AutoMedWrapper() {
    }

    /**
     * Opens the wrapper of a stored access method: reads the source's URL, driver, login and
     * schema from it, takes a factory of the default kind with the features stored, and connects.
     *
     * @param password the password, or null for the one stored
     */
    public AutoMedWrapper(AccessMethod am, String password) throws DataSourceException {
        initialiseWrapper(am, password);
    }

    /**
     * Sets the wrapper up for a stored access method, as {@link #AutoMedWrapper(AccessMethod, String)}
     * does, and connects.
     *
     * @param password the password, or null for the one stored
     */
    protected void initialiseWrapper(AccessMethod am, String password) throws DataSourceException {
        this.am = am;
        this.password = password == null ? am.getPassword() : password;
        url = am.getURL();
        s = am.getSchema();
        username = am.getUsername();
        driver = am.getDBDriver();
        // The stored features are assigned directly, replacing any that the default factory had,
        // so a reopened wrapper describes the source as it did when stored.
        awf = getDefaultWrapperFactory();
        awf.features = am.getAutoMedWrapperFactoryFeatures();
        // Connects before caching, so a wrapper that fails to connect is never handed out by
        // getAutoMedWrapper.
        connect();
        cacheWrapper();
    }

    /**
     * Registers a kind of wrapper for a driver name and, if not null, the URLs that start with
     * <code>urlPrefix</code>.
     */
    public static synchronized void registerWrapper(Class wrapperClass, Protocol protocol, String driverName,
            String urlPrefix) {
        // Registering the same driver or prefix again replaces the earlier class or driver.
        classByDriver.put(driverName, wrapperClass);
        if (urlPrefix != null) {
            driverByPrefix.put(urlPrefix, driverName);
        }
    }

    /** Loads the known wrapper classes once, so that they register themselves. */
    private static synchronized void loadWrappers() {
        if (wrappersLoaded) {
            return;
        }
        // Set before loading, so that a loaded class calling back into loadWrappers returns at
        // once instead of loading again.
        wrappersLoaded = true;
        for (int i = 0; i < WRAPPER_CLASSES.length; i++) {
            try {
                // Class.forName initialises the class, running its static code.
                Class.forName(WRAPPER_CLASSES[i]);
            } catch (ClassNotFoundException e) {
                // not in this build
            }
        }
    }

    /** @return the driver name registered for the URL's prefix, or null */
    private static synchronized String driverOf(String url) {
        // The first matching prefix in registration order wins when prefixes overlap, such as
        // "jdbc:" and a longer "jdbc:..." prefix.
        for (Iterator it = driverByPrefix.keySet().iterator(); it.hasNext();) {
            String prefix = (String) it.next();
            // A null URL matches no prefix.
            if (url != null && url.startsWith(prefix)) {
                return (String) driverByPrefix.get(prefix);
            }
        }
        return null;
    }

    /** @return the wrapper class of the driver, else of the URL's prefix, else SQLWrapper for JDBC URLs */
    private static synchronized Class wrapperClass(String driver, String url) throws DataSourceException {
        loadWrappers();
        // The URL counts only when no driver is given; a driver that is given but not registered
        // is not looked up by its URL.
        Class c = (Class) classByDriver.get(driver != null ? driver : driverOf(url));
        // Any jdbc: URL with no registered kind falls back to the generic SQLWrapper.
        if (c == null && url != null && url.startsWith("jdbc:")) {
            c = SQLWrapper.class;
        }
        if (c == null) {
            throw new DataSourceException("No wrapper is registered for driver " + driver + " or URL " + url);
        }
        return c;
    }

    /** The same as the seven-argument form, with no schema name and the default factory. */
    public static AutoMedWrapper selectNewAutoMedWrapper(String username, String password, Protocol protocol,
            String driver, String url) throws IntegrityException, DataSourceException {
        return selectNewAutoMedWrapper(username, password, protocol, driver, url, null, null);
    }

    /**
     * Makes a wrapper for a data source and connects to it: the factory's wrapper if a factory
     * is given, else one of the kind registered for the driver, or for the URL if the driver is
     * null.
     *
     * @param protocol the protocol, or null (the wrapper knows its own)
     * @param driver the driver name, or null to take the one registered for the URL
     * @param schemaName the name of the source schema to make or open now, or null to leave it
     *            to {@link #getSchema(String)}
     * @param factory the factory that makes and describes the wrapper, or null for the wrapper's
     *            default one
     * @throws DataSourceException if no wrapper serves the source, or it cannot be reached
     */
    public static AutoMedWrapper selectNewAutoMedWrapper(String username, String password, Protocol protocol,
            String driver, String url, String schemaName, AutoMedWrapperFactory factory)
            throws IntegrityException, DataSourceException {
        AutoMedWrapper w;
        if (factory != null) {
            w = factory.newAutoMedWrapper();
        } else {
            try {
                // The no-argument constructor need not be public; setAccessible lets it be called.
                Constructor c = wrapperClass(driver, url).getDeclaredConstructor();
                c.setAccessible(true);
                w = (AutoMedWrapper) c.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new DataSourceException("Cannot make a wrapper for " + url, e);
            }
        }
        // These fields are set after construction and before connect, which reads them.
        w.username = username;
        w.password = password;
        // With no driver given, this stores the one registered for the URL, or null when the
        // generic jdbc: fallback was taken.
        w.driver = driver != null ? driver : driverOf(url);
        w.url = url;
        w.awf = factory != null ? factory : w.getDefaultWrapperFactory();
        // The wrapper is not cached here; getSchema(String) caches it only when it makes a new
        // schema and access method.
        w.connect();
        if (schemaName != null) {
            w.getSchema(schemaName);
        }
        return w;
    }

    /** The same as {@link #selectNewAutoMedWrapper(String, String, Protocol, String, String, String, AutoMedWrapperFactory)} with no protocol. */
    public static AutoMedWrapper newAutoMedWrapper(String username, String password, String driver, String url,
            String schemaName, AutoMedWrapperFactory factory) throws IntegrityException, DataSourceException {
        return selectNewAutoMedWrapper(username, password, null, driver, url, schemaName, factory);
    }

    /**
     * @return the wrapper opened on the access method in this program, or a new one of the kind
     *         registered for its driver or URL, opened through that kind's (AccessMethod, String)
     *         constructor with the password stored
     */
    public static AutoMedWrapper getAutoMedWrapper(AccessMethod am) throws DataSourceException {
        // Only the lookup holds the class lock, not the connect that follows.
        synchronized (AutoMedWrapper.class) {
            if (wrappers.containsKey(am)) {
                return (AutoMedWrapper) wrappers.get(am);
            }
        }
        try {
            Constructor c = wrapperClass(am.getDBDriver(), am.getURL())
                    .getDeclaredConstructor(new Class[] {AccessMethod.class, String.class});
            c.setAccessible(true);
            // The null password makes initialiseWrapper take the stored one.
            return (AutoMedWrapper) c.newInstance(new Object[] {am, null});
        } catch (InvocationTargetException e) {
            // Unwraps the constructor's own failure; a DataSourceException it threw is passed on
            // as it is, while an Error stays wrapped in e.
            throw DataSourceException.newDataSourceException("Cannot open the wrapper of " + am,
                    e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
        } catch (ReflectiveOperationException e) {
            throw new DataSourceException("Cannot open the wrapper of " + am, e);
        }
    }

    /** Keeps this wrapper as the one of its access method, for {@link #getAutoMedWrapper(AccessMethod)}. */
    protected void cacheWrapper() {
        synchronized (AutoMedWrapper.class) {
            wrappers.put(am, this);
        }
    }

    /** @return the query cache of this program */
    public static DefaultQueryCache getQueryCache() throws CacheException {
        return CacheManager.getQueryCache();
    }

    /** @return the query cache of a schema of a peer (or user) */
    public static DefaultQueryCache getQueryCache(String peer, String schemaName) throws CacheException {
        return CacheManager.getQueryCache(peer, schemaName);
    }

    public static void setDebugLevel(int level) {
        // Static, so one level applies to all wrappers.
        debug = level;
    }

    public static boolean atDebugLevel(int level) {
        // E.g. with debug 2, atDebugLevel(1) and atDebugLevel(2) are true and atDebugLevel(3) is
        // false.
        return debug >= level;
    }

    /**
     * @return the source schema
     * @throws NotFoundException if the wrapper has none yet
     */
    public Schema getSchema() throws NotFoundException {
        if (s == null) {
            // A wrapper made with no schema name has no schema until getSchema(String) is called.
            throw new NotFoundException("The wrapper of " + url + " has no schema yet");
        }
        return s;
    }

    /**
     * Opens the source schema of that name, or, if there is none, makes it as a data source
     * schema with an access method to this source and has the factory fill it.
     *
     * @return the source schema
     */
    public Schema getSchema(String name) throws IntegrityException, DataSourceException {
        // An existing schema is opened as it is: no access method is made, the factory does not
        // fill it and the wrapper is not cached.
        if (Schema.exists(name)) {
            try {
                s = Schema.getSchema(name);
            } catch (NotFoundException e) {
                throw new DataSourceException("Cannot open schema " + name, e);
            }
            return s;
        }
        // The schema, then the access method, then the filling, so that populateSchema finds both
        // set.
        s = Schema.createSchema(name, true);
        // The factory's features are stored with the access method, so that initialiseWrapper can
        // restore them on reopening.
        am = AccessMethod.createAccessMethod(s, url, Protocol.assertProtocol(getProtocolName()), driver, username,
                password, getClass().getName(), awf.features);
        awf.populateSchema(this);
        cacheWrapper();
        return s;
    }

    /**
     * Has the factory derive, from the source schema, the schema of the factory's AutoMed model,
     * with the attribute domains set on the factory.
     */
    public Schema newAutoMedSchema(String name) throws IntegrityException, NotFoundException {
        Schema schema = awf.createAutoMedSchema(this, name);
        // With no domains set, the derived schema keeps what the factory gave it.
        if (awf.attributeDomains != null) {
            schema.setAttributeDomains(awf.attributeDomains);
        }
        return schema;
    }

    public AutoMedWrapperFactory getAutoMedWrapperFactory() {
        return awf;
    }

    public void setOption(String key, String value) {
        options.put(key, value);
    }

    /** @return the option's value, or null if it is not set */
    public String getOption(String key) {
        return (String) options.get(key);
    }

    /**
     * @return a parser that accepts the queries this wrapper answers; here, single schemes
     */
    public QueryParser getQueryParser(ASG iql) {
        // Parses the query's printed text anew with the Schemes grammar.
        return new Schemes(new BufferedReader(new StringReader(iql.toString())));
    }

    /** @return the name of the protocol by which the wrapper reaches its source */
    public abstract String getProtocolName();

    /**
     * @return the answer of an IQL query over the source schema
     * @throws NotFoundException if the query names an object not in the schema
     */
    public abstract ASG executeIQL(ASG query) throws DataSourceException, NotFoundException;

    /** Connects to the source, with the URL, driver and login set. */
    protected abstract void connect() throws DataSourceException;

    /** Fills in the definition of a sub-goal's schema object from the source. */
    public abstract void getSODefinition(QuerySubGoal generator) throws DataSourceException;

    /** @return a factory of the kind this wrapper is described by when none is given */
    protected abstract AutoMedWrapperFactory getDefaultWrapperFactory();
}
