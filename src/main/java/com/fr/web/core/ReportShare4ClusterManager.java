package com.fr.web.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, for each template, which servers of the cluster calculate it.
 */
public class ReportShare4ClusterManager {

	private static ReportShare4ClusterManager instance = new ReportShare4ClusterManager();

	private Map infoMap = new HashMap();

	public static ReportShare4ClusterManager getInstance() {
		return instance;
	}

	private ReportShare4ClusterManager() {
	}

	public synchronized ClusterShareInfo getClusterShareInfo(String templateName) {
		ClusterShareInfo info = (ClusterShareInfo) infoMap.get(templateName);
		if (info == null) {
			info = new ClusterShareInfo();
			infoMap.put(templateName, info);
		}
		return info;
	}
}
