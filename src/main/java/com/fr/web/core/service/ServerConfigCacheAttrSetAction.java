/*
 * Handles the save of the database cache settings and the template reload flag into the
 * CacheManager singleton. It uses the same fr_platform_version check as the other save actions: a
 * stale id gets -1 and no change, and a matching id is renewed before the update. After the values
 * are set, the CacheManager is written out through the current environment. The reply is
 * "success", or a JSONException's message.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.cache.CacheConfiguration;
import com.fr.file.CacheManager;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @Description: 设置缓存属性的Action
 */
public class ServerConfigCacheAttrSetAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        PrintWriter out = WebUtils.createPrintWriter(res);

        //单独提取出来，验证前端的版本和后台是否相同
        String fr_platform_version = WebUtils.getHTTPRequestParameter(req, "fr_platform_version");

        long front_fr_platform_version = Long.parseLong(fr_platform_version);

        // Same version gate as the other save actions: an id that no longer matches yields -1 and
        // returns before anything is changed.
        if (ServerConfigService.PLATFORM_VERSIONID != front_fr_platform_version) {
            out.print(-1);
            out.flush();
            out.close();
            return;
        }

        //先给个默认的版本id
        ServerConfigService.PLATFORM_VERSIONID = new Date().getTime();

        String result = "success";

        JSONObject item = new JSONObject();

        try {
            CacheConfiguration dbConfig = CacheManager.getInstance().getDbConfig();
            // The size and both second counts are parsed from request text, so the client must
            // send plain integers; for example "1000" gives 1000 elements.
            dbConfig.setMaxElementsInMemory(Integer.parseInt(WebUtils.getHTTPRequestParameter(
                    req, "maxElementsInMemory")));
            dbConfig.setMemoryStoreEvictionPolicy(WebUtils.getHTTPRequestParameter(req,
                    "memoryStoreEvictionPolicy"));
            dbConfig.setTimeToIdleSeconds(Long.parseLong(WebUtils.getHTTPRequestParameter(req,
                    "timeToIdleSeconds")));
            dbConfig.setTimeToLiveSeconds(Long.parseLong(WebUtils.getHTTPRequestParameter(req,
                    "timeToLiveSeconds")));

            // Boolean.valueOf gives true only for "true", in any letter case; any other text, or
            // null, gives false.
            CacheManager.getInstance().setAlwaysReloadTpl(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req,
                    "alwaysReloadTpl")));

            // Writes the CacheManager out through the current environment, together with the
            // database cache values changed above.
            FRContext.getCurrentEnv().writeResource(CacheManager.getInstance());
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);

            result = e.getMessage();
        }

        // Replies "success", or the exception message set in the catch block.
        out.write(result);
        out.flush();
        out.close();
    }

    public String getCMD() {
        return "sc_cache_attrset";
    }
}
