package com.fr.web.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Which server of the cluster calculates a template for each map of parameters: the first server
 * that asks for a map does, and the others are sent to it until its valid time ends.
 */
public class ClusterShareInfo {

	private List shares = new ArrayList();

	/**
	 * The server that calculates the template with the parameters: a server that asked for them
	 * and whose time is still valid, else the asking server, which is valid for validTime
	 * milliseconds from now.
	 */
	public synchronized String getServiceName(String serverName, Map parameterMap, long validTime) {
		long now = System.currentTimeMillis();
		for (int i = shares.size() - 1; i >= 0; i--) {
			Share share = (Share) shares.get(i);
			if (share.validUntil < now) {
				shares.remove(i);
			} else if (share.match(parameterMap)) {
				return share.serviceName;
			}
		}
		shares.add(new Share(parameterMap, serverName, now + validTime));
		return serverName;
	}

	private static class Share extends MatchMapContainer {
		private String serviceName;
		private long validUntil;

		Share(Map paraMap, String serviceName, long validUntil) {
			super(paraMap);
			this.serviceName = serviceName;
			this.validUntil = validUntil;
		}
	}
}
