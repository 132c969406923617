/*
 * Base weblet for form entry: subclasses supply the Form through createForm, and
 * createSessionIDInfor wraps it with the session ID, tplPath and tag map into a
 * FormSessionIDInfor. Requests are handed to FormletDealWith, and the flags mark the weblet as a
 * form that occupies a session ID and does not enable chart tags.
 */
package com.fr.web.weblet;

import com.fr.form.main.Form;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.service.FormletDealWith;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用于处理数据填报部分的操作
 */
public abstract class Formlet implements Weblet {

    protected String tplPath;

	public SessionProvider createSessionIDInfor(HttpServletRequest req, String sessionID, Map htmlTagMap) throws Exception {
        return new FormSessionIDInfor( sessionID, createForm(req), tplPath, htmlTagMap);
	}

    protected abstract Form createForm(HttpServletRequest req) throws Exception;

	/**
	 * 数据录入
	 * */
	public boolean isForm() {
		return true;
	}

	/**
	 * 是否启用chart标签
	 * */
	public boolean isChart() {
		return false;
	}

    /**
     * 是否占用SessionID
     * @return 是否占用
     */
    public boolean isSessionOccupy(){
        return true;
    }
    
	public void dealWeblet(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		FormletDealWith.dealWithFormlet(req, res, this);
	}
}
