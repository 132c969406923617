/*
 * Handles ac_custom_reg by writing the CustomRegManager's registrations as a JSON array; it reads
 * no request parameters and changes nothing.
 */
package com.fr.web.core.service;

import com.fr.file.CustomRegManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCCustomRegAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        WebUtils.printAsJSON(res, CustomRegManager.getInstance().createJSONArray());

    }

    public String getCMD() {
        return "ac_custom_reg";
    }
}
