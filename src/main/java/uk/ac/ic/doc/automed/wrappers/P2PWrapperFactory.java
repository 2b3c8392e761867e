/*
 * Builds P2P wrappers whose schema is fetched from a remote peer instead of being read from a
 * local source. newAutoMedWrapper makes a bare P2PWrapper. populateSchema replaces that wrapper's
 * schema with the one a SchemaGetter fetches through the current AutoMedPeer. createAutoMedSchema
 * then hands back that same schema object as the AutoMed schema. No model or type hierarchy is
 * built.
 */
package uk.ac.ic.doc.automed.wrappers;

import java.io.IOException;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.p2p.AutoMedPeer;
import uk.ac.ic.doc.automed.p2p.FailedOperationException;
import uk.ac.ic.doc.automed.p2p.SchemaGetter;
import uk.ac.ic.doc.automed.p2p.UnsuccessfulReplyException;
import uk.ac.ic.doc.automed.reps.IllegalOperationException;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;

public class P2PWrapperFactory extends AutoMedWrapperFactory {

    protected void createTypeHierarchy() throws AutoMedException {
    }
    
    public String[] getFeatureNames() {  
        return empty;
    }
    
    /**
     * Returns null, so getAutoMedModel also returns null and callers get no model from this
     * factory.
     */
    public Model getModel() {
        return null;
    }
    
    public Model getAutoMedModel() {
        return getModel();
    }
    
    /** Populates the wrapper's schema by fetching it from the peer
     */
    protected void populateSchema(AutoMedWrapper w) throws DataSourceException {
        AutoMedPeer peer = AutoMedPeer.getAutoMedPeer();
        
        try {
            SchemaGetter sg = new SchemaGetter(peer);
            // The wrapper's current schema is passed as the request, and the field is overwritten
            // with whatever schema the peer returns.
            w.s = sg.getSchema(w.s);
        } catch (UnsuccessfulReplyException urex) {
            throw new DataSourceException("Problem getting response from peer", urex);
        } catch (FailedOperationException fex) {
            throw new DataSourceException("Problem getting response from peer", fex);
        } catch (IllegalOperationException iex) {
            throw new DataSourceException("Problem getting response from peer", iex);
        } catch (IOException ioex) {
            throw new DataSourceException("Problem getting response from peer", ioex);
        } catch ( AutoMedException amex ) {
            throw new DataSourceException("Problem getting response from peer", amex);
        }
    }
 
    /**
     * A null name is accepted. A non-null name that differs from the wrapper's schema name raises
     * IntegrityException, so asking for "uni_s1" when w.s is named "uni_s2" fails. Otherwise w.s
     * itself is returned.
     */
    public Schema createAutoMedSchema(AutoMedWrapper w, String name) throws IntegrityException,
                                                                            NotFoundException {
        // Note: the AutoMed Schema and the Source Schema MUST be the same for the P2P
        // Wrapper to work.
        if ( (name != null) && !name.equals(w.s.getName()) ) {
            throw new IntegrityException("For P2P Wrappers, the AutoMed and Source schemas" +
                " must be the same (with the same name)", "Schema", 0, -1);
        }
        
        return w.s;
    }
 
    protected AutoMedWrapper newAutoMedWrapper()  {
        return new P2PWrapper();
    }
    
}
