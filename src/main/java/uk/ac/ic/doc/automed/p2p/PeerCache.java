/*
 * Keeps a local copy of registry answers for one peer: the schemas this peer implements, all
 * public schemas, and for each schema description the set of peers implementing it. Each refresh
 * asks the peer's MessageHandler, replaces the cached data and then calls every CacheListener in
 * list order. initialiseCache fills the own and public sets, while a per-schema peer set is
 * fetched only on the first lookup for that schema.
 */
package uk.ac.ic.doc.automed.p2p;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.p2p.directory.SchemaDescription;
import uk.ac.ic.doc.automed.util.cache.CacheListener;

public class PeerCache
{

    // A cache for peer and registry information
    public Set mySchemas = new HashSet();
    
    
    public HashSet publicSchemas = new HashSet();
    /**
     * Maps a SchemaDescription to the HashSet of peers implementing that schema, filled one schema
     * at a time.
     */
    public Map otherPeers = new HashMap();
    
    
    MessageHandler myHandler;
    String name;
    
    /**
     * Each entry is cast to CacheListener when notified.
     */
    List cacheListeners = new ArrayList();
    
    public PeerCache(AutoMedPeer peer)
    {
        myHandler= peer.getMessageHandler();
        name = peer.getName();
    }
    
    /**
     * Each refresh notifies the listeners, so a successful initialisation fires them twice, and
     * per-schema peer sets stay empty until requested.
     */
    public void initialiseCache() throws UnsuccessfulReplyException, IOException, AutoMedException
    {
        refreshMySchemas();
        refreshPublicSchemas();
    }
    
    /**
     * Duplicate peers in the registry reply collapse in the set, and any earlier entry for the
     * same description is overwritten.
     */
    public HashSet refreshPeersOf(SchemaDescription sch) throws UnsuccessfulReplyException, IOException, AutoMedException
    {        
        List peerList = myHandler.getPeersImplementing(sch.name);
        HashSet peers = new HashSet(peerList);
        otherPeers.put(sch,peers);
        
        notifyListeners();
        return peers;
    }
    
    public HashSet refreshPublicSchemas() throws UnsuccessfulReplyException, IOException, AutoMedException
    {
        List schemaList = myHandler.getAllPublicSchemas();
        setPublicSchemas(schemaList);
        return publicSchemas;
    }
    
    /**
     * Assigns a new set instead of clearing the old one, so a set obtained earlier from
     * getMySchemas keeps its previous contents.
     */
    public void refreshMySchemas() throws UnsuccessfulReplyException, IOException, AutoMedException
    {
        List mySchemaList = myHandler.getSchemasImplementedBy(name);
        mySchemas = new HashSet();
        mySchemas.addAll(mySchemaList);
        
        notifyListeners();
    }

    /**
     * A cache miss queries the registry, and any failure there is rethrown as an
     * InconsistentException. The cached set itself is returned, not a copy.
     */
    public HashSet getPeerDescriptions(SchemaDescription sch)
    {
        HashSet peer = (HashSet)otherPeers.get(sch);
        
        if(peer == null)
        {
            try
            {
                peer = refreshPeersOf(sch);
            }
            catch(Exception e)
            {
                throw new InconsistentException("Could not update from registry", e);
            }
        }
        
        return peer;
    }

    public boolean isSchemaInfoCached(String sch)
    {
        // The key carries only the name, so whether it finds an entry depends on how
        // SchemaDescription defines equality.
        SchemaDescription schDesc = new SchemaDescription(sch,null,null);
        return otherPeers.get(schDesc)==null?false:true;
    }

    public Set getPublicSchemas()
    {
        return publicSchemas;
    }

    public void setPublicSchemas(List schemaList)
    {
        // The old set is cleared before it is replaced, so a set obtained earlier from
        // getPublicSchemas becomes empty rather than keeping stale entries.
        publicSchemas.clear();
        publicSchemas = new HashSet();
        publicSchemas.addAll(schemaList);
        notifyListeners();        
    }

    public Set getMySchemas()
    {
        return mySchemas;
    }

    private void notifyListeners()
    {
        // Listeners run synchronously in list order, so a slow listener delays the refresh that
        // triggered it.
        for(int i=0; i<cacheListeners.size(); i++)
        {
            CacheListener cl = (CacheListener)cacheListeners.get(i);
            cl.cacheRefreshed();
        }
    }

    public String toString()
    {
        String s = "";
        s+="MY SCHEMAS \n";
        s+=mySchemas+"\n";
        s+="PUBLIC SCHEMAS \n";
        s+=publicSchemas+ "\n" ;
        s+="OTHER PEERS \n";
        s+=otherPeers+ "\n" ;
        return s;
    }
}
