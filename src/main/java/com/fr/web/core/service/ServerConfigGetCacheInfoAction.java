/*
 * Returns the database cache settings and the template reload flag as one JSON object. It also
 * hands out the shared fr_platform_version, which the client must send back when it saves through
 * the cache save action.
 */
package com.fr.web.core.service;

import com.fr.cache.MemoryStoreEvictionPolicy;
import com.fr.file.CacheManager;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigGetCacheInfoAction extends ActionNoSessionCMD{

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		JSONObject jo = new JSONObject();
		PrintWriter out = WebUtils.createPrintWriter(res);

		// -1 marks that no version id has been issued yet. The first reader sets it to the current
		// time, so a save has a value to match against.
		if (ServerConfigService.PLATFORM_VERSIONID == -1L) {
			//给个默认的版本id
			ServerConfigService.PLATFORM_VERSIONID = new Date().getTime();
		}

		// The client keeps this id and echoes it on save. If any save happens in between, the
		// renewed id will no longer match.
		jo.put("fr_platform_version", ServerConfigService.PLATFORM_VERSIONID);

		int maxElementsInMemory = CacheManager.getInstance().getDbConfig().getMaxElementsInMemory();
		MemoryStoreEvictionPolicy memoryStoreEvictionPolicy = CacheManager.getInstance().getDbConfig().getMemoryStoreEvictionPolicy();
		long timeToIdleSeconds = CacheManager.getInstance().getDbConfig().getTimeToIdleSeconds();
		long timeToLiveSeconds = CacheManager.getInstance().getDbConfig().getTimeToLiveSeconds();
		boolean alwaysReloadTpl = CacheManager.getInstance().isAlwaysReloadTpl();
		
		jo.put("maxElementsInMemory", maxElementsInMemory);
		jo.put("memoryStoreEvictionPolicy", memoryStoreEvictionPolicy);
		jo.put("timeToIdleSeconds", timeToIdleSeconds);
		jo.put("timeToLiveSeconds",timeToLiveSeconds);
		// These keys are the same request parameter names that the cache save action reads back.
		jo.put("alwaysReloadTpl", alwaysReloadTpl);

		out.print(jo);
		out.flush();
		out.close();
		
	}

	@Override
	public String getCMD() {
		return "sc_get_cache_info";
	}

}
