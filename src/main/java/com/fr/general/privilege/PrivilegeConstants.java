package com.fr.general.privilege;

/**
 * What the records of a session name its user and role when they are not known.
 */
public class PrivilegeConstants {

	// The user of a session nobody logged in to
	public static final String USER_UNLOGIN = "unlogin";
	// The role of a session whose user is not known
	public static final String ROLE_UNKNOWN = "unknown";
	// The role of a logged-in user who has none
	public static final String ROLE_UNDEFINED = "undefined";

	/**
	 * The class only holds constants, so the private constructor keeps it from being instantiated.
	 */
	private PrivilegeConstants() {
	}
}
