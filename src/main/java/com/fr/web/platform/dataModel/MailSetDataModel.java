/*
 * Moves mail server and contact settings between ConfigManager's email manager and the form data.
 * On load, seven keys are filled: the host, the user, the password, the sender address, and the
 * contacts table data with its name and address columns. On store, each key is applied only when
 * its value is non-null, so a key that was not submitted keeps the current setting. After all the
 * setters run, the whole ConfigManager is written through the current environment.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;

public class MailSetDataModel extends ServerDataModel {

    protected void loadData(PlatFormData formData) throws JSONException {
        formData.put("serverName", ConfigManager.getInstance().getEmailManager().getMailHost());
        formData.put("userName", ConfigManager.getInstance().getEmailManager().getUser());
        formData.put("passWord", ConfigManager.getInstance().getEmailManager().getPassword());
        formData.put("fromAddress", ConfigManager.getInstance().getEmailManager().getFromEmailAddress());
        formData.put("mailcontactTabledata", ConfigManager.getInstance().getEmailManager().getContactsTableDataName());
        formData.put("mailcontactNamecol", ConfigManager.getInstance().getEmailManager().getContactsNameCol());
        formData.put("mailcontactAddresscol", ConfigManager.getInstance().getEmailManager().getContactsAddressCol());
    }

    protected void store(PlatFormData formData) throws Exception {
        // The check rejects only null. An empty string passes and overwrites the stored host, and
        // the same holds for every field below.
        if (formData.getString("serverName") != null) {
            ConfigManager.getInstance().getEmailManager().setMailHost(formData.getString("serverName"));
        }
        if (formData.getString("userName") != null) {
            ConfigManager.getInstance().getEmailManager().setUser(formData.getString("userName"));
        }
        if (formData.getString("passWord") != null) {
            ConfigManager.getInstance().getEmailManager().setPassword(formData.getString("passWord"));
        }
        if (formData.getString("fromAddress") != null) {
            ConfigManager.getInstance().getEmailManager().setFromEmailAddress(formData.getString("fromAddress"));
        }
        if (formData.getString("mailcontactTabledata") != null) {
            ConfigManager.getInstance().getEmailManager().setContactsTableDataName(formData.getString("mailcontactTabledata"));
        }
        if (formData.getString("mailcontactNamecol") != null) {
            ConfigManager.getInstance().getEmailManager().setContactsNameCol(formData.getString("mailcontactNamecol"));
        }
        if (formData.getString("mailcontactAddresscol") != null) {
            ConfigManager.getInstance().getEmailManager().setContactsAddressCol(formData.getString("mailcontactAddresscol"));
        }
        // One write after all seven conditional setters persists them together. If a setter
        // throws, nothing is written.
        FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
    }
}
