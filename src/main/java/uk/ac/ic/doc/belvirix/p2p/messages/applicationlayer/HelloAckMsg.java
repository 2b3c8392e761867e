/*
 * Acknowledges a hello by reusing its fields and serialisation, differing only in the context it
 * reports, so both messages share one attribute layout.
 */
package uk.ac.ic.doc.belvirix.p2p.messages.applicationlayer;

/**
 * Acknowledgement to Hello message sent by d.s.p. 
 * 
 */
public class HelloAckMsg extends HelloMsg
{
    public HelloAckMsg(String domain, String name, String address, int port, 
            AuthenticationTuple authentication)
    {
        super(domain, name, address, port, authentication);
    }
    
    public HelloAckMsg(String domain, String name, String address)
    {
        // With no port and no authentication, serialisation writes the port as "null" and adds no
        // credential attributes.
        this(domain, name, address, -1, null);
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
        return "hello_ack";
    }

}
