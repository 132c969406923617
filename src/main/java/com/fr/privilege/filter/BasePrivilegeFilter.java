/*
 * Grants access when the session marks the user as root, or when the session's no-check hyperlink
 * attribute gives a positive time under twenty minutes old for this user, op and reportlet. Any
 * other request gets a role error or a timeout.
 */
package com.fr.privilege.filter;

import com.fr.base.BaseUtils;
import com.fr.general.privilege.NoCheckHyperLinkSessionAttribute;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 权限控制过滤器
 * 
 * 
 */
public class BasePrivilegeFilter implements PrivilegeFilter {
    
	/**
	 * Twenty minutes in milliseconds: 20 × 60 × 1000 = 1,200,000.
	 */
	private static final long TIMEOUT = 20L * 60L * 1000L;

	public void init4Server(){
		
	}
	
	/**
	 * 过滤
	 * @param req 请求
	 * @return 过滤给予的权限
	 */
	public PrivilegeVote filter(HttpServletRequest req) {
		boolean isSuc = false;
		// Without an existing session nothing can grant access, so the result is MP_ROLE_ERROR.
		HttpSession session = req.getSession(false);
		if (session != null) {
			Boolean isroot = (Boolean)session.getAttribute("fr_isroot");
			if(isroot != null && isroot.booleanValue()) {
				return PrivilegeVoteImpls.SUCCESS;
			}
			String resourceName = BaseUtils.getHTTPRequestParameter(req, "reportlet");
			if(resourceName != null){
				NoCheckHyperLinkSessionAttribute sa = (NoCheckHyperLinkSessionAttribute)session.getAttribute("fr_nocheck_hyperlinkinfo");
				if (sa != null) {
					long time = sa.checkAlive((String)session.getAttribute("fr_username"), 
							BaseUtils.getHTTPRequestParameter(req, "op"), resourceName);
					// A positive result is taken as a millisecond timestamp; zero or less falls
					// through to refusal. Example: a time recorded 25 minutes ago differs by
					// 1,500,000 ms, above the limit, so MP_AUTH_TIMEOUT is returned instead of a
					// role error.
					if (time > 0) {
						if (System.currentTimeMillis() - time > TIMEOUT) {
							return PrivilegeVoteImpls.MP_AUTH_TIMEOUT;
						}
						isSuc = true;
					}
				}
			}
		}
		return isSuc ? PrivilegeVoteImpls.SUCCESS : PrivilegeVoteImpls.MP_ROLE_ERROR;
	}
	
	
	/**
	 * 读取
	 * @param reader xml读取器
	 */
	public void readXML(XMLableReader reader) {

	}
	
	/**
	 * 写入xml
	 * @param writer xml写入器
	 */
	public void writeXML(XMLPrintWriter writer) {
		
	}
	
	/**
	 * 克隆
	 * @return Object 返回对象克隆
	 * @throws CloneNotSupportedException 如果未实现Cloneable则抛出该异常
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
    /**
     * 获取ID
     * @return ID值
     */
    public int getID(){
        return 0;
    }

	
}
