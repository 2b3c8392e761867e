package uk.ac.ic.doc.automed.wrappers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import uk.ac.evmerel.dcs.automed.qproc.annotate.grammars.QueryParser;
import uk.ac.evmerel.dcs.automed.qproc.annotate.grammars.schemes.Schemes;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.ParseException;
import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.Util;
import uk.ac.ic.doc.automed.p2p.AutoMedPeer;
import uk.ac.ic.doc.automed.p2p.PeerCache;
import uk.ac.ic.doc.automed.p2p.UnsuccessfulReplyException;
import uk.ac.ic.doc.automed.p2p.communication.CommunicationException;
import uk.ac.ic.doc.automed.p2p.directory.PeerDescription;
import uk.ac.ic.doc.automed.p2p.directory.SchemaDescription;
import uk.ac.ic.doc.automed.qproc.ASGQuery;
import uk.ac.ic.doc.automed.qproc.QueryFormatException;
import uk.ac.ic.doc.automed.qproc.cache.CachePolicy;
import uk.ac.ic.doc.automed.qproc.cache.CacheTK;
import uk.ac.ic.doc.automed.qproc.cache.DefaultQueryCache;
import uk.ac.ic.doc.automed.qproc.cache.IQueryCache;
import uk.ac.ic.doc.automed.qproc.eval.QueryEvaluationConfiguration;
import uk.ac.ic.doc.automed.reps.AccessMethod;
import uk.ac.ic.doc.automed.reps.Protocol;
import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.cache.CacheException;
import uk.ac.ic.doc.belvirix.qproc.QueryAnalyser;
import uk.ac.ic.doc.belvirix.qproc.QueryDescription;
import uk.ac.ic.doc.belvirix.qproc.QueryResultException;
import uk.ac.ic.doc.belvirix.qproc.QueryRewriterResult;
import uk.ac.ic.doc.belvirix.qproc.QuerySubGoal;
import uk.ac.ic.doc.belvirix.qproc.QueryRewriterException;


/**
 * The P2PWrapper is responsible for course of action when executing queries in
 * the P2P environment
 */
public class P2PWrapper extends AutoMedWrapper {
	
	// Always connected
	protected void connect() throws DataSourceException {
	}

	/**
	 * Must match the "p2p" protocol registered in the static block at the end of the class.
	 */
	private final static String protocolName = "p2p";
	
	public String getProtocolName() {
		return protocolName;
	}
	
	/**
	 * This method iterates through the query and removes schema names from IQL.
	 * Example query:
	 * uni_s1:<<person,name>>
	 * will be returned as:
	 * <<person,name>>
	 * 
	 * @param query original query
	 * @return new query with removed schema names
	 */
	private static String removeSchemaNames(String query) {
		// Each piece between colons is handled on its own, and the pieces are joined with nothing
		// between them, so every ':' is dropped. E.g. "uni_s1:<<person,name>>" gives "uni_s1",
		// which is dropped because it has no brackets, and "<<person,name>>", which is kept.
		String[] schemes = Util.split(query, ":");
		
		StringBuffer newQuery = new StringBuffer("");
		
		if ( schemes == null || schemes.length <= 0 ) {		// nothing extracted.. just return query
			newQuery.append(query);
		} else {
			for(int i = 0; i < schemes.length; i++) {
				newQuery.append(removeSchemaName(schemes[i]));
			}
		}
		
		return newQuery.toString();
	}
	
	/**
	 * If a piece holds "<-", everything after the last "<-" is cut, so "[x | x <- uni_s1" becomes
	 * "[x | x <-". Otherwise a piece with "[", "]" or "<<" is kept whole. Any other piece, an
	 * empty one included, is taken as a schema name and becomes "".
	 */
	private static String removeSchemaName(String query) {
		String iqlLiteral = "<-";
		int idx = query.lastIndexOf(iqlLiteral);
		if ( idx > -1 ) {			// schema found.. remove it
			return new StringBuffer().append(query.substring(0, idx)).append(iqlLiteral).toString();
		} 
		
		if ( (query.indexOf("[") > -1) ||
				(query.indexOf("]") > -1) ||
				(query.indexOf("<<") > -1) ) {
			return query;
		}
			
		return "";
	}
	
