/*
 * Routes every "fs_entry" request to a fixed set of entry-management commands after an access
 * check. process loads FSContext data, gets a verdict from the inherited getFSVote and also looks
 * for a root authentication on the request. Either one is enough for the request and the actions
 * array to be handed to WebActionsDispatcher; otherwise the vote itself writes the response.
 * dealWithEntryInfo parses the same type-plus-ID token format that the removal command reads.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryService extends AbstractFSAuthService {

    /**
     * The command objects are created with the service object, one per command.
     */
    private ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
            new FSEntryGetFolderAction(),
            new FSEntryAddFolderAction(),
            new FSEntryEditFolderAction(),
            new FSEntryRemoveFolderAction(),
            new FSEntryGetReportsAction(),
            new FSEntryAddReportAction(),
            new FSEntryRemoveReportAction(),
            new FSModifyForSortAction(),
            new FSModifyForFolderSortAction(),
            new FSEntryAddURLAction(),
            new FSEntryAddAnalyAction(),
            new FSEntryGetFilesAction(),
            new FSEntryGenParameterAction(),
            new FSEntryAddProcessAction(),
            new FSEntryAddQueryProcessAction(),
            new FSEntryAddBIReportAction(),
            new FSEntryIsSessionAlive(),
            new FSEntryShowEntryAction()
    };

    /**
     * 操作命令
     *
     * @return 操作命令
     */
    public String actionOP() {
        return "fs_entry";
    }

    /**
     * 处理
     *
     * @param req      请求
     * @param res      响应
     * @param cmd      命令
     * @throws Exception
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String cmd) throws Exception {
        FSContext.initData();
        PrivilegeVote vote = getFSVote(req, res);
        Authentication authen = AuthenticationFactory.exAuth4CommonAccess(req);

        if (vote.isPermitted() || (authen != null && authen.isRoot())) {
            WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
        } else {
            vote.action(req, res);
        }
    }

    /**
     * Splits "3123" into type 3 and ID 123. Null or input shorter than two characters returns
     * null. A non-digit first character or a non-numeric remainder throws NumberFormatException.
     */
    public static EntryTypeAndID dealWithEntryInfo(String info) {
        if (info == null || info.length() < 2) {
            return null;
        }
        return EntryTypeAndID.getInstance(Integer.parseInt(info.substring(0, 1)), Long.parseLong(info.substring(1)));
    }
}
