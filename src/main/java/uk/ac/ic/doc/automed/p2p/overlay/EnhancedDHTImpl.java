package uk.ac.ic.doc.automed.p2p.overlay;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import ow.dht.ByteArray;
import ow.dht.DHTConfiguration;
import ow.dht.ValueInfo;
import ow.dht.advanced.EntryFilter;
import ow.dht.advanced.EntryUpdater;
import ow.dht.advanced.ValueUpdater;
import ow.dht.impl.DHTFilter;
import ow.dht.impl.DHTImpl;
import ow.dht.impl.ValueUpdaterSuite;
import ow.directory.expiration.ExpiringValue;
import ow.id.ID;
import ow.id.IDAddressPair;
import ow.routing.CallbackOnRoute;
import ow.routing.CallbackResultFilter;
import ow.routing.RoutingService;

/**
 * DHTImpl whose route callback serves get (tag 0) and remove (tag 1) against the local and global
 * directories.
 */
public class EnhancedDHTImpl extends DHTImpl{
	final static Logger logger = Logger.getLogger("dht");
	public EnhancedDHTImpl(final DHTConfiguration dhtConfigure,
			final ID selfID) throws Exception {
		super(dhtConfigure, selfID);
	}
	public EnhancedDHTImpl(final short protocolFamily,
			final short protocolVersion, 
			final DHTConfiguration dhtConfigure,
			final ID selfID
			) throws Exception {
		super(protocolFamily, protocolVersion,dhtConfigure,selfID);
	}
	
	
	public  EnhancedDHTImpl(final DHTConfiguration dhtConfigure,
			final RoutingService routingService
			) throws Exception {
		super(dhtConfigure, routingService);
	}
	
	/**
     * Registers a call-back object on the routing service. When it is invoked, the global and local tables
     * return or remove entries; returned entries are filtered and updated with the given filter and updater.
     */

