/*
 * Returns a table's column names: reads the connection name, schema and table from the request,
 * each of the last two with a fallback parameter name, asks the current environment for the
 * columns, and sends them back as one dot-joined UTF-8 string.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.stable.StringUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计_获取列信息
 */
public class RemoteDesignGetColumnsAction implements ActionCMD4RemoteDesign {

    /**
     * 获取本action在系统中的标识
     * @return 返回ACTION标识
     */
    public String getCMD() {
        return "design_columns";
    }

    /**
     * 执行相关动作
     * @param req 请求
     * @param res 返回
     * @param env 环境变量
     * @param file_mutex 同步文件锁
     * @throws Exception  报错
     */
    public void actionCMD4User(HttpServletRequest req,
                               HttpServletResponse res,
                               UserEnv env,
                               Object file_mutex) throws Exception {
        String dsName = WebUtils.getHTTPRequestParameter(req, "dsName");
        String schema = WebUtils.getHTTPRequestParameter(req, "schema");
        // An empty or absent "schema" falls back to "s1", so either parameter name is accepted.
        if (StringUtils.isEmpty(schema)) {
            schema = WebUtils.getHTTPRequestParameter(req, "s1");
        }
        String tableName = WebUtils.getHTTPRequestParameter(req, "tableName");
        // Likewise "selectedTableObject" is used when "tableName" is empty or absent.
        if (StringUtils.isEmpty(tableName)) {
            tableName = WebUtils.getHTTPRequestParameter(req, "selectedTableObject");
        }

        String[] columns = FRContext.getCurrentEnv().getColumns(dsName, schema, tableName);
        PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");

        String d = "";
        // Joins the names with "." and no trailing separator: {"id","name","age"} gives
        // "id.name.age", a single column gives just its name, and an empty array gives an empty
        // body.
        for(int i = 0; i < columns.length; i++){
            d = d + columns[i];
            if(i != columns.length-1){
                d = d + ".";
            }
        }
        pw.print(d);
        pw.flush();
        pw.close();
    }
}
