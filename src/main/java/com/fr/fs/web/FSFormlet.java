/*
 * Parameter form weblet that loads the form template at tplPath from the current environment each
 * time createForm runs.
 */
package com.fr.fs.web;

import com.fr.base.FRContext;
import com.fr.form.main.Form;
import com.fr.form.main.FormIO;
import com.fr.general.FRLogManager;
import com.fr.web.weblet.ParameterFormlet;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 平台使用的Formlet，从当前环境读取模板。
 */
public class FSFormlet extends ParameterFormlet{
	

	public FSFormlet(String tplPath) {
		super(tplPath);
	}
	
	public FSFormlet(String tplPath, Map parameterMap) {
		super(tplPath, parameterMap);
	}
	
    protected Form createForm(HttpServletRequest req) throws Exception {
    	Form form = new Form();
    	try {
			// The start and end declarations bracket the read, and finally makes sure the end is
			// declared even when reading fails. A failure is packed by createLogPackedException
			// and then rewrapped as a plain Exception with the same message.
			FRLogManager.declareResourceReadStart(this.tplPath);
		    try {
				form = FormIO.readForm(FRContext.getCurrentEnv(), this.tplPath);
			} catch (Exception e) {
				throw FRLogManager.createLogPackedException(e);
			} finally {
				FRLogManager.declareResourceReadEnd();
			}
		} catch (Exception e1) {
			throw new Exception(e1.getMessage(), e1);
		}
    	return form;
    }
}
