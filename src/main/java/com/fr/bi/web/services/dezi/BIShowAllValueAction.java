/*
 * Sets the design session's show-all-values flag from the show parameter, doing nothing when the
 * session is absent or of another type, or when the parameter is missing.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.service.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIShowAllValueAction extends AbstractBIDeziAction {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
                          String sessionID) throws Exception {

        SessionIDInfor si = SessionDealWith.getSessionIDInfor(sessionID);
        if (si == null || !(si instanceof BIDesignSessionIDInfo)) {
            return;
        }
        BIDesignSessionIDInfo sessionInfo = (BIDesignSessionIDInfo) si;

        String showValue = WebUtils.getHTTPRequestParameter(req, "show");
        if (showValue == null) {
            return;
        }

        // Boolean.valueOf is true only for "true" in any case; other text such as "1" or "yes"
        // stores false.
        sessionInfo.setShowAllValue(Boolean.valueOf(showValue));
    }

    @Override
    public String getCMD() {
        return "all_value_show";
    }


}
