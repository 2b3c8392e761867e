package uk.ac.ic.doc.belvirix.p2p.protocol;

import java.net.InetAddress;
import java.net.UnknownHostException;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.p2p.AutoMedMessagingHelper;
import uk.ac.ic.doc.automed.p2p.AutoMedPeer;
import uk.ac.ic.doc.automed.p2p.Constants;
import uk.ac.ic.doc.automed.p2p.communication.AbstractRequestListener;
import uk.ac.ic.doc.automed.p2p.communication.CommunicationException;
import uk.ac.ic.doc.automed.p2p.communication.RequestListener;
import uk.ac.ic.doc.automed.p2p.communication.ResponseHandler;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.AbstractMessage;
import uk.ac.ic.doc.automed.p2p.messages.abstractlayer.MalformedMessageException;
import uk.ac.ic.doc.automed.p2p.util.Util;
import uk.ac.ic.doc.automed.util.DateUtil;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.belvirix.p2p.DirectoryServicePeer;
import uk.ac.ic.doc.belvirix.p2p.Peer;
import uk.ac.ic.doc.belvirix.p2p.messages.applicationlayer.HelloAckMsg;
import uk.ac.ic.doc.belvirix.p2p.messages.applicationlayer.HelloMsg;

/**
 * This class is the Hello/Ack Exchange Protocol (HEP). It regulates how
 * peers execute a PEER HELLO exchange.   This protocol specifies that a peer
 * wishing to join a schema exchange group needs to send a PEER HELLO message to
 * the directory service peer on the same network.   The latter replies with a 
 * HELLO ACK message to the peer concerned, or with a fail message if the
 * peer cannot join the group.
 * 
 *
 */
public class HEP
{
    private AutoMedPeer _mainPeer;
    private DirectoryServicePeer _dsp;
    private AutoMedMessagingHelper _msgHelper;
    private HelloMsg _helloMsg;
    private HelloAckMsg _helloAckMsg;
    private static HEP _instance;
    private int _channelMode;
    
    /**
     * Returns the instance of the Hello/Ack Exchange Protocol of the given
     * peer (a new one when another peer of this process asks), which allows
     * the statements of this protocol to be executed
     * @return The HEP object of the peer
     */
    public static HEP getInstance(AutoMedPeer mainPeer, int channelMode)
    {
        // One instance is kept per process. A call with a different peer replaces it, while a call
        // with the same peer returns the old instance and ignores the channelMode passed.
        if(_instance == null || _instance._mainPeer != mainPeer)
            _instance = new HEP(mainPeer, channelMode);
        
        return _instance;
    }
    
    private HEP(AutoMedPeer mainPeer, int channelMode)
    {
        _mainPeer = mainPeer;
        _msgHelper = _mainPeer.getMessagingHelper();
        _helloMsg = new HelloMsg(_mainPeer.getPeerConfig().getDomain(), 
                _mainPeer.getName(), _mainPeer.getPeerAddress(),
                _mainPeer.getDaemonPort(), null);
        String globalAddress = null;
        try
		{
			// If the server address cannot be resolved, the error is only logged and globalAddress
			// stays null. The concatenation below then puts the text "null" into the hello
			// message.
			globalAddress = InetAddress.getByName(_mainPeer.getPeerConfig().getServerAddress()).getHostAddress();
		} catch (AutoMedException e)
		{
			Logger.error(e);
		} catch (UnknownHostException e)
		{
			Logger.error(e);
		}
        _helloMsg.setYourAddress(globalAddress + "");
        //User authentication cannot be known by default
        
        _helloAckMsg = new HelloAckMsg(_mainPeer.getPeerConfig().getDomain(), null, null);
        _channelMode = channelMode;
    }


    /**
     * Invoked when the peer must initiate the PEERHELLO exchange.
     * The peer contacts the directory service peer in an attempt to be
     * allowed to proceed with the PEERHELLO exchange.  The directory service peer's
     * details are assumed to be provided inside the local peer's configuration
     * database.  The peer then waits for the d.s.p's decision 
     * whether or not it can join the schema exchange group.  The method sends
     * the PEERHELLO message.
     * 
     * @throws AutoMedException if a network communication error happens 
     */
    public void initPeerHello(Peer mainPeer) throws CommunicationException, AutoMedException
    {
        // The instance now holds this peer. getInstance compares later callers against it, and the
        // response handler updates it.
        _mainPeer = mainPeer;
        // helloing state
        _mainPeer.setPeerState(5);
        //PEERHELLO can be transmitted through multicast connections (mode 2) or unicast (mode 1)
        if(_channelMode == 2)
        {
            // In multicast mode the configured server address and port are not used; the group
            // address and port are fixed here.
            _msgHelper.doRequest("hello", "dedicated", _helloMsg.getAbstractMessage(),
                    "udp", "226.4.5.6",
                    56956, getPeerHandlerObject(), 
                    _mainPeer.getPeerConfig().getHelloTime(), true, true, true);
        }
        else if(_channelMode == 1)
        {
            _msgHelper.doRequest("hello", "dedicated", _helloMsg.getAbstractMessage(),
                    _mainPeer.getPeerConfig().getCommProtocol(), _mainPeer.getPeerConfig().getServerAddress(),
                    _mainPeer.getPeerConfig().getServerPort(), getPeerHandlerObject(), 
                    _mainPeer.getPeerConfig().getHelloTime(), true, true, true);
        }
    }
    
