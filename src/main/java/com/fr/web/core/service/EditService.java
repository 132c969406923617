/*
 * Handles requests for the fr_edit operation by passing the requested command name to the
 * dispatcher together with a fixed set of five edit actions.
 */
package com.fr.web.core.service;

import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditService implements com.fr.stable.web.core.Service {
    public EditService() {
    }

    public String actionOP() {
        return "fr_edit";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String SessionID, String toActionCMD) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, toActionCMD, actions);
    }

    /**
     * A single static set of action instances is shared by all requests, so these actions are used
     * concurrently.
     */
    private static com.fr.web.core.ActionCMD[] actions = {new EditCalCellAction(), new EditInitPageAction(), new EditReadContentAction(), new EditSaveDataAction(), new EditSaveReportAction()};

}
