/*
 * Turns privilege control off. Nothing is loaded, and store clears the filter on PrivilegeManager,
 * removes the registered filter and persists the manager.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;

public class NoControlDataModel extends AbstractPlatformDataModel{

    protected void loadData(PlatFormData formData) throws JSONException {

    }

    protected void store(PlatFormData formData) throws Exception {
        PrivilegeManager priManager = PrivilegeManager.getInstance();
        // Clearing both the manager's filter and the register matches the blank-URL branch of the
        // digital-signature page.
        priManager.setPrivilegeFilter(null);
        PrivilegeFilterRegister.removePrivilegeFilter();
        FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
    }
}