	/**
	 * Prepares and executes the given IQL query at the remote peer
	 * 
	 * @param query query asg
	 * @throws DataSourceException
	 * @throws NotFoundException
	 * @return result ASG
	 */
	public ASG executeIQL(ASG query) throws DataSourceException, NotFoundException {
		// Schema names are stripped from the text sent to the peer, but the cache fallback below
		// still looks up the original ASG.
		AutoMedPeer peer = AutoMedPeer.getAutoMedPeer();
		
        // Create a new query: remove schema names from the query
        //   uni_s1:<<person,name>> --> <<person,name>>
        String iql = removeSchemaNames(query.toString());
        
		PeerDescription peerDesc = null;
		SchemaDescription schemaDesc;
		PeerCache cache;
		ASG result = null;
		
		// The remote schema is looked up by its global name when one is set, else by its local
		// name.
		String schemaName = s.getGlobalName();
		if ( schemaName == null ) {		// global name is null.. use schemaName
			schemaName = s.getName();
		}
		
		if ( peer == null) {
			throw new DataSourceException("Not logged on to the P2P network");
		}
		
		try {
			cache = peer.getCache();
			
			// Resetting to null at the end of each pass leaves schemaDesc null unless a name
			// matched exactly.
			Iterator sdIt = cache.refreshPublicSchemas().iterator();
			schemaDesc = null;
			while(sdIt.hasNext()) {
				schemaDesc = (SchemaDescription)sdIt.next();
				if( schemaDesc.getName().equals(schemaName) )
					break;
				schemaDesc = null;
			}
			
			if (schemaDesc == null) {	// schema has disappeared, can't execute query
				throw new DataSourceException("Public schema " + schemaName + " no longer " +
								"available");
			}
			
			// get collection of PeerDescriptions for this public schema
			Collection c = cache.getPeerDescriptions(schemaDesc);

			// The peer is matched by this wrapper's username; as above, peerDesc stays null when
			// no name matches.
			Iterator it = c.iterator();
			peerDesc = null;
			while(it.hasNext()) {
				peerDesc = (PeerDescription)it.next();
				if( peerDesc.getName().equals(username) )
					break;
				peerDesc = null;
			}	
			
			if ( peerDesc == null ) {
				throw new DataSourceException("No peer " + username + " offers schema " + schemaName);
			}
			String url = peerDesc.getURL();
			Logger.debug("P2PWrapper", "executeIQL()",
						 new StringBuffer().append("BEFORE sub-query execution:\n\t").append("ASG query = ").append(query).toString(),
						 20, 8);
			
			// pass on the query description, if the query carries one
			if ( query instanceof ASGQuery ) {
				// The carried description is changed in place: its schema name and query are
				// overwritten with the values sent.
				QueryDescription queryDesc = ((ASGQuery)query).getQueryDescription();
				if ( queryDesc != null ) {
					queryDesc.setSchemaName(schemaName);
					queryDesc.setQuery(iql);
					result = peer.getQueryAggregator().getQueryResults(username, url, queryDesc);
				} else {
					result = peer.getQueryAggregator().getQueryResults(username, url, schemaName, iql);
				}
			} else {
				result = peer.getQueryAggregator().getQueryResults(username, url, schemaName, iql);
			}
		} catch (UnsuccessfulReplyException urex) {
			// Only a communication failure falls back to the cache; any other unsuccessful reply
			// is rethrown.
			if ( urex.getCause() instanceof CommunicationException ) {
				// Timed out waiting for a response from the peer. It could be down, try looking in the cache
				Logger.debug("P2PWrapper", "executeIQL()", 
							 "Timed out while waiting for a response from peer " + peerDesc.getURL() +
							 " for query " + query + ". This peer may be down, try looking in the cache. ", 
							 20, 8);
				try {
					final DefaultQueryCache c = getQueryCache();		// this may throw a cache exception
					// The cache is searched with the original ASG, and only the first cached entry
					// is used.
					List l = c.getQuery(query);
					
					if ( l != null ) {
						result = (ASG)l.get(0);
					} else {
						Logger.debug("P2PWrapper", "executeIQL()", 
									 "Could not find any cached result for query " + query,
									 20, 8);
					}
				} catch (CacheException cex) {
					// A missing cache is only logged; with no result the check below throws.
					Logger.error("Could not get the query cache, has it been initialised?", cex);					
				}
			} else {
				throw new DataSourceException("Failed to execute query further ", urex);
			}
		} catch (CommunicationException cex) {
			throw new DataSourceException("Failed to execute query further ", cex);			
		} catch (IOException ioex) {
			throw new DataSourceException("Failed to execute query further ", ioex);
		} catch (QueryResultException qrex) {
			throw new DataSourceException("Failed to execute query further ", qrex);
		} catch (AutoMedException amex) {
			throw new DataSourceException("Failed to execute query further ", amex);
		}

		// Result is null here when the cache fallback found nothing or could not be reached.
		if ( result == null ) {
			throw new DataSourceException("Failed to execute query " +
							query.toString() + " on peer " +
							this.username);
		}

		try {
			// The reply is rebuilt as an ASGQuery from its root; if that fails, the reply is
			// reported as corrupted IQL.
			ASGQuery aq = ASGQuery.newQueryInstance(result.root());
			Logger.debug("P2PWrapper", "executeIQL()", 
						 new StringBuffer().append("AFTER sub-query execution:\n\t").append("ASG result = ").append(aq).toString(),
						 20, 10);
	
			return aq;
		
		} catch (QueryFormatException qfex) {
			throw new DataSourceException("Peer returned corrupted IQL", qfex);
		}
	} // executeIQL(ASG)
	
	
	/**
	 * Prepares and executes the given IQL query at the remote peer. Applies the eval configuration
	 * to the query operation.
	 * 
	 * @param query query ASG
	 * @param evalConfig evaluation configuration
	 * @return result ASG
	 */
	public ASG executeIQL(ASG query, QueryEvaluationConfiguration evalConfig) throws DataSourceException, NotFoundException {
		AutoMedPeer peer = AutoMedPeer.getAutoMedPeer();
		
        // Unlike the one-argument form, the text is sent as is, schema names included, and it is
        // also the key for the exact-match cache.
        String iql = query.toString();
        
		PeerDescription peerDesc;
		SchemaDescription schemaDesc;
		PeerCache cache;
		ASG result = null;
        ASG bypassedResult = null;
		
		String schemaName = s.getGlobalName();

		if ( schemaName == null ) {		// global name is null.. use schemaName
			schemaName = s.getName();
		}
        
		if ( peer == null) {
			throw new DataSourceException("Not logged on to the P2P network");
		}
        
        // initialise the local query cache
        IQueryCache cache2 = null;
        // evalConfig is required: its cache policy drives every cache decision below.
        CachePolicy _p = evalConfig.getCachePolicy();
        
        try {
            // This cache is keyed by username and the local schema name, not the global one. A
            // failure here is only logged and leaves cache2 null, and no step below uses it then.
            cache2 = getQueryCache(username, s.getName());
        } catch (CacheException cex) {
        	Logger.error("Failed to initialise cache object in P2PWrapper", cex);        	
        }        
                
		try {
			cache = peer.getCache();
			
			Iterator sdIt = cache.refreshPublicSchemas().iterator();
			schemaDesc = null;
			while(sdIt.hasNext()) {
				schemaDesc = (SchemaDescription)sdIt.next();
				if( schemaDesc.getName().equals(schemaName) )
					break;
				schemaDesc = null;
			}
            
			if (schemaDesc == null) {	// schema has disappeared: the cache policy decides whether to use the cache
                // When the schema is gone, action 8 makes it an error; any other action answers
                // from an exact cached match, with no network request.
                final int action = _p.evaluateAction("wrapper", 103, evalConfig);
                
                if ( action == 8 ) {
                    throw new DataSourceException("Public schema " + schemaName + " no longer " +
                            "available");
                }
                                
                Logger.debug("P2PWrapper", "executeIQL()",
                             "Schema " + schemaName + " is NOT available --> policy action '" +
                             action + "' to use the cache ", 20, 8);
                if ( cache2 != null )
                    bypassedResult = cache2.getExactQuery(iql);
			} else {
                // get collection of PeerDescriptions for this public schema
                Collection c = cache.getPeerDescriptions(schemaDesc);
    
                Iterator it = c.iterator();
                peerDesc = null;
                while(it.hasNext()) {
                    peerDesc = (PeerDescription)it.next();
                    if( peerDesc.getName().equals(username) )
                        break;
                    peerDesc = null;
                }	
                
                if ( peerDesc == null ) {
                    throw new DataSourceException("No peer " + username + " offers schema " + schemaName);
                }
                String url = peerDesc.getURL();
                
                Logger.debug("P2PWrapper", "executeIQL()",
                             new StringBuffer().append("BEFORE sub-query execution:\n\t").append("ASG query = ").append(query).toString(),
                             20, 8);
                
                // Action 8 skips every cache lookup before the network request.
                final int action = _p.evaluateAction("wrapper", 100, evalConfig);
                
                if ( action != 8 && cache2 != null ) {                                       
                    // step1: check the cache for exact match of the query
                    bypassedResult = cache2.getExactQuery(iql);
                    
                    // An exact match ends the call here when the action passes 1 or 2, so the
                    // network is not asked and the result is not stored again below.
                    if ( bypassedResult != null && (CacheTK.isAction(action, new int[]{1, 2})) ) {
                        Logger.debug("P2PWrapper", "executeIQL()",
                                     "Found exact match of query in cache:\n\t" + "result = " + bypassedResult +
                                     ". \nHappy with the result (action = " + action + "), returning now.", 
                                     20, 8);
                        
                        // found exact match and the policy accepts it, so return the result
                        return bypassedResult;
                    }
                    
                    // step 2: no exact match, try query containment
                    if ( bypassedResult == null && (CacheTK.isAction(action, 64)) ) {
                        // Containment is tried only when no exact match was found and the action
                        // passes 64. A rewriting yields only a standby result; the network is
                        // still asked.
                        Logger.debug("P2PWrapper", "executeIQL()",
                                     "Run query containment checking (action = " + action + ")...", 20, 8);
                        try {
                            final QueryRewriterResult rr = cache2.rewrite(new ASG(iql), s, 5) ;
                            
                            if ( rr != null ) {
                                bypassedResult = new ASG(rr.createResultQuery());
                            }
                        } catch (QueryRewriterException rnex) {
                            Logger.debug("P2PWrapper", "executeIQL()", "Query containment: no rewritings exist for query", 20, 5);
                        }
                    }
                } // if 
                
                // request the sub-query result from the network
                QueryDescription qd = new QueryDescription(schemaName, iql, evalConfig.getQualityIndicator());
                
                // Sent even when a cached or rewritten result is on hand; a network result always
                // wins over it below.
                result = peer.getQueryAggregator().getQueryResults(username, url, qd);        	
            }
		} catch (UnsuccessfulReplyException urex) {
			if ( urex.getCause() instanceof CommunicationException ) {
				// The remote peer could be down; the cache policy decides whether to look in the cache
				Logger.debug("P2PWrapper", "executeIQL()", 
							 "Communication exception while executing"
                             + "query " + query + ". The remote peer may be down. Checking the"
                             + " cache policy",
							 20, 5);
                
                // Only a communication failure consults the policy. Action 8 skips the lookup
                // here, keeping any result found before the request.
                final int action = _p.evaluateAction("wrapper", 102, evalConfig);
                    
                if ( action != 8 && cache2 != null ) {
                    // check the cache for exact match of the subquery
                    bypassedResult = cache2.getExactQuery(iql);
                    Logger.debug("P2PWrapper", "executeIQL()", "Found in the cache."
                                 + ((Debugger.atSectionDebugLevel(20, 8)) ?
                                     "\n Result: " + bypassedResult : ""),
                                 20, 5);
                }
			} else {		// not fault tolerant, fail now
				throw new DataSourceException("Failed to execute query further ", urex);
            }
		} catch (CommunicationException cex) {
			// These failures are only logged; the call still succeeds if a cached or rewritten
			// result was found.
			Logger.error(cex);			
		} catch (IOException ioex) {
			Logger.error(ioex);
		} catch (QueryResultException qrex) {
			Logger.error(qrex);
		} catch (AutoMedException amex) {
			Logger.error(amex);
		}

		// Fails only when neither the network nor the cache gave a result.
		if ( result == null && bypassedResult == null ) {
			throw new DataSourceException("Failed to execute query " +
							query.toString() + " on peer " +
							this.username);
        }
        
        // if there is no network result, fall back on the cached one
        if ( result == null ) {
            result = bypassedResult;
        } 

        // Cache the result if required
        try {
            // When the action passes 16 the result is stored under iql, including a result that
            // itself came from the cache. A storing failure is only logged and the result is still
            // returned.
            final int actionC = _p.evaluateAction("wrapper", 101, evalConfig);

            if ( CacheTK.isAction(actionC, 16) && cache2 != null ) {
                final QueryAnalyser q = new QueryAnalyser(new ASG(iql));
                        
                cache2.addQueryResult(cache2.addQuery(iql, q), result);
                
                Logger.debug("P2PWrapper", "executeIQL()",
                             "Added query result to cache:\n\t" + result,
                             20, 8);
			}
        } catch (CacheException cex) {
            Logger.error(cex);
        } catch (ParseException cex) {
            Logger.error(cex);
        }
        
        Logger.debug("P2PWrapper", "executeIQL()",
                     new StringBuffer().append("AFTER sub-query execution:\n\t").append("ASG result = ").append(result).toString(),
                     20, 8);

        // Unlike the one-argument form, the result is returned as given, not rebuilt as an
        // ASGQuery.
        return result;
	}

