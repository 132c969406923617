package com.fr.stable.web;

/**
 * The session of something shown to a browser, kept by its ID until it times out.
 */
public interface SessionProvider {

	public String getSessionID();

	public void setSessionID(String sessionID);

	/**
	 * Marks the session as used now.
	 */
	public void updateTime();

	public boolean isTimeout();
}
