package uk.ac.ic.doc.belvirix.qproc;

import java.util.HashMap;
import java.util.Map;

import uk.ac.ic.doc.automed.reps.PersistentKey;
import uk.ac.ic.doc.automed.reps.PersistentObject;

/**
 * Class defining the quality requirements(indicators) of a query.
 */
public class QualityIndicator implements PersistentObject {

    /**
     * For serialisation.
     */
    public static final String ATTRIB_QLTY_PW = "qlty_pw";
    /**
     * For serialisation.
     */
    public static final String ATTRIB_COST = "cost";
    /**
     * For serialisation.
     */
    public static final String ATTRIB_QLTY_DS = "qlty_ds";
    /**
     * For serialisation.
     */
    public static final String ATTRIB_QLTY_INFO = "qlty_info";
    /**
     * For serialisation.
     */
    public static final String ATTRIB_FRESHNESS = "freshness";
    /**
     * For serialisation.
     */
    public static final String ATTRIB_CACHE_MODE = "cache_mode";
    /**
     * For serialisation.
     */
    public static final String ATTRIB_RESULT_TTL = "result_ttl";
    /**
     * For serialisation.
     */
    public static final String ATTRIB_CACHE_RESULT_EXPIRED_OK = "cache_result_expired_ok";
    /**
     * For serialisation.
     */
    public static final String ATTRIB_PREFER_CACHE = "prefer_cache";
    /**
     * Denotes that a value for an attribute is not set
     */
    public static final float NULL_VALUE = -1;
    
    /*Values for: quality of partitioning,
                  evaluation cost,
                  answer quality
      Attributes with -1 are not set.
    */
    private float _qltyPw = NULL_VALUE;
    private float _cost = NULL_VALUE;
    private float _qltyDs = NULL_VALUE;

    private float _freshness = NULL_VALUE;
    /**
     * The int fields use -1 as their unset marker in the same way that the float fields use
     * NULL_VALUE.
     */
    private int _cacheMode = -1;
    private int _qltyInfo = -1;
    /**
     * The TTL and both flags have no unset marker. A default-constructed object holds 0 and false
     * here, not the DEF_ values.
     */
    private float _resultTTL;
    private boolean _cacheResultExpiredOK;
    private boolean _preferCache;

    //some constants used to initialise the attributes
    /**
     * Caching disabled.
     */
    public static final int CACHE_MODE_NONE = 1;
    /**
     * Always cache.
     */
    public static final int CACHE_MODE_ALWAYS = 8;
    /**
     * Adaptive caching.
     */
    public static final int CACHE_MODE_ADAPTIVE = 4;
    /**
     * Partial information quality.
     */
    public static final int INF_QLTY_PARTIAL = 9;
    /**
     * Complete information quality.
     */
    public static final int INF_QLTY_COMPLETE = 16;
    /**
     * Default value for {@link #getCacheMode()}.
     */
    public static final int DEF_CACHE_MODE = CACHE_MODE_ALWAYS;
    /**
     * Default value for freshness.
     */
    public static final float DEF_FRESHNESS = 30*60;
    /**
     * Default information quality.
     */
    public static final int  DEF_QLT_INF = INF_QLTY_PARTIAL;
    /**
     * Default value for {@link #getResultTTL()}.
     */
    public static final float DEF_RESULT_TTL = 20*60;
    /**
     * Default partition algorithm quality.
     */
    public static final float DEF_QLT_PW = -1;
    /**
     * Default cost.
     */
    public static final float DEF_COST = -1;
    /**
     * Default data source quality.
     */
    public static final float DEF_QLTDS = -1;
    

    /**
     * Empty default constructor.
     */
    public QualityIndicator() {
    }


    /**
     * The three numeric quality indicators stay unset. Freshness and TTL take their defaults,
     * which are 1800 and 1200 in the same time unit. Caching is switched between ALWAYS and NONE
     * only, and ADAPTIVE is never chosen here.
     */
    public QualityIndicator(boolean caching) {
        this(NULL_VALUE,  //qlty_pw - not set
             NULL_VALUE,  //cost - not set
             NULL_VALUE,  //qlty_ds - not set
             DEF_FRESHNESS,
             caching?
                    CACHE_MODE_ALWAYS:
                    CACHE_MODE_NONE,
             DEF_QLT_INF,
             DEF_RESULT_TTL,
             true,        //user accepts expired cached results
             false);      //cached result not preferred
    }

    public QualityIndicator(boolean caching,
            float partAlgoQuality,
            float evalCost,
            float dsQuality) {
        this(partAlgoQuality,  //qlty_pw
                evalCost,  //cost
                dsQuality,  //qlty_ds
                DEF_FRESHNESS,
                caching ?
                       CACHE_MODE_ALWAYS :
                       CACHE_MODE_NONE,
                DEF_QLT_INF,
                DEF_RESULT_TTL,
                true,        //user accepts expired cached results
                false);      //cached result not preferred
       }

    public QualityIndicator(float qltyPw, float cost, float qltyDs,
            float freshness, int cacheMode, int qltyInfo, float resultTTL,
            boolean cacheResultExpiredOK, boolean preferCacheResult) {
        super();
        _qltyPw = qltyPw;
        _cost = cost;
        _qltyDs = qltyDs;
        _freshness = freshness;
        _cacheMode = cacheMode;
        _qltyInfo = qltyInfo;
        _resultTTL = resultTTL;
        _cacheResultExpiredOK = cacheResultExpiredOK;
        _preferCache = preferCacheResult;
    }


