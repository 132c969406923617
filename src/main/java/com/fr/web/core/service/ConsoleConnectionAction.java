/*
 * Handles the c_connection command. Without an action parameter, it renders the embedded JDBC
 * connection settings form. Otherwise it checks the caller's privilege, then either overwrites the
 * fields of a named JDBC connection or removes a connection by name through DatasourceManager.
 */
package com.fr.web.core.service;

import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConsoleConnectionAction extends ActionNoSessionCMD{
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// The action chooses the branch: blank shows the form, while column_modify, column_delete
		// and add act on a connection.
		String action = WebUtils.getHTTPRequestParameter(req, "action");
		if (StringUtils.isBlank(action)) { // 没有 action 参数时展示数据连接配置页
            ReportletDealWith.dealWithEmbeddedReportlet(req, res, ReportletUtils.createEmbeddedReportlet("/com/fr/web/console/JDBCDatabaseConnection.cpt", new ShowWorkBookPolicy.Policy4Form()));
            return ;
        }

        // 修改数据连接只允许管理员
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        // The caller passes with server-settings module privilege or a root authentication;
        // without either, NoPrivilegeException is thrown before any connection is touched.
        if (!ModuleControl.getInstance().hasServerSettingsModulePrivilege(ServiceUtils.getCurrentUserID(req)) && (auth == null || !auth.isRoot())) {
            throw new NoPrivilegeException();
        }
        DatasourceManager manager = DatasourceManager.getInstance();
		if ("column_modify".equals(action)) {
			String connectionName = WebUtils.getHTTPRequestParameter(req, "Name");
			Connection connection = manager.getConnection(connectionName);
			// Connections of other types, or a name with no match, are left unchanged without an
			// error.
			if (connection instanceof JDBCDatabaseConnection) { // 只处理JDBCDatabaseConnection
				JDBCDatabaseConnection jdbcConnection = (JDBCDatabaseConnection) connection;
				// Driver, URL, user, password and both charset names are all replaced from the
				// request in one pass.
				jdbcConnection.setDriver(WebUtils.getHTTPRequestParameter(req, "Driver"));
				jdbcConnection.setURL(WebUtils.getHTTPRequestParameter(req, "URL"));
				jdbcConnection.setUser(WebUtils.getHTTPRequestParameter(req, "User"));
				jdbcConnection.setPassword(WebUtils.getHTTPRequestParameter(req, "Password"));
				jdbcConnection.setNewCharsetName(WebUtils.getHTTPRequestParameter(req, "newCharsetName"));
				jdbcConnection.setOriginalCharsetName(WebUtils.getHTTPRequestParameter(req, "originalCharsetName"));
			}
		} else if ("column_delete".equals(action)) {
			String connectionName = WebUtils.getHTTPRequestParameter(req, "Name");
			// Removes the connection whose name the request gives.
			manager.removeConnection(connectionName);
		} else if ("add".equals(action)){
			
		}
	}

	@Override
	public String getCMD() {
		// The command name this action answers to.
		return "c_connection";
	}

}
