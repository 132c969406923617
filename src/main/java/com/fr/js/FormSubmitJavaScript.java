/*
 * Produces script that submits a form through the page's formSubmit call, sending the hyperlink's
 * parameters as data and running an optional callback script afterwards. actionJS collects the
 * parameter values into JSON and merges them into the shared paraMap. It hands that map to the
 * callback before asking the callback for its own script. The submit target, sync flag and
 * callback round-trip through XML, and clone and equals treat the callback as part of the value.
 */
package com.fr.js;

import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 *  表单提交
 */
public class FormSubmitJavaScript extends AbstractJavaScript implements Callback {
	private String action = ""; //提交执行类
	private boolean asynchronous = true;
	private JavaScript callBack;

	
	public FormSubmitJavaScript() {
		super();
	}
	
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setCallBack(JavaScript callBack){
		this.callBack = callBack;
	}

	public JavaScript getCallBack() {
		return this.callBack;
	}

	public boolean isAsynchronous() {
		return asynchronous;
	}

	public void setAsynchronous(boolean asy) {
		this.asynchronous = asy;
	}

	/**
	 * actionJS
	 * @param repository
	 * @return string
	 */
	public String actionJS(Repository repository) {

		ParameterProvider[] pps = this.getParameters();
		JSONObject jo = new JSONObject();
		// A parameter whose put fails is logged and left out, and the others still go into data.
		for(int i = 0; i < pps.length; i++) {
			try {
				jo.put(pps[i].getName(), pps[i].getValue());
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		
		// The merged values stay in this object's paraMap after the call returns.
		this.paraMap.putAll(jo.toMap());
		if ((!this.paraMap.isEmpty()) && (this.callBack != null)) {
			this.callBack.addParameterMap(this.paraMap);
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("var config={");

		try {
			// If rendering the action fails, the url entry is left out and the rest of the config
			// is still built. Example: an action that renders to /submit, asynchronous true, one
			// parameter a=1 and no callback give var
			// config={url:"/submit",asyn:true,data:{"a":1},callback:
			// function(){}};this.options.form.formSubmit(config);
			String actionJs = TemplateUtils.render(this.action);
			sb.append("url:").append(JSONObject.quote(actionJs)).append(",");
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);	
		}
		
		sb.append("asyn:").append(this.asynchronous).append(",");
		sb.append("data:").append(jo.toString()).append(",");
		sb.append("callback: function(){").append(this.callBack != null ? this.callBack.createJS(repository) : "").append("}");
		sb.append("};");

		//ajax 提交
		sb.append("this.options.form.formSubmit(config);");

		return sb.toString();
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			String value;
			if (tagName.equals("Action")) {
				value = null;
				if ((value = reader.getElementValue()) != null) {
					this.setAction(value);
				}
			}else if (tagName.equals("Asyn")) {
				// Any Asyn element makes the script synchronous, whatever its text; writeXML
				// writes that element only when asynchronous is false.
				if(reader.getElementValue() != null){
					this.setAsynchronous(false);
				}
			}else if (tagName.equals("CallBack")) {
				value = null;
				if ((value = reader.getElementValue()) != null) {
					// A plain-text CallBack becomes a JavaScriptImpl with that text as its
					// content, but writeXML only ever writes the nested JavaScript element form.
					this.setCallBack(new JavaScriptImpl(value));
				}	
			} else if (JavaScript.XML_TAG.equals(tagName)) {
				this.setCallBack(JavaScriptXMLUtils.readJavaScript(reader));
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (!StringUtils.isEmpty(action)) {
			writer.startTAG("Action").textNode(action).end();
		}
		if (!this.asynchronous) {
			writer.startTAG("Asyn").textNode(String.valueOf(this.asynchronous)).end();
		}
		if (this.getCallBack() != null) {
			GeneralXMLTools.writeXMLable(writer, this.getCallBack(), JavaScript.XML_TAG);
		}
	}

	//判断是否相等
	public boolean equals(Object javaScript) {
		return super.equals(javaScript) 
				&& (javaScript instanceof FormSubmitJavaScript)
				&& ComparatorUtils.equals(((FormSubmitJavaScript) javaScript).action, action)
				&& ((FormSubmitJavaScript) javaScript).asynchronous == asynchronous
				&& ComparatorUtils.equals(((FormSubmitJavaScript) javaScript).getCallBack(), this.callBack);

	}

	//克隆
	public Object clone() throws CloneNotSupportedException {
		FormSubmitJavaScript fsjs = (FormSubmitJavaScript) super.clone();

		if (this.callBack != null) {
			// The callback is cloned too, so changing the copy's callback leaves this one
			// untouched.
			fsjs.callBack = (JavaScript) this.callBack.clone();
		}

		return fsjs;
	}
}
