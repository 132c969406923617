/*
 * Deletes the company role named by the numeric "id" parameter for a caller with the custom-module
 * privilege. No response body is written, so success shows only as the absence of an exception.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthRemoveCompanyRoleAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userId = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
			throw new NoPrivilegeException();
		}
		
		// A non-numeric id makes Long.valueOf throw NumberFormatException, so deleteCompanyRole is
		// never reached.
		long checkRoleId = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
		CompanyRoleControl.getInstance().deleteCompanyRole(checkRoleId);
	}

	@Override
	public String getCMD() {
		return "auth_removejrole";
	}

}
