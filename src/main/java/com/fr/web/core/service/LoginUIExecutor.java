/*
 * Pluggable hook that renders the login page for a request; DEFAULT writes nothing, leaving the
 * response untouched.
 */
package com.fr.web.core.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface LoginUIExecutor {
	public static final LoginUIExecutor DEFAULT = new LoginUIExecutor(){
		public void exeLoginUI(HttpServletRequest req, HttpServletResponse res) throws Exception {
		}
	};
	public void exeLoginUI(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
