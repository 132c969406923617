/*
 * Keeps a designer's login session alive: a "userid" parameter, when present, is passed to
 * UserEnv.heartBeatByUserID, and nothing is written to the response.
 */
package com.fr.web.core.service;

import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * refresh the login session if necessary.
 *
 */
public class RemoteDesignHeartBeatAction extends ActionCMD4RemoteNoFile {
    public String getCMD() {
        return "heart_beat";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object file_mutex) throws Exception {
        String user_id = WebUtils.getHTTPRequestParameter(req, "userid");
        // A request without "userid" does nothing at all.
        if (user_id != null) {
            env.heartBeatByUserID(user_id);
        }

    }

}
