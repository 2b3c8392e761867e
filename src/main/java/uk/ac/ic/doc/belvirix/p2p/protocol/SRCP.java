/*
 * Keeps one lazily created instance holding the peer given at first creation; later getInstance
 * calls ignore their argument and return that instance.
 */
package uk.ac.ic.doc.belvirix.p2p.protocol;

import uk.ac.ic.doc.automed.p2p.AutoMedMessagingHelper;
import uk.ac.ic.doc.automed.p2p.AutoMedPeer;

public class SRCP
{
	private static SRCP _instance = null;
	private AutoMedPeer _mainPeer;
	private AutoMedMessagingHelper _msgHelper;
	
	public static SRCP getInstance(AutoMedPeer peer){
		if(_instance == null){
			_instance = new SRCP(peer);
		}
		return _instance;
	}
	
	private SRCP(AutoMedPeer peer){
		_mainPeer = peer;
	}

}
