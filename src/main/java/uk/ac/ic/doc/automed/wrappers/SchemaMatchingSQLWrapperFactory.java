package uk.ac.ic.doc.automed.wrappers;

import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.IntegrityException;

public class SchemaMatchingSQLWrapperFactory extends SQLWrapperFactory {

	public SchemaMatchingSQLWrapperFactory(){
		super();
		// IntegrityException from setFeatures is only printed, so the factory is still built even
		// if a feature cannot be set.
		try {
			setFeatures(2);
			setFeatures(4);
			setFeatures(16);
		} catch (IntegrityException e) {
			System.err.println("This can't happen cause this is the first instance of this Factory");
			e.printStackTrace();
		}
	}
	
	/**
	 * @see AutoMedWrapperFactory#newAutoMedWrapper()
	 */
	protected AutoMedWrapper newAutoMedWrapper(){
		// Any request to create a wrapper from this factory fails, so it can only be used as a
		// holder of feature settings.
		throw new InconsistentException("This is not a real wrapper factory!");
	}
}
