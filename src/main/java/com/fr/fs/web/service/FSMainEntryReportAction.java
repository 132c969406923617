/*
 * Serves one resource-tree entry by id. actionCMD splits the id into a type and a numeric id.
 * dealWithEntryResourceRequest then checks the privilege, loads the Entry, adds it to the user's
 * history and dispatches on the type code: 4 is analysis, 2 is reportlet or form, 3 is URL and 1
 * is file. Every handler writes to the response itself and returns "", except the URL handler. Its
 * returned string is printed by actionCMD through the writer opened at the start.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.Utils;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.privilege.base.FSPrivilegeVote;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.ScheduleLinkOutputDAO;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.FSFormlet;
import com.fr.fs.web.FSOutputReportlet;
import com.fr.fs.web.FSReportlet;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.service.ADHOCInitAnalysisPanelAction;
import com.fr.web.core.service.FormletDealWith;
import com.fr.web.core.service.WebletDealWith;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.platform.entry.Entry;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.platform.entry.URLEntry;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 资源树中节点的对象的请求, 很可能是Reportlet, 有可能是File, Analysis, Url
 */
public class FSMainEntryReportAction extends ActionNoSessionCMD {
	/**
	 * Buffer size in bytes used when streaming a download.
	 */
	private int fivehundred = 500;

	public FSMainEntryReportAction() {
	}

	public String getCMD() {
		return "entry_report";
	}

	public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
		long userId = ServiceUtils.getCurrentUserID(request);
		PrintWriter out = WebUtils.createPrintWriter(response);
		
		// Unauthenticated users trigger the auth-error vote action on this response.
		if (userId == ServiceUtils.noAuthenticatedUser) {
			FSPrivilegeVote.FS_AUTH_ERROR.action(request, response);
		}

		String id = WebUtils.getHTTPRequestParameter(request, "id");
		EntryTypeAndID entryTypeAndID = FSEntryService.dealWithEntryInfo(id);

		String result = dealWithEntryResourceRequest(request, response, ServiceUtils.getCurrentUserID(request),
				entryTypeAndID.getType(),
				entryTypeAndID.getId());

		// Only the URL branch returns something non-empty. That is either the raw URL or a session
		// check key.
		if (StringUtils.isNotEmpty(result)) {
			out.write(result);
		}

