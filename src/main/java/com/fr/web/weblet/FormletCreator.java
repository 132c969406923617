/*
 * Turns a request carrying a formlet parameter into a TemplateFormlet, or a template path plus
 * parameter map into an EmbeddedTplFormlet. One shared instance is created lazily on the first
 * getInstance call.
 */
package com.fr.web.weblet;

import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FormletCreator implements WebletCreator {
    private static FormletCreator instance = null;
    /**
     * Name of the request parameter that carries the template path; getCheckParamPath exposes the
     * same array.
     */
    private static final String[] CHECKPARAMPATH = {"formlet"};
    public static FormletCreator getInstance() {
        if (instance == null) {
            instance = new FormletCreator();
        }
        return instance;
    }

    private FormletCreator() {
    }

    /**
     * 根据请求创建一个填报
     *
     * @param req 请求
     * @param res 响应
     * @return 模板Formlet，请求中没有模板路径或路径越出模板目录时返回null
     * @throws Exception 抛出异常
     */
    public Weblet createWebletByRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String tplPath = WebUtils.getHTTPRequestParameter(req, CHECKPARAMPATH[0]);
        // Empty paths and paths with a parent segment yield null instead of a weblet.
        if (StringUtils.isEmpty(tplPath) || containsParentSegment(tplPath)) {
            return null;
        }
        return new TemplateFormlet(tplPath);
    }

    private static boolean containsParentSegment(String path) {
        // Splits on both forward and back slashes, so "a/../b.frm" gives a, .., b.frm and returns
        // true, while "a..b/c.frm" has no exact ".." segment and returns false.
        String[] segments = path.split("[/\\\\]");
        for (int i = 0; i < segments.length; i++) {
            if ("..".equals(segments[i].trim())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 根据模板和参数Map创建一个Weblet
     *
     * @param templatePath 模板路径
     * @param parameterMap 模板参数
     * @return 对应的Weblet
     * @throws Exception 抛出异常
     */
    public Weblet createEmbeddedWeblet(String templatePath, Map parameterMap) throws Exception {
        return new EmbeddedTplFormlet(templatePath, parameterMap);
    }

    public String[] getCheckParamPath() {
        return CHECKPARAMPATH;
    }
}
