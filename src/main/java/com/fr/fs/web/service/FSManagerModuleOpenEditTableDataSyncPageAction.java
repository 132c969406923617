/*
 * Answers tabledata_sync by rendering the sync edit page template for users with the custom module
 * privilege. When a table data sync has been set, the template gets its current settings as JSON
 * under the key tdc; otherwise it gets an empty map.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打开 桌面同步编辑界面
 *
 */
public class FSManagerModuleOpenEditTableDataSyncPageAction extends
		ActionNoSessionCMD {
	public String getCMD() {
		return "tabledata_sync";
	}
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		//判断权限
		long userID = ServiceUtils.getCurrentUserID(req);
		// Sync pages share the custom module privilege with the other table data sync commands.
		if(!ModuleControl.getInstance().hasCustomModulePrivilege(userID)){
			//没权限,不让请求
			throw new NoPrivilegeException();
		}
		
		Map map = new HashMap();
		
		// The tdc key is present only for a configured sync, so an unset sync reaches the template
		// as a map with no entries.
		if(TableDataDAOControl.getInstance().hasSetTableDataSync()){
			map.put("tdc", TableDataDAOControl.getInstance().createJSON());
		}
		
		WebUtils.writeOutTemplate("/com/fr/fs/web/fs_tabledata_sync.html", res, map);
	}
	

}
