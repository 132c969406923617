/*
 * Gathers one custom role's members and privileges into a single JSON object for a privileged
 * caller and prints it as text. The object holds "users" from getUsersInfo, "reports" and
 * "modules" from the entry and module privilege lookups, and then one key per registered plate
 * name. Every lookup goes through CustomRoleControl.
 */
package com.fr.fs.web.service;

import com.fr.fs.PlateFactory;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetCustomRoleAuthAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userId = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        
		PrintWriter writer = WebUtils.createPrintWriter(res);
    	// Long.valueOf throws NumberFormatException on a non-numeric id, so none of the lookups
    	// run.
    	long customRoleId = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
		JSONObject allPriv = new JSONObject();
		allPriv.put("users", CustomRoleControl.getInstance().getUsersInfo(customRoleId));
		allPriv.put("reports", CustomRoleControl.getInstance().getAllEntryPrivileges(customRoleId));
		allPriv.put("modules", CustomRoleControl.getInstance().getAllModulePrivileges(customRoleId));
		// Each plate adds one key, so with two registered plates the object holds five keys:
		// users, reports, modules and the two plate names.
		Iterator it = PlateFactory.plateNameIterator();
		while ( it.hasNext() ) {
		    String plateName = (String) it.next();
		    allPriv.put(plateName, CustomRoleControl.getInstance().getAllPlatePrivileges(customRoleId, plateName));
		}
		
		writer.print(allPriv.toString());
		writer.flush();
		writer.close();
	}

	@Override
	public String getCMD() {
		return "auth_getsroleauth";
	}
}
