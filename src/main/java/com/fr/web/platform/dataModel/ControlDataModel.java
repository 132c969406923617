/*
 * Collects the name of every authority from the authentication provider into a JSON array under
 * allroles for the form. store does nothing, so this page only displays roles.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.privilege.Authority;
import com.fr.privilege.providers.AuthenticationProvider;

public class ControlDataModel extends ProviderDataModel{

    protected void loadProviderData(PlatFormData formData,
                                    AuthenticationProvider authenticationProvider) {
        JSONArray roleArray = new JSONArray();
        // Starting from an empty array means a failing listAuthorities still yields an empty
        // allroles list instead of aborting the load.
        Authority[] authority = new Authority[0];
        try {
            authority =  authenticationProvider.listAuthorities();
        } catch (Exception ex) {
            FRContext.getLogger().error(ex.getMessage(), ex);
        }
        for (int i = 0, len = authority.length; i < len; i++) {
            roleArray.put(authority[i].getName());
        }
        formData.put("allroles", roleArray);
    }

    protected void store(PlatFormData formData) throws Exception {
    }
}