    public float getPwQuality() {
        return _qltyPw;
    }

    public float getCost() {
        return _cost;
    }

    public float getDsQuality() {
        return _qltyDs;
    }

    public int getInfoQuality() {
        return _qltyInfo;
    }

    public float getFreshness() {
        return _freshness;
    }

    public int getCacheMode() {
        return _cacheMode;
    }
    /**
     * @return true if caching mode is enabled; false otherwise
     */
    public boolean getCacheStatus() {
        // Any cache mode other than NONE counts as enabled, including the unset value -1 that the
        // empty constructor leaves in place.
        return _cacheMode != CACHE_MODE_NONE;
    }
    /**
     * @return the time-to-live of a result
     */
    public float getResultTTL() {
        return _resultTTL;
    }
    /**
     * @param resultExpiredOK set to true if result may be expired, false otherwise
     */
    public void setCacheResultExpiredOK(boolean resultExpiredOK) {
        _cacheResultExpiredOK = resultExpiredOK;
    }

    /**
     * @return true if an expired cached result is acceptable, false otherwise
     */
    public boolean getCacheResultExpiredOK() {
        return _cacheResultExpiredOK;
    }

    /**
     * @return true if the cached result is preferred
     */
    public boolean getPreferCache() {
        return _preferCache;
    }

    public PersistentKey getKey() {
        // A fresh random ID is created on every call, so two calls on the same object return
        // different keys.
        return new PersistentKey(PersistentKey.getRandomID(), QualityIndicator.class);
    }

    public Map getPersistentAttributes() {
        Map entries = new HashMap();

        // Each value is stored as its string form so that deserialise can parse it back. Floats
        // come out as text such as "-1.0", which Float.parseFloat accepts.
        entries.put(ATTRIB_QLTY_PW,_qltyPw+"");
        entries.put(ATTRIB_COST,_cost+"");
        entries.put(ATTRIB_QLTY_DS,_qltyDs+"");
        entries.put(ATTRIB_FRESHNESS,_freshness+"");
        entries.put(ATTRIB_CACHE_MODE,_cacheMode+"");
        entries.put(ATTRIB_QLTY_INFO,_qltyInfo+"");
        entries.put(ATTRIB_RESULT_TTL,_resultTTL+"");
        entries.put(ATTRIB_CACHE_RESULT_EXPIRED_OK,_cacheResultExpiredOK+"");
        entries.put(ATTRIB_PREFER_CACHE,_preferCache+"");

        return entries;
    }

    /**
     * Creates a QualityIndicator object based on the specified hashmap.
     * @param entries a map representing a QualityIndicator object
     * @return a QualityIndicator with the above characteristics
     */
    public static QualityIndicator deserialise(Map entries) throws IllegalArgumentException
    {
        QualityIndicator quindy = null;
        String qlty_pw = (String)entries.get(ATTRIB_QLTY_PW);
        String cost = (String)entries.get(ATTRIB_COST);
        String qlty_ds = (String)entries.get(ATTRIB_QLTY_DS);
        String freshness = (String)entries.get(ATTRIB_FRESHNESS);
        String cache_mode = (String)entries.get(ATTRIB_CACHE_MODE);
        String qlty_info = (String)entries.get(ATTRIB_QLTY_INFO);
        String result_ttl = (String)entries.get(ATTRIB_RESULT_TTL);
        String cache_result_expired_ok = (String)entries.get(ATTRIB_CACHE_RESULT_EXPIRED_OK);
        String prefer_cache = (String)entries.get(ATTRIB_PREFER_CACHE);

        try
        {
            // A missing key falls back to the unset marker (NULL_VALUE or -1) or to false. Note
            // that a missing TTL becomes -1 here, whereas the empty constructor gives 0. A cache
            // mode written as a float string, such as "8.0", would fail Integer.parseInt.
            quindy = new QualityIndicator(qlty_pw!=null?Float.parseFloat(qlty_pw):NULL_VALUE,
                    cost!=null?Float.parseFloat(cost):NULL_VALUE,
                            qlty_ds!=null?Float.parseFloat(qlty_ds):NULL_VALUE,
                                    freshness!=null?Float.parseFloat(freshness):NULL_VALUE,
                                            cache_mode!=null?Integer.parseInt(cache_mode):-1,
                                                    qlty_info!=null?Integer.parseInt(qlty_info):-1,
                                                            result_ttl!=null?Float.parseFloat(result_ttl):NULL_VALUE,
                                                                    cache_result_expired_ok!=null?Boolean.valueOf(cache_result_expired_ok).booleanValue():false,
                                                                            prefer_cache!=null? Boolean.valueOf(prefer_cache).booleanValue():false);
        }
        catch(NumberFormatException ex)
        {
            // Parse errors are rethrown as IllegalArgumentException and carry only the message of
            // the original exception.
            throw new IllegalArgumentException("Could not deserialise QualityIndicator due to "+ex.getMessage());
        }

        return quindy;
    }
}
