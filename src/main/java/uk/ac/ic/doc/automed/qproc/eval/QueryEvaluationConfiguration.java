package uk.ac.ic.doc.automed.qproc.eval;

import uk.ac.evmerel.dcs.automed.qproc.QueryProcessorConfiguration;
import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.qproc.cache.CachePolicy;
import uk.ac.ic.doc.automed.qproc.cache.DefaultCachePolicy;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.belvirix.qproc.QualityIndicator;

/**
 * Provides configuration settings for the evaluation step. These include the cache policy
 * and the quality indicator. 
 * 
 *
 */
public class QueryEvaluationConfiguration extends QueryProcessorConfiguration {
	
	/** Cache policy for determining when to use cache */
	private CachePolicy _cpol;
	
	/**
	 * Class name of the cache policy to load; can be overridden by the "policycls" system property.
	 */
	private String policyCls = DefaultCachePolicy.class.getName();
	
	/** Quality of data indicator. */
	private QualityIndicator _qi;
	
	/**
	 * Initialises the configuration with a quality indicator based on the current cache
	 * status that accepts expired cache results.
	 */
	public QueryEvaluationConfiguration() {
		super();
		// Set defaults
		QualityIndicator qi = new QualityIndicator(getCacheStatus());
		qi.setCacheResultExpiredOK(true);
		initialiseVars(qi);
	}

	public QueryEvaluationConfiguration(QualityIndicator qi) {
		super();
		initialiseVars(qi);
	}

	/**
	 * The cache status is copied from the indicator, so the indicator's setting replaces the
	 * superclass default.
	 */
	private void initialiseVars(QualityIndicator qi) {
		// Take the cache status from the quality indicator
		setCacheStatus(qi.getCacheStatus());
		setQualityIndicator(qi);
		
		// Initialise policy class to be used.
		String s = System.getProperty("policycls");
		if ( s != null )
			policyCls = s;

		Logger.debug("QueryEvaluationConfiguration", "initialiseVars()", 
				"Loading policy class: " + policyCls, 20, 5);
		
		// A load failure is only logged. In that case getCachePolicy returns null until
		// setCachePolicy is called.
		try {
			loadPolicyClass();
		} catch (AutoMedException e) {
			Logger.error(e);
		}
	}
	
	private void loadPolicyClass() throws AutoMedException {
		try {
			// The class needs an accessible no-argument constructor and must be a CachePolicy.
			// Lookup and construction failures are wrapped in AutoMedException.
			_cpol = (CachePolicy)Class.forName(policyCls)
			.newInstance();
		} catch (ClassNotFoundException e) {
			throw new AutoMedException("Policy class not found: " + e.getMessage());
		} catch (InstantiationException e) {
			throw new AutoMedException("Failed to create a new instance of class " 
					+ policyCls, e);
		} catch (IllegalAccessException e) {
			throw new AutoMedException("Failed to create a new instance of class " 
					+ policyCls, e);
		}			
	}
	
	/**
	 * Gets the cache policy for the query processor to use.
	 * @return the cache policy.
	 */
	public CachePolicy getCachePolicy() {
		return _cpol;
	}
	
	/**
	 * Sets the cache policy for the evaluator to use.
	 * @param pol the cache policy.
	 */
	public void setCachePolicy(CachePolicy pol) {
		_cpol = pol;
	}

}
