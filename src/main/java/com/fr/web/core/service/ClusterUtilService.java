/*
 * Routes web requests between cluster nodes and answers the cluster test commands.
 * CheckClusterDispatch first has initClusterServiceConfig work out which configured node this
 * server is. It then picks a target node name from the cluster_redirect parameter, from the part
 * before "_" in the session ID extension, or from the id of an attach op. When that target is
 * another configured node, it forwards the request there by HTTP POST and copies the response
 * back. Node identity is kept on the singleton and read by the static helpers, and clusterHelp
 * prefixes IDs with this node's name so later requests can be routed back here.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * 集群管理功能
 */

public class ClusterUtilService extends NoSessionIDService {

	/**
	 * The op value under which requests reach this service; testOtherClusterService also sends it
	 * to peer nodes so they run the named cmd.
	 */
	public static final String actionOP = "fr_cluster";
	/**
	 * Checked and set on the singleton, so node resolution in initClusterServiceConfig runs only
	 * on the first call.
	 */
	private boolean isInit = false;
	/**
	 * Filled only when the cluster configuration could not name this node directly;
	 * printSelfServiceInfo reports these two values when no node matched.
	 */
	private String localIp = null;
	private String localPort = null;

	/**
	 * This node as found in the cluster configuration, or null if neither lookup matched; it also
	 * serves as the __redirect_from source on forwarded requests.
	 */
	private ClusterService selfService = null;
	/**
	 * Node that holds shared sessions, resolved during initialization and shown by
	 * printMainShareServiceInfo.
	 */
	private ClusterService mainService = null;

	private static ClusterUtilService CLUSTERUTIL_SERVICE = new ClusterUtilService();

	/**
	 * The commands process can dispatch to: the full cluster test and the started check.
	 */
	private static ActionNoSessionCMD actions[] = { new ClusterTestAllAction(), new ClusterTestIsStartAction() };

	public static ClusterUtilService getInstance() {
		return CLUSTERUTIL_SERVICE;
	}

	/**
	 * 返回op值
	 * 
	 * @return op值
	 */
	public String actionOP() {
		return actionOP;
	}

	/**
	 * 调用集群测试功能
	 * 
	 * @param request
	 *            HTTP请求
	 * @param response
	 *            HTTP响应
	 * @throws Exception
	 *             页面IO异常
	 */
	public void process(HttpServletRequest request, HttpServletResponse response, String sessionID) throws Exception {
		// Hands the request to whichever registered action matches it; the session ID argument is
		// not used.
		WebActionsDispatcher.dealForActionNoSessionIDCMD(request, response, actions);
	}

	public ClusterService getSelfService() {
		return selfService;
	}

	/**
	 * 返回当前节点的ip
	 */
	public String getLocalIp() {
		return localIp;
	}

	/**
	 * 返回当前节点的port
	 */
	public String getLocalPort() {
		return localPort;
	}

	/**
	 * 共享session的主节点
	 */
	public ClusterService getMainService() {
		return mainService;
	}

	/**
	 * 客户端请求转到指定节点
	 */
	private static void doRedirect(HttpServletRequest request, HttpServletResponse response, ClusterService toService,
			ClusterService fromService, NameValuePair[] npvs) throws IOException {
		// The outgoing POST carries the client's parameters and headers, the __redirect_from
		// marker and any extra pairs in npvs.
		PostMethod getMethod = createMethod(request, toService, fromService, npvs);

		// Execute the method
		int statusCode = new HttpClient().executeMethod(getMethod);
		// A non-200 status is only logged; headers and body are still copied, so the client
		// receives the remote node's error reply.
		if (statusCode != org.apache.commons.httpclient.HttpStatus.SC_OK) {
			FRContext.getLogger().error("Cluster Redirect Method failed: " + getMethod.getStatusLine());
		}

		// Read the response body.
		try {
			Header[] headers = getMethod.getResponseHeaders();
			// copy headers
			for (int i = 0; i < headers.length; ++i) {
				// Transfer-encoding and content-length describe the remote message's framing, so
				// they are left for the container to set for the body written here.
				if (!headers[i].getName().equalsIgnoreCase("transfer-encoding")
						&& !headers[i].getName().equalsIgnoreCase("content-length"))
					response.setHeader(headers[i].getName(), headers[i].getValue());
			}
			// copy content
			InputStream ins = getMethod.getResponseBodyAsStream();
			if (ins != null) {
				// No body means the client gets only the copied headers.
				Utils.copyBinaryTo(ins, response.getOutputStream());
			}
		} finally {
			// Release the connection.
			getMethod.releaseConnection();
		}
	}

