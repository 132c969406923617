package com.fr.web.core.service.RemoteDesignAction;

import java.util.HashSet;
import java.util.Set;

/**
 * A user signed in from a remote designer: the files it locks, and the time of its last heart
 * beat, after which it times out.
 */
public class UserInfo {

	/**
	 * A designer that sends no heart beat for longer than this is signed out.
	 */
	private static final long TIMEOUT = 5 * 60 * 1000L;

	private String userName;
	private String userID;
	/**
	 * A set, so locking the same path twice keeps one entry, and one unlock frees it.
	 */
	private Set locks = new HashSet();
	private long lastTime;

	public UserInfo(String userName, String userID) {
		this.userName = userName;
		this.userID = userID;
		// Making the user counts as its first heart beat.
		updateTime();
	}

	public String getUserName() {
		return userName;
	}

	public String getUserID() {
		return userID;
	}

	public void lockFile(String filePath) {
		locks.add(filePath);
	}

	public void unlockFile(String filePath) {
		locks.remove(filePath);
	}

	/**
	 * The live set, not a copy: changes made through it change this user's locks.
	 */
	public Set getLocks() {
		return locks;
	}

	public void updateTime() {
		lastTime = System.currentTimeMillis();
	}

	/**
	 * True only once more than 300,000 ms (5 minutes) have passed since the last updateTime.
	 * Exactly 5 minutes still counts as alive.
	 */
	public boolean isTimeout() {
		return System.currentTimeMillis() - lastTime > TIMEOUT;
	}
}
