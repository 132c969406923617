/*
 * Serves the fs_utils op, which only the super manager may use: after FSContext.initData and a
 * permitted privilege vote, the caller's id must equal the super manager id. A request carrying a
 * cmd parameter goes to one of the two table-dropping actions. Without one, the util.html page is
 * written with caching turned off.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.fs.control.UserControl;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 后台工具类，仅超级管理员可用
 */
public class FSUtilService extends AbstractFSAuthService {
    /**
     * Shared by all requests and matched against the commands dropfstables and dropentrytables.
     */
    private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
            new FSUtilsDropfstableAction(),
            new FSUtilsDropEntryTablesAction()
    };

    /**
     * 操作命令。用于显示
     */
    @Override
    public String actionOP() {
        return "fs_utils";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String servletName) throws Exception {
        FSContext.initData();
        PrivilegeVote vote = getFSVote(req, res);
        if (!vote.isPermitted()) {
            vote.action(req, res);
            return;
        }

        // The vote alone does not prove super-manager rights: any other user is rejected (the
        // super manager's own id is negative).
        long operator = ServiceUtils.getCurrentUserID(req);
        if (operator != UserControl.getInstance().getSuperManagerID()) {
            PrintWriter pw = WebUtils.createPrintWriter(res);
            // Other users get this plain text, and nothing is run.
            pw.write("Only Super Manager!");
            pw.flush();
            pw.close();
            return;
        }

        if (req.getParameter("cmd") != null) {
            WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
            return;
        }
        // No-cache headers keep the page from being served out of a browser or proxy cache.
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        WebUtils.writeOutTemplate("/com/fr/fs/web/util.html", res,
                new HashMap<String, Object>());
    }
}
