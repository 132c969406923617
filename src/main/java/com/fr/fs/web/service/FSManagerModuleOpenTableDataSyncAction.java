/*
 * Answers openTableDataSync by installing the table data DAO control into FSConfig and writing
 * true or false as plain text. The answer is false when no sync has been set; otherwise it is
 * whatever FSConfig.setControl returns, so a set sync can still report false.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 后台启动桌面数据同步
 *
 */
public class FSManagerModuleOpenTableDataSyncAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "openTableDataSync";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		//判断权限
		long userID = ServiceUtils.getCurrentUserID(req);
		if(!ModuleControl.getInstance().hasCustomModulePrivilege(userID)){
			//没权限,不让请求
			throw new NoPrivilegeException();
		}
		TableDataDAOControl control = TableDataDAOControl.getInstance();
		
		//是否设置了同步
		boolean success = control.hasSetTableDataSync();
		
		//设置根据数据库连接数据同步
		if(success){
			success = FSConfig.getInstance().setControl(control);
		}

		PrintWriter pw = WebUtils.createPrintWriter(res);
		// The body is just the literal text true or false, with no JSON around it.
		pw.write(new Boolean(success).toString());
		pw.flush();
		pw.close();
		return;
	}

}