	/**
	 * 创建执行单元请求，
	 * 
	 * @param request
	 *            请求对象
	 * @param toService
	 *            目的集群单元
	 * @param fromService
	 *            来源集群单元
	 * @return 请求对象
	 */
	private static PostMethod createMethod(HttpServletRequest request, ClusterService toService,
			ClusterService fromService, NameValuePair[] npvs) {
		// Starts from a POST aimed at the target node's servlet URL, already carrying gzip=false.
		PostMethod getMethod = createDefaultMethod(request, toService);
		// parameter
		Enumeration params = request.getParameterNames();
		// Each parameter name contributes only its first value through getParameter; for example,
		// a=1&a=2 is forwarded as a=1 only.
		while (params.hasMoreElements()) {
			String key = (String) params.nextElement();
			NameValuePair param = new NameValuePair();
			param.setName(key);
			param.setValue(request.getParameter(key));
			getMethod.addParameter(param);
		}
		// This marker makes CheckClusterDispatch on the receiving node return false, so a
		// forwarded request is never forwarded again.
		getMethod.addParameter("__redirect_from",
				fromService == null ? "unknown" : (fromService.getServiceName() + ""));

		// header
		Enumeration headers = request.getHeaderNames();
		while (headers.hasMoreElements()) {
			String key = (String) headers.nextElement();
			// The body is built again as a form: only a form's content type, which gives its
			// charset, goes along.
			if (!key.equalsIgnoreCase("host") && !key.equalsIgnoreCase("refer")
					&& !key.equalsIgnoreCase("content-length") && !key.equalsIgnoreCase("transfer-encoding")
					&& (!key.equalsIgnoreCase("content-type")
							|| request.getHeader(key).toLowerCase().startsWith("application/x-www-form-urlencoded"))) {
				getMethod.setRequestHeader(key, request.getHeader(key));
			}
		}

		// Extra pairs are added after the client's parameters, so a name can appear twice in the
		// forwarded form.
		if (npvs != null) {
			getMethod.addParameters(npvs);
		}

		return getMethod;
	}

	/**
	 * 创建执行单元请求
	 * 
	 * @param request
	 *            请求对象
	 * @param toService
	 *            目的集群单元
	 * @return 请求对象
	 */
	private static PostMethod createDefaultMethod(HttpServletRequest request, ClusterService toService) {
		StringBuffer urlBuffer = new StringBuffer("http://");
		urlBuffer.append(toService.getIp()).append(":").append(toService.getPort()).append("/")
				.append(toService.getWebAppName()).append("/").append(ConfigManager.getInstance().getServletMapping());
		PostMethod getMethod = new PostMethod(urlBuffer.toString());
		getMethod.addParameter("gzip", "false"); // 请求不使用gzip压缩
		return getMethod;
	}

	/**
	 * 检查集群设置，如果当前没有配置，则重新读取，如果存在，则直接用
	 */
	public void initClusterServiceConfig(HttpServletRequest request) {

		// First try the configured name lookup; fall back to matching by IP and port only when
		// that yields no node.
		if (!CLUSTERUTIL_SERVICE.isInit) {
			// 先从集群配置中解析当前节点
			selfService = ClusterConfigManager.getInstance().resolveSelfServices();
			// 解析不到时，用本机ip和port来解析
			if (selfService == null) {
				try {
					// getLocalIP returns null when no site-local IPv4 address exists; the
					// container's local address is then used instead.
					localIp = getLocalIP();
					if (localIp == null) {
						localIp = request.getLocalAddr();
					} else {
						localIp = localIp.trim();
					}
				} catch (Exception t) {
					// On failure localIp keeps its previous value; if that is empty, the
					// IP-and-port lookup below is skipped.
					FRContext.getLogger().error(t.getMessage(), t);
				}
				// The port comes from the connector that received this request.
				localPort = String.valueOf(request.getLocalPort()).trim();
				if (StringUtils.isNotEmpty(localIp)
						&& StringUtils.isNotEmpty(localPort)) {
					selfService = ClusterConfigManager.getInstance()
							.resolveSelfServicesByIPAndPort(localIp, localPort);
				}
			}
			// 设置共享session时主节点
			mainService = ClusterConfigManager.getInstance().resolveMainServices();
			// The flag is set even when both lookups failed, so later calls do not retry and
			// selfService stays null.
			CLUSTERUTIL_SERVICE.isInit = true;
		}
	}

