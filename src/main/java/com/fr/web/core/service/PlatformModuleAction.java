/*
 * Renders one platform module page. It reads the module position from the index parameter, looks
 * up that module's source through ModuleManager, and writes it into an HTML template as the src
 * value.
 */
package com.fr.web.core.service;

import com.fr.base.TemplateUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.module.ModuleManager;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Module页面的响应请求。
 */
public class PlatformModuleAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();

        String indexString = WebUtils.getHTTPRequestParameter(httpServletRequest, "index");
        // Integer.parseInt throws NumberFormatException when index is absent or not a number, so
        // the request fails instead of falling back to a default module.
        int index = Integer.parseInt(indexString);
        String value = ModuleManager.getInstance().getModule(index).getSrc();
        // The source is rendered against the same map, which is still empty at this point, so no
        // values from it are substituted.
        map.put("src", TemplateUtils.renderParameter4Tpl(value, map));
        WebUtils.writeOutTemplate("/com/fr/web/platform/html/template.html", httpServletResponse, map);
    }

    @Override
    public String getCMD() {
        return "pm_module";
    }
}
