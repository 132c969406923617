/*
 * Answers the no-session command "is_registered" with the text "true" or "false", depending on
 * whether FRCoreContext.getBytes() is something other than null. Write failures are logged, not
 * thrown.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.FRCoreContext;
import com.fr.general.ComparatorUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppIsRegisteredAction extends ActionNoSessionCMD {
	
	public String getCMD() {
		return "is_registered";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
        try {
            // The flag is true exactly when ComparatorUtils reports the bytes as not equal to
            // null, so any returned array counts as registered.
            boolean isRegistered = !ComparatorUtils.equals(FRCoreContext.getBytes(), null);
            PrintWriter out = WebUtils.createPrintWriter(res);
            out.write(isRegistered + "");
            out.flush();
            out.close();
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage());
        }
	}

}
