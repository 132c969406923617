/*
 * Edits the server log level and the mail address for logs on ConfigManager, then persists it.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;

import java.util.logging.Level;

public class LogDataModel extends ServerDataModel{

    protected void loadData(PlatFormData formData) throws JSONException {
        formData.put("logLevel", ConfigManager.getInstance().getServerLogLevel());
        formData.put("mailAddress4log", ConfigManager.getInstance().getMailAddress4log());
    }

    protected void store(PlatFormData formData) throws Exception {
        // Level.parse accepts a level name such as INFO or a number such as 800. An unknown name
        // throws and aborts store before anything is written.
        ConfigManager.getInstance().setServerLogLevel(Level.parse(formData.getString("logLevel")));
        ConfigManager.getInstance().setMailAddress4log(formData.getString("mailAddress4log"));
        FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
    }
}
