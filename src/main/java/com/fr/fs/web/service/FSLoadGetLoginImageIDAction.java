/*
 * Answers the "getLoginImageID" command with a JSON object that carries two login-background IDs
 * from FSConfig: "id" from getLoginImageID4FS and "tempId" from getTempFSLoginImageID.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取登录界面背景图Id
 */
public class FSLoadGetLoginImageIDAction extends ActionNoSessionCMD {
    /**
     * 返回命令点
     * @return 命令点
     */
    public String getCMD() {
        return "getLoginImageID";
    }

    /**
     * 执行相应动作
     * @param req 请求
     * @param res 响应
     * @throws Exception
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);

        JSONObject jo = new JSONObject();
        jo.put("id", FSConfig.getInstance().getLoginImageID4FS());
        // tempId reflects whatever the "setTempLoginImageID" command last stored in FSConfig.
        jo.put("tempId",FSConfig.getInstance().getTempFSLoginImageID());
        writer.write(jo.toString());

        writer.flush();
        writer.close();
    }
}
