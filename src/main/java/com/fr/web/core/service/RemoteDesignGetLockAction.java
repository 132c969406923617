/*
 * Acquires a resource lock for a remote designer: it maps the "id" parameter to a user name
 * through UserEnv, then hands the request, response, mutex and user to the shared lock helper.
 */
package com.fr.web.core.service;

import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * this action is to acquire the lock of resource(file).
 */
public class RemoteDesignGetLockAction implements ActionCMD4RemoteDesign {
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object file_mutex) throws Exception {
        String uid = WebUtils.getHTTPRequestParameter(req, "id");
        String u = env.getUserName(uid);
        // An unknown id stops here with an exception, before the lock helper is reached.
        if (u == null) {
            throw new RemoteDesignException("invalid user.");
        }
        // The trailing true is the flag that selects between the helper's two modes, and this
        // action always passes true.
        RemoteDesignUtils.retrieve_or_release_lock(req, res, file_mutex, env, u, true);
    }

    public String getCMD() {
        return "design_get_lock";
    }
}
