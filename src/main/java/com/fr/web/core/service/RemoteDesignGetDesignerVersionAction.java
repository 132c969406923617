/*
 * Replies to the designer-version query by writing a fixed three-letter marker straight to the
 * response stream, regardless of any request parameter.
 */
package com.fr.web.core.service;

import com.fr.web.core.service.RemoteDesignAction.UserEnv;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * the action to get the designer version.
 */
public class RemoteDesignGetDesignerVersionAction implements ActionCMD4RemoteDesign {
    public String getCMD() {
        return "design_get_designer_version";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object file_mutex) throws Exception {
        OutputStream outputStream = res.getOutputStream();
        // getBytes() uses the platform default charset, but these ASCII letters encode the same in
        // any ASCII-compatible charset.
        outputStream.write("HAE".getBytes());
        outputStream.flush();
        outputStream.close();
    }
}
