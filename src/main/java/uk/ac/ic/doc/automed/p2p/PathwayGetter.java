package uk.ac.ic.doc.automed.p2p;

import java.io.IOException;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.p2p.communication.CommunicationException;
import uk.ac.ic.doc.automed.p2p.tree.AutoMedTreeException;
import uk.ac.ic.doc.automed.p2p.tree.ModelObjectBuilder;
import uk.ac.ic.doc.automed.p2p.tree.ObjectBuilder;
import uk.ac.ic.doc.automed.p2p.tree.Root;
import uk.ac.ic.doc.automed.reps.IllegalOperationException;
import uk.ac.ic.doc.automed.reps.Schema;

/**
 * Fetches pathways from a remote peer and rebuilds them in the local repository, linking the
 * rebuilt schemas to the existing local ones.
 */
public class PathwayGetter 
{
    private AutoMedPeer peer;
    
//-------------------------------------------------------------------------
//Constructors
//-------------------------------------------------------------------------

    /**
     * Instantiate a PathwayGetter for a given peer.
     * 
     * @param peer the local peer.
     */
    public PathwayGetter(AutoMedPeer peer)
    {
        this.peer= peer;
    }

//-------------------------------------------------------------------------
//Other methods
//-------------------------------------------------------------------------
        
    /**
     * Request pathway between from the remote peer, and recreate
     * at the local repository.
     * 
     * @param fromPeer name of remote peer
     * @param fromSchema name of source schema
     * @param toSchema name of destination schema
     * 
     * @throws IllegalOperationException precondition not met
     * @throws IOException socket IO error
     * @throws CommunicationException message was not received in correct
     *   format
     * @throws UnsuccessfulReplyException peer sent a message but did not 
     *   send back the requested pathway information
     * @throws FailedOperationException remote query was successful but
     *   pathway could not be recreated locally
     */
    public void getPathway(String fromPeer, String ownerID, String fromSchema, 
                           String toSchema) 
        throws IllegalOperationException, IOException, CommunicationException, 
               UnsuccessfulReplyException, FailedOperationException
    {
        
        // Both schemas are checked before anything is sent, so no remote request is made for a
        // missing local schema.
        if(!Schema.exists(fromSchema)) throw new IllegalOperationException("From-schema "+fromSchema+" is not present in your repository");
        if(!Schema.exists(toSchema)) throw new IllegalOperationException("To-schema "+toSchema+" is not present in your repository");
        
        try
          {
              Schema fromSchema2 = Schema.getSchema(fromSchema);
      Schema toSchema2 = Schema.getSchema(toSchema);
      PathwayDescription pathway= 
              peer.getMessageHandler()
                .requestPathway(fromPeer, ownerID ,fromSchema, toSchema);
            // Only the first tree of the reply is rebuilt.
            Root root= pathway.getRoot();
            ObjectBuilder objectBuilder= new ObjectBuilder(root);
            objectBuilder.createAutoMedObjectsFromTree();
            // The rebuilt schemas are found under the same names as the local ones.
            Schema built2 = (Schema)objectBuilder.getSchemaMap().get(fromSchema);
            Schema built3 = (Schema)objectBuilder.getSchemaMap().get(toSchema);
      
      // Ident transformations connect each rebuilt schema to the local schema of the same name.
      built2.applyIdentTransformation(fromSchema2);
      built3.applyIdentTransformation(toSchema2);
          }
          catch (AutoMedTreeException e)
          {
            throw new FailedOperationException("Unable to build the objects properly from the message description",e);
          }
          catch(AutoMedException e)
          {
            throw new FailedOperationException("AutoMedException was thrown: " + e.getMessage(), e);
          }
          
    }
    
    /**
     * Request an ident mapping to some data source for a schema.
     * 
     * @param fromPeer name of remote peer
     * @param ownerID owner of the requested pathway
     * @param fromSchema2 name of the local schema
     * 
     * @throws IllegalOperationException precondition not met
     * @throws IOException socket IO error
     * @throws CommunicationException message was not received in correct
     *   format
     * @throws UnsuccessfulReplyException peer sent a message but did not 
     *   send back the requested pathway information
     * @throws FailedOperationException remote query was successful but
     *   pathway could not be recreated locally
     */
    public void getPathToSource(String fromPeer, String ownerID, String fromSchema2) 
        throws IllegalOperationException, IOException, CommunicationException, 
               UnsuccessfulReplyException, FailedOperationException
    {
        
        // The local schema is checked before the remote request is sent.
        if(!Schema.exists(fromSchema2)) throw new IllegalOperationException("Schema "+fromSchema2+" is not present in your repository");
          
        try
          {
            Schema fromSchema = Schema.getSchema(fromSchema2);
            
            PathwayDescription pd= peer.getMessageHandler().requestPathToSource(fromPeer, ownerID ,fromSchema2);
            
            // The model tree is built before any pathway tree. The order is kept: models first,
            // then every pathway set.
            Root roots = pd.getModelTree();
            ModelObjectBuilder mob = new ModelObjectBuilder(roots);
            
            // Passes false to the model builder.
            mob.createAutoMedObjectsFromTree(false);
            
        Root[] roots2 = pd.getRoots();
        
        // Every tree yields a schema named fromSchema2, and each is identified with the same local
        // schema. For example, three pathway sets give three ident links.
        for(int i = 0; i < roots2.length; i++)
        {
          Root root = roots2[i];
          ObjectBuilder b = new ObjectBuilder(root);
          b.createAutoMedObjectsFromTree();
          Schema sch = (Schema)b.getSchemaMap().get(fromSchema2);
          sch.applyIdentTransformation(fromSchema);
        }

          }
          catch (AutoMedTreeException e)
          {
            throw new FailedOperationException("Unable to build the objects properly from the message description",e);
          }
          catch(AutoMedException e)
          {
            throw new FailedOperationException("AutoMedException was thrown: " + e.getMessage(), e);
          }
    }

}
