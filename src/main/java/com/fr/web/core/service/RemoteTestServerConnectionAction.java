/*
 * Answers the remote-design connection test. It reads a user name and password from the request,
 * checks them through RemoteDesignUtils, and writes a one-line plain-text verdict. When the
 * current environment reports a packed war deployment, a notice is written to the response and an
 * error is logged before the credential check runs. The three-argument form forwards here with a
 * null privilege constant, which this method does not read.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteTestServerConnectionAction extends ActionCMD4RemoteNoFile {

    public String getCMD() {
        return "test_server_connection";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv userEnv, Object privilegeConst) throws Exception {
        //远程设计不支持war包部署
        if (FRContext.getCurrentEnv().isPackDeploy()) {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.println("war not support remote design.");
            writer.flush();
            writer.close();
            FRContext.getLogger().error(Inter.getLocText("NS-war-remote"));
        }

        String user = WebUtils.getHTTPRequestParameter(req, "user");
        String pwd = WebUtils.getHTTPRequestParameter(req, "password");
        UsernamePasswordAuthentication vote = RemoteDesignUtils.testUserAndPassword(user, pwd);
        PrivilegeVote access = RemoteDesignUtils.access(vote);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Only an identity match with PrivilegeVoteImpls.SUCCESS gives "true"; any other vote,
        // null included, gives the failure text.
        writer.println(access == PrivilegeVoteImpls.SUCCESS ? "true" : "invalid username or password.");
        writer.flush();
        writer.close();
    }

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv userEnv) throws Exception {
        actionCMD4User(req, res, userEnv, null);
    }
}
