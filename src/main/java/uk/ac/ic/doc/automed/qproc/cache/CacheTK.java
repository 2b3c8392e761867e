/*
 * Bit-flag tests for cache policy actions.
 */
package uk.ac.ic.doc.automed.qproc.cache;

public class CacheTK {
	private CacheTK(){}
	
	/**
	 * True only when every bit of action is set in policy; for example, policy 66 contains 2 and
	 * 64 but not 1.
	 */
	public static boolean isAction(int policy, int action){
		return (policy & action) == action;
	}
	
	/**
	 * True if any one action matches; an empty array gives false.
	 */
	public static boolean isAction(int policy, int[] actions){
		boolean result = false;
		
		for (int i = 0; i < actions.length; i++) {
			result = isAction(policy, actions[i]);
			if (result)
				break;
		}
		return result;
	}
}
