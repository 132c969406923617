/*
 * Lists a folder for the remote designer and tags each entry with lock information. It reads the
 * path and the caller's id, chooses between the report-folder listing and the plain listing, sets
 * the lock and user fields of every node while holding file_mutex, and writes the nodes as XML.
 */
package com.fr.web.core.service;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.dav.DavXMLUtils;
import com.fr.file.filetree.FileNode;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignListFileAction implements ActionCMD4RemoteDesign {

    public String getCMD() {
        return "design_list_file";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
                               UserEnv env, Object file_mutex) throws Exception {
        String file_path = WebUtils.getHTTPRequestParameter(req, "file_path");
        String current_uid = WebUtils.getHTTPRequestParameter(req, "current_uid");
        //从服务器的reportlets文件夹列所有文件时传入值为true
        String isWebReport = WebUtils.getHTTPRequestParameter(req, "isWebReport");

        // A missing path or id ends the request with an empty body, not an error.
        if (file_path == null || current_uid == null) {
            return;
        }
        Env ev = FRContext.getCurrentEnv();
        FileNode[] fns;
        // new Boolean(String) is true only for "true" in any letter case, so null or any other
        // text takes the listFile branch.
        if(new Boolean(isWebReport)){
            fns = ev.listReportPathFile( file_path);
        }else{
            fns = ev.listFile(file_path);
        }

        // Lock owners are read while holding file_mutex, the same object the get-lock action
        // passes to its lock helper, so every node's owner comes from one snapshot taken under
        // that mutex.
        synchronized (file_mutex) {
            for (int i = 0; i < fns.length; i++) {
                fns[i].setLock(env.getLockOwnerID(fns[i].getEnvPath()));
                // Every node receives the caller's current_uid, whoever owns its lock.
                fns[i].setUserID(current_uid);
            }
        }
        OutputStream out = res.getOutputStream();
        DavXMLUtils.writeXMLFileNodes(fns, out);
        out.flush();
        out.close();
    }
}
