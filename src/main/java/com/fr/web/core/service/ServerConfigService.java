package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Op:fr_server
 * 服务器配置: 读取和保存服务器, 缓存, 数据连接和邮件的配置.
 */
public class ServerConfigService extends NoSessionIDService {

	/**
	 * The version of the settings that the pages last read: a page that saves settings read
	 * under another version is refused, and each save gives a new version. -1 until first read.
	 */
	public static long PLATFORM_VERSIONID = -1L;

	/**
	 * One instance of each action serves every request. An action added here must not keep request
	 * state in its fields.
	 */
	private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
			new ServerConfigGetInfoAction(),
			new ServerConfigAttrSetAction(),
			new ServerConfigGetCacheInfoAction(),
			new ServerConfigCacheAttrSetAction(),
			new ServerConfigGetConnectionInfoAction(),
			new ServerConfigConnectionAttrSetAction(),
			new ServerConfigGetConpoolInfoAction(),
			new ServerConfigEmailAttrSetAction(),
			new SercerConfigSaveEmailContactsAction(),
			new ServerConfigErrorLogDetailAction(),
			new ServerConfigFunctionListHtmlAction()
	};

	public String actionOP() {
		return "fr_server";
	}

	/**
	 * No session is needed: these settings belong to the server as a whole.
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}
}
