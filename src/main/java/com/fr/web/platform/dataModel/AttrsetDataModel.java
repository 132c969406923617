/*
 * Copies server attributes from the ConfigManager singleton into the form data on load, and writes
 * the edited values back on store. The two folder names are fixed constants that store never reads
 * back. The charset and the servlet mapping are applied only when present, and the two flags are
 * always applied. The whole manager is then persisted through the current environment.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;

public class AttrsetDataModel extends ServerDataModel {

    protected void loadData(PlatFormData formData) throws JSONException {
        formData.put("reportletsName", "reportlets");
        formData.put("resourcesName", "resources");
        formData.put("serverCharSet", ConfigManager.getInstance().getServerCharset());
        formData.put("serverletMapping", ConfigManager.getInstance().getServletMapping());
        formData.put("isSupportGzip", ConfigManager.getInstance().isSupportGzip());
        formData.put("isLicUseLock", ConfigManager.getInstance().isLicUseLock());
    }

    protected void store(PlatFormData formData) throws Exception {
        // A null value leaves the configured charset unchanged. An empty string still passes this
        // check.
        if(formData.getString("serverCharSet") != null){
            ConfigManager.getInstance().setServerCharset(formData.getString("serverCharSet"));
        }
        if (formData.getString("serverletMapping") != null) {
            ConfigManager.getInstance().setServletMapping(formData.getString("serverletMapping"));
        }
        ConfigManager.getInstance().setSupportGzip(formData.getBoolean("isSupportGzip"));
        ConfigManager.getInstance().setLicUseLock(formData.getBoolean("isLicUseLock"));
        // This runs after every setter, so the saved resource holds all of the changes together.
        FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
    }
}