    private AbstractRequestListener getPeerHandlerObject()
    {
        return new AbstractRequestListener(){
            /**
             * Handles the response received back from the d.s.p.
             */
            @Override
			public byte[] handleRequest(byte[] reqOrResp, ResponseHandler rh)
			        throws CommunicationException
			{   
			    try
			    {
			        AbstractMessage am = Util.getMessageFromBytes(reqOrResp);
			        
			        //if acknowledgement is received, adopt the addresses given in
			        //the response
			        if(am.getPerformative().equals(_helloAckMsg.getPerformative()) &&
                            am.getContext().equals(_helloAckMsg.getContext()))
			        {
			            // createFrom overwrites the fields of the single shared ack object.
			            _helloAckMsg.createFrom(am);
			            if(Debugger.atSectionDebugLevel(5, 8))
			                Logger.debug("HEP", "", "HELLO ACK [my IP: " + rh.getSourceAddress().getHostAddress() + "] from peer " +
			                        rh.getRemoteAddress() + " : \n" + new String(reqOrResp));
			            
			            //get the peer socket address for future exchanges,
			            //then change the peer socket address
			            try
			            {
			                // If the returned address cannot be resolved, the exception leaves the
			                // peer in the helloing state, and the hello request is not terminated.
			                _mainPeer.setPeerAddress(InetAddress.getByName(_helloAckMsg.getYourAddress()));
			            } catch (UnknownHostException e)
			            {
			               throw new CommunicationException("Host address " +
			                    		_helloAckMsg.getYourAddress() + " is not valid ", e);
			            }
			            
			            // The server address is stored for udp and is taken from the replying
			            // peer, not from the ack. The port is replaced only when the ack carries a
			            // positive one.
			            _mainPeer.getPeerConfig().setServerAddress("udp", rh.getRemoteAddress());
			            if(_helloAckMsg.getPort() > 0)
			                _mainPeer.getPeerConfig().setServerPort("udp", _helloAckMsg.getPort() + "");
			            
			            //set peer state: helloed
			            _mainPeer.setPeerState(6);
			            // The hello request is ended only after a valid ack; a fail reply throws
			            // before reaching here.
			            _msgHelper.terminateMsgProcess("hello", "dedicated");
			        }
			        else if(am.getPerformative().equals("fail"))
			        {
			            throw new CommunicationException("Received error message from server: " + 
			                    Util.getNotNullString(am.getContent(), "description"));
			        }
			        
			    } catch (AutoMedException e)
			    {
			        throw new CommunicationException("Failed to process hello ack message due to " + e.getMessage(), e);
			    }
			    
			    return null;
			}
        };
    }
    
    /**
     * Invoked to run the "advertise" part of HEP by a Directory Service
     * peer.  The latter can wait for incoming "hello" messages from 
     * connecting peers.
     * 
     * @throws CommunicationException if a networking problem occurs.
     * @throws AutoMedException if the HEP protocol could not be initiated
     */
    public void initDirectoryPeerHello() throws CommunicationException, AutoMedException
    {
        // This overload relies on the peer given to getInstance being a DirectoryServicePeer.
        if(!(_mainPeer instanceof DirectoryServicePeer))
            throw new AutoMedException("You must use DirectoryServicePeer object here");
        
        initDirectoryPeerHello((DirectoryServicePeer) _mainPeer);
    }
    
    /**
     * Same as {@link #initDirectoryPeerHello()} except that the peer
     * socket name and peer name are also set, then the reception
     * of "hello" messages is initiated as before.
     * @param dsPeer The directory service peer which must enact
     *  the "advertise" phase of the HEP protocol.
     * @throws CommunicationException if a networking problem occurs.
     * @throws AutoMedException if the HEP protocol could not be initiated  
     */
    public void initDirectoryPeerHello(DirectoryServicePeer dsPeer) throws CommunicationException, AutoMedException
    {
        _dsp = dsPeer;
        // The ack's name and address are set once here and reused for every reply; only
        // yourAddress changes per request.
        _helloAckMsg.setName(_dsp.getName());
        _helloAckMsg.setAddress(_dsp.getPeerAddress());
        if(_channelMode == 2)
        {
            _msgHelper.initMulticastDaemon(getDirectoryHandlerObject());
        }
        else if(_channelMode == 1)
        {
            _dsp.addRequestListener(getDirectoryHandlerObject());
        }
    }
    
