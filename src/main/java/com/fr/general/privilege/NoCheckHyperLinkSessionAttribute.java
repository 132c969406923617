package com.fr.general.privilege;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Kept in the session (as "fr_nocheck_hyperlinkinfo"): the hyperlinks that a user may follow
 * without the privilege check, each with the time it was allowed, so that the allowance can run
 * out.
 */
public class NoCheckHyperLinkSessionAttribute implements Serializable {

	// user, op and resource -> Long time allowed
	private Map aliveMap = new HashMap();

	public NoCheckHyperLinkSessionAttribute() {
	}

	/**
	 * Allows a user to follow a link to a resource with an op from now on.
	 */
	public synchronized void addAlive(String user, String op, String resource) {
		aliveMap.put(key(user, op, resource), new Long(System.currentTimeMillis()));
	}

	/**
	 * @return the time the link was allowed, or 0 when it was not
	 */
	public synchronized long checkAlive(String user, String op, String resource) {
		Long time = (Long) aliveMap.get(key(user, op, resource));
		return time == null ? 0 : time.longValue();
	}

	private static String key(String user, String op, String resource) {
		return user + "\n" + op + "\n" + resource;
	}
}
