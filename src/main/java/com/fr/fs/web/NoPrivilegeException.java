/*
 * Unchecked exception for a denied access. Its message is localized text resolved once, when the
 * class is loaded.
 */
package com.fr.fs.web;

import com.fr.general.Inter;

/**
 * 没有权限异常
 */
public class NoPrivilegeException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	private static final String MSG = Inter.getLocText("Platform_No_Privilege");
	
	public NoPrivilegeException() {
		super(MSG);
	}

}
