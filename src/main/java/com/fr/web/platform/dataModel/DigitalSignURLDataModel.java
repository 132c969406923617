/*
 * Shows and edits the digital-signature privilege filter. On load, useFilter reports whether any
 * filter is set, and KeyURL is filled only when that filter is a digital-signature one. On store,
 * a blank key URL removes the filter from both the manager and the register. Otherwise a new
 * digital-signature filter replaces the current one. The privilege manager is then persisted.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.filter.DigitalSignPrivilegeFilter;
import com.fr.stable.StringUtils;

public class DigitalSignURLDataModel extends AbstractPlatformDataModel{


    protected void loadData(PlatFormData formData) throws JSONException {
        PrivilegeFilter privilegeFilter = PrivilegeManager.getInstance().getPrivilegeFilter();
        // This is true for a filter of any kind, so useFilter can be true while KeyURL is null.
        formData.put("useFilter", privilegeFilter != null);
        formData.put("KeyURL", (privilegeFilter instanceof DigitalSignPrivilegeFilter) ?
                              ((DigitalSignPrivilegeFilter) privilegeFilter).getKeyURL() :
                              null);
    }

    protected void store(PlatFormData formData) throws Exception {
        PrivilegeManager privilegeManager = PrivilegeManager.getInstance();
        String keyURL = formData.getString("KeyURL");
        // Both null and whitespace-only URLs take this branch and remove filtering entirely.
        if (StringUtils.isBlank(keyURL)) {
            privilegeManager.setPrivilegeFilter(null);
            PrivilegeFilterRegister.removePrivilegeFilter();
        } else {
            privilegeManager.setPrivilegeFilter(new DigitalSignPrivilegeFilter(
                    keyURL));
        }

        // The manager is persisted after either branch so the change survives a restart.
        FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
    }
}
