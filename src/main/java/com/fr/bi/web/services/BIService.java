/*
 * Registers the save and delete report actions under the op fr_bi_design and hands each request to
 * the dispatcher with that list. The session id argument is not used here.
 */
package com.fr.bi.web.services;

import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIService implements Service {
    private static ActionCMD[] actions = new ActionCMD[]{
            new BIAddBIReportAction(), new BIDeleteBIReportAction()
    };

    @Override
    public String actionOP() {
        return "fr_bi_design";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionIDInfo, String op) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, op, actions);
    }
}
