/*
 * Contract shared by the script actions: each one turns itself into script text for a Repository,
 * is stored as XML, carries a replaceable parameter array, accepts an extra parameter map and
 * offers analyzeCorrelative.
 */
package com.fr.js;

import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLable;

import java.util.Map;

public interface JavaScript extends XMLable{
    public static final String XML_TAG = "JavaScript";
    
    /**
     * 产生相应的Java Script
     * @param repo 上下文环境
     * @return js
     */
    String createJS(Repository repo);
    
    void addParameterMap(Map map);
    
    ParameterProvider[] getParameters();
    
    void setParameters(ParameterProvider[] parameters);
    
    void analyzeCorrelative(CalculatorProvider reportExecuteEnv, ExTool except, ColumnRow columnRow);
}
