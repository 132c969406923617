/*
 * Removes the business packages named in the JSON "package_names" array, replies "ok", and then
 * saves the package manager as a resource.
 */
package com.fr.bi.web.services.conf;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.json.JSONArray;
import com.fr.web.utils.WebUtils;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIRemoveBusinessPackagesAction extends AbstractBIConfigureAction {
    @Override
    public String getCMD() {
        return "remove_business_packages";
    }

    @Override
    protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String packageListString = WebUtils.getHTTPRequestParameter(req, "package_names");
        JSONArray jsonArray = new JSONArray(packageListString);
        // Copies the JSON array into a String array for the manager, and an empty JSON array gives
        // a zero-length array.
        String[] tableName = new String[jsonArray.length()];
        for(int i = 0; i < tableName.length; i++) {
            tableName[i] = jsonArray.getString(i);
        }
        BIBusiPackManager.getInstance().removePackagesByNames(tableName);
        // The reply is written before saving, so the client sees "ok" even when the save below
        // fails, and that failure is only logged as a warning.
        WebUtils.printAsString(res, "ok");
        try {
            FRContext.getCurrentEnv().writeResource(BIBusiPackManager.getInstance());
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }
}
