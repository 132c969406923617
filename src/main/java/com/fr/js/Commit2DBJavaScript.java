/*
 * Submits data to the database through the page form's dbCommit call, passing the DBManipulation
 * as quoted XML, an optional callback script and an optional feedback map. In readXML, an
 * attribute event creates a fresh DBManipulation. Child nodes then go either to the callback (the
 * JavaScript tag) or to that manipulation, so the attribute event must come before them. writeXML
 * writes the base parameters, then the manipulation, then the callback, and equals and clone
 * extend the base versions with both fields.
 */
package com.fr.js;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DBManipulation;

/**
 * 调用js提交
 */
@SuppressWarnings("serial")
public class Commit2DBJavaScript extends AbstractJavaScript implements Callback {
    private DBManipulation dbManipulation;
	private JavaScript callBack;

    public DBManipulation getDBManipulation() {
        return dbManipulation;
    }

    public void setDBManipulation(DBManipulation dbManipulation) {
        this.dbManipulation = dbManipulation;
    }

    /**
     * 获取回调函数对象.
     * @return 回掉函数
     */
    public JavaScript getCallBack() {
		return callBack;
	}

    /**
     * 设置回调函数对象.
     * @param afterCommit 回调函数
     */
	public void setCallBack(JavaScript afterCommit) {
		this.callBack = afterCommit;
	}

    public String actionJS(Repository repo) {    	
		// Each render copies the feedback pairs into the callback, so the callback carries the
		// same keys; the callback object is changed on every call.
		if(!paraMap.isEmpty() && callBack != null){
            callBack.addParameterMap(paraMap);
    	}

    	// Reuses the form in this.options or creates a new one. The callback and feedbackMap keys
    	// are added only when present. With neither, the output ends as
    	// fm.dbCommit({xmlconf:"..."},this).
    	return new StringBuffer("var fm = this.options.form;").
    				append("if(fm == null) {fm = new FR.Form()};")
    			.append("fm.dbCommit({xmlconf:")
                .append(JSONObject.quote(GeneralXMLTools
                        .writeXMLableAsString(dbManipulation)))
                .append(callBack != null ?
                        (new StringBuffer()
                                .append(",").append(CALLBACK).append(":")
                                .append(JSONObject.quote(GeneralXMLTools.writeXMLableAsString(callBack)))
                        ).toString() : "")
                .append(paraMap.isEmpty() ? "" : (new StringBuffer()
                        .append(",").append(FEEDBACKMAP).append(":")
                        .append(new JSONObject(paraMap).toString()))
                        .toString())
                .append("},this)").toString();
    }

    public String toString() {
        // Returns an empty string when no manipulation is set.
        return dbManipulation == null ? "" : dbManipulation.toString();
    }

    public void writeXML(XMLPrintWriter writer) {
    	// The base parameters are written first, ahead of the manipulation and the callback.
    	super.writeXML(writer);
        if (this.dbManipulation != null) {
        	this.dbManipulation.writeXML(writer);
        }
        if(callBack != null) {
            GeneralXMLTools.writeXMLable(writer, callBack, "JavaScript");
        }
    }

	public void readXML(XMLableReader reader) {
		// The base handles a Parameters child first. Every child other than JavaScript, including
		// Parameters, is then also passed to dbManipulation.
		super.readXML(reader);
        if (reader.isAttr()) {
            // Child nodes depend on this instance existing, so the attribute event must be read
            // before them.
            dbManipulation = new DBManipulation();
        } else if (reader.isChildNode()) {
        	String tagname = reader.getTagName();
            if ("JavaScript".equals(tagname)) {
                callBack = JavaScriptXMLUtils.readJavaScript(reader);
            } else {
                dbManipulation.readXML(reader);
            }
        }
	}
	
	/**
	 * 判等.
	 * @param obj obj
	 * @return 判断是否相等.
	 */
	public boolean equals(Object obj) {
		// Requires the same class, equal base parameters, and an equal callback and manipulation.
		return (obj instanceof Commit2DBJavaScript) 
			&& super.equals(obj)
			&& ComparatorUtils.equals(((Commit2DBJavaScript)obj).callBack, this.callBack)
			&& ComparatorUtils.equals(((Commit2DBJavaScript)obj).dbManipulation, this.dbManipulation);
	}
	
	public Object clone() throws CloneNotSupportedException {
		// The manipulation and callback are cloned too, so edits to the copy do not reach the
		// original's objects.
		Commit2DBJavaScript commit2DBJavaScript = (Commit2DBJavaScript)super.clone();
		if (this.dbManipulation != null) {
			commit2DBJavaScript.dbManipulation = (DBManipulation)this.dbManipulation.clone();
		}
		if(this.callBack != null) {
			commit2DBJavaScript.callBack = (JavaScript)this.callBack.clone();
		}
		
		return commit2DBJavaScript;
	}
}