	/**
	 * Finds the schema and peer the same way executeIQL does and passes q with the peer's URL to
	 * the query aggregator. Every failure, timeouts included, becomes a DataSourceException; there
	 * is no cache fallback.
	 */
	public void getSODefinition(QuerySubGoal q) throws DataSourceException {
		AutoMedPeer peer = AutoMedPeer.getAutoMedPeer();
		
		PeerDescription peerDesc;
		SchemaDescription schemaDesc;
		PeerCache cache;
		
		String schemaName = s.getGlobalName();
		if ( schemaName == null ) {		// global name is null.. use schemaName
			schemaName = s.getName();
		}
		
		if ( peer == null) {
			throw new DataSourceException("Not logged on to the P2P network");
		}
		
		try {
			cache = peer.getCache();
			
			Iterator sdIt = cache.refreshPublicSchemas().iterator();
			schemaDesc = null;
			while(sdIt.hasNext()) {
				schemaDesc = (SchemaDescription)sdIt.next();
				if( schemaDesc.getName().equals(schemaName) )
					break;
				schemaDesc = null;
			}
			
			if (schemaDesc == null) {	// schema has disappeared, can't execute query
				throw new DataSourceException("Public schema " + schemaName + " no longer " +
								"available");
			}
			
			// get collection of PeerDescriptions for this public schema
			Collection c = cache.getPeerDescriptions(schemaDesc);

			Iterator it = c.iterator();
			peerDesc = null;
			while(it.hasNext()) {
				peerDesc = (PeerDescription)it.next();
				if( peerDesc.getName().equals(username) )
					break;
				peerDesc = null;
			}	
			
			if ( peerDesc == null ) {
				throw new DataSourceException("No peer " + username + " offers schema " + schemaName);
			}
			String url = peerDesc.getURL();
			peer.getQueryAggregator().getSODefinition(q, username, url);
		} catch ( UnsuccessfulReplyException urex ) {
			throw new DataSourceException("Failed to get query definitions for schema object", urex);
		} catch ( CommunicationException cex ) {
			throw new DataSourceException("Failed to get query definitions for schema object", cex);
        } catch ( QueryResultException qrex ) {
            throw new DataSourceException("Failed to get query definitions for schema object", qrex);
		} catch ( IOException ioex ) {
			throw new DataSourceException("Failed to get query definitions for schema object", ioex);
		} catch ( AutoMedException amex ) {
			throw new DataSourceException("Failed to get query definitions for schema object", amex);
		}
	}
	
	public P2PWrapper() {
	}
	
	/**
	 * The parser reads the ASG's text form with the Schemes grammar.
	 */
	public QueryParser getQueryParser(ASG asg) {
		return (new Schemes(new BufferedReader(
                new StringReader(asg.toString()))));		
	}
	
	public P2PWrapper(AccessMethod ds, String s) throws DataSourceException {
		super(ds, s);
	}
	
	protected AutoMedWrapperFactory getDefaultWrapperFactory() {
		return new P2PWrapperFactory();
	}
    
    /**
     * Prints removeSchemaNames applied to the documented sample query.
     */
    public static void main(String args[]) {
        String str = "uni_s1:<<person,name>>";
        String retr = removeSchemaNames(str);
        
        System.out.println("original query: " + str);
        System.out.println("new query: " + retr);
    }

    static {
        // Registers this class for the "p2p" protocol with the "p2p:" prefix.
        AutoMedWrapper.registerWrapper(P2PWrapper.class, Protocol.assertProtocol("p2p"),
            P2PWrapper.class.getName(), "p2p:");
    }
}
