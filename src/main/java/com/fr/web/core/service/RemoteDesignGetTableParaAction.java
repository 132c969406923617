/*
 * Works out the parameters of a data set sent by the designer. The request body is read as XML
 * into a TableData, the current environment extracts its parameters, and the result is written
 * back as XML. Unlike most of these actions, it reads no query parameters: all input comes from
 * the body.
 */
package com.fr.web.core.service;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.dav.DavXMLUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;

import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获得数据集的参数
 *
 */
public class RemoteDesignGetTableParaAction implements ActionCMD4RemoteDesign {

    /**
     * 获取本action在系统中的标识
     * @return 返回ACTION标识
     */
    public String getCMD() {
        return "design_td_pars";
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
        InputStream ins = req.getInputStream();
        // The body must hold a table-data XML document, and reading it consumes the input stream
        // for the rest of this request.
        TableData td = DavXMLUtils.readXMLTableData(ins);
        Env ev = FRContext.getCurrentEnv();
        Parameter[] pars = ev.getTableDataParameters(td);
        OutputStream out = res.getOutputStream();
        DavXMLUtils.writeXMLFileParameters(pars, out);
        out.flush();
        out.close();
    }
}
