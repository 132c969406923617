package com.fr.general.privilege;

import java.io.Serializable;

/**
 * Kept in the session (as "fr_nocheck_hyperlinkinfo"): the hyperlinks that a user may follow
 * without the privilege check, each with the time it was allowed, so that the allowance can run
 * out. Nothing in the program allows such a link, so none is found and every link goes through
 * the check.
 */
public class NoCheckHyperLinkSessionAttribute implements Serializable {

	public NoCheckHyperLinkSessionAttribute() {
	}

	/**
	 * @return the time the link was allowed, or 0 when it was not
	 */
	public long checkAlive(String user, String op, String resource) {
		// The arguments are not read, so the result is the same for every user, operation and
		// resource.
		return 0;
	}
}
