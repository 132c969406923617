/*
 * Accepts the super administrator's name and password. The first setting needs no verify number as
 * long as no password has been set. After that, each request must send back the verify number
 * issued by the previous successful call. The name and password are decrypted, stored on
 * PrivilegeManager, flagged as set and written out. Every call, whether it succeeds or fails,
 * replaces the stored number with a fresh random one, so a given number is accepted at most once.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.general.Decrypt;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 接收超级管理员密码的请求
 */
public class FSLoadSetSystemManagerPW extends ActionNoSessionCMD {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Holds the last number issued. It is null before any call, so until then only the first-setup
     * path can succeed, because equals(null) is false.
     */
    private String vertifyNumber;

    /**
     * 返回控制值
     *
     * @return 返回控制
     */
    public String getCMD() {
        return "setsystem_manager_pw";
    }

    public FSLoadSetSystemManagerPW() {
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(response);

        boolean alreadySetSystemManagerPW = PrivilegeManager.getInstance().hasSetFSSystemPW();
        String verifyNumber = WebUtils.getHTTPRequestParameter(request, "verifyNumber");

        // Two cases are accepted. In the first, no number is sent and no password exists yet. In
        // the second, the number sent equals the one issued last. Sending no number once a
        // password is set falls through to "failed".
        if ((verifyNumber == null && !alreadySetSystemManagerPW)
                || (verifyNumber != null && verifyNumber.equals(vertifyNumber))) {
            String set_userName = WebUtils.getHTTPRequestParameter(request, "userName");
            if (StringUtils.isNotEmpty(set_userName)) {
                // Empty values skip decryption and are stored as they arrive.
                set_userName = Decrypt.decrypt(set_userName, "boys");
            }

            String set_pw = WebUtils.getHTTPRequestParameter(request, "pw");
            if (StringUtils.isNotEmpty(set_pw)) {
                set_pw = Decrypt.decrypt(set_pw, "grils");
            }

            PrivilegeManager.getInstance().setRootManagerName(set_userName);
            PrivilegeManager.getInstance().setRootManagerPassword(set_pw);
            PrivilegeManager.getInstance().setHasFSSystemPW(true);
            FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
            // The new number goes back in the JSON reply, and the client must send it with its
            // next change.
            vertifyNumber = String.valueOf(RANDOM.nextDouble());

            out.write(new JSONObject().put("state", "success").put("verifyNumber", vertifyNumber).toString());
        } else {
            // Rotating the number on failure means a wrong attempt also invalidates the number
            // currently issued.
            vertifyNumber = String.valueOf(RANDOM.nextDouble());
            out.write(new JSONObject().put("state", "failed").toString());
        }

        out.flush();
        out.close();
    }
}
