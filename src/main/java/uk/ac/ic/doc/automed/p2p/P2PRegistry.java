/*
 * Runs a single registry that maps peer names to port numbers and answers peers over a
 * communication server chosen by protocol. Creating the one instance loads the peer configuration,
 * builds a server for the configured protocol on the registry port, and hands it to a TimedThread
 * with this object as the request listener. Each request arrives as bytes in handleRequest, is
 * parsed into an AbstractMessage and routed by performative and context to a lookup, register or
 * unregister step. Those steps write their replies through the ResponseHandler rather than through
 * the return value.
 */
package uk.ac.ic.doc.automed.p2p;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.p2p.communication.AbstractRequestListener;
import uk.ac.ic.doc.automed.p2p.communication.AbstractServer;
import uk.ac.ic.doc.automed.p2p.communication.CommunicationException;
import uk.ac.ic.doc.automed.p2p.communication.ResponseHandler;
import uk.ac.ic.doc.automed.p2p.communication.ServerFactory;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.MalformedMessageException;
import uk.ac.ic.doc.automed.p2p.util.Util;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.thread.TimedThread;

public class P2PRegistry extends AbstractRequestListener
{
//-------------------------------------------------------------------------
//Constants
//-------------------------------------------------------------------------

    private static final int TIMEOUT= 0;

//-------------------------------------------------------------------------
//Instance variables
//-------------------------------------------------------------------------
    
    private Map peers;
    
    /**
     * Built in the constructor; getReadyState reads it, and the TimedThread created alongside it
     * is not kept.
     */
    private AbstractServer server;
    
//-------------------------------------------------------------------------
//Static variables
//-------------------------------------------------------------------------    

    private static P2PRegistry registryInstance;

//-------------------------------------------------------------------------
//Static methods
//-------------------------------------------------------------------------
    
    static public P2PRegistry getRegistryInstance() throws CommunicationException, AutoMedException
    {
        // The instance is built lazily on the first call and reused after that; if the constructor
        // throws, the field stays null, so the next call tries again.
        if (registryInstance == null)
        {
                if (Debugger.atSectionDebugLevel(50, 1))
            {
                Logger.debug("P2PRegistry", "newRegistryInstance()",
                             "Starting a new registry instance...");
            }
            registryInstance= new P2PRegistry();
        }
        return registryInstance;
    }

    /**
     * Command-line arguments set the debug levels before the singleton is built, so debug output
     * from construction follows them; an AutoMedException is logged rather than rethrown.
     */
    public static void main(String[] args)
    {
        try
        {
            Debugger.setSectionDebugLevel(args);
            getRegistryInstance();
        }
        catch (AutoMedException e)
        {
            Logger.error(e);
        }
    }
    
//-------------------------------------------------------------------------
//Constructor
//-------------------------------------------------------------------------
    
    // private due to Singleton pattern
    private P2PRegistry() throws AutoMedException
    {
        // Hardcoded config
        AppToolKit.getConfig("p2p_peer.cfg");
        // These settings come from AppToolKit after the getConfig call with the fixed file name,
        // and the protocol name selects both the server properties and the server implementation.
        String commProtocol= AppToolKit.getCommProtocol();
        Properties commProperties= AppToolKit.getCommProperties(commProtocol);
        server= ServerFactory.getServerInstance(this, AppToolKit
                        .getRegistryPort(), commProtocol, commProperties);
        // The server runs under a TimedThread named after the protocol and given TIMEOUT, which is
        // 0; the thread object itself is not stored.
        new TimedThread(commProtocol+"Server ", P2PRegistry.TIMEOUT, server, true);
        // peers is the name/port map
        peers= new HashMap();
    }

//-------------------------------------------------------------------------
//Other methods
//-------------------------------------------------------------------------  

    public void close() {
        
    }
    
    /**
     * The answer comes straight from the server, so it reflects the communication layer rather
     * than the peer map.
     */
    public boolean getReadyState(){
        boolean readyState= this.server.getReadyState();
        if (Debugger.atSectionDebugLevel(50, 1))
        {
            Logger.debug("P2PRegistry", "getReadyState()","Registry is..."+(readyState?"ready":"not ready"));
        }
 
        return readyState;
    }

    private Collection getNames()
    {
        // Returns a copy of the keys, so changing the returned list does not alter the registry.
        return new ArrayList(peers.keySet());
    }

    private void addPeer(String name, int port)
    {
        // A duplicate name replaces the earlier port, so the latest registration for a name wins.
        peers.put(name, new Integer(port));
        Logger.debug("Added peer " + name + " at port " + port);
    }

    private int getPeerCount()
    {
        return peers.size();
    }

