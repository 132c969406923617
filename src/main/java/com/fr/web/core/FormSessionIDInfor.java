/*
 * Session state for showing a form: the form, template path, client address and request parameters
 * wrapped in a CalculatorMap. The form doubles as the table-data source, and widgets are looked up
 * on it by the widgetname request parameter. The web title and the log-duration prefix come from
 * parameters or from the template file name.
 */
package com.fr.web.core;

import com.fr.data.TableDataSource;
import com.fr.form.main.Form;
import com.fr.form.ui.Widget;
import com.fr.general.LogDuaration;
import com.fr.script.CalculatorMap;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Form session 信息
 *
 */
public class FormSessionIDInfor extends WidgetSessionIDInfor implements LogDuaration {
    private static final long serialVersionUID = -4118782575551871808L;
    private Form form2Show;// 模板
    
    public FormSessionIDInfor(String remoteAddr, Form form2Show, String bookPath, Map paraMap) {
    	this.remoteAddress = remoteAddr;
    	this.form2Show = form2Show;
    	this.bookPath = bookPath;
        // Wrapped once here; getWebTitle and getFormPath read WEBTITLE and FORMLET from this map.
        this.parameterMap4Execute = CalculatorMap.create(paraMap);
    }
    
    protected Object resolveVariable(Object object, CalculatorProvider cal) {
        return null;
    }

    public synchronized Form getForm2Show() {
        return form2Show;
    }
    
    public synchronized TableDataSource getTableDataSource() {
		return this.getForm2Show();
	}

    public String getWebTitle(){
		// A WEBTITLE parameter overwrites any stored title; otherwise a title stored by an earlier
		// call is reused.
		Object WEBTITLE = parameterMap4Execute.get("WEBTITLE");
    	if(WEBTITLE != null){
    		webTitle = WEBTITLE.toString();
    	}
		
		//没取到
		if(webTitle == null && StringUtils.isNotBlank(bookPath)){
			File file = new File(bookPath);
			String fileName = file.getName();
			
			//去掉后缀
			final int idx = fileName.lastIndexOf('.');
			if(idx != -1){
				fileName = fileName.substring(0, idx);
			}
			
			webTitle = fileName;
		}
		
		return webTitle;
    }
    
    public String getFormPath(){
    	Object FORMLET = this.parameterMap4Execute.get("FORMLET");
    	if(FORMLET != null){
    		// Writes the same webTitle field, so a value stored here is what a later getWebTitle
    		// returns when no WEBTITLE parameter is set.
    		webTitle = FORMLET.toString();
    	}
		
		//没取到
		if(webTitle == null && StringUtils.isNotBlank(bookPath)){
			File file = new File(bookPath);
			String fileName = file.getName();
			
			//去掉后缀
			final int idx = fileName.lastIndexOf('.');
			if(idx != -1){
				fileName = fileName.substring(0, idx);
			}
			
			webTitle = fileName;
		}
		
		return webTitle;
    }

    public void release() {
    }
    
    public Widget inspectWidget(HttpServletRequest request, HttpServletResponse response) throws Exception{
    	String widgetname = WebUtils.getHTTPRequestParameter(request, "widgetname");
    	
    	return this.getForm2Show().getWidgetByName(widgetname);
    }


    @Override 
    public String getDuarationPrefix() {
      String prefix;
      if (bookPath != null) {
        // Takes the text after the last forward slash, keeping the extension, e.g.
        // /reports/sales.frm gives sales.frm.
        String[] elts = bookPath.split("/");
        prefix =  elts[elts.length - 1];
      } else {
        // Without a path the prefix comes from getWebTitle and is null when no title was ever
        // stored.
        prefix = getWebTitle();
      }
      return prefix; 
    }
  
  
    @Override
    public Map duarationParameters() {
      return super.duarationParameters();
    }
}
