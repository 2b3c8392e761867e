package uk.ac.ic.doc.belvirix.p2p.messages.applicationlayer;

import java.util.HashMap;

import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.p2p.messages.applicationlayer.ApplicationMessage;
import uk.ac.ic.doc.automed.p2p.util.Util;

/**
 * Represents the <b>SCHEMA_REG</b> message,
 * which is sent by a local
 * peer to the directory service to query for group of schemata.
 * The message carries no content.
 * 
 *
 */
public class SchemaRegMsg implements ApplicationMessage
{
    /**
     * @see uk.ac.ic.doc.automed.p2p.messages.applicationlayer.ApplicationMessage#getPerformative()
     */
    public String getPerformative()
    {
        return "ask";
    }

    /**
     * @see uk.ac.ic.doc.automed.p2p.messages.applicationlayer.ApplicationMessage#getContext()
     */
    public String getContext()
    {
        return "schema_reg";
    }

    /**
     * @see uk.ac.ic.doc.automed.p2p.messages.applicationlayer.ApplicationMessage#getAbstractMessage()
     */
    public AbstractMessage getAbstractMessage()
    {
        // The attribute map is empty; the performative and context alone identify the request.
        HashMap attrs = new HashMap();
        
        return Util.getMessage(getPerformative(), "any", "any", getContext(), attrs);
    }

    /**
     * @see uk.ac.ic.doc.automed.p2p.messages.applicationlayer.ApplicationMessage#createFrom(uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage)
     */
    public ApplicationMessage createFrom(AbstractMessage am)
    {
        // There are no fields to restore, so the content is not inspected and this same instance
        // is returned.
        am.getContent();
        
        return this;
    }

}