    /**
     * Returns -1 for an unknown name. outputPeerPort treats any value not above zero as a failure,
     * so a peer registered with port 0 is reported the same way as an unknown peer.
     */
    public int getPeerPort(String name)
    {
        int port= -1;
        Integer integer= (Integer)peers.get(name);
        if (integer!=null)
        {
            port= integer.intValue();
        }
        Logger.debug("Request for port of " + name + " returned " + port);
        return port;
    }

    
    public void removePeer(String name)
    {
        // Removing a name that was never registered leaves the map unchanged but still logs the
        // removal.
        peers.remove(name);
        Logger.debug("Removed peer " + name);
    }

//-------------------------------------------------------------------------
//Implmented abstract methods
//-------------------------------------------------------------------------
    
    public int getTimeOut()
    {
        return TIMEOUT;
    }

    /**
     * Parses the bytes, then dispatches on the pair of performative and context: "ask"/"port"
     * looks up a port, "advertise"/"peer" registers a peer and "advertise"/"unregister_peer"
     * removes one. For example, "advertise" with context "peer" reaches registerPeer. Bytes that
     * do not parse become a CommunicationException, and the method always returns null.
     */
    public byte[] handleRequest(byte[] message, ResponseHandler requestor)
            throws CommunicationException
    {
        boolean processed= true;
        AbstractMessage absTran= null;
        try
        {
            absTran= Util.getMessageFromBytes(message);
                        if (Debugger.atSectionDebugLevel(50, 8))
            {
                Logger.debug(this.getClass(), "handleRequest()", "Received message:\n" + absTran);
            }
        }

        catch (MalformedMessageException e)
        {
            throw new CommunicationException("Bytes received do not form a valid message", e);
        }
        // A null parse result is handled like an unknown request and gets an error reply, with
        // null passed in place of the original message.
        if (absTran!=null)
        {
            String perf= absTran.getPerformative();
            String context= absTran.getContext();
            if (perf.equals("ask"))
            {
                if (context.equals("port"))
                {
                    outputPeerPort(absTran, requestor);
                }
                else
                {
                    processed= false;
                }
            }
            else if (perf.equals("advertise"))
            {
                if (context.equals("peer"))
                {
                    registerPeer(absTran, requestor);
                }
                else if (context.equals("unregister_peer"))
                {
                    unRegisterPeer(absTran, requestor);
                }
                else
                {
                    processed= false;
                }
            }
            else
            {
                processed= false;
            }
        }
        else
        {
            processed= false;
        }
        // A single error reply covers every unrecognised performative or context, so no branch
        // sends its own.
        if (!processed)
        {
            Util.outputErrorMessage(absTran, requestor);
        }
        return null;
    }

    /**
     * Builds a "tell" reply from "registry" back to the original sender, reusing the request id
     * and context, with content holding only the port. A lookup result of zero or less sends a
     * fail message instead, and a name that cannot be read sends an error message.
     */
    private void outputPeerPort(AbstractMessage absTran, ResponseHandler requestor)
            throws CommunicationException
    {
        try
        {
            Map content= absTran.getContent();
            String name= Util.getNotNullString(content,"name");
            int port= getPeerPort(name);
            if (port>0)
            {
                Map responseContent= new HashMap(); 
                responseContent.put("port", new Integer(port));
                AbstractMessage response= new AbstractMessage("tell", absTran.getRequestId(),
                                "registry", absTran.getSender(), absTran.getContext(), responseContent);

                                if (Debugger.atSectionDebugLevel(50, 8))
                {
                    Logger.debug("P2PRegistry", "outputPeerPort()", 
                                    "Sending response:\n" + new String(Util.getMessageBytes(response)));
                }
                requestor.serialiseOutput(response);
            }
            else
            {
                Util.outputFailMessage(absTran, requestor);
            }
        }
        catch (MalformedMessageException e)
        {
            Util.outputErrorMessage(absTran, requestor);
        }
    }

    /**
     * Both fields arrive as strings, and the port text is parsed to an int before it is stored.
     * Success is confirmed by request id only.
     */
    private void registerPeer(AbstractMessage absTran, ResponseHandler responseHandler)
            throws CommunicationException
    {
        try
        {
            Map content= absTran.getContent();
            String name= Util.getNotNullString(content,"name");
            String portStr= Util.getNotNullString(content,"port");
            int port= Integer.parseInt(portStr);
            addPeer(name, port);
            Util.outputConfirm(absTran.getRequestId(), responseHandler);
        }
        catch (MalformedMessageException e)
        {
            Util.outputErrorMessage(absTran, responseHandler);
        }
    }

    /**
     * Confirms even when the name was not registered. If the name cannot be read, the error is
     * only logged and no reply is sent, unlike the other two handlers.
     */
    private void unRegisterPeer(AbstractMessage absTran, ResponseHandler responseHandler)
            throws CommunicationException
    {
        try
        {
            Map content= absTran.getContent();
            String name= Util.getNotNullString(content,"name");
            removePeer(name);
            if (Debugger.atSectionDebugLevel(50, 1))
            {
                Logger.debug(this.getClass(), "unRegisterPeer()", "Peer "+name+ " was unregistered from repository");
            }
            Util.outputConfirm(absTran.getRequestId(), responseHandler);
        }
        catch (MalformedMessageException e)
        {
            Logger.error("Error in un-registering peer", e);
        }
    }
}
