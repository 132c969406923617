/*
 * Sends back a file named by the "source" request parameter. It looks under the fshome folder of
 * the current environment first, and uses a bundled resource when the file does not exist there.
 * readExSource resolves the path and refuses any file whose canonical path lies outside fshome.
 * process sets the content type, runs text through the template engine as GBK with no variables,
 * and copies other types byte for byte. Failures are logged with the path name, and no error body
 * is written.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.stable.StableUtils;
import com.fr.web.core.service.NoSessionIDService;
import com.fr.web.core.service.ResourceService;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 输出fshome目录下的外部资源, 找不到文件时从资源中读取.
 */
public class ExternalSourceService extends NoSessionIDService {

    /**
     * Folder under the current environment path that readExSource keeps file lookups inside.
     */
    private static final String SOURCEFOLDER = "fshome";

    /**
     * Action命令
     *
     * @return 对应的命令
     */
    public String actionOP() {
        return "ex_source";
    }

    /**
     * 处理事务
     *
     * @param req       请求
     * @param res       输出
     * @param sessionID SessionID
     * @throws Exception 异常
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String pathName = WebUtils.getHTTPRequestParameter(req, "source");
        // The returned type picks the output branch below: "text" goes through the template engine
        // and anything else is sent unchanged.
        String type = ResourceService.setResourceContentType(pathName, res);
        InputStream input = null;
        try {
            input = readExSource(pathName);
            if (input == null) {
                // A null stream means the path was refused by the folder check or the resource
                // fallback gave nothing. Only the path is logged, and the response stays empty.
                FRContext.getLogger().error(pathName);
                return;
            }

            if ("text".equals(type)) {
                PrintWriter sos = WebUtils.createPrintWriter(res);
                TemplateUtils.dealWithTemplate(input, "GBK", sos, Collections.EMPTY_MAP);
                sos.flush();
                sos.close();
            } else {
                OutputStream sos = res.getOutputStream();
                try {
                    // A failure while writing binary content is swallowed here, so unlike the
                    // outer handler it is never logged.
                    Utils.copyBinaryTo(input, sos);
                    sos.flush();
                    sos.close();
                } catch (Exception ignore) {
                }
            }
        } catch (Exception exp) {
            FRContext.getLogger().error(pathName, exp);
        } finally {
            // Closing in finally releases the input stream even when writing failed.
            if (input != null) {
                input.close();
            }
        }
    }

    private InputStream readExSource(String pathName) {
        InputStream input = null;
        try {
            // Folder and file are built from the same environment path, so the containment check
            // compares like with like.
            File folder = new File(StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), SOURCEFOLDER));
            File file = new File(StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), SOURCEFOLDER, pathName));
            // The check runs before opening. A pathName such as "../x" that resolves outside
            // fshome returns null and never reaches the resource fallback.
            if (!isInFolder(folder, file)) {
                return null;
            }
            input = new FileInputStream(file);
        } catch (FileNotFoundException ignore) {
            // Only FileNotFoundException leads here. The fallback reads pathName as a resource
            // name, not as a file under fshome.
            input = BaseUtils.readResource(pathName);
        }
        return input;
    }

    /**
     * Compares canonical paths, which resolve "..". The folder itself counts as inside. Adding the
     * separator stops a sibling folder from matching. For example, base "/env/fshome" gives prefix
     * "/env/fshome/", so "/env/fshome2/a" fails while "/env/fshome/a" passes. An IOException while
     * resolving counts as outside.
     */
    private static boolean isInFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