    private RequestListener getDirectoryHandlerObject()
    {
        return new AbstractRequestListener(){
            public byte[] handleRequest(byte[] reqOrResp, ResponseHandler respHandler)
                    throws CommunicationException
            {
                boolean handled = false;
                
                try
                {
                    AbstractMessage abstrMsg = Util.getMessageFromBytes(reqOrResp);
                    if(abstrMsg.getPerformative().equals(_helloMsg.getPerformative()) &&
                            abstrMsg.getContext().equals(_helloMsg.getContext()))
                    {
                        handled = true;
                        if(Debugger.atSectionDebugLevel(5, 8))
                            Logger.debug("HEP", "handleRequest()", "handling HELLO request from peer " + 
                                    respHandler.getRemoteAddress());
                        processHelloMsg(abstrMsg, respHandler);
                    }
                    
                } catch (MalformedMessageException mme) 
                {
                    throw new CommunicationException("Failed to handle hello message due to " +
                            mme.getMessage(), mme);
                }
                
                // A matching hello returns FOUND_NWK_HANDLER_FLAG; any other message gives null.
                return handled ? Constants.FOUND_NWK_HANDLER_FLAG : null;
            }
        };
    }
    
    
    private void processHelloMsg(AbstractMessage abstrMsg, ResponseHandler respHandler) 
            throws CommunicationException
    {
        // The incoming hello is parsed into the same _helloMsg object that this HEP sends,
        // overwriting its fields.
        _helloMsg.createFrom(abstrMsg);
        String status = Constants.PEER_STATUS_ACTIVE, lastupdate = DateUtil.getDateAsMillisecs() + "";
        int port = _helloMsg.getPort();
        String name = _helloMsg.getName();
        String addr = respHandler.getRemoteAddress();
        String domain = _helloMsg.getDomain();
        String yourAddr = _helloMsg.getYourAddress();
        
        
        //adjust dsp's own Ip address if the right one was given to the outside world...
        try
        {
            // The requester reports the address at which it reached the d.s.p. When that differs
            // from the current one and is not loopback, the directory entries and the d.s.p.'s own
            // address move to it.
            if(!yourAddr.equals(_dsp.getPeerAddress())
                    && !yourAddr.equals("127.0.0.1"))
            {
                _dsp.getDirectory().updatePeerAddress(domain, _dsp.getPeerAddress(), yourAddr);
                _dsp.setPeerAddress(InetAddress.getByName(yourAddr));
            }
        } catch (UnknownHostException e)
        {
            throw new CommunicationException("Failed to resolve d.s.p address: " + yourAddr, e);
        }
        
        // A loopback source means the requester runs on this host, so it is given the d.s.p.'s
        // address instead.
        if(addr.equals("127.0.0.1"))
            addr = _dsp.getPeerAddress();
        
        //set the global address to the requesting peer
        _helloAckMsg.setYourAddress(addr);
        
        
        String user = _helloMsg.getUserName();
        String pwd = _helloMsg.getPassword();
        String encryption = _helloMsg.getEncryption();
        
        //send back failure message if the essential parts of the peerhello
        //message are not present
        if(domain == null || name == null || addr == null)
        {
            Logger.error("HEP", "processHelloMsg()", "Hello message does not contain all required elements", null);
            Util.outputFailMessage(abstrMsg, respHandler);
        }
        //if the domain is not the same as that of the directory service peer, 
        //warn of this and reply with fail message
        else if(!_dsp.getPeerConfig().getDomain().equals(domain))
        {
            Logger.error("HEP", "processHelloMsg()", "Domain mismatch in hello message: received " 
                    + domain + " expected " + _dsp.getPeerConfig().getDomain(), null);
            Util.outputFailMessage(abstrMsg, respHandler);
        }
        else
        {
        	// An absent port, user, password or encryption is stored as an empty string, and a
        	// port of zero or below also counts as absent.
        	boolean isRegistered = _dsp.getDirectory().registerPeer(domain, name, addr, 
                    port > 0 ? port + "" : "", 
                    user != null ? user : "", pwd != null ? pwd : "", 
                    encryption != null ? encryption : "", status, 
                    lastupdate); 
                    
            // A false result from registerPeer is treated as an already known peer. Its status and
            // last activity are refreshed with a new timestamp.
            if(!isRegistered)
            {
                //update peer: force last activity to now, and active status
                lastupdate = DateUtil.getDateAsMillisecs() + "";
        		isRegistered = _dsp.getDirectory().updatePeer(name, addr,
        				status, lastupdate);
            }
            
            // The ack goes out only when registration or update succeeded; otherwise a fail
            // message with the reason is sent.
            if(isRegistered)
            {
            	respHandler.serialiseOutput(_helloAckMsg.getAbstractMessage());
            }
            else
                Util.outputFailMessage(abstrMsg, 
                        "Failed to register peer  " + name + " to the directory service",
                        respHandler);
            
        }
    }
}
