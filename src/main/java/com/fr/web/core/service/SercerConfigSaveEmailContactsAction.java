/*
 * Sets which table data and which name and address columns supply email contacts, taking each from
 * a request parameter and storing it on the shared EmailManager. It then writes the whole
 * ConfigManager through the current environment and answers success.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SercerConfigSaveEmailContactsAction extends ActionNoSessionCMD {
    public SercerConfigSaveEmailContactsAction() {
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        String jsonStr = "success";

        EmailManager em = ConfigManager.getInstance().getEmailManager();
        em.setContactsTableDataName(WebUtils.getHTTPRequestParameter(req, "tabledata"));
        em.setContactsNameCol(WebUtils.getHTTPRequestParameter(req, "name_col"));
        em.setContactsAddressCol(WebUtils.getHTTPRequestParameter(req, "address_col"));

        // Persists only after all three setters have run, so the saved configuration holds the new
        // values together. If writing fails, the exception propagates and success is not written.
        FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());

        writer.write(jsonStr);
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "save_email_contacts";
    }
}
