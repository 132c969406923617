/*
 * Answers design_close_report by releasing the lock on a template under reportlets for the
 * requesting remote designer. The user ID must be known to userEnv. The lock lookup, the check and
 * the release all run while holding the shared lock object, so they don't interleave with other
 * code holding it. The reply is a JSON object with res on success, or exp when another user holds
 * the lock.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 关闭了一个模板，这里要把它的锁文件释放了
 */
public class RemoteDesignCloseTemplateAction implements ActionCMD4RemoteDesign {

    public String getCMD() {
        return "design_close_report";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv userEnv, Object lock) throws Exception {
        String userId = WebUtils.getHTTPRequestParameter(req, "id");

        // An unknown id throws RemoteDesignException before any file is looked up.
        if (userEnv.getUserName(userId) == null) {
            throw new RemoteDesignException("invalid user.");
        }

        String fileName = WebUtils.getHTTPRequestParameter(req, "report_path");

        FileNode[] fns = FRContext.getCurrentEnv().listFile(
                StableUtils.pathJoin(new String[]{"reportlets", fileName}));

        // A path that matches no file ends the call without writing any reply.
        if (fns.length < 1) {
            return;
        }

        boolean writeSuccess = true;

        synchronized (lock) {
            FileNode fn = fns[0];
            String envPath = fn.getEnvPath();
            //查看这个文件的锁状态
            String lockFileUserId = userEnv.getLockOwnerID(envPath);

            // The release goes ahead when the file is unlocked or locked by this user; a file
            // locked by u2 and closed by u1 keeps its lock.
            if (lockFileUserId != null && !ComparatorUtils.equals(lockFileUserId, userId)) {
                //尝试去关闭一个被别人锁住的模板。
                writeSuccess = false;
            }

            JSONObject jo = new JSONObject();
            if (writeSuccess) {
                // Setting the owner to null frees the lock.
                userEnv.setLockOwner(envPath, null);
                jo.put("res", "success.");
            } else {
                jo.put("exp", "some file is locked by others.");
            }

            //返回结果
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print(jo.toString());

            writer.flush();
            writer.close();
        }
    }
}
