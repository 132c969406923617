package com.fr.web.core.service;

/**
 * Holds, for a look-up of printer offsets, the IP whose setting was found.
 */
public class Type {
	/**
	 * Null until a look-up fills it in.
	 */
	public String IP;
}
