/*
 * Serves op fr_platform: it authenticates the request, lets the resulting vote act on the
 * response, and only when permitted renders the embedded frplatform.form formlet with the user
 * name, client IP and server printer list as parameters.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.general.FArray;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.web.Weblet;
import com.fr.web.reportlet.ReportletUtils;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PlatformEntryService extends NoSessionIDService {

    public PlatformEntryService() {
        super();
    }

    public String actionOP() {
        return "fr_platform";
    }

    /**
     * op:fr_platform.
     *
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @param op  the op
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        PrivilegeVote vote = access(req);
        // The vote acts on the response before the permission check, so a denied request gets
        // whatever the vote writes and nothing more.
        vote.action(req, res);

        if (!vote.isPermitted()) {
            return;
        }
        
        Map freportParamTemp = new HashMap();
        String userip = WebUtils.getIpAddr(req);
        // Loopback clients are reported as localhost instead of their raw address.
        if (WebUtils.isLocalHost(userip)) {
            userip = "localhost";
        }
        freportParamTemp.put("username", WebUtils.getHTTPRequestParameter(req, "fr_username"));
        freportParamTemp.put("userip", userip);
        // Lists printers installed on the server, not on the client.
        freportParamTemp.put("printerlist", new FArray(BaseUtils.getSystemPrinterNameArray()).toString());

        // Expires 0 plus the no-cache headers keep browsers from reusing the platform page.
        res.setDateHeader("Expires", 0);
        res.setHeader("Cache-Control", "no-cache");
        res.setHeader("Pragma", "no-cache");

        Weblet temp = ReportletUtils.createEmbeddedFormlet("/com/fr/web/platform/form/frplatform.form",
                freportParamTemp);

        FormletDealWith.dealWithFormlet(req, res, temp);

    }

    /**
     * Only the root user may enter the platform.
     *
     * @param req HttpServletRequest
     * @return the access vote
     */
    private PrivilegeVote access(HttpServletRequest req) {
        PrivilegeManager.getInstance().getAuthenticationProvider();
        Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);

        // No authentication gives MP_AUTH_ERROR and a non-root user gives MP_AUTH_PLATFORM_ERROR;
        // these are the denial votes the caller hands to vote.action.
        if (authentication == null) {
            return PrivilegeVoteImpls.MP_AUTH_ERROR;
        }
        if (authentication.isRoot()) {
            return PrivilegeVoteImpls.SUCCESS;
        }

        return PrivilegeVoteImpls.MP_AUTH_PLATFORM_ERROR;
    }

}
