/*
 * Reads report parameter settings from XML child nodes into the fields inherited from
 * TemplateParameterAttr. It differs from the parent's readXML in how
 * ParameterInterface/ParameterUI nodes are handled, and in that it skips PP nodes.
 */
package com.fr.main.parameter;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.Arrays;

/**
 * Report 参数的属性类。
 */
public class ReportParameterAttr extends TemplateParameterAttr{
	    /**
	     * 解析XML文件
	     * @param reader XML读取器
	     */
	    public void readXML(XMLableReader reader) {
	        // Each call handles one child node, dispatching on its tag name; tags not listed are
	        // ignored.
	        if (reader.isChildNode()) {
	            String tagName = reader.getTagName();

	            //delayplaying属性
	            if ("Attributes".equals(tagName)) {
	                // A missing showWindow attribute reads as false, although the field itself
	                // starts as true.
	                setShowWindow(reader.getAttrAsBoolean("showWindow",false));
	                setDelayPlaying(reader.getAttrAsBoolean("delayPlaying",true));
	                setWindowPosition(reader.getAttrAsInt("windowPosition", 1));
	                setAlign(reader.getAttrAsInt("align", 1));
	            } else if("ParameterInterface".equals(tagName) || "ParameterUI".equals(tagName)){
	            	// When the class attribute names DefaultParameterInterface, the node only
	            	// hides the window and leaves parameterUI as it was; any other class is read
	            	// through ReportXMLUtils.
	            	if(ComparatorUtils.equals(reader.getAttrAsString("class", null), "com.fr.main.parameter.DefaultParameterInterface")){
	            		this.setShowWindow(false);
	            	}else {
	                    this.setParameterUI(ReportXMLUtils.readParameterUI(reader));
					}
	            } else if("PWTitle".equals(tagName)){
	            	this.setParameterWindowTitle(reader.getElementValue());
	            } else if ("Parameter".equals(tagName)) {
            		// Parameters are appended directly, without the name check in addParameter, so
            		// a repeated name is kept twice.
            		parameters.add(BaseXMLUtils.readParameter(reader));
            		
            	}else if ("Parameters".equals(tagName)) {
            		parameters.addAll(Arrays.asList(BaseXMLUtils.readParameters(reader)));
            	}
	            else if ("Background".equals(tagName)) {
	            	this.setBackground(BaseXMLUtils.readBackground(reader));
            	}else if ("PP".equals(tagName)) {  // 读过 PP 节点, 内容忽略
            		// An empty reader consumes the PP node, so the reader moves past its content
            		// without storing anything.
            		reader.readXMLObject(new XMLReadable() {
						
						@Override
						public void readXML(XMLableReader reader) {
						}
					});
            	}

	        }
	    }
}
