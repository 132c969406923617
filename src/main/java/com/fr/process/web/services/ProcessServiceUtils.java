package com.fr.process.web.services;

import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 工作流平台服务工具类.
 */
public class ProcessServiceUtils {
    /**
     * 获得服务执行的命令
     * @param req 请求体
     * @return 服务执行的命令
     */
    public static String getCMD(HttpServletRequest req) {
        // Reads the "cmd" request parameter.
        return WebUtils.getHTTPRequestParameter(req, "cmd");
    }

    /**
     * 输出字符串到前台
     * 
     * @param res http响应
     * @param result 字符串结果
     * @throws Exception
     */
    public static void writeBack(HttpServletResponse res, String result) throws Exception {
        // Each overload closes the writer after flushing, so a response should receive exactly one
        // writeBack.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(result);
        writer.flush();
        writer.close();
    }
    
    /**
     * 返回一个long的id
     * @param res	响应
     * @param processID	长整型
     * @throws Exception	异常
     */
    public static void writeBack(HttpServletResponse res, long processID) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The id is written as bare decimal text, not as JSON.
        writer.print(processID);
        writer.flush();
        writer.close();
    }
    
    /**
     * 返回一个boolean
     * @param res	响应
     * @param b	为真返回true	反之为false
     * @throws Exception	异常
     */
    public static void writeBack(HttpServletResponse res, boolean b) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Writes the literal text true or false.
        writer.print(b);
        writer.flush();
        writer.close();
    }
}
