package uk.ac.evmerel.dcs.automed.qproc;

/**
 * A query processing provider (reformulator, optimiser, annotator or evaluator) named by the
 * configuration could not be found or created.
 */
public class ProviderInitialisationException extends QProcException {
	public ProviderInitialisationException(String msg) {
		super(msg);
	}

	/**
	 * Keeps the lookup or instantiation failure as the cause of this exception.
	 */
	public ProviderInitialisationException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
