/*
 * Gathers the privileges of one company role into a single JSON object for a privileged caller and
 * prints it as text. Entry privileges go under "reports" and module privileges under "modules".
 * Each registered plate name then gets its own key holding that plate's privileges.
 */
package com.fr.fs.web.service;

import com.fr.fs.PlateFactory;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetCompanyRoleAuthAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userId = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
			throw new NoPrivilegeException();
		}
		
		PrintWriter writer = WebUtils.createPrintWriter(res);
		// A non-numeric id makes Long.valueOf throw NumberFormatException before any privilege
		// lookup runs.
		long checkRoleId = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
		JSONObject allPriv = new JSONObject();
		
		allPriv.put("reports", CompanyRoleControl.getInstance().getAllEntryPrivileges(checkRoleId));
		allPriv.put("modules", CompanyRoleControl.getInstance().getAllModulePrivileges(checkRoleId));
		// Plate privileges come from the static CompanyRoleCache rather than CompanyRoleControl;
		// with plates named A and B, the object ends up with the keys reports, modules, A and B.
		Iterator it = PlateFactory.plateNameIterator();
		while (it.hasNext()) {
		    String plateName = (String) it.next();
		    allPriv.put(plateName, CompanyRoleCache.getAllPrivilegesWithPlateName(checkRoleId, plateName));
		}
		
		writer.print(allPriv.toString());
		writer.flush();
		writer.close();
	}

	@Override
	public String getCMD() {
		return "auth_getjroleauth";
	}
}
