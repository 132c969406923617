/*
 * Answers reg_intranet by sending the registration parameters from the request back as a
 * downloaded text file. The class is a singleton reached through getInstance. The JSON from
 * __parameters__ is extended with the version, the MAC address and the web context name. It is
 * then written as UTF-8 bytes in an attachment named RegistrationInformation.txt.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.FRCoreContext;
import com.fr.json.JSONObject;
import com.fr.stable.Consts;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 内网注册.
 */

public class RegProcessorService extends NoSessionIDService {
        private static RegProcessorService REGPROCESSOR_SERVICE = new RegProcessorService();

    private RegProcessorService(){
        
    }
    
    public static RegProcessorService getInstance() {
        return REGPROCESSOR_SERVICE;
    }

    /**
     * CMD操作符
     *
     * @return 操作
     */
    public String actionOP() {
        return "reg_intranet";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String useless) throws Exception {
        regOnIntranet(req, res);
    }

    /**
     * 内网注册
     */
    private static void regOnIntranet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Each occurrence of COMPANYNAME and PROJECTNAME in the raw text, in keys or values, is
        // lowered before parsing.
        String parameStr = WebUtils.getHTTPRequestParameter(req, "__parameters__").replaceAll("COMPANYNAME", "companyname").replaceAll("PROJECTNAME", "projectname");
        JSONObject parameters = new JSONObject(parameStr);
        // The context path, with every slash removed, is stored under the key returned by
        // getCurrentAppNameOfEnv; for example, /reports becomes reports.
        parameters.put("VERSION", Consts.VERSION).put("MACADDRESS", BaseUtils.getMacAddress()).put(FRCoreContext.getCurrentAppNameOfEnv(), req.getContextPath().replaceAll("/", ""));
        res.setHeader("Cache-Control", "public");     //保存本地缓存
        // setHeader replaces an earlier value of the same header, so the response carries
        // Cache-Control: max-age=180.
        res.setHeader("Cache-Control", "max-age=180");
        res.setContentType("application/octet-stream");
        res.setHeader("extension", "txt");
        res.setHeader("Content-disposition", "attachment; filename=RegistrationInformation.txt");
        // Write failures are logged and not rethrown, so the caller sees a normal return.
        try{
            OutputStream os = res.getOutputStream();
            os.write(parameters.toString().getBytes("UTF-8"));
            os.flush();
            os.close();
        } catch (Exception ex) {
            FRContext.getLogger().error(ex.getMessage(), ex);
        }
    }
}
