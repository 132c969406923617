/*
 * Answers the no-session command "get_company_website" by writing the constant Consts.WEBSITE_URL
 * to the response as plain text. An IOException while writing is logged by its message and not
 * passed on to the caller.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.stable.Consts;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppGetCompanyWebsiteAction extends ActionNoSessionCMD {
	
	public String getCMD() {
		return "get_company_website";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
        try {
        	String site = Consts.WEBSITE_URL;
            
            PrintWriter out = WebUtils.createPrintWriter(res);
            // Joining with an empty string means a null constant is written as the text "null"
            // instead of making write fail.
            out.write(site + "");
            out.flush();
            out.close();
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage());
        }
	}

}
