/*
 * Lists the JDBC database connections defined on the server, giving the name, driver, URL and user
 * of each, together with the current fr_platform_version. Only a root user may call it; anyone
 * else gets a NoPrivilegeException.
 */
package com.fr.web.core.service;

import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @Description: 获取服务器定义的数据库连接的Action
 */
public class ServerConfigGetConnectionInfoAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        //这是个高权限Action，只允许管理员访问
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        // A null authentication or a non-root user falls through to the else branch and is
        // rejected before any connection data is read.
        if (auth != null && auth.isRoot()) {


            JSONObject jo = new JSONObject();
            PrintWriter out = WebUtils.createPrintWriter(res);
            // As in the other read actions, the first read sets the version id if none has been
            // issued yet.
            if (ServerConfigService.PLATFORM_VERSIONID == -1L) {
                //给个默认的版本id
                ServerConfigService.PLATFORM_VERSIONID = new Date().getTime();
            }
            jo.put("fr_platform_version", ServerConfigService.PLATFORM_VERSIONID);

            //再看怎么根据name获取现在配置的数据库连接
            Iterator it = DatasourceManager.getInstance().getConnectionNameIterator();

            JSONArray connectionArray = new JSONArray();
            //根据name组装Item，通过JSONObject
            while (it.hasNext()) {
                String name = (String) it.next();
                Connection connection = DatasourceManager.getInstance().getConnection(name);

                // Connections of any other type are skipped, so they never appear in the array.
                if (connection instanceof JDBCDatabaseConnection) {
                    JSONObject conJO = new JSONObject();
                    conJO.put("name", name);
                    conJO.put("driver", ((JDBCDatabaseConnection) connection).getDriver());
                    conJO.put("url", ((JDBCDatabaseConnection) connection).getURL());
                    // Only driver, URL and user are sent for each connection; no password field is
                    // added.
                    conJO.put("user", ((JDBCDatabaseConnection) connection).getUser());

                    connectionArray.put(conJO);
                }
            }

            // If no JDBC connections exist, the array is empty but the "connection" key is still
            // present.
            jo.put("connection", connectionArray);

            out.print(jo);
            out.flush();
            out.close();
        } else {
            throw new NoPrivilegeException();
        }
    }

    @Override
    public String getCMD() {
        return "sc_getconnectioninfo";
    }

}