		out.flush();
		out.close();
	}
	
	private String dealWithEntryResourceRequest(HttpServletRequest request, HttpServletResponse response, long userId,
			int type, long id) throws Exception {
		// Negative ids other than the super manager's produce an empty result.
		if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
			return "";
		}

		// 自己可能没有这个对象的查看权限
		if (!UserControl.getInstance().hasEntryPrivilege(userId, type, id)) {
			throw new NoPrivilegeException();
		}

		Entry e = EntryControl.getInstance().getEntry(type, id);
		// 可能节点对应的对象已经被删除了
		if (e == null) {
			throw new Exception("The entry or node doesn't exsit!");
		}
		// add it to user's history
		UserCache.addToHistory(userId, new UserCache.IDText(WebUtils.getHTTPRequestParameter(request, "id"),
				WebUtils.getHTTPRequestParameter(request, "ftext"), e.getShowType()));

		// 如果是Analysis, 打开分析面板
		if (e.getEntryType() == 4) {
			return dealWithAnalysis((AnalysisEntry) e, response);
		}

		// 如果是报表
		if (e.getEntryType() == 2) {
			return dealWithReportlet((ReportletEntry) e, request, response);
		} 
		
		// 如果是链接
		if (e.getEntryType() == 3) {
			return dealWithUrl((URLEntry) e, request, response);
		}
		
		// 如果是文件
		if (e.getEntryType() == 1) {
			return dealWithFile((FileEntry) e, request, response);
        }

		// An unrecognised type code writes nothing.
		return "";
	}

	private String dealWithAnalysis(AnalysisEntry ae, HttpServletResponse response) throws Exception {
		Map<String, Object> additionalParaMap = new HashMap<String, Object>();
		// The analysis panel receives the string "null" as popConfig. The ad hoc report action
		// passes a saved JSON setting there instead.
		additionalParaMap.put("popConfig", "null");
		ADHOCInitAnalysisPanelAction.initAnalysisPanel(ae.getTableDataName(), null, false, additionalParaMap, response);
		return "";
	}

	private String dealWithReportlet(ReportletEntry re, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		Map<String, Object> parameter = new HashMap<String, Object>(8);
		
		// add transmit parameter
		if (re.getTransmitParameters() != null) {
			Parameter[] parameters = re.getTransmitParameters().toArray();
			if (parameters != null) {
				for (int i = 0; i < parameters.length; i++) {
					parameter.put(parameters[i].getName(), parameters[i].getValue());
				}
			}
		}
		
		// 如果是表单, 目标是同类的对象
		if (re.isForm()) {
			FormletDealWith.dealWithFormlet(request, response, new FSFormlet(re.getWebletPath(), parameter));
			return "";
		}
		
		// 考虑编辑权限
		ShowWorkBookPolicy policy = null;
		// Policies are chosen in this order: view page, then write, then paging. For example,
		// "__bypagesize__" with the value "false" selects Policy4PageNoPBP, while an absent value
		// or any other value selects Policy4Page.
		if (re.isReportletPage()) {
			
			policy = new ShowWorkBookPolicy.Policy4View();
		} else if (re.isReportletWrite()) {
			policy = new ShowWorkBookPolicy.Policy4Write();
		} else {
			
			// 判断是否分页
			Object bypagesize=parameter.get("__bypagesize__");
			
			// 是否自动分页
			if(bypagesize!=null && "false".equals(bypagesize.toString())){
				policy = new ShowWorkBookPolicy.Policy4PageNoPBP();
			}else{
				policy = new ShowWorkBookPolicy.Policy4Page();
			}
		}
	
		// Added after the policy is chosen, this overrides any transmit parameter that is also
		// named "reportName".
		parameter.put("reportName", re.getWebletPath());
		WebletDealWith.dealWithWeblet(request, response,
				new FSReportlet(re.getWebletPath(), re.getDisplayName(), parameter, policy), false);
		return "";
	}

	private String dealWithUrl(URLEntry ue, HttpServletRequest request, HttpServletResponse response) {
		String url = ue.getUrl();

		String isTree = WebUtils.getHTTPRequestParameter(request, "isTree");
		// Without the isTree parameter, the URL is only returned as text, and actionCMD writes it
		// as the body instead of redirecting.
		if (StringUtils.isEmpty(isTree)) {
			return url;
		}

		String checkUrl = "";
		if (StringUtils.isNotEmpty(url)) {
			// A URL with embedded parameters is stored in the session under a key made from the
			// current time with its spaces removed. Any other URL leaves the key "".
			if (Utils.isEmbeddedParameter(url)) {
				checkUrl = Calendar.getInstance().getTime().toString().replaceAll(" ", "");
				request.getSession().setAttribute(checkUrl, url);
			}
		}

		try {
			request.getSession().setAttribute("fromfs","true");
			// The key is appended with "?" or "&", depending on whether the URL already has a
			// query. For example, "page" becomes "page?fr_check_url=K", and "page?a=1" becomes
			// "page?a=1&fr_check_url=K".
			response.sendRedirect(url + (url.indexOf("?") > -1 ? "&" : "?") + "fr_check_url=" + checkUrl);
		} catch (IOException e) {
			FRContext.getLogger().error(e.getMessage()); 
		}

		return checkUrl;
	}
	
	private String dealWithFile(FileEntry fe, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// A blank path returns "" without writing anything.
		if (StringUtils.isNotBlank(fe.getPath())) {
			if (fe.getPath().endsWith(".cpt")) {
				WebletDealWith.dealWithWeblet(request, response,new FSOutputReportlet(fe.getPath(), fe.getDisplayName()), false);
			} else if (fe.getPath().endsWith(".cpr")) {
				// cpr 查找关联的输出文件
				ScheduleLinkOutputDAO dao = ScheduleLinkOutputDAO.getInstance();
				ScheduleLinkOutput linkOutput =dao.findByFileEntryId(fe.getId());
				List<?> linkOutputIds =null;
				if(linkOutput!=null){
					linkOutputIds = dao.findByOutputId(linkOutput.getOutputId());
				}
				if(linkOutputIds!=null){
					long fileEntryId = linkOutput.getFileEntryId();
					for (Object linkObj : linkOutputIds) {
						if (linkObj instanceof ScheduleLinkOutput
								&& ((ScheduleLinkOutput) linkObj).getFileEntryId() != fe.getId()) {
							fileEntryId = ((ScheduleLinkOutput) linkObj).getFileEntryId();
							break;
						}
					}
					FileEntry linkFileEntry = FileEntryDAO.getInstance().findByID(fileEntryId);
					if(linkFileEntry!=null){
						fe = linkFileEntry;
					}
				}
				WebletDealWith.dealWithWeblet(request, response, new FSOutputReportlet(fe.getPath(), fe.getDisplayName()), false);
			} else {
				// Every other extension is sent as a file download.
				dealWithFSDownload(response, fe.getPath(), fe.getDisplayName());
			}
		}
		
		return "";
	}
	
	private void dealWithFSDownload(HttpServletResponse response, String filePath, String displayName) throws Exception {
		OutputStream out = response.getOutputStream();
		byte[] buffer = new byte[fivehundred];
		int i = 0;
		File file = new File(filePath);
		
		// Clears any buffered content and headers before the attachment headers are set.
		response.reset();
        
        // A null display name falls back to the name "file".
        String outFileName = displayName == null ? "file" : displayName;
        response.setHeader("Content-Disposition", "attachment;filename=\"" + outFileName + "\""); // 同时用于设置文件的名字
        
		response.setContentType("application/x-download"); 
		response.setHeader("Content_Length", String.valueOf(file.length()));
		
		FileInputStream is = new FileInputStream(file);  
        // Copies in chunks of up to 500 bytes, writing only the count returned by each read.
        while ((i = is.read(buffer)) != -1) {   
        	out.write(buffer, 0, i);  
        }  
        is.close();
        out.flush();
        
		if (out != null) {
			out.close();
		}
	}
}
