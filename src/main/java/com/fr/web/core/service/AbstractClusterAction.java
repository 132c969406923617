/*
 * Shared static helpers for cluster actions. Two of them print HTML diagnostics to a writer, one
 * for this node and one for the main shared node. The third posts an fr_cluster command to another
 * node and returns that node's reply. All of them read the ClusterUtilService and
 * ClusterConfigManager singletons, so their output follows the current cluster configuration.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.web.core.ActionNoSessionCMD;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

public abstract class AbstractClusterAction extends ActionNoSessionCMD {
	

	protected static void printSelfServiceInfo(PrintWriter writer)  {
		ClusterService selfService = ClusterUtilService.getInstance().getSelfService();
		// If this node's own service entry cannot be found, the local IP and port are printed in
		// red instead, so the mismatch shows on the page.
		if (selfService != null){	
			writer.print("SELF:<br/>");
			writer.print("ServiceName:" + selfService.getServiceName() + "<br/>");
			writer.print("IP:" + selfService.getIp() + "<br/>");
			writer.print("PORT:" + selfService.getPort() + "<br/>");
			writer.print("WebAppName:" + selfService.getWebAppName() + "<br/>");
			writer.print("<br/>");		
		} else {
			writer.print("<font color='red'>");
			writer.print("Can not find Own Service Info. " + "<br/>" + "LocalIP:" + ClusterUtilService.getInstance().getLocalIp() 
					+ "<br/>"+ "LocalPort:" + ClusterUtilService.getInstance().getLocalPort() + "<br/>"); 
			writer.print("</font><br/>");
		}			
	}
	
	protected static void printMainShareServiceInfo(PrintWriter writer)  {
		
		ClusterConfigManager clusterMgr = ClusterConfigManager.getInstance();
		//共享集群下打印主服务
		if (clusterMgr.isUseShare()){
			ClusterService mainService = ClusterUtilService.getInstance().getMainService();
			// A missing main service prints the text null rather than failing, because string
			// concatenation turns the null into null.
			writer.print("<font color='blue'>Main Service Name: " + (mainService == null ? null : mainService.getServiceName()) + "<br/><font>");   
		}		

	}	
		
	protected static String testOtherClusterService(ClusterService server, String clusterCMD) throws IOException {
		String url1="http://"+server.getIp()+":"+server.getPort()+"/"+server.getWebAppName()+"/"+ConfigManager.getInstance().getServletMapping();
		PostMethod method1 = new PostMethod(url1);

		method1.addParameter("op", "fr_cluster");
		method1.addParameter("cmd", clusterCMD);

		HttpClient client1 = new HttpClient();
		int t = client1.executeMethod(method1);

		// On status 200 the response body is returned. Any other status comes back as its number
		// in text, so status 500 becomes the string 500.
		if (t == HttpURLConnection.HTTP_OK) {
			try {
				return method1.getResponseBodyAsString();
			} finally {
				// The connection is released only after the body has been read into the string.
				method1.releaseConnection();
			}
		} else {
			return t + "";
		}

	}
}
