/*
 * A button with a configurable style prefix, "x-btn" by default, that adds the prefix to its
 * client config, saves it in a Prefix tag and includes it in equality. Only a non-blank prefix
 * other than the default is written, and reading keeps the current prefix when the tag has no
 * value.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 用户自定义按钮
 * 
 *
 */
public class CustomButton extends Button {
	private String prefix = "x-btn";
	
	public CustomButton() {
		super();
	}
	
	public String getXType(){
		return "custombutton";
	}
	
	public String getPrefix(){
		return prefix;
	}
	
	public void setPrefix(String prefix){
		this.prefix = prefix;
	}
	
	public String[] supportedEvents() {
		return new String[]{"afteredit", "click"};
	}

	public JSONObject createJSONConfig(Repository repo, Calculator ca) throws JSONException {
		JSONObject jo = super.createJSONConfig(repo, ca);
		// A blank prefix is left out of the config entirely.
		if(StringUtils.isNotBlank(prefix)){
			jo.put("prefix", getPrefix());
		}
		
		return jo;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);

		if (reader.isChildNode()) {
			String name = reader.getTagName();
			if (name.equals("Prefix")) {
				String prefixString = reader.getElementValue();
				if(prefixString != null){
				    setPrefix(prefixString);
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);

		// The default is never written, so a file without a Prefix tag reads back as "x-btn" from
		// the field initializer.
		if (StringUtils.isNotBlank(prefix) && !"x-btn".equals(prefix)) {
			writer.startTAG("Prefix").textNode(prefix).end();
		}
	}
	
	/**
	 * 判断两个是不是相等
	 * @param object 另外一个对象
	 * @return 相等则返回true
	 */
	public boolean equals(final Object object) {
        if(object !=null && object instanceof CustomButton){
		    CustomButton cb=(CustomButton) object;
		    // Equal only when the parent's fields match and both prefixes are equal.
		    return super.equals(object) && ComparatorUtils.equals(this.getPrefix(), cb.getPrefix());
		}
        return false;
	}
	
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
    }
}
