package uk.ac.ic.doc.belvirix.p2p.messages.applicationlayer;

import java.util.HashMap;
import java.util.Map;

import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.MalformedMessageException;
import uk.ac.ic.doc.automed.p2p.messages.applicationlayer.ApplicationMessage;
import uk.ac.ic.doc.automed.p2p.util.Util;
import uk.ac.ic.doc.automed.util.Logger;

/**
 * Represents <b>HELLO <i>domain</i> <i>name</i> <i>address</i> <i>globalAddress</i> <i>port</i>
 *  optAuth</b> message,
 * which is sent by a local peer to the directory service.  THe local peer 
 * sends <i>name</i>, <i>address</i>, and <i>port</i> (on which it is listening
 * for requests; <i>port</i> may be omitted by the peer because it may not be
 * a server) to the directory service so as to allow other peers to contact this
 * peer. <p>
 * If the d.s.p. on the same domain requires peers to
 * provide authentication credentials in the hello msg, these should be specified
 * in <i>optAuth</i> part of the message in the format: <b><i>user</i> <i>pwd</i> <i>encType</i></b> .
 * The latter takes the form: <i>user</i> is free text representing the user name,
 * <i>pwd</i> is the password encrypted according to the <i>encType</i> scheme.
 * 
 * <b>globalAddress<b> represents peer's IP address as seen from a global network.  
 * 
 *
 */
public class HelloMsg implements ApplicationMessage
{
    protected String domain;
    protected String name;
    protected String address;
    /**
     * -1 means no port; getAbstractMessage sends any value of zero or below as the string "null".
     */
    protected int port = -1;
    protected AuthenticationTuple authentication;
    protected String yourAddress;
    
    public HelloMsg(String domain, String name, String address,
            int port, AuthenticationTuple authentication)
    {
        this.domain = domain;
        this.name = name;
        this.address = address;
        this.port = port;
        this.authentication = authentication;
    }
    
    public HelloMsg(String domain, String name, String address)
    {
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
        return "hello";
    }

    /**
     * @see uk.ac.ic.doc.automed.p2p.messages.applicationlayer.ApplicationMessage#getAbstractMessage()
     */
    public AbstractMessage getAbstractMessage()
    {
        // Concatenating with "" turns a null field into the text "null" instead of putting a null
        // value in the map.
        Map attrs = new HashMap();
        attrs.put("domain", domain + "");
        attrs.put("name", name + "");
        attrs.put("address", address + "");
        attrs.put("your_address", yourAddress + "");
        // Port 8080 is sent as "8080"; port 0 or -1 is sent as "null".
        attrs.put("port", port > 0 ? port + "" : "null");
        // Added after the base attributes; the tuple's keys ("user_name", "pwd", "encryption") do
        // not overlap them, so nothing is overwritten.
        if(authentication != null)  attrs.putAll(authentication.getPersistentAttributes());
        
        return Util.getMessage(getPerformative(), "any", "any", getContext(), attrs);
    }
    
    /**
     * @see uk.ac.ic.doc.automed.p2p.messages.applicationlayer.ApplicationMessage#createFrom(uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage)
     */
    public ApplicationMessage createFrom(AbstractMessage abstrMsg)
    {
        // Fills in this instance and returns it, so a reused instance keeps any field the incoming
        // message does not set.
        Map attrs = abstrMsg.getContent();
    
        try
        {
            domain = Util.getNotNullString(attrs, "domain");
            name = Util.getNotNullString(attrs, "name");
            address = Util.getNotNullString(attrs, "address");
            yourAddress = Util.getNotNullString(attrs, "your_address");
            // Port keeps its current value when the attribute is absent; a non-numeric value goes
            // to the NumberFormatException handler.
            String portStr = Util.getOptionalString(attrs, "port");
            if(portStr != null)
                port = Integer.parseInt(portStr);
            
            String user = Util.getOptionalString(attrs, "user_name");
            String pwd = Util.getOptionalString(attrs, "pwd");
            String encType = Util.getOptionalString(attrs, "encryption");
            // Credentials are taken only when all three parts are present; a partial set leaves
            // authentication as it was.
            if(user != null && pwd != null && encType != null)
                authentication = new AuthenticationTuple(user, pwd, encType);
            
            return this;
        }
        catch(MalformedMessageException uhe) { Logger.error("Failed to deserialise Hello message due to " + uhe.getMessage(), uhe); }
        catch(NumberFormatException ne) { Logger.error("Failed to deserialise port value from Hello message due to " + ne.getMessage(), ne); }
        
        // Reached on either failure; fields assigned before the failure keep their new values.
        return null;
    }

    /**
     * @param name The name to set.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @param address The address to set.
     */
    public void setAddress(String address)
    {
        this.address = address;
    }

    /**
     * @param port The port to set.
     */
    public void setPort(int port)
    {
        this.port = port;
    }
    
    public String getDomain()
    {
        return domain;
    }

    /**
     * @return Returns the name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return Returns the address.
     */
    public String getAddress()
    {
        return address;
    }

    /**
     * @return Returns the port.
     */
    public int getPort()
    {
        return port;
    }

    /**
     * @return Returns the authentication tuple
     */
    public AuthenticationTuple getAuthentication()
    {
        return authentication;
    }
    
    /**
     * @return Returns the user name
     */
    public String getUserName()
    {
        // These three accessors return null when the message carried no credentials.
        return authentication != null ? authentication.getUserName() : null;
    }
    
    /**
     * @return Returns the password
     */    
    public String getPassword()
    {
        return authentication != null ? authentication.getPassword() : null;    
    }
    
    /**
     * @return Returns the encryption
     */
    public String getEncryption()
    {
        return authentication != null ? authentication.getEncryption() : null;
    }
    
    /**
     * Sets the address through which the directory service peer can see the
     * local peer.
     */
    public void setYourAddress(String globalAddress)
    {
        this.yourAddress = globalAddress;
    }
    
    /**
     * Gets the address through which the local peer can be accesse globally
     */
    public String getYourAddress()
    {
        return yourAddress;
    }
}