	@Override
	protected void prepareCallbacks(final RoutingService rs) {
		uk.ac.ic.doc.automed.util.Logger.debug("EnhancedDHTImpl", "prepareCallBacks()", 
		"Adding a call-back object",9,5);
		rs.addCallbackOnRoute(new CallbackOnRoute() {

			public Serializable process(final ID recipient, final int tag,
					final Serializable[] args, final CallbackResultFilter resultFilter, 
					IDAddressPair next, boolean lastHop) {
				Serializable ret = null;
				
				
				// args[0] is cast to ID for every tag, before the tag is checked.
				uk.ac.ic.doc.automed.util.Logger.debug("CallBackOnRoute", "process()", 
						"A call back is invoked on "+(ID)args[0],
						9,5
						);
				logger.log(Level.INFO, "A callback invoked: " + (ID)args[0]);
				switch (tag) {
					// get
					case 0:
						final ID key = (ID)args[0];
						
						Set valueInfos = null;
						try {
							// A failed lookup returns null, the same as finding nothing.
							valueInfos = globalDir.getExpiringValue(key);
						} catch (final Exception e) {
							logger.log(Level.WARNING, "An Exception thrown by DupDirectory#get().", e);
							ret = null;
							break;
						}
						
						final Set retValueInfos = new HashSet(); // ValueInfo
						if (valueInfos != null) {
							for (final Iterator i = valueInfos.iterator(); i.hasNext();) {
								final ExpiringValue ev = (ExpiringValue)i.next(); //ValueInfo
								final ValueInfo vi = (ValueInfo)ev.getValue();
								
   								// TTL is the remaining lifetime in ms: expiring at 10,500 with now
   								// 10,000 gives 500; past expiry it is clamped to 0.
   								long ttl = ev.getExpiringTime() - System.currentTimeMillis();
   								if (ttl < 0) {
   									ttl = 0;   // expired entries get a zero TTL
   								}
   								vi.setTTL(ttl);
								retValueInfos.add(vi);
							}
						}
						
						final Set resultSet = applyFilter((DHTFilter)resultFilter, recipient, retValueInfos);
						if (resultSet == null) {
							ret = null;
							break;
						}
						
						// An empty result goes back as null, so the caller cannot tell "nothing
						// stored" from a failed lookup.
						ret = resultSet.isEmpty() ? null : (Serializable)resultSet;
						break;
						
					// removes a key-value pair specified by the key, hash, and secret arguments
					case 1:
						
						// Argument layout for remove: key, value, updater, value hash, secret.
						final ID _key = (ID)args[0];
						Serializable _value = args[1]; // null when removing
						final ValueUpdater _valueUpdater = (ValueUpdater)args[2];
						final ID _valueHash = (ID)args[3];
						final ByteArray _secret = (ByteArray)args[4];
						
						// Every removal below requires a matching secret, so without one nothing
						// is removed.
						if (_secret == null) {
							// the secret is null -> nothing to do
							ret = null;
							break;
						}
						
						final Set retSet = new HashSet(); // contains ValuInfo objects to be returned
						try {
							// With no value, entries are matched by hash and secret. Local entries
							// need an exact hash; in the global table a null hash matches every
							// value carrying the secret.
							if (_value == null) {
								// (1). local root key table
								if (localDir != null) {
									final Set valueUpdaters = localDir.get(_key);
									if (valueUpdaters != null) {
										for (final Iterator i = valueUpdaters.iterator(); i.hasNext();) {
											final ValueUpdaterSuite vus = (ValueUpdaterSuite)i.next();
											// The hash is SHA-1 of the value's toString() in the
											// configured value encoding; the sender must hash the
											// same way to match.
											final ID vh = ID.getSHA1BasedID(vus.getValue().toString().getBytes(config.getValueEncoding()));
											
											if ( vh.equals(_valueHash) && _secret.equals(vus.getSecret()) ) {
												localDir.remove(_key, vus);
											}
										}
									}
								}
								// (2). global table
								final Set expiringValues = globalDir.getExpiringValue(_key);
								if (expiringValues != null) {
									for (final Iterator i = expiringValues.iterator(); i.hasNext();) {
										final ExpiringValue ev = (ExpiringValue)i.next();
										final ValueInfo vi = (ValueInfo)ev.getValue();
										final ID vh = ID.getSHA1BasedID(vi.getValue().toString().getBytes(config.getValueEncoding()));
										
										if ( (_valueHash == null || vh.equals(_valueHash)) && _secret.equals(vi.getSecret()) ) {
											globalDir.remove(_key, vi);
											// Unlike get, the remaining time is not clamped here,
											// so an expired entry reports a negative TTL.
											vi.setTTL(ev.getExpiringTime() - System.currentTimeMillis());
											retSet.add(vi);
										}
									}
								}
							} else {
								// (1). local root key table
								if (localDir != null) {
									// Builds a suite from the given value, updater and secret to
									// match the stored one.
									localDir.remove(_key, new ValueUpdaterSuite(_value, _valueUpdater, 0L, _secret));
								}
								
								// (2). global table
								
								// use an updater if it is given
								if (_valueUpdater != null) {
									// The updater sees every value stored under the key and may
									// replace _value; the entry removed is the updated value.
									final Set expiringValues = globalDir.getExpiringValue(_key);
									final Set tmpValueSet = new HashSet(); 
									for (final Iterator i = expiringValues.iterator(); i.hasNext();) {
										final ExpiringValue ev = (ExpiringValue)i.next();
										tmpValueSet.add( ((ValueInfo)ev.getValue()).getValue() );
									}
							
									// update the new value considering other entries stored in the global table
									_value = _valueUpdater.update(_value, tmpValueSet);
									
								}
							
								// remove the stored entry
								final ValueInfo nvi = new ValueInfo(_value, 0L, _secret);
								// Matches by value and secret; the TTL of 0 only fills the probe
								// object.
								final ValueInfo removedVI = (ValueInfo)globalDir.remove(_key, nvi);  // returns the removed ValueInfo object if found
								if (removedVI != null) {
									retSet.add(removedVI);
								}
							}
						} catch (final Exception e) {
							logger.log(Level.WARNING, "An Exception thrown by DupDirectory#remove().", e);
							ret = null;
							break;
						}
						
						ret = retSet.isEmpty() ? null : (Serializable)retSet;
						break;
					default:
						logger.log(Level.WARNING, "Unknown tag: " + tag);
						ret = null;
						break;
				} // switch (tag) 
				return ret;
			}
			
			/**
			 * @return returns a set which contains results of the filtering,
			 * or null if it is empty. If no filter or no values are given,
			 * the values passed as the third argument are returned.
			 */
			private Set applyFilter(final DHTFilter dhtFilter, final ID recipient, final Set values) {
				// With no filter, values come back unchanged, so an empty set stays empty rather
				// than null; the get path turns it into null.
				if (dhtFilter == null || values == null) {
					return values;
				}

				final EntryUpdater updater = dhtFilter.getUpdater();
				final EntryFilter retEntryFilter = dhtFilter.getFilter();
				
				// filter the entries by EntryFilter
				final Set filteredSet = new HashSet(); 
				// A DHTFilter without an EntryFilter passes every value on to the updater.
				if (retEntryFilter != null) {
					filteredSet.addAll( retEntryFilter.filter(values) );
				} else {
					filteredSet.addAll(values);
				}
				uk.ac.ic.doc.automed.util.Logger.debug("CallBackOnRoute", "applyFilter()", 
						"Filter result: "+filteredSet.size()+" values",9,5);
				
				// update the entries by EntryUpdater
				final Set retSet = new HashSet(); 
				for (final Iterator i = filteredSet.iterator(); i.hasNext();) {
					ValueInfo vi = (ValueInfo)i.next();
					
					// UPDATE
					if (updater != null && vi != null) { 
						uk.ac.ic.doc.automed.util.Logger.debug("CallBackOnRoute", "applyFilter()", 
								"Updating...",9,5);
						boolean isUpdated = false;
						boolean isRemoved = false;
						// update is evaluated twice: the null check uses the first result and the
						// stored value uses the second.
						final ValueInfo uviTmp = (updater.update(vi.getValue()) != null) ? 
								new ValueInfo(updater.update(vi.getValue()), vi.getTTL(), vi.getSecret()) : 
								null;
								
						// A null update result means removal: the entry is deleted from the global
						// table and not returned.
						if (uviTmp == null) {
							// the entry should be removed in the node
							isUpdated = true;
							isRemoved = true;
							if (vi != null) {   // UPDATE vi -> null
								isUpdated = true;
							}
						} else { //uviTmp != null
							// A result equal to the original leaves the stored entry untouched.
							if ( !uviTmp.equals(vi) ) { // UPDATE
								isUpdated = true;
							}
						}
						
						if (isUpdated) {
							// the entry should be updated if its content differs from the original one
							try {
								// Replaces the entry by removing and re-putting it with the
								// original TTL. A failure is only logged, and the updated value is
								// still returned.
								globalDir.remove(recipient, vi);  // remove the entry stored previously
								if (!isRemoved) {
									globalDir.put(recipient, uviTmp, uviTmp.getTTL());
								}
							} catch (final Exception e) {
								logger.log(Level.WARNING, 
										"Failed to update a value in a global table. node: " + selfIDAddressPair.getAddress() 
										+ ", updated value: " + uviTmp, 
										e
										);
							}
							vi = uviTmp;
						}
					} // if (updater != null)
					if (vi != null) {
						retSet.add(vi);
					}
				} // for (final Iterator i = filteredSet.iterator(); i.hasNext();)
				
				uk.ac.ic.doc.automed.util.Logger.debug("CallBackOnRoute", "applyFilter()", 
						"Result returned: "+retSet.size()+" values",9,5);
				// An empty result is reported as null.
				return (retSet.isEmpty()) ? null : retSet;
			}
		}); // anonymous CallbackOnRoute class
	}

}
