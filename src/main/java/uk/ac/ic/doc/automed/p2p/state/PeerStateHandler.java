package uk.ac.ic.doc.automed.p2p.state;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the peer's current network state, accepts only the transitions listed in changePeerState,
 * and notifies every listener after each accepted change.
 */
public class PeerStateHandler {
	public static final int STATE_INIT = 0;
	
	// not part of any network
	public static final int STATE_STAND_ALONE = 1;
	
	// sent hello to bootstrap and awaiting peer information
	public static final int STATE_HELLO_INIT = 5;
	// received peer info list from bootstrap, JoinProtocol commenced
	public static final int STATE_HELLO_COMPLETE = 6;

	// joined a local network, not joined a global net
	public static final int STATE_JOINED_LOCAL = 10; 
	// asked remote bootstrap to join peer to global net, awaiting confirmation
	public static final int STATE_REGISTER_GLOBAL = 20; 
	// joined global net 
	public static final int STATE_JOINED_GLOBAL = 40; 
	

	// current state of peer
	private int _currentState = 0;

	// list of interested listeners
	private List _stateListeners = new ArrayList();

	/**
	 * Creates a new PeerStateHandler with default values
	 */
	public PeerStateHandler() {
		_currentState = STATE_INIT;
	}

	/**
	 * Adds a new listener.
	 */
	public void addListener(StateChangedListener listener) {
		// The list is not checked for duplicates, so a listener added twice is notified twice per
		// change.
		_stateListeners.add(listener);
	}

	/**
	 * Sets the new state of the peer.
	 * 
	 * @param newState
	 *            The new state
	 * @throws StateChangedException
	 *             If the current state is not known or the transition is invalid
	 */
	public synchronized void changePeerState(int newState)
		throws StateChangedException {
		// Transitions are keyed on the current state. A rejected transition throws before the
		// state is touched, so the old state is kept.
		switch (_currentState) {
			
		case STATE_INIT :
			// From INIT, only values no greater than STAND_ALONE are accepted: staying in INIT, or
			// moving to STAND_ALONE.
			if (newState <= STATE_STAND_ALONE) {
				_currentState = newState;
				
				notifyListeners();
			} else {
				throw new StateChangedException(
					"Invalid peer state transition from "
						+ _currentState
						+ " to "
						+ newState);
			}
			break;

		case STATE_STAND_ALONE :
			// From STAND_ALONE the peer may start a hello, join a local network directly, or drop
			// back to INIT or STAND_ALONE.
			if (newState == STATE_HELLO_INIT || newState == STATE_JOINED_LOCAL || newState <= STATE_STAND_ALONE) {
				_currentState = newState;
				
				notifyListeners();
			} else {
				throw new StateChangedException(
					"Invalid peer state transition from "
						+ _currentState
						+ " to "
						+ newState);
			}
			break;

		case STATE_HELLO_INIT :
			if (newState == STATE_HELLO_COMPLETE || newState == STATE_STAND_ALONE) {
				_currentState = newState;
				
				notifyListeners();
			} else {
				throw new StateChangedException(
					"Invalid peer state transition from "
						+ _currentState
						+ " to "
						+ newState);
			}
			break;

		case STATE_HELLO_COMPLETE :
			if (newState == STATE_JOINED_LOCAL || newState == STATE_HELLO_INIT) {
				_currentState = newState;
				
				notifyListeners();
			} else {
				throw new StateChangedException(
					"Invalid peer state transition from "
						+ _currentState
						+ " to "
						+ newState);
			}
			break;
			
		// This is the only state from which REGISTER_GLOBAL can be reached. A value with no
		// matching case is also stored, and every later change from it then lands in default and
		// throws.
		case STATE_JOINED_LOCAL :
			// any transition is accepted from here
			_currentState = newState;
			
			notifyListeners();
			
			break;
			
		case STATE_REGISTER_GLOBAL:
			if (newState == STATE_JOINED_GLOBAL || newState == STATE_JOINED_LOCAL) {
				_currentState = newState;
				
				notifyListeners();
			} else {
				throw new StateChangedException(
					"Invalid peer state transition from "
						+ _currentState
						+ " to "
						+ newState);
			}
			break;
			
		case STATE_JOINED_GLOBAL:
			if (newState == STATE_JOINED_LOCAL || newState == STATE_STAND_ALONE) {
				_currentState = newState;
				
				notifyListeners();
			} else {
				throw new StateChangedException(
					"Invalid peer state transition from "
						+ _currentState
						+ " to "
						+ newState);
			}
			break;
			
		// An unrecognised current state rejects every transition.
		default :
			throw new StateChangedException(
				"Invalid peer state transition from "
					+ _currentState
					+ " to "
					+ newState);
		}
	}

	/**
	 * Call the performStateAction of the listeners.
	 */
	private void notifyListeners() {
		StateChangedListener listener;

		// Listeners run in registration order, inside the synchronized change, and see the state
		// already updated. An exception from a listener reaches the caller after the state has
		// changed.
		for (Iterator it = _stateListeners.iterator(); it.hasNext();) {
			listener = (StateChangedListener) it.next();
			listener.performStateAction(_currentState);
		}
	}

	/**
	 * Gets the current state of the peer.
	 * 
	 * @return The current state of the peer.
	 */
	public int getPeerState() {
		return _currentState;
	}
}
