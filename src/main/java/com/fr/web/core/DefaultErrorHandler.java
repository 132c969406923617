/*
 * Renders an error to the HTTP response as a JavaScript alert when the request carries frload, as
 * a user-configured template or redirect, or as the built-in iframe template. The two shorter
 * overloads funnel into the four-argument one, which fills the data map of encoded message, stack
 * trace and charset that the templates read. Failures on the user template path fall back to the
 * built-in template, and IOExceptions are logged rather than rethrown.
 */
package com.fr.web.core;

import com.fr.base.ConfigManager;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.Consts;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 这是一个缺省的报表服务器pda错误处理器。
 */
public class DefaultErrorHandler implements ErrorHandler {

    /**
     * 构造函数
     */
    public DefaultErrorHandler() {
        super();
    }

    public void error(HttpServletRequest req, HttpServletResponse res, Throwable th) {
        // The throwable's message becomes the shown text, and passing th on lets its stack trace
        // be rendered too.
        this.error(req, res, th.getMessage(), th);
    }

    public void error(HttpServletRequest req, HttpServletResponse res, String msg) {
        // A null throwable means no exception entry is added to the map.
        this.error(req, res, msg, null);
    }


    public void error(HttpServletRequest req, HttpServletResponse res, String msg, Throwable th) {
        Map dataMap = new HashMap();

        // Normalised to empty so the encoders and the alert escaping never see null.
        if (msg == null) {
            msg = "";
        }

        // CJK-encoded, then HTML-encoded, so markup in the message is shown as text in the
        // templates.
        dataMap.put("message", CodeUtils.htmlEncode(CodeUtils.cjkEncode(msg)));
        dataMap.put("duration", Consts.HISTORY);
        dataMap.put("companyname", Consts.COMPANY_NAME);

        try {
            //PDA等不使用iframe的，直接alert()
            if (req.getParameter("frload") != null) {
                PrintWriter pw = WebUtils.createPrintWriter(res);

                // 转义成合法的JS字符串内容
                String escaped = msg.replace("\\", "\\\\").replace("\"", "\\\"")
                        .replace("\r", "\\r").replace("\n", "\\n");
                // The raw message is embedded here; backslashes are escaped first so those added
                // before quotes and line breaks are not doubled, e.g. a"b becomes a\"b.
                pw.println("alert(\"" + escaped + "\")");

                pw.flush();
                pw.close();
                // Returning skips all template output, so this mode never sends the stack trace.
                return;
            }

            if (th != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);

                // The full trace is captured as a string and encoded like the message.
                th.printStackTrace(pw);
                dataMap.put("exception", CodeUtils.htmlEncode(CodeUtils.cjkEncode(sw.toString())));
                pw.flush();
                pw.close();
            }

            dataMap.put("charset", CodeUtils.htmlEncode(ConfigManager.getInstance().getServerCharset()));

            String errTemplate = "/com/fr/web/core/errorIframe.html"; //默认错误页模板Iframe的

            // Any non-empty configured template selects the user path; its exceptions trigger the
            // default template, and an IOException from that fallback write reaches the outer
            // catch.
            if (StringUtils.isNotEmpty(ConfigManager.getInstance().getErrorTemplate())) {
                try {
                    //用户自定义error模板
                    userDefineHandler(req, res, dataMap);
                } catch (Exception ex) {
                    //出现java层错误则输出默认模板
                    WebUtils.writeOutTemplate(errTemplate, res, dataMap);
                    FRContext.getLogger().error(ex.getMessage()); //写错误日志
                }
            } else {
                WebUtils.writeOutTemplate(errTemplate, res, dataMap);
            }
        } catch (IOException ie1) {
            // IOExceptions from writing are logged with server level and not rethrown to the
            // caller.
            FRContext.getLogger().errorWithServerLevel(ie1.getMessage(), ie1);
        }
    }

    //关于errTemplate的解析
    private static void userDefineHandler(HttpServletRequest request, HttpServletResponse response, Map map) throws Exception {
        // The HTML template path is resolved from the environment, so without one this throws and
        // the caller falls back to the default template.
        Env env = FRContext.getCurrentEnv();
        if (env == null) {
            throw new IllegalStateException("Env is null..");
        }

        String errTemplate = ConfigManager.getInstance().getErrorTemplate();

        // A value not ending in .html is a redirect target; /err/page becomes the context path
        // plus /err/page, while other values pass unchanged.
        if (StringUtils.isNotEmpty(errTemplate) && !errTemplate.endsWith(".html")) {
            //转向地址 转向
            if (errTemplate.length() > 0 && errTemplate.charAt(0) == '/') {
                errTemplate = request.getContextPath() + errTemplate;
            }

            map.put("redirectURL", errTemplate);

            WebUtils.writeOutTemplate("/com/fr/web/core/errorPostRedirect.html", response, map);

        } else {
            //html模板文件
            String errorTemplatePath = env.getPath();
            // The template file is taken from the parent directory of the environment path, joined
            // with the configured name.
            String path2 = new File(errorTemplatePath).getParent();
            File file = new File(StableUtils.pathJoin(new String[]{path2, errTemplate}));

            PrintWriter writer = WebUtils.createPrintWriter(response);

            // The file is read as GBK whatever server charset went into the map.
            TemplateUtils.dealWithTemplate(new FileInputStream(file), "GBK", writer, map);

            writer.flush();
            writer.close();
        }
    }
}
