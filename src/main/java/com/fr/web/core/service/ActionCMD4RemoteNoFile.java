package com.fr.web.core.service;

import com.fr.web.core.service.RemoteDesignAction.UserEnv;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An action of the remote designer that works on no file, so it needs no file lock.
 */
public abstract class ActionCMD4RemoteNoFile implements ActionCMD4RemoteDesign {

	/**
	 * Runs the action without the lock of the files.
	 */
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv userEnv) throws Exception {
		actionCMD4User(req, res, userEnv, null);
	}
}
