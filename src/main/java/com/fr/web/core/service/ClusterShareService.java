/*
 * Answers cluster-share requests from other servers with the service name to use for a shared
 * report. dealWithShare reads the book path, the requesting server's name and a validity time from
 * the request parameters. It writes an "Error:" text reply when the time is not a number, is
 * negative, or the path or name is blank. Otherwise it strips those keys, "gzip" and then
 * "fr_from" from the request's parameter map and asks the ClusterShareInfo found for the book
 * path, passing the server name. The reply is plain text "SN:" followed by the chosen name, and
 * one instance is shared through getInstance.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.stable.StringUtils;
import com.fr.web.core.ClusterShareInfo;
import com.fr.web.core.ReportShare4ClusterManager;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务于集群之间实时共享数据时，本服务负责接受其他Server的集群请求（for Cluster Share）并处理
 */
public class ClusterShareService extends NoSessionIDService {
    public static final String CLUSTER_SHARE_BOOKPATH = "CS_BOOKPATH";
    public static final String CLUSTER_SHARE_SERVERNAME = "CS_SN";
    public static final String CLUSTER_SHARE_VALID_TIME = "CS_VT";


    /**
     * Operation name returned by actionOP for this service.
     */
    public static final String actionOp = "cluster_share";
    private static ClusterShareService instance = new ClusterShareService();

    private ClusterShareService() {

    }

    /**
     * 本类需要单例，防止并发问题
     * @return 单例
     */
    public static ClusterShareService getInstance() {
        return instance;
    }


    public void process(HttpServletRequest req, HttpServletResponse res,
                        String SessionID) throws Exception {
        dealWithShare(req, res);
    }

    public String actionOP() {
        return actionOp;
    }


    /**
     * 处理来自其他Server的共享请求
     * @param req 请求参数
     * @param res HTTP
     * @throws java.io.IOException 异常
     */
    private void dealWithShare(HttpServletRequest req, HttpServletResponse res) throws IOException {
        String bookPath = req.getParameter(CLUSTER_SHARE_BOOKPATH);
        String serverName = req.getParameter(CLUSTER_SHARE_SERVERNAME);
        // Long.parseLong throws NumberFormatException for a missing parameter as well as for
        // non-numeric text, so both take the error branch; a parsed negative value such as -5 gets
        // past this point and is rejected by the check below.
        long validTime = -1;
        PrintWriter writer = WebUtils.createPrintWriter(res);
        try {
            validTime = Long.parseLong(req.getParameter(CLUSTER_SHARE_VALID_TIME));
        } catch (NumberFormatException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // The exception text can contain request input, so it is escaped before being echoed,
            // and characters such as < and & appear as text rather than markup.
            writer.write("Error:" + escapeHtml(e.getMessage()));
            writer.flush();
            return;
        }

        if (StringUtils.isBlank(bookPath) ||
            StringUtils.isBlank(serverName) ||
            validTime < 0) {
            // escapeHtml returns null for null input, so a missing parameter is printed as "null".
            writer.write("Error:Request Info Error. BookPath :" + escapeHtml(bookPath) + ", SN :" + escapeHtml(serverName) + ", VT :" + validTime);
            writer.flush();
            return;
        } else {
            Map parameterMap = WebUtils.dealWithExecuteParamMap(WebUtils.parameters4SessionIDInfor(req));
            // Removing the control keys leaves only report parameters, so requests that differ
            // only in these values compare as equal when a service name is chosen.
            parameterMap.remove("gzip"); // 去掉压缩的
            parameterMap.remove(CLUSTER_SHARE_BOOKPATH);
            parameterMap.remove(CLUSTER_SHARE_SERVERNAME);
            parameterMap.remove(CLUSTER_SHARE_VALID_TIME);

            String serviceName = getShareServiceName(bookPath, serverName, parameterMap, validTime);

            writer.write("SN:" + serviceName);
            writer.flush();
            writer.close();
        }
    }


    /**
     * 共享报表时，拿一个合理的服务名
     * @param templateName 模板路径
     * @param bookPath 请求的服务器名
     * @param parameterMap 参数
     * @param validTime 有效时间
     * @return 服务器名
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        // Each of the five HTML-special characters becomes its entity and all other characters are
        // copied, so "a<b&'c" becomes "a&lt;b&amp;&#39;c".
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The book path arrives as templateName and is used for the lookup, while the server name
     * arrives as bookPath and is passed on to getServiceName; the map is modified in place.
     */
    private static String getShareServiceName(String templateName, String bookPath, Map parameterMap, long validTime) {
        ClusterShareInfo info = ReportShare4ClusterManager.getInstance().getClusterShareInfo(templateName);
        parameterMap.remove("fr_from"); // 不需要网页前端的常量字段，都放到HashMap后好待进行key-value对比
        return info.getServiceName(bookPath, parameterMap, validTime); // 去找一个合理的
    }
}
