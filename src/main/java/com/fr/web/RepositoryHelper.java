package com.fr.web;

import com.fr.stable.web.Repository;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.service.SessionDealWith;

/**
 * Finds the session that a repository writes for.
 */
public class RepositoryHelper {

	private RepositoryHelper() {
	}

	/**
	 * The session the repository was made on, else the live session of its ID; null when there is
	 * none.
	 */
	public static SessionIDInfor getSessionIDInfor(Repository repo) {
		if (repo == null) {
			return null;
		}
		// A RepositoryDeal made without a session falls through to the lookup by its session ID.
		if (repo instanceof RepositoryDeal && ((RepositoryDeal) repo).getSessionIDInfor() != null) {
			return ((RepositoryDeal) repo).getSessionIDInfor();
		}
		return SessionDealWith.getSessionIDInfor(repo.getSessionID());
	}
}
