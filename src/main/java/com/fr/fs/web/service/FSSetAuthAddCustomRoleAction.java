/*
 * Creates or updates a custom role and its privileges, and sets its member users when the role is
 * new, then answers with the role id. It reuses the parameter names and list parsers of
 * FSSetAuthAddCompanyRoleAction, so the client sends the same "modules_add"-style lists plus a
 * bracketed "users" list. Unlike the company role action it has no DAOException handler, so
 * failures propagate instead of producing "false".
 */
package com.fr.fs.web.service;

import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthAddCustomRoleAction extends ActionNoSessionCMD {


    public String getCMD() {
        return "auth_addsrole";
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(request);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(response);
        JSONObject roleJson = new JSONObject(WebUtils.getHTTPRequestParameter(request, "role"));
        String usersParam = WebUtils.getHTTPRequestParameter(request, "users");

        Set moduleAddSet = FSSetAuthAddCompanyRoleAction.string2LongSet(WebUtils.getHTTPRequestParameter(request, FSSetAuthAddCompanyRoleAction.createParameter(FSSetAuthAddCompanyRoleAction.modules, FSSetAuthAddCompanyRoleAction.add)));
        Set moduleRemoveSet = FSSetAuthAddCompanyRoleAction.string2LongSet(WebUtils.getHTTPRequestParameter(request, FSSetAuthAddCompanyRoleAction.createParameter(FSSetAuthAddCompanyRoleAction.modules, FSSetAuthAddCompanyRoleAction.remove)));
        Set reportAddSet = FSSetAuthAddCompanyRoleAction.string2EntrySet(WebUtils.getHTTPRequestParameter(request, FSSetAuthAddCompanyRoleAction.createParameter(FSSetAuthAddCompanyRoleAction.reports, FSSetAuthAddCompanyRoleAction.add)));
        Set reportRemoveSet = FSSetAuthAddCompanyRoleAction.string2EntrySet(WebUtils.getHTTPRequestParameter(request, FSSetAuthAddCompanyRoleAction.createParameter(FSSetAuthAddCompanyRoleAction.reports, FSSetAuthAddCompanyRoleAction.remove)));
        Set processAddSet = FSSetAuthAddCompanyRoleAction.string2LongSet(WebUtils.getHTTPRequestParameter(request, FSSetAuthAddCompanyRoleAction.createParameter(FSConstants.PLATE.PROCESS, FSSetAuthAddCompanyRoleAction.add)));
        Set processRemoveSet = FSSetAuthAddCompanyRoleAction.string2LongSet(WebUtils.getHTTPRequestParameter(request, FSSetAuthAddCompanyRoleAction.createParameter(FSConstants.PLATE.PROCESS, FSSetAuthAddCompanyRoleAction.remove)));

        // A users value of "[4,7]" gives ids {4, 7}, and null or "[]" gives an empty array; each
        // item must be a plain number for Long.valueOf.
        String[] ss = FSSetAuthAddCompanyRoleAction.dealWithStringArray(usersParam);
        long[] ids = new long[ss.length];
        for (int i = 0, length = ss.length; i < length; i++) {
            ids[i] = Long.valueOf(ss[i]);
        }

        CustomRole role = new CustomRole();
        role.parseJSON(roleJson);
        // A negative id means create, the only branch that uses the parsed user ids; it takes just
        // the add sets.
        if (role.getId() < 0) {
            CustomRoleControl.getInstance().addCustomRole(role, ids, moduleAddSet, reportAddSet);
            if (PlateFactory.containsPlate(FSConstants.PLATE.PROCESS)) {
                CustomRoleControl.getInstance().addPlateCustomRole(role, ids, processAddSet, FSConstants.PLATE.PROCESS);
            }
        } else {
            // An existing role gets its name, report and module changes, plus process changes when
            // that plate is installed; its membership is left as it is.
            CustomRoleControl.getInstance().updateCustomRoleName(role.getId(), role.getRolename());
            CustomRoleControl.getInstance().updateEntryPrivileges(role.getId(), reportAddSet, reportRemoveSet);
            CustomRoleControl.getInstance().updateModulePrivileges(role.getId(), moduleAddSet, moduleRemoveSet);
            if (PlateFactory.containsPlate(FSConstants.PLATE.PROCESS)) {
                CustomRoleControl.getInstance().updatePlatePrivileges(role.getId(), processAddSet, processRemoveSet, FSConstants.PLATE.PROCESS);
            }
        }
        // Prints role.getId() as it stands after the calls.
        writer.print(role.getId());
        writer.flush();
        writer.close();
    }
}