	/**
	 * 集群调度入口
	 * 
	 * @param op
	 *            op
	 * @param extraSessionID
	 *            session 扩展部分
	 */
	public static boolean CheckClusterDispatch(HttpServletRequest request, HttpServletResponse response, String op,
			String extraSessionID) throws IOException {

		// 确保我们一定拿到了当前单元信息，不然任何东西都不要做了
		CLUSTERUTIL_SERVICE.initClusterServiceConfig(request);

		// 已经被转发过则不需要检查
		if (request.getParameter("__redirect_from") != null)
			return false;

		// Precedence for the target: an explicit cluster_redirect parameter, then the session ID
		// extension, then the id of an attach op.
		String targetServiceName = null;
		// 从客户端传过来的参数获取转向ServiceName
		String p = request.getParameter("cluster_redirect");
		if (p != null) {
			targetServiceName = p;
		} else {
			// 用 sessionID 扩展部分解析转向 Service
			if (extraSessionID != null) {
				// For example, "node2_abc" gives "node2", and a value with no underscore is used
				// whole; "_" splits to an empty array, leaving the target null.
				String[] tmp = extraSessionID.split("_");
				if (tmp.length > 0) {
					targetServiceName = tmp[0];
				}
			} else if (op != null && op.startsWith("attach")) {
				// Attachment ids carry the owning node's name as a prefix, in the form clusterHelp
				// produces.
				String id = WebUtils.getHTTPRequestParameter(request, "id");
				if (id != null) {
					String[] tmp = id.split("_");
					if (tmp.length > 0) {
						targetServiceName = tmp[0];
					}
				}
			}
		}

		// 不用重定向
		ClusterService selfService = CLUSTERUTIL_SERVICE.selfService;
		// With no target, or a target naming this node, the request is handled locally.
		if (targetServiceName == null || (selfService != null && selfService.getServiceName().equals(targetServiceName)))
			return false;

		// 获取执行服务
		ClusterService targetService = ClusterConfigManager.getInstance().getService(targetServiceName);
		// 重定向转向 Service
		if (targetService != null) {
			doRedirect(request, response, targetService, selfService, null);
			// Returning true tells the caller the response has already been written from the
			// remote node.
			return true;
		}

		return false;
	}

	/**
	 * Writes HTML diagnostics: the matched node's details, or in red the local IP and port that
	 * failed to match.
	 */
	private static void printSelfServiceInfo(PrintWriter out) {
		ClusterService selfService = CLUSTERUTIL_SERVICE.selfService;
		if (selfService != null) {
			out.print("SELF:<br/>");
			out.print("ServiceName:" + selfService.getServiceName() + "<br/>");
			out.print("IP:" + selfService.getIp() + "<br/>");
			out.print("PORT:" + selfService.getPort() + "<br/>");
			out.print("WebAppName:" + selfService.getWebAppName() + "<br/>");
			out.print("<br/>");
		} else {
			out.print("<font color='red'>");
			out.print("Can not find Own Service Info. <br/>");
			out.print("LocalIP:" + CLUSTERUTIL_SERVICE.getLocalIp() + "<br/>");
			out.print("LocalPort:" + CLUSTERUTIL_SERVICE.getLocalPort() + "<br/>");
			out.print("</font>");
			out.print("<br/>");
		}
	}

	/**
	 * Prints only when session sharing is enabled; the text reads "null" when no main node was
	 * resolved.
	 */
	private static void printMainShareServiceInfo(PrintWriter out) {
		if (ClusterConfigManager.getInstance().isUseShare()) {
			ClusterService mainSerive = CLUSTERUTIL_SERVICE.getMainService();
			out.print("<font color='blue'>" + "Main Service Name: " + (mainSerive == null ? null : mainSerive
					.getServiceName()) + "<br/><font>");
		}
	}

	/**
	 * Posts op and cmd to another node and returns its body on 200; any other status comes back as
	 * its number in text, for example "404".
	 */
	private static String testOtherClusterService(ClusterService service, String cmd) throws IOException {

		StringBuffer urlBuffer = new StringBuffer("http://");
		urlBuffer.append(service.getIp()).append(":").append(service.getPort()).append("/")
				.append(service.getWebAppName()).append("/").append(ConfigManager.getInstance().getServletMapping());
		PostMethod getMethod = new PostMethod(urlBuffer.toString());
		getMethod.addParameter("op", actionOP);
		getMethod.addParameter("cmd", cmd);
		int statusCode = new HttpClient().executeMethod(getMethod);
		if (statusCode == org.apache.commons.httpclient.HttpStatus.SC_OK) {
			try {
				return getMethod.getResponseBodyAsString();
			} finally {
				// Release the connection.
				getMethod.releaseConnection();
			}
		}
		return statusCode + "";
	}

	/**
	 * 获取ip地址
	 * 
	 * @throws Exception
	 */
	public static String getLocalIP() throws Exception {

		// Returns the first address that is site-local, not loopback and has no ':' (so IPv4);
		// when several qualify, the enumeration order decides.
		for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces
				.hasMoreElements();) {
			NetworkInterface current = interfaces.nextElement();

			for (Enumeration<InetAddress> addresses = current.getInetAddresses(); addresses.hasMoreElements();) {
				InetAddress current_addr = addresses.nextElement();

				if (current_addr.isSiteLocalAddress() && !current_addr.isLoopbackAddress()
						&& current_addr.getHostAddress().indexOf(":") == -1) {
					return current_addr.getHostAddress();
				}
			}
		}

		return null;
	}
	 /**
	  * Example: with node name "node1" and ID "42" the result is "node1_42", which
	  * CheckClusterDispatch splits on "_" to route back here; without a node name the ID comes
	  * back unchanged.
	  */
	 public static String clusterHelp(String iD){
	        ClusterService selfService = ClusterUtilService.getInstance().getSelfService();
	        return  selfService!= null && selfService.getServiceName() != null  ? selfService.getServiceName() + "_" + iD : iD ;
	    }
}
