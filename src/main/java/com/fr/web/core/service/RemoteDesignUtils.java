/*
 * Shared helpers for the remote design commands, covering file locking, template and resource
 * streaming, and credential checks. Lock ownership lives in the UserEnv registry passed in by
 * callers. Every check-then-set on it is done inside the caller's lock object so that concurrent
 * commands see consistent owners. Reads stream bytes from the current environment straight to the
 * servlet response. The credential helpers separate authentication from the privilege vote that
 * sign-in relies on.
 */
package com.fr.web.core.service;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.ModuleContext;
import com.fr.base.Utils;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.module.FormModule;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.stable.StableUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignUtils {
	/**
	 * 用户对pathes中的文件进行加，解锁行为
	 * @param req HttpServletRequest
	 * @param res HttpServletResponse
	 * @throws Exception
	 */
	public static void retrieve_or_release_lock(HttpServletRequest req, HttpServletResponse res, Object forLock, UserEnv env, String userName, boolean isRetrieve) throws Exception{
		// Directory listing happens before the lock is taken, so only the ownership check and
		// update are serialized.
		Env currentEnv = FRContext.getCurrentEnv();
        List retrievedReportList = new ArrayList();
        //要加锁的多个报表的名字
        String pathes = WebUtils.getHTTPRequestParameter(req, "pathes");
        // The pathes parameter must be a JSON array of strings. An empty array "[]" lists nothing
        // and replies "success." without changing any owner.
        JSONArray jsonArr = new JSONArray(pathes);
        for(int i = 0, len = jsonArr.length(); i < len; i++){
            FileNode[] childFiles = currentEnv.listFile(jsonArr.getString(i)); //把目录下所有的文件（或下级目录）都加到 retrievedReportList 中
            retrievedReportList.addAll(Arrays.asList(childFiles));
        }
        
        synchronized(forLock) {
			//判断能否得到锁
			boolean isRetrieveOK = true;
			// This is an all-or-nothing check. Owners are compared with userName, and a single
			// file held by another name blocks the whole request.
			for (int i = 0, size = retrievedReportList.size(); i < size; i++) {
				FileNode fileNode = (FileNode) retrievedReportList.get(i);
				String preOwner = env.getLockOwnerID(fileNode.getEnvPath());
				if (preOwner != null && !ComparatorUtils.equals(preOwner, userName)) {
					isRetrieveOK = false;
					break;
				}
			}
			
			JSONObject jsonObj = new JSONObject();
			// Example: if the listing holds files x and y, and y's owner is "bob" while the
			// requester is "amy", nothing is changed and the "exp" reply is sent.
			if (isRetrieveOK) {
				for (int i = 0, size = retrievedReportList.size(); i < size; i++) {
					FileNode fileNode = (FileNode) retrievedReportList.get(i);
					// A retrieve sets the requester as owner. A release stores null, which clears
					// ownership.
					env.setLockOwner(fileNode.getEnvPath(), isRetrieve? userName : null);
				}
				jsonObj.put("res", "success.");
			} else {
				jsonObj.put("exp", "some file is locked by others.");
			}
			PrintWriter pw = WebUtils.createPrintWriter(res);
			pw.print(jsonObj.toString());
			pw.flush();
			pw.close();
		}
		
	}
	
	/**
	 * Ownership is compared against the supplied userID. On refusal, the text is written to the
	 * response here, so callers only need to return.
	 */
	public static boolean is_file_writable(HttpServletResponse res, String reportPath, UserEnv env, String userID) throws Exception{
    	// The reportlets prefix is always added. For example, "a/b.cpt" is checked as
    	// "reportlets/a/b.cpt".
    	String path = "reportlets/" + reportPath;
		String lockOwner = env.getLockOwnerID(path);
		if (lockOwner != null && !ComparatorUtils.equals(lockOwner, userID)){
			PrintWriter pw = WebUtils.createPrintWriter(res);
			pw.print("file is locked by others.");
			pw.flush();
			pw.close();
			return false;
		}
		return true;
	}
	
	/**
	 * 读取报表
	 * @param req HttpServletRequest
	 * @param res HttpServletResponse
	 * @throws Exception
	 */
	public static void read_template(HttpServletRequest req, HttpServletResponse res, String userID, String reportPath, UserEnv env, Object forLock) throws Exception{
		// Sending the template also claims its lock for userID. A refused lock sends only the
		// refusal text.
		if (get_report_lock(userID, reportPath, forLock, env)) {
	        FRContext.getCurrentEnv();
	        OutputStream out = res.getOutputStream();
	        if (reportPath != null) {
                FRLogManager.declareResourceReadStart(reportPath);//用于我们记录资源文件读取日志
                ModuleContext.startModule(FormModule.class.getName());
	        	// The resource read starts a module and records a log entry before the bean is
	        	// opened from the reportlets directory.
	        	InputStream in = FRContext.getCurrentEnv().readBean(reportPath, "reportlets");
	        	try {
	        		// The loop copies one byte per read until end of stream. The input is closed
	        		// in the finally block even if writing fails.
	        		for (int i = in.read(); i != -1; i = in.read()) {
	        			out.write(i);
	        		}
	        	} finally {
	        		in.close();
	        	}
	        }
	        out.flush();
	        out.close();
		} else {
			PrintWriter pw = WebUtils.createPrintWriter(res);
			pw.print("file is locked by others.");
			pw.flush();
			pw.close();
		}
		
	}
	
	private static boolean get_report_lock(String userID, String reportPath, Object forLock, UserEnv users) throws Exception{
		FileNode[] files = FRContext.getCurrentEnv().listFile(StableUtils.pathJoin(new String[]{"reportlets", reportPath}));
		// When the listing finds nothing, the method grants access without recording an owner.
		if (files.length < 1) {
			return true;
		}
		
		synchronized(forLock) {
			boolean canBeLock = true;
			// Only the first listed node is locked. It is claimed when it has no owner or is
			// already held by userID.
			FileNode file = files[0];
			String lockOwner = users.getLockOwnerID(file.getEnvPath());
			if ((lockOwner != null) && !ComparatorUtils.equals(lockOwner, userID)) {
				canBeLock = false;
			}
			if (canBeLock) {
				users.setLockOwner(file.getEnvPath(), userID);
				return true;
			} 
			return false;
		}
		
	}
	
	/**
	 *  <xmp>
	 *  <Parameters>
	 *  <Parameter>
	 *  <Attributes name = "resource"/>
	 *  </Parameter>
	 *  </Parameters> 
	 *  </xmp>
	 * @param req HttpServletRequest
	 * @param res HttpServletResponse
	 * @throws Exception
	 */
	public static void read_resource(HttpServletRequest req, HttpServletResponse res) throws Exception{
        String resource = WebUtils.getHTTPRequestParameter(req, "resource");
		InputStream in = FRContext.getCurrentEnv().readResource(resource);
		__in2out__(in, res);
	}

    //读出当前数据源文件的数据
    public static void readDataSource(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String resource = WebUtils.getHTTPRequestParameter(req, "resource");
        InputStream in = FRContext.getCurrentEnv().getDataSourceInputStream(resource);
        __in2out__(in, res);
    }

	/**
	 * Closes the output in the finally block whether or not content was copied. A null input
	 * produces the text No_such_resource instead of bytes.
	 */
	private static void __in2out__(InputStream in, HttpServletResponse res) throws IOException{
		OutputStream out = null;
		try {
			out = res.getOutputStream();
			if (in == null) {
				PrintWriter pw = WebUtils.createPrintWriter(res);
				pw.print("No_such_resource");
				pw.flush();
				pw.close();
			} else {
				Utils.copyBinaryTo(in, out);
			}
		} finally {
			if (out != null) {
				out.close();
			}
		
		}
	}
	
    
    
    /**
     * Always returns the authentication object, even when the provider throws. The caller must
     * judge the outcome with access.
     */
    public static UsernamePasswordAuthentication testUserAndPassword(String userName, String password) {
    	AuthenticationProvider authenticationProvider = PrivilegeManager.getInstance().getAuthenticationProvider();
    	UsernamePasswordAuthentication auth = new UsernamePasswordAuthentication(userName, password);
        try {
        	// Exceptions are dropped here, so whether the check succeeded shows only through
        	// isAuthenticated later.
        	authenticationProvider.authenticate(auth);
        } catch (Exception e) {
        }
		return auth;
    }
    
    /**
     * Votes in this order: not authenticated gives MP_AUTH_ERROR, no roles gives MP_ROLE_ERROR,
     * and root gives SUCCESS.
     */
    public static PrivilegeVote access(Authentication auth) {
        if (auth == null || !auth.isAuthenticated()) {
            return PrivilegeVoteImpls.MP_AUTH_ERROR;
        }
        
        //判断该用户是否拥有角色
        Authority[] roleArray = auth.getAuthorities();
        if (roleArray == null || roleArray.length == 0) {
        	return PrivilegeVoteImpls.MP_ROLE_ERROR;
        }
        //判断是否是Root角色
        if (auth.isRoot()) {
            return PrivilegeVoteImpls.SUCCESS;
        }
        
        // An authenticated user who has roles but is not root still gets MP_ROLE_ERROR, so sign-in
        // refuses them.
        return PrivilegeVoteImpls.MP_ROLE_ERROR;
    }
}
