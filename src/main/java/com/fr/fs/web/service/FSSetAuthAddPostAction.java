/*
 * Adds a post for a caller holding the custom-module privilege: the "post" request parameter is
 * parsed as JSON into a new Post, which is handed to PostControl.addPost. The Post's id is then
 * written back as the plain-text response body, and a caller without the privilege gets
 * NoPrivilegeException before anything is parsed or written.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.Post;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthAddPostAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        String postCode = WebUtils.getHTTPRequestParameter(req, "post");
        Post post = new Post();
        post.parseJSON(new JSONObject(postCode));
        PostControl.getInstance().addPost(post);
        
        // The id is read only after addPost returns, so the response carries whatever id the Post
        // holds once it has been stored.
        writer.print(post.getId());
        writer.flush();
        writer.close();
    }

    @Override
    public String getCMD() {
        return "auth_addpost";
    }
}
