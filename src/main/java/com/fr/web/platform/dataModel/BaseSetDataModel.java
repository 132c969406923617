/*
 * Loads the basic server settings from the ConfigManager singleton into the form data and stores
 * them back. The folder names are load-only constants. The charset and the servlet mapping are
 * written only when non-null. The gzip, licence-lock and local Chrome Frame download flags are
 * always written. The whole manager is then persisted in one write.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;

public class BaseSetDataModel extends ServerDataModel {

    protected void loadData(PlatFormData formData) throws JSONException {
        formData.put("reportletsName", "reportlets");
        formData.put("resourcesName", "resources");
        formData.put("serverCharSet", ConfigManager.getInstance().getServerCharset());
        formData.put("serverletMapping", ConfigManager.getInstance().getServletMapping());
        formData.put("isSupportGzip", ConfigManager.getInstance().isSupportGzip());
        formData.put("isLicUseLock", ConfigManager.getInstance().isLicUseLock());
        // This flag is the only key beyond the attribute page, and store reads it back with
        // getBoolean.
        formData.put("isDownChromeFrameInLocal", ConfigManager.getInstance().isDownChromeFrameInLocal());
    }

    protected void store(PlatFormData formData) throws Exception {
        // A null value keeps the current charset. An empty string would still be applied.
        if(formData.getString("serverCharSet") != null){
            ConfigManager.getInstance().setServerCharset(formData.getString("serverCharSet"));
        }
        if(formData.getString("serverletMapping") != null){
            ConfigManager.getInstance().setServletMapping(formData.getString("serverletMapping"));
        }
        ConfigManager.getInstance().setSupportGzip(formData.getBoolean("isSupportGzip"));
        ConfigManager.getInstance().setLicUseLock(formData.getBoolean("isLicUseLock"));
        ConfigManager.getInstance().setDownChromeFrameInLocal(formData.getBoolean("isDownChromeFrameInLocal"));
        // Persisting after all the setters saves every change in one resource write.
        FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
    }
}
