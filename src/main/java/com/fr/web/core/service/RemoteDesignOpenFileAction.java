/*
 * Opens a resource for the designer after checking the caller's id. The "design_prefix" parameter
 * picks the branch. "reportlets" reads a template using the caller's id and the file mutex,
 * "datasource" reads the data source and logs it, and "resultlets" does nothing. Any other prefix
 * is served as a general resource.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * this action opens a template, the data source or another resource for the designer.
 */
public class RemoteDesignOpenFileAction implements ActionCMD4RemoteDesign{

    public String getCMD(){
        return "design_open";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object file_mutex) throws Exception{
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        String u = env.getUserName(id);
        // An invalid id throws before any resource is read.
        if (u == null) {
            throw new RemoteDesignException("invalid user.");
        }

        String act = WebUtils.getHTTPRequestParameter(req, "design_prefix");

        if(ComparatorUtils.equals("reportlets", act)){
            String resource = WebUtils.getHTTPRequestParameter(req, "resource");
            // Only this branch passes the id, env and file_mutex on to its helper. The data source
            // and other resource reads get just the request and response.
            RemoteDesignUtils.read_template(req, res, id, resource, env, file_mutex);
        }else if(ComparatorUtils.equals("resultlets", act)){
            // resultlets 不在这里处理
        } else if(ComparatorUtils.equals(act, "datasource")){
            //获得数据源
            RemoteDesignUtils.readDataSource(req, res);
            FRContext.getLogger().info("get data source");
        }else{
            //其他的资源消息
            RemoteDesignUtils.read_resource(req, res);
        }
    }

}
