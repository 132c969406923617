/*
 * Handles the design_save_resource command, which replaces one server-side configuration resource
 * with the XML sent in the request body. The id parameter must map to a registered user, and the
 * resource parameter names the target file. While holding the shared file lock, it checks that the
 * target is writable. It then compares the name against the file name of each known XML file
 * manager, and the first match parses the body stream. Nothing is written to the response on
 * success.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.data.impl.sap.SAPTransferManager;
import com.fr.file.CacheManager;
import com.fr.file.DatasourceManager;
import com.fr.file.FunctionManager;
import com.fr.form.ui.WidgetManager;
import com.fr.stable.StableUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignSaveResourceAction implements ActionCMD4RemoteDesign {
	public void actionCMD4User(HttpServletRequest req,HttpServletResponse res,UserEnv env, Object forLock) 
		throws Exception{
		
    	String userID = WebUtils.getHTTPRequestParameter(req, "id");
    	String userName = env.getUserName(userID);
    	if (userName == null) {
			throw new RemoteDesignException("invalid user.");
		}
    	String xmlNodename = WebUtils.getHTTPRequestParameter(req, "resource");
		// For example, resource "datasource.xml" gives the path "resources/datasource.xml", and
		// that path is used for the lock check.
		String path = StableUtils.pathJoin(new String[]{"resources", xmlNodename});
		// Holding the shared lock keeps the write check and the reload together, so they cannot
		// interleave with lock changes or other saves.
		synchronized(forLock) {
			// When the target is not writable, the helper has already written a refusal to the
			// response.
			if(!RemoteDesignUtils.is_file_writable(res, path, env, userID)) {
				return;
			}
			ServletInputStream in = req.getInputStream();
			FRContext.getCurrentEnv();
			if (DatasourceManager.getInstance().fileName().equals(xmlNodename)) {
				DatasourceManager.readInputStream(in);
			} else if (WidgetManager.getInstance().fileName().equals(xmlNodename)) {
				WidgetManager.readInputStream(in);
			} else if (FunctionManager.getInstance().fileName().equals(xmlNodename)) {
				FunctionManager.readInputStream(in);
			}else if (ConfigManager.getInstance().fileName().equals(xmlNodename)) {
				ConfigManager.readInputStream(in);
			}else if (CacheManager.getInstance().fileName().equals(xmlNodename)) {
				CacheManager.readInputStream(in);
			}else if (SAPTransferManager.getInstance().fileName().equals(xmlNodename)) {
				SAPTransferManager.readInputStream(in);
			}else {
				FRContext.getLogger().error(new StringBuffer().append("The XMLFileManager for resource :")
						.append(xmlNodename).append(" may not exist!").toString());
			}
		}
	}
	
	public String getCMD() {
		return "design_save_resource";
	}
}
