/*
 * Adds or renames a department from the JSON in the "depart" parameter and echoes it back as JSON,
 * after the caller passes the custom-module privilege check.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.Department;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthAddDepartAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(request);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(response);
        String departParam = WebUtils.getHTTPRequestParameter(request, "depart");
        Department department = new Department();
        department.parseJSON(new JSONObject(departParam));
        // A negative id means a new department; otherwise only the name is passed on, so any other
        // fields in the JSON are not stored.
        if (department.getId() < 0) {
            DepartmentControl.getInstance().addDepartment(department);
        } else {
            DepartmentControl.getInstance().updateDepartmentName(department.getId(), department.getName());
        }
        // The reply is this object's own JSON config after the add or rename, with no further read
        // from storage.
        writer.print(department.createJSONConfig().toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "auth_adddepart";
    }
}
