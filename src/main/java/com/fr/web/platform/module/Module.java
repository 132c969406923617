/*
 * Describes one platform module as a display name, a link source and an optional CSS float
 * position. Modules are read from and written to XML through readXML and writeXML, as children
 * handled by ModuleManager. toModule and toModules render them as HTML list items, and map4Tpl
 * exposes the source and name to templates. Only name and src take part in the XML form, so
 * position comes from the constructor or the setter.
 */
package com.fr.web.platform.module;

import com.fr.base.ConfigManager;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class Module implements XMLable{
	public static final String XML_TAG = "Module";
	private String name;
	private String src;
	private String position;
	
	public Module(){
		this("No Title","");
	}
	
	public Module(String name, String src){
		this(name, src, "");
	}
	
	public Module(String name, String src, String position){
		this.name = name;
		this.src = src;
		this.position = position;
	}
	
	public String getModuleName() {
		return name;
	}

	public void setModuleName(String name) {
		this.name = name;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String toModule(){
		StringBuffer sb = new StringBuffer();
		sb.append("<li><a href='");
		sb.append(src);
		sb.append("'>");
		sb.append(name);
		sb.append("</a></li>");
		return sb.toString();
	}
	
	/**
	 * The request is not consulted; the map carries src under "src" and the name under
	 * "moduleName".
	 */
	public Map map4Tpl(HttpServletRequest request) {
		Map parameterMap = new HashMap();

		parameterMap.put("src", this.src);
		parameterMap.put("moduleName", this.name);
		
		return parameterMap;
	}
	
	/**
	 * Every link targets the servlet mapping with op=fr_platform rather than the module's own src.
	 * A non-empty position becomes a float style, so "right" gives <li style='float:right'>. An
	 * empty array yields an empty string.
	 */
	public static String toModules(Module[] modules){
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<modules.length;i++){
			if(StringUtils.isNotEmpty(modules[i].getPosition())){
				sb.append("<li style='float:");
				sb.append(modules[i].getPosition());
				sb.append("'>");
			}else{
				sb.append("<li>");
			}
			sb.append("<a href='");
			sb.append(ConfigManager.getInstance().getServletMapping());
			sb.append("?op=fr_platform");
			sb.append("'>");
			sb.append(modules[i].getModuleName());
			sb.append("</a></li>");
		}
		return sb.toString();
	}

	/**
	 * 读取Module
	 * @param reader
	 */
	public void readXML(XMLableReader reader) {
		// Acts only on the attribute event of a Module tag; a missing attribute leaves src or name
		// null.
		if(reader.isAttr()){
			if(reader.getTagName().equals(Module.XML_TAG)){
				this.setSrc(reader.getAttrAsString("src", null));
				this.setModuleName(reader.getAttrAsString("name", null));
			}						
		}			
	}

	/**
	 * 输出Module
	 * @param writer
	 */
	public void writeXML(XMLPrintWriter writer) {
		// A module with an empty src is left out of the output.
		if(!StringUtils.isEmpty(src)){
			writer.startTAG(Module.XML_TAG).attr("name", name).attr("src", src).end();
		}			
	}
	
	public Object clone() throws CloneNotSupportedException {
		return (Module)super.clone();
	}		
}
