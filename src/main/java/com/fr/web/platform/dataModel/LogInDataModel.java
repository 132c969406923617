/*
 * Edits the login page settings on PrivilegeManager. On load, useEmb reflects whether the embedded
 * login is active, and customUrl holds the custom login path or an empty string. On store, either
 * an embedded login or a custom login is created from the submitted URL, and the manager is
 * persisted.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.ui.CustomLogin;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.privilege.ui.LoginUI;

public class LogInDataModel extends AbstractPlatformDataModel{

    protected void loadData(PlatFormData formData) throws JSONException {
        formData.put("forwardUrl", PrivilegeManager.getInstance().getForwardUrl());
        LoginUI ui = PrivilegeManager.getInstance().getUi();
        formData.put("useEmb", Boolean.valueOf(ui instanceof EmbeddedLogin));
        formData.put("customUrl", ui instanceof CustomLogin ? ((CustomLogin)ui).getLoginPath() : "");
    }

    protected void store(PlatFormData formData) throws Exception {
        PrivilegeManager privilegeManager = PrivilegeManager.getInstance();
        // Any non-embedded choice becomes a CustomLogin, even when customUrl is empty or absent.
        if (formData.getBoolean("useEmb")) {
            privilegeManager.setUi(new EmbeddedLogin());
        } else {
            privilegeManager.setUi(new CustomLogin(formData.getString("customUrl")));
        }
        FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
    }
}
