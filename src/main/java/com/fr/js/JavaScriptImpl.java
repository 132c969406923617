/*
 * Wraps user-written script text with optional script imports. actionJS emits one FR.$import call
 * for each import. When content is non-blank, it then emits a function whose parameters are the
 * hyperlink's parameter names, called with their quoted values. The combined text is finally
 * rendered as a template against paraMap and the parameter values. Formula parameters are
 * evaluated once and cached on the Formula, and quoteFrObject turns each value into a script
 * literal. Imports and content round-trip through XML, and clone copies the import list.
 */
package com.fr.js;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaScriptImpl extends AbstractJavaScript{
    private List jsImportList = null;
    private String content;
    
    public JavaScriptImpl() {
    	super();
    }
    
    public JavaScriptImpl(String javascript) {
    	this.content = javascript;
    }
    
    /**
     * actionJS生成js代码
     * @param rt Repository
     * @return string
     */
    public String actionJS(Repository rt) {
    	// paraMap goes in first, so a parameter with the same name replaces its entry. A Formula
    	// contributes its cached result when it has one, and otherwise the Formula itself.
    	Map vMap = new HashMap();
        vMap.putAll(paraMap);
        ParameterProvider[] pps = getParameters();
        for( int i = 0, len = pps.length; i <len; i++){
            Object value = pps[i].getValue();
            if(value instanceof Formula) {
                value = ((Formula)value).getResult() != null ? ((Formula)value).getResult() : value;
            }
            vMap.put( pps[i].getName(), value);
        }
        StringBuffer sb = new StringBuffer();
        for(int i = 0, size = getJSImportSize(); i < size; i++){
            sb.append("FR.$import(\"" + CodeUtils.javascriptEncode(getJSImport(i)) + "\"" + ", 'js'); ");
        }
        if(StringUtils.isNotBlank(content)){
            sb.append(createContentFunction(rt));
        }

		String ret = sb.toString();
		try {
			// If rendering fails, the error is logged and the unrendered text is returned.
			ret = TemplateUtils.renderParameter4Tpl(ret, vMap);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return ret;
	}

	private String createContentFunction(Repository repo){
        StringBuffer funcSb = new StringBuffer();
        funcSb.append( "(function(");
        ParameterProvider[] pps = getParameters();
        for(int i = 0, len = pps.length; i <len; i++){
            if( i != 0){
                funcSb.append(',');
            }
            funcSb.append(pps[i].getName());
        }
        // For parameters a and b with values "x" and 3 this builds
        // (function(a,b){try{content}catch(ex){...}}).createDelegate(this, ["x",3], 0).apply(this,
        // arguments). Errors thrown by the content are caught and shown through FR.Msg.toast.
        funcSb.append("){try{");
        funcSb.append(content == null ? "" : content);
        funcSb.append("}catch(ex){FR.Msg.toast(FR.i18n.Custom+'JS'+FR.i18n.Error+' : '+ex.message);}})");
        funcSb.append(".createDelegate(this, [");
        dealWithParameter(repo, funcSb, pps.length);
        funcSb.append("], 0).apply(this, arguments)");
        StringBuffer contentSb = new StringBuffer();
        // The whole function text is JSON-quoted and passed to eval, and the leading ";return"
        // makes the generated script return eval's result.
        contentSb.append(";return eval(").append(JSONObject.quote(funcSb.toString())).append(");");
        return contentSb.toString();
    }

    private void dealWithParameter(Repository repo, StringBuffer funcSb, int length) {
        // Arguments are appended in parameter order, separated by commas, matching the names in
        // the function header.
        for(int i = 0; i <length; i++){
			if(i != 0) {
                funcSb.append(',');
			}
            Object value = parameters[i].getValue();
            Object result = value;
            if( value instanceof Formula) {
                // A Formula is evaluated only when it has no cached result, against the
                // repository's report parameters and then paraMap. The result is stored on the
                // Formula, so later calls reuse it. An evaluation error is logged and the result
                // stays null.
                Calculator calculator = Calculator.createCalculator();
                // 当前job中的参数Map
		        if(repo != null) {
				    calculator.pushNameSpace(ParameterMapNameSpace.create(repo.getReportParameterMap()));
		        }
                if(!paraMap.isEmpty()){
                    calculator.pushNameSpace(ParameterMapNameSpace.create(paraMap));	
                }
                if( ((Formula)value).getResult() == null){
                    try{
                    	((Formula)value).setResult(calculator.eval((Formula)value));
                    }catch(UtilEvalError e){
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
				Object rs = quoteFrObject( ((Formula)value).getResult());
                // The argument becomes (FR.formulaEvaluator(quoted formula text, quoted
                // result))(). When the result is null, the quoted string "null" is passed instead,
                // so the call always gets two arguments.
                result = new StringBuffer().append("(FR.formulaEvaluator(").append(quoteFrObject( ((Formula)value).getContent())).append(", ").append((rs == null ? JSONObject.quote("null") : rs)).append("))()").toString();
            } else {
                result = quoteFrObject(value);
            }
            funcSb.append(result);
        }
    }
	
	public int getJSImportSize() {
		return jsImportList == null ? 0 : jsImportList.size();
	}
	
	public String getJSImport(int index) {
		// Returns "" when no import was ever added; when a list exists, an out-of-range index
		// throws.
		return jsImportList == null ? "" : (String)jsImportList.get(index);
	}
	
	public void addJSImort(String jsImport) {
		if(jsImportList == null) {
			jsImportList = new ArrayList();
		}
		
		jsImportList.add(jsImport);
	}
	
	public void clearJSImports() {
		if(jsImportList != null) {
			jsImportList.clear();
			// The list is dropped, so getJSImportSize reports 0 until the next addJSImort.
			jsImportList = null;
		}
	}
	
	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	
    /**
     * 为字符串加上双引号，主要用于其他非字符串类型调用，与现在的quote()方法相区分，更适应评价引擎的语法
     * @param value
     * @return 字符串
     */
    private Object quoteFrObject(Object value){
        // Strings are JSON-quoted, arrays are quoted element by element, and Dates are wrapped in
        // quotes. Primitive values and values whose text is empty become null. A null value stays
        // null.
        Object quoteValue = value;
        if (value instanceof String) {
        	quoteValue = JSONObject.quote((String)value);
        }else if (value instanceof FArray) {
			FArray farray = (FArray) value;
			FArray actualResult = new FArray();
            
			for (int i = 0; i < farray.length(); i++) {
				Object item = farray.elementAt(i);
				actualResult.add(quoteFrObject(item));
			}
			quoteValue = new StringBuffer().append("[").append(actualResult).append("]").toString();
		} else {
            if(value instanceof Date){
                quoteValue = new StringBuffer().append('"').append(value.toString()).append('"').toString();
            }

            // This test also runs after a Date has been wrapped, but a Date's text is never empty,
            // so Dates keep the quoted form. Numbers such as an Integer 3 pass through unchanged.
            if(value == null || value instanceof Primitive || ComparatorUtils.equals("", value.toString())) {
            	quoteValue = null;
            }
        }
        
        return quoteValue;
    }
	
    public void readXML(XMLableReader reader){
        super.readXML(reader);
        if(reader.isAttr()) {
        	// Imports are cleared when the element's attributes are read, so reading into a reused
        	// object does not append to its old import list.
        	clearJSImports();
        }

		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			String value;
			if (tagName.equals("Content")) {
				value = null;
				if ((value = reader.getElementValue()) != null) {
					setContent(value);
				}
			}else if (tagName.equals("JSImport")){
				value = null;
				if((value = reader.getElementValue()) != null) {
					addJSImort(value);
				}
			}
		}
	}
    
    /**
     * Write
     * @param writer
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        int len = getJSImportSize();
        for(int i = 0; i < len; i++) {
            writer.startTAG("JSImport").textNode(getJSImport(i)).end();
        }
        // Content is always written, even when null or empty, while imports get one element each.
        writer.startTAG("Content").textNode(getContent()).end();
    }
    
    //判断是否相等
    public boolean equals(Object obj){
        if(obj instanceof JavaScriptImpl){
           return super.equals(obj)
           			&& ComparatorUtils.equals(getContent(), ((JavaScriptImpl)obj).getContent())
           			&& ComparatorUtils.equals(jsImportList, ((JavaScriptImpl)obj).jsImportList);
        }
        return false;
    }

    //克隆
	public Object clone() throws CloneNotSupportedException {
		JavaScriptImpl is = (JavaScriptImpl)super.clone();
        
        if(jsImportList != null) {
        	is.jsImportList = new ArrayList();
        	// The copy gets its own list holding the same strings, so adding imports to one object
        	// leaves the other unchanged.
        	is.jsImportList.addAll(jsImportList);
        }
		
		return is;
    }
}
