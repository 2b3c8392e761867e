package uk.ac.ic.doc.belvirix.p2p.messages.applicationlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.p2p.messages.applicationlayer.ApplicationMessage;
import uk.ac.ic.doc.automed.p2p.util.Util;
import uk.ac.ic.doc.automed.util.Logger;

/**
 * This class represents the ADVERTISE SCHEMA message, which is sent by a local
 * peer to the directory service to advertise its schemata.  The schema
 * objects carried by the message are sent under the "Schema_Objects" key.
 * 
 */
public class SchemaAdvertMsg implements ApplicationMessage
{
    private List _sacs;
    
    /**
     * Instantiates the message with the list of schema objects to advertise.
     */
    public SchemaAdvertMsg(List sacs)
    {
        _sacs = sacs;
    }
    
    /**
     * @see uk.ac.ic.doc.automed.p2p.messages.applicationlayer.ApplicationMessage#getPerformative()
     */
    public String getPerformative()
    {
        return "advertise";
    }

    /**
     * @see uk.ac.ic.doc.automed.p2p.messages.applicationlayer.ApplicationMessage#getContext()
     */
    public String getContext()
    {
        return "schema";
    }

    /**
     * @see uk.ac.ic.doc.automed.p2p.messages.applicationlayer.ApplicationMessage#getAbstractMessage()
     */
    public AbstractMessage getAbstractMessage()
    {
        Map attrs = new HashMap();
        // The list object itself goes under "Schema_Objects", not a string form as in HelloMsg's
        // attributes.
        attrs.put("Schema_Objects", _sacs);
        
        return Util.getMessage(getPerformative(), "any", "any", getContext(), attrs);
    }

    /**
     * @see uk.ac.ic.doc.automed.p2p.messages.applicationlayer.ApplicationMessage#createFrom(uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage)
     */
    public ApplicationMessage createFrom(AbstractMessage abstractMsg)
    {
        // Only logs each attribute value and does not replace _sacs, so the returned instance
        // holds the list it was built with. Every value must be non-null because toString is
        // called on it.
        Map attrs = abstractMsg.getContent();
        for(Iterator i = attrs.keySet().iterator(); i.hasNext(); )
        {
            String key = (String) i.next();
            Logger.debug("SchemaAdvertMsg", "createFrom()", attrs.get(key).toString());
        }
        
        return this;
    }

}
