package com.fr.web.core;

/**
 * Something that answers the requests whose "cmd" parameter is its command.
 */
public interface AcceptCMD {

	/**
	 * The value of "cmd" this answers.
	 */
	public String getCMD();
}
