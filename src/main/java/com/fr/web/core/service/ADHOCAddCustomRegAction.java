/*
 * Handles the ac_add_customreg command: it adds the registration named by the regname parameter to
 * the shared CustomRegManager, persists the manager through the current environment and replies
 * with a JSON status.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.file.CustomRegManager;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCAddCustomRegAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "ac_add_customreg";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String regName = WebUtils.getHTTPRequestParameter(req, "regname");
        CustomRegManager crManager = CustomRegManager.getInstance();
        // The in-memory manager changes before the write; if writing fails, the error is logged
        // and status false is returned, and nothing here undoes the addition.
        crManager.addSortReg(regName);
        try {
            FRContext.getCurrentEnv().writeResource(crManager);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            WebUtils.printAsJSON(res, new JSONObject().put("status", false));
            return;
        }

        // Success carries the string success while failure carries boolean false, so a client must
        // handle both forms.
        WebUtils.printAsJSON(res, new JSONObject().put("status", "success"));
    }
}
