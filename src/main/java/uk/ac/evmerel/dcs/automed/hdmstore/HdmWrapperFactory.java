/*
 * Builds the HDM wrapper for a named schema and answers the factory's model and schema lookups.
 * build creates a connected HdmWrapper with a null password, so the wrapper reads the password
 * from the schema's access method. The wrapper is kept in a field, and createAutoMedSchema returns
 * that wrapper's schema, so build must run first.
 */
package uk.ac.evmerel.dcs.automed.hdmstore;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.AccessMethod;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapperFactory;
import uk.ac.ic.doc.automed.wrappers.DataSourceException;

public class HdmWrapperFactory extends AutoMedWrapperFactory {
	HdmWrapper wrapper;
    private static final String hdmModel="hdm";
    
	
    /**
     * Build a HdmWrapper from a schemaname
     */
    public HdmWrapper build(String name) throws IntegrityException,DataSourceException {
    	Schema s;
    	AccessMethod[] ams;
    	try {
	    	s = Schema.getSchema(name);
	    	ams = s.getAccessMethods();
	    	// Any failure in this block, this count check included, is caught below and rethrown
	    	// as the could-not-find-schema DataSourceException, so zero or several access methods
	    	// also report that message.
	    	if (ams.length!=1) 
	    		throw new DataSourceException("HDM schemas must have only one access method");
    	}
    	catch(Exception e) {throw new DataSourceException("HdmWrapper Factory could not find schema "+name);}
    	
        wrapper = new HdmWrapper(ams[0],null);
        
        return wrapper;

    }

    public Model getModel() {
        // Returns null, after printing the stack trace, when no model named hdm exists;
        // getAutoMedModel does the same lookup through the constant.
        try {
            return Model.getModel("hdm");
        } catch (NotFoundException e) {
         	e.printStackTrace();
        }
        return null;
    }
	
    public Model getAutoMedModel() {
        Model hdm = null;
        
        try {
            hdm = Model.getModel(hdmModel);
        } catch (NotFoundException e) {
         	e.printStackTrace();
        }
        
        return hdm;
    }
    
	public final String[] getFeatureNames() {
		return empty;
	}
	
	protected void createTypeHierarchy() throws AutoMedException {	
		
	}
	
	protected void populateSchema(AutoMedWrapper wrapper)
			throws DataSourceException {
	}

	protected AutoMedWrapper newAutoMedWrapper() {
		return new HdmWrapper();
	}

	public Schema createAutoMedSchema(AutoMedWrapper wrapper, String schemaName)
			throws IntegrityException, NotFoundException {
		
		// Both arguments are ignored; this throws NullPointerException unless build has already
		// set the wrapper field.
		return this.wrapper.getSchema();
	}
	
}
