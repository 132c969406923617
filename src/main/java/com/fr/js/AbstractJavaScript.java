/*
 * Base for script actions that render to browser JavaScript: createJS wraps whatever the subclass
 * returns from actionJS in an FR.tc call. It keeps the action's parameters, reporting null as an
 * empty array, and a paraMap of extra key/value pairs that subclasses can forward. Equality, XML
 * reading and writing, and cloning here deal only with the parameters.
 */
package com.fr.js;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractJavaScript implements JavaScript
{
    private static final long serialVersionUID = -3629245217096045333L;
    public static final String CALLBACK = "callback";
    public static final String FEEDBACKMAP = "feedbackMap";
    protected ParameterProvider[] parameters;  //需要设置和显示的参数值
    protected Map paraMap = new HashMap();

    public ParameterProvider[] getParameters()
    {
        // Null is reported as an empty array, so callers can iterate without a null check.
        return parameters == null ? new ParameterProvider[0] : parameters;
    }

    public void setParameters(ParameterProvider[] parameters)
    {
        this.parameters = parameters;
    }

    @Override
    public String createJS(Repository repo)
    {
        // The outer arguments are saved in as and reassigned inside the wrapped function, so the
        // actionJS code sees the caller's arguments; this is passed to FR.tc as the context.
        return new StringBuffer()
                .append("var as=arguments; return FR.tc(function(){arguments=as;")
                .append(actionJS(repo)).append("}, this)").toString();
    }

    protected abstract String actionJS(Repository repo);

    /**
     * 设置put到页面的键值对，点击别的控件时添加键值对
     *
     * @param paraList 键值对
     */
    public void addParameterMap(Map paraList)
    {
        // Pairs are merged into the existing map, and a key that is already present takes the new
        // value.
        this.paraMap.putAll(paraList);
    }

    @Override
    public void analyzeCorrelative(CalculatorProvider c, ExTool dname, ColumnRow cr)
    {
        ParameterProvider[] pps = getParameters();

        // Only parameters whose value is a formula are analysed. Relation creation is switched on
        // just for the exStatement call and switched off again afterwards.
        for (ParameterProvider pp : pps) {
            Object vv = pp.getValue();

            if (vv instanceof FormulaProvider) {
                dname.setCreateRelation(true);

                c.exStatement(cr, ((FormulaProvider) vv).getPureContent());

                dname.setCreateRelation(false);
            }
        }
    }
    
    @Override
    public boolean equals(Object obj) {
    	if (this == obj) {
    		return true;
    	}
    	
    	if (!(obj instanceof AbstractJavaScript)) {
    		return false;
    	}
    	
    	// Only the parameters are compared here; subclasses add their own fields.
    	return ComparatorUtils.equals(this.parameters, ((AbstractJavaScript)obj).parameters);
    }
    
    /**
     * 读取xml属性
     */
    public void readXML(XMLableReader reader) {
    	if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Only a Parameters child is handled at this level; any other tag is left to
            // subclasses.
            if ("Parameters".equals(tagName))  {
                setParameters(BaseXMLUtils.readParameters(reader));
             }
         }
    }

    /**
     * 输出xml属性
     * @param writer 输出器
     */
    public void writeXML(XMLPrintWriter writer) {
    	StableXMLUtils.writeParameters(writer, this.getParameters());
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
    	AbstractJavaScript javaScript = (AbstractJavaScript)super.clone();
    	if (this.parameters != null) {
    		// Each element must be a Parameter, because the copies are cast and stored in a
    		// Parameter array.
    		javaScript.parameters = new Parameter[this.parameters.length];
    		for (int i = 0; i < this.parameters.length; i++) {
    			javaScript.parameters[i] = (Parameter)this.parameters[i].clone();
    		}
    	}
		return javaScript;
    }
}
