/*
 * Serves web resources such as scripts, styles, images and templates to requests that carry no
 * session ID. process sets the content type from the file extension and refuses files that exist
 * on disk outside the environment's parent folder. It then renders an i18n script, runs text
 * resources through template processing, or streams binary resources read through BaseUtils.
 * getInstance hands out one shared instance.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.script.Calculator;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//此类屏蔽了sessionID处理
//客户端的请求可能是一些Image或者其它web资源,此时请求中没有sessionID或者JSessionID

public class ResourceService extends NoSessionIDOPService {
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static ResourceService resourceService = null;

    private ResourceService() {
    }

    public static ResourceService getInstance() {
        if (resourceService == null) {
            resourceService = new ResourceService();
        }
        return resourceService;
    }

    public String actionOP() {
        return "resource";
    }

    /**
     * Renders the file at realPath as a template with __locale__ set and writes the result as
     * text. The method is synchronized on the class, so i18n renders run one at a time.
     */
    private static synchronized void createNormalI18NJS(HttpServletResponse response, Locale locale, String realPath) throws Exception {
        Calculator c = Calculator.createCalculator();
        c.set("__locale__", locale);
        WebUtils.createPrintWriter(response).write(TemplateUtils.render(Utils.concatFiles(new String[]{realPath}, ';'), c));
    }

    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String resource = WebUtils.getHTTPRequestParameter(req, "resource");
        String i18n = WebUtils.getHTTPRequestParameter(req, "i18n");

        // The content type is set before the folder check, so a refused request still carries it.
        String resourceType = ResourceService.setResourceContentType(resource, res);

        try {
            // A refused path or a failed check ends the request with an empty body.
            if (isOutsideEnvFolder(resource)) {
                return;
            }
        } catch (Exception ex) {
            FRContext.getLogger().error(resource, ex);
            return;
        }

        // Boolean.valueOf accepts true in any letter case; any other value falls through to normal
        // serving.
        if (i18n != null && Boolean.valueOf(i18n)) {
            createNormalI18NJS(res, req == null ? FRContext.getLocale() : req.getLocale(), resource);
            return;
        }

        try {
            //编译模板
            if ("text".equals(resourceType)) {
                // Text resources (js, css, xml and the html default) go through template
                // processing rather than a raw copy.
                WebUtils.dealWithTemplate(resource, res);
            } else {
                // Adds a leading separator when one is missing; for example, com/fr/a.png becomes
                // /com/fr/a.png where the separator is a slash. An empty name becomes just the
                // separator.
                if (resource.length() == 0 || resource.charAt(0) != '/' && resource.charAt(0) != '\\') {
                    resource = File.separator + resource;
                }

                //获取资源文件
                InputStream input = null;

                if (input == null) {
                    input = BaseUtils.readResource(resource);
                }

                if (input != null) {
                    OutputStream output = res.getOutputStream();
                    try {
                        // Copy failures are ignored, and the input stream is still closed
                        // afterwards.
                        Utils.copyBinaryTo(input, output);
                        output.flush();
                        output.close();
                    } catch (Exception ex) {
                    }
                    input.close();
                }
            }
        } catch (Exception ex) {
            FRContext.getLogger().error(resource, ex);
        }
    }

    /**
     * Paths that do not exist on disk return false, so names found only as resources pass this
     * check. The base is the parent of the environment path, both paths are made canonical, and
     * the base gets a trailing separator. With base /opt/app, the file /opt/app2/x is outside and
     * /opt/app/x is inside.
     */
    private static boolean isOutsideEnvFolder(String resource) throws IOException {
        File file = new File(resource);
        if (!file.exists()) {
            return false;
        }
        String checkString = new File(FRContext.getCurrentEnv().getPath()).getParent();
        String basePath = new File(checkString).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return !filePath.equals(basePath) && !filePath.startsWith(prefix);
    }

    /**
     * Tests the lowercased name against extensions in order and returns image, text or other.
     * Anything unmatched is served as charset-qualified HTML and counts as text; for example,
     * A.PNG gives image/png and image.
     */
    public static String setResourceContentType(String resource, HttpServletResponse res) {
        String resLower = resource.toLowerCase();
        ConfigManager cmanager = ConfigManager.getInstance();
        String charset = cmanager.getServerCharset();
        if (resLower.endsWith(".png")) {
            res.setContentType("image/png");
            return "image";
        } else if (resLower.endsWith(".gif")) {
            res.setContentType("image/gif");
            return "image";
        } else if (resLower.endsWith(".jpg")) {
            res.setContentType("image/jpeg");
            return "image";
        } else if (resLower.endsWith(".js")) {
            res.setContentType("text/javascript;charset=" + charset);
            return "text";
        } else if (resLower.endsWith(".css")) {
            res.setContentType("text/css;charset=" + charset);
            return "text";
        } else if (resLower.endsWith(".xml")) {
            res.setContentType("text/xml;charset=" + charset);
            return "text";
        } else if (resLower.endsWith(".swf")) {
            res.setContentType("application/x-shockwave-flash");
        } else if (resLower.endsWith(".jnlp")) {
            res.setContentType("application/x-java-jnlp-file");
        } else if (resLower.endsWith(".xls")) {
            res.setContentType("application/vnd.ms-excel");
        } else if (resLower.endsWith(".exe")) {
            res.setContentType("application/x-msdownload");
            res.setHeader("extension", "exe");
            res.setHeader("Content-disposition", "attachment; filename=AcrobatReader.exe");
        } else if (resLower.endsWith("ttf")) {
            res.setContentType(".ttf");
        } else if (resLower.endsWith("cur")) {
            res.setContentType(".cur");
        } else if (resLower.endsWith("htc")) {
            res.setContentType("text/x-component");
        } else {
            //默认是html
            res.setContentType("text/html;charset=" + charset);
            return "text";
        }
        return "other";
    }
}
