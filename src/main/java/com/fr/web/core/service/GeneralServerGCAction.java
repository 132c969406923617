/*
 * Answers "gs_gc". It asks the JVM to collect garbage, then reports free, total and maximum memory
 * as strings in whole megabytes.
 */
package com.fr.web.core.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 垃圾回收: 请求JVM回收内存, 输出回收后的空闲, 总共和最大内存(MB).
 */
public class GeneralServerGCAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		System.gc();
		Runtime runtime = Runtime.getRuntime();
		JSONObject jo = new JSONObject();
		// Integer division truncates. For example, 1,572,864 free bytes become 1536 KB, then 1, so
		// the value written is "1MB"; anything under one megabyte shows as "0MB".
		jo.put("FreeMemory", runtime.freeMemory() / 1024 / 1024 + "MB");
		jo.put("TotalMemory", runtime.totalMemory() / 1024 / 1024 + "MB");
		jo.put("MaxMemory", runtime.maxMemory() / 1024 / 1024 + "MB");
		WebUtils.printAsJSON(res, jo);
	}

	public String getCMD() {
		return "gs_gc";
	}
}
