/*
 * Deletes the custom role named by the numeric "id" parameter for a caller with the custom-module
 * privilege. Nothing is written to the response, so success shows only as the absence of an
 * exception.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthRemoveCustomRoleAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userId = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        
    	// A non-numeric id makes Long.valueOf throw NumberFormatException, and deleteCustomRole is
    	// then never called.
    	long customRoleId = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
		CustomRoleControl.getInstance().deleteCustomRole(customRoleId);
	}

	@Override
	public String getCMD() {
		return "auth_removesrole";
	}
}
