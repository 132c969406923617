/*
 * A single shared instance of cluster.xml is made by getInstance and read on its first call; the
 * static listener drops it on each environment change so the next call reads the new environment's
 * file. The lookup methods scan the node list in file order and return the first match or null.
 * readXML resets the flags and list when it meets the root's attributes, then appends one
 * ClusterService for each child element, and writeXML writes them back in that same order.
 */
package com.fr.file;

import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The cluster settings of cluster.xml: whether this server runs in a cluster, whether the nodes
 * share their sessions through a main node, and the nodes (ClusterService elements).
 */
public class ClusterConfigManager extends XMLFileManager {

	/**
	 * Guarded by the class lock, which getInstance and envChanged both take.
	 */
	private static ClusterConfigManager clusterConfigManager = null;

	private boolean useCluster = false;
	private boolean useShare = false;
	/**
	 * Nodes in file order; each lookup returns the first match, so a later node with the same name
	 * is never found by getService.
	 */
	private List serviceList = new ArrayList();

	static {
		// Registered once, when the class is loaded.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				ClusterConfigManager.envChanged();
			}
		});
	}

	public static synchronized ClusterConfigManager getInstance() {
		if (clusterConfigManager == null) {
			// The result of readXMLFile is ignored: with no file the flags stay false and the list
			// stays empty.
			clusterConfigManager = new ClusterConfigManager();
			clusterConfigManager.readXMLFile();
		}
		return clusterConfigManager;
	}

	private static synchronized void envChanged() {
		// Only drops the shared instance; a caller still holding the old one keeps its old values.
		clusterConfigManager = null;
	}

	public String fileName() {
		return "cluster.xml";
	}

	public boolean isUseCluster() {
		return this.useCluster;
	}

	public boolean isUseShare() {
		return this.useShare;
	}

	/**
	 * The node of that service name, or null.
	 */
	public ClusterService getService(String serviceName) {
		for (int i = 0; i < this.serviceList.size(); i++) {
			ClusterService service = (ClusterService) this.serviceList.get(i);
			if (ComparatorUtils.equals(service.getServiceName(), serviceName)) {
				return service;
			}
		}
		return null;
	}

	/**
	 * Every node but the given one.
	 */
	public List getOtherServices(ClusterService self) {
		List list = new ArrayList();
		for (int i = 0; i < this.serviceList.size(); i++) {
			ClusterService service = (ClusterService) this.serviceList.get(i);
			// A null self keeps every node; otherwise nodes are compared by name, so every node
			// sharing self's name is left out.
			if (self == null || !ComparatorUtils.equals(service.getServiceName(), self.getServiceName())) {
				list.add(service);
			}
		}
		return list;
	}

	/**
	 * The node marked as this server, or null.
	 */
	public ClusterService resolveSelfServices() {
		for (int i = 0; i < this.serviceList.size(); i++) {
			ClusterService service = (ClusterService) this.serviceList.get(i);
			if (service.isSelf()) {
				return service;
			}
		}
		return null;
	}

	/**
	 * The node at that address and port, or null.
	 */
	public ClusterService resolveSelfServicesByIPAndPort(String ip, String port) {
		for (int i = 0; i < this.serviceList.size(); i++) {
			ClusterService service = (ClusterService) this.serviceList.get(i);
			// Address and port must both match, and they are compared as strings.
			if (ComparatorUtils.equals(service.getIp(), ip) && ComparatorUtils.equals(service.getPort(), port)) {
				return service;
			}
		}
		return null;
	}

	/**
	 * The node marked as the main one of shared sessions, or null.
	 */
	public ClusterService resolveMainServices() {
		for (int i = 0; i < this.serviceList.size(); i++) {
			ClusterService service = (ClusterService) this.serviceList.get(i);
			if (service.isMain()) {
				return service;
			}
		}
		return null;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// Cleared at the root's attributes, before any child is read, so reading into the same
			// instance again does not double the nodes.
			this.serviceList.clear();
			// A missing attribute reads as false.
			this.useCluster = reader.getAttrAsBoolean("useCluster", false);
			this.useShare = reader.getAttrAsBoolean("useShare", false);
		} else if (reader.isChildNode()) {
			// Child elements with other tags are skipped.
			if ("ClusterService".equals(reader.getTagName())) {
				ClusterService service = new ClusterService();
				reader.readXMLObject(service);
				this.serviceList.add(service);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// Tag and attribute names match the ones readXML reads.
		writer.startTAG("ClusterConfigManager").attr("useCluster", this.useCluster).attr("useShare", this.useShare);
		for (int i = 0; i < this.serviceList.size(); i++) {
			((ClusterService) this.serviceList.get(i)).writeXML(writer);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		ClusterConfigManager cloned = (ClusterConfigManager) super.clone();
		// A new list, so adding or removing nodes on the clone leaves the original list alone; the
		// ClusterService objects in it are shared by both.
		cloned.serviceList = new ArrayList(this.serviceList);
		return cloned;
	}
}
