/*
 * A toolbar button whose click runs a JavaScriptImpl; clickAction returns that script, or an empty
 * one when none is set. XML holds the script either under a JavaScript tag or as plain text under
 * the old CustomButton tag, and both are read into jsImpl.
 */
package com.fr.form.ui;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.JavaScriptImpl;
import com.fr.js.JavaScriptXMLUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 自定义按钮
 *
 */
public class CustomToolBarButton extends ToolBarButton {

    /**
     * Tag for plain script text; readXML turns it into jsImpl, while writeXML emits it from the js
     * field.
     */
    private static final String OLD_XMLTAG = "CustomButton";
    private String js;
    private JavaScriptImpl jsImpl;
    
    public CustomToolBarButton() {
        super("", "");
    }

    public CustomToolBarButton(String text, String icon) {
        super(text, icon);
    }
    
    public String getJs() {
        return js;
    }
    
    public void setJs(String js) {
        this.js = js;
    }

    public JavaScriptImpl getJSImpl() {
        return jsImpl;
    }
    
    public void setJSImpl(JavaScriptImpl javascriptImpl) {
        this.jsImpl = javascriptImpl;
    }
    
    protected JavaScriptImpl clickAction(Repository repo) {
    	// Falls back to an empty script so the click action is never null.
    	return getJSImpl()==null? new JavaScriptImpl("") : getJSImpl();
    }
    
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if(reader.isChildNode()){
            String tagName = reader.getTagName();
            if("JavaScript".equals(tagName)) {
            	setJSImpl((JavaScriptImpl)JavaScriptXMLUtils.readJavaScript(reader));
            } else if(OLD_XMLTAG.equals(tagName)){
            	// The text becomes jsImpl; the js field is not set from XML.
            	setJSImpl(new JavaScriptImpl(reader.getElementValue()));
            }
        }
    }
    
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Both tags are written when jsImpl and a non-blank js are both set.
        if(jsImpl != null) {
        	GeneralXMLTools.writeXMLable(writer, getJSImpl(), "JavaScript");
        }
        if(StringUtils.isNotBlank(js)) {
            writer.startTAG(OLD_XMLTAG)
            	    .textNode(js)
                    .end();
        }
    }
    
    /**
	 * 判断两个是不是相等
	 * @param object 另外一个对象
	 * @return 相等则返回true
	 */
	public boolean equals(final Object object) {
        // Any ToolBarButton is passed on to the parent's equals; js and jsImpl take no part in the
        // comparison.
        if(object != null && object instanceof ToolBarButton){
		    return super.equals(object);
		}
        return false;
	}
}
